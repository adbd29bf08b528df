/*
 * Wraps the DevInit ad SDK: the constructor initializes it with an Activity, and getAdList and
 * getAdTaskList start fetches whose raw list of maps is turned into AppBean objects by
 * AdListListener and handed to an AdCallback. onStart runs synchronously before each request is
 * sent. onSuccess is then called from the SDK listener with result 1 and the converted list, or
 * with -1 and null on failure, so callers must check result before using data.
 */
package com.privirel.lucky.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.freeduoba.DevInit;
import com.freeduoba.GetAdListListener;
import com.freeduoba.GetAdTaskListListener;
import com.privirel.lucky.m_bean.AppBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdTaskController {
    private boolean initialized;

    private Context context;

    public AdTaskController(Context context) {
        this.context = context;
        if(!initialized){
            synchronized (AdTaskController.class){
                if(!initialized){
                    // The context is cast to Activity, so constructing this with any other kind of
                    // Context throws ClassCastException.
                    DevInit.initGoogleContext((Activity) context, "YOUR_DEVINIT_APP_ID");
                    initialized = true;
                }
            }
        }
    }

    /**
     * start and limit go to the SDK unchanged as the paging window.
     */
    public void getAdList(int start, int limit, AdCallback callback){
        AdListListener listListener = new AdListListener(callback);
        if(callback != null){
            callback.onStart();
        }
        DevInit.getList(context, start, limit, listListener);
    }

    public void getAdTaskList(AdCallback callback){
        AdListListener taskListListener = new AdListListener(callback);
        if(callback != null){
            callback.onStart();
        }
        DevInit.getTaskAdList(context, taskListListener);
    }

    /**
     * One listener class implements both SDK interfaces, so normal ad lists and task ad lists
     * share the same conversion and callback path.
     */
    class AdListListener implements GetAdListListener, GetAdTaskListListener{
        private AdCallback callback;

        public AdListListener(AdCallback callback) {
            this.callback = callback;
        }

        public void notifyResult(List<AppBean> data, int result){
            if(callback != null){
                callback.onSuccess(data, result);
            }
        }

        @Override
        public void getAdListFailed(String s) {
            // The SDK's failure message is dropped; callers only see result -1 with null data.
            notifyResult(null, -1);
        }

        @Override
        public void getAdListSucceeded(List list) {
            // On success data is never null: a null list from the SDK yields an empty list with
            // result 1.
            List<AppBean> data = new ArrayList<>();
            String text = "TaskListListener => getAdListSucceeded: "
                    + (list != null && list.size() > 0 ? (((Map) list.get(0)).containsKey("ad_type") ? "普通任务：" : "深度任务：") : "")
                    + (list != null ? list.size() : 0);
            Log.d("AdTaskController", text);
            if(list != null){
                for (int i = 0; i < list.size(); i++) {
                    Map map = (Map) list.get(i);
                    AppBean bean = new AppBean();
                    bean.setPackageName((String) map.get("pack_name"));
                    bean.setName((String) map.get("name"));
                    Log.d("AdTaskController", "TaskListListener => getAdListSucceeded: " + map.get("name"));
                    bean.setIconPath((String) map.get("icon"));
                    // The casts assume number and date_diff arrive as Integer and the other fields
                    // as String; any other type throws ClassCastException inside the listener.
                    bean.setGold((Integer) map.get("number"));
                    bean.setAppSize((String) map.get("size"));
                    // setup_tips takes priority over text for the description; an item with
                    // neither keeps AppBean's default.
                    if(map.containsKey("setup_tips")){
                        bean.setDesc((String) map.get("setup_tips"));
                    } else if(map.containsKey("text")){
                        bean.setDesc((String) map.get("text"));
                    }
                    // ad_type and task_id are exclusive here: an item carrying ad_type never gets
                    // its task id or task type copied.
                    if(map.containsKey("ad_type")){
                        bean.setAdType((String) map.get("ad_type"));
                    } else if(map.containsKey("task_id")){
                        bean.setTaskId((String) map.get("task_id"));
                        bean.setTaskType((String) map.get("task_type"));
                    }
                    if(map.containsKey("date_diff")){
                        bean.setDateDiff((Integer) map.get("date_diff"));
                    }
                    if(map.containsKey("due_date")){
                        bean.setDueDate((String) map.get("due_date"));
                    }
                    bean.setInstallCount((String) map.get("all_down_count"));
                    if(map.containsKey("thumbnail")){
                        bean.setAppThumbnailUrls((String) map.get("thumbnail"));
                    }
                    if(map.containsKey("description")){
                        bean.setAppDetail((String) map.get("description"));
                    }

                    data.add(bean);
                }
            }
            notifyResult(data, 1);
        }
    }

    /**
     * A concrete class with empty methods, so callers override only the callbacks they need.
     */
    public static class AdCallback{
        public void onStart(){

        }

        public void onSuccess(List<AppBean> data, int result){

        }
    }
}
