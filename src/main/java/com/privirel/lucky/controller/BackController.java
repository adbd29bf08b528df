/*
 * Keeps a process-wide map from string key to integer, filled from a JSON array of BackUrlJson
 * entries. requestConfig fetches the array from the server through BackAction; on success it is
 * applied and cached in shared preferences. On any failure loadConfig applies the cached copy, or
 * the bundled back.cfg asset when no copy is cached. This class only adds or overwrites entries,
 * so keys from an earlier load stay in backUrls.
 */
package com.privirel.lucky.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.actions.BackAction;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.m_json.BackUrlJson;
import com.privirel.lucky.m_json.ResponseJson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class BackController {
    private static BackController instance;
    private SharedPreferences prefs;
    /**
     * Public and static, and written from the HTTP callback thread as well as from callers of
     * parseConfig.
     */
    public static Map<String, Integer> backUrls = new HashMap<>();

    private BackController() {
        // Reads LuckyApplication.appContext, so the first getInstance call must come after the
        // application's onCreate.
        prefs = LuckyApplication.appContext.getSharedPreferences("lucky_pref", Context.MODE_PRIVATE);
    }

    public static BackController getInstance() {
        if (instance == null) {
            synchronized (BackController.class) {
                if (instance == null) {
                    instance = new BackController();
                }
            }
        }
        return instance;
    }

    private void loadConfig(){
        // The empty default doubles as the "nothing cached" marker that selects the asset
        // fallback.
        String content = prefs.getString("back_config", "");
        if(!TextUtils.isEmpty(content)) {
            parseConfig(content);
        }
        else {
            AssetManager manager = LuckyApplication.appContext.getAssets();
            try {
                InputStream inputStream = manager.open("back.cfg");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                // Lines are joined with no separator, which keeps valid JSON valid because JSON
                // treats line breaks only as whitespace.
                while (true){
                    String line = reader.readLine();
                    if(line == null)
                        break;
                    content += line;
                }
                inputStream.close();
                reader.close();
            } catch (IOException e) {
                // After a read error, whatever text was gathered before it is still handed to
                // parseConfig.
                e.printStackTrace();
            }
            parseConfig(content);
        }
    }

    public void parseConfig(String content){
        // Empty content leaves backUrls unchanged.
        if(!TextUtils.isEmpty(content)){
            // parseArray throws on malformed JSON; the exception is not caught here.
            putUrls(JSON.parseArray(content, BackUrlJson.class));
        }
    }

    public void putUrls(List<BackUrlJson> list){
        if(list != null){
            for(BackUrlJson json: list){
                // For duplicate keys the later entry wins; a null list is ignored.
                backUrls.put(json.getKey(), json.getValue());
            }
        }
    }

    /**
     * Asynchronous. Only a 200 response whose code is 0 is parsed and then cached. Another status, a
     * non-zero code, an exception or a network failure falls back to loadConfig.
     */
    public void requestConfig(){
        AppDataManager manager = AppDataManager.getInstance();
        HttpCallback httpCallback = new HttpCallback(){
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                Log.d("BackController", "获取返回配置信息失败");
                loadConfig();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                try{
                    if (response.code() == 200) {
                        // The body can be read only once, so it is kept in content and reused for
                        // logging and parsing.
                        String content = response.body().string();
                        Log.d("BackController", "---获取返回配置信息---" + content);
                        ResponseJson responseJson = JSON.parseObject(content, ResponseJson.class);
                        if (responseJson.getCode() == 0) {
                            content = responseJson.getData();
                            // the config is applied first, so only a copy that parses is cached; commit
                            // writes synchronously on the callback thread.
                            parseConfig(content);
                            prefs.edit().putString("back_config", content).commit();
                        }
                        else {
                            Log.d("BackController", "获取返回配置信息失败");
                            loadConfig();
                        }
                    } else {
                        loadConfig();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    loadConfig();
                }
            }
        };
        BackAction action = new BackAction();
        action.setHttpCallback(httpCallback);
        // post returns at once; backUrls is filled later from one of the callbacks above.
        action.post();
    }

}
