/*
 * Resends failed HTTP requests held by WebFailCache, one every 2 seconds, on this thread. Each
 * record's action name picks an HttpAction from HttpActionFactory. Its params are decoded to a map
 * and sent by GET or POST to its URL; records whose uid is "-1" are skipped. A reply whose JSON
 * code is 0 or 3 removes the record from the cache. Any other reply, a parse error or a network
 * failure leaves it in place for a later run.
 */
package com.privirel.lucky.monitor;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privirel.gallery.KeyValueCodec;
import com.privirel.lucky.actions.HttpAction;
import com.privirel.lucky.actions.HttpActionFactory;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.controller.WebFailCache;
import com.privirel.lucky.m_bean.WebFailBean;
import com.privirel.lucky.m_json.ResponseJson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebFailRetryThread extends Thread {

    private WebFailCache store = WebFailCache.getInstance();

    @Override
    public void run() {

        // a copy: each accepted reply removes its record from the store's list
        List<WebFailBean> failures = new ArrayList<>(store.getFailures());
        if (failures != null) {
            for (int i = 0; i < failures.size(); i++) {
                final WebFailBean failure = failures.get(i);
                // The action comes from the stored action name, so a record is replayed with the
                // kind of call that first failed.
                HttpAction webAction = HttpActionFactory.getInstance(failure.getAction());
                Map<String, String> map = KeyValueCodec.decodeMap(failure.getParams());

                if("-1".equals(map.get("uid"))){
                    //uid 为 -1 的记录跳过, 不重发.
                    continue;
                }

                webAction.setParams(map);
                // The callback captures this iteration's record as final, so a late reply removes
                // the record it belongs to.
                webAction.setHttpCallback(new HttpCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        super.onFailure(request, e);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        super.onResponse(response);
                        // The body can be read only once, so the string is kept and reused for
                        // logging and parsing.
                        String result = response.body().string();
                        Log.d("----","-----任务成功接口返回值--"+result);
                        try {
                            ResponseJson json = JSON.parseObject(result, ResponseJson.class);
                            int code = json.getCode();
                            // Only codes 0 and 3 count as delivered; any other code keeps the
                            // record for the next run.
                            if (code == 0 || code == 3) {
                                Log.d("----","-----回调成功--11--"+result);
                                store.remove(failure);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }


                });


                // The match is case-sensitive: "GET", or any value other than "get", is sent as
                // POST.
                if ("get".equals(failure.getMethod())) {
                    webAction.get(failure.getUrl());
                } else {
                    webAction.post(failure.getUrl());
                }

                try {
                    // The pause spaces the sends out. An interrupt is only logged, and the loop
                    // goes on to the next record.
                    sleep(2*1000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }

    }
}
