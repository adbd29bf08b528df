package cn.gm.tasklist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

/**
 * Stand-in for the GuoMeng SDK's parser: a JSON array of objects with a "score" each.
 */
public class GMUtils {
    public static ArrayList<ReturnAdMsg> GetAdList(String response) {
        ArrayList<ReturnAdMsg> list = new ArrayList<>();
        JSONArray array = JSON.parseArray(response);
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(new ReturnAdMsg(array.getJSONObject(i).getDoubleValue("score")));
        }
        return list;
    }
}
