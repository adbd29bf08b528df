/*
 * Coordinates a task screen: it owns a TaskModel that loads data and reports back through
 * onTaskInit and notifyData, which forward to the TaskListener and DataListener set by the UI.
 * signIn posts an invite code and reports the server's code through TaskListener.onSignResult.
 * startTask loads task data at most once until reset is called, and isTaskReady checks the task
 * most recently passed to onTaskInit.
 */
package com.privirel.lucky.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.actions.InviteLogAction;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.m_bean.TaskBean;
import com.privirel.lucky.m_json.ResponseJson;
import com.privirel.lucky.model.TaskModel;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * 任务逻辑控制器
 */
public class TaskController {
    public Context context;

    /**
     * Guards startTask against double starts. Only reset() clears it.
     */
    private boolean running = false;

    private TaskModel taskModel;

    private TaskListener listener;
    private DataListener dataListener;

    private TaskBean task;
    private Handler handler;
    private AppDataManager manager;

    public TaskController(Context context) {
        this.context = context;
        // The model gets this controller so it can call onTaskInit and notifyData back.
        this.taskModel = new TaskModel(this);
        handler = new Handler(Looper.getMainLooper());
        manager = AppDataManager.getInstance();
    }

    public void reset(){
        running = false;
    }

    public void setListener(TaskListener l){
        listener = l;
    }

    public void setDataListener(DataListener l){
        dataListener = l;
    }

    /**
     * bean must be non-null because toString is called on it; the listener itself is optional.
     */
    public void onTaskInit(TaskBean bean, int code){
        task = bean;
        Log.d("TaskController", "------initOver-----" + task.toString());
        if(listener != null){
            listener.onInit(task, code);
        }
    }

    /**
     * listener must be set before calling this, since both callbacks use it without a null check.
     * If parsing throws, the result is -1, as for a network failure.
     */
    public void signIn(String inviteCode){
        InviteLogAction inviteLogAction = new InviteLogAction();
        inviteLogAction.setParams(inviteCode);
        inviteLogAction.setHttpCallback(new HttpCallback(){
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                // A network failure is reported as -1, the same value used when parsing the
                // response fails.
                listener.onSignResult(-1);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                try {
                    ResponseJson responseJson = JSON.parseObject(response.body().string(), ResponseJson.class);
                    Log.d("TaskController", "---sign--" + responseJson.getCode() + " " + responseJson.getMsg() + " " +  responseJson.getData());
                    int code = responseJson.getCode();
                    // The server's code is passed on unchanged, on whatever thread runs the HTTP
                    // callback.
                    listener.onSignResult(code);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onSignResult(-1);
                }
            }
        });
        inviteLogAction.post();
    }

    public void notifyData(List<AppBean> data, int code, String msg){
        // Without a DataListener the loaded data is dropped.
        if(dataListener!=null){
            dataListener.onData(data, code, msg);
        }
    }

    public void startTask(){
        // A second call is a no-op; running stays true even after the data has loaded, until reset
        // clears it.
        if(!running) {
            running = true;
            taskModel.loadTaskData();
        }
    }

    public void loadSignTasks(){
        taskModel.loadSignTasks();
    }

    public boolean isTaskReady(){
        // Before onTaskInit has run, task is null, so the task counts as not ready.
        return task != null && task.getStatus() == TaskBean.STATUS_LOGIN_YES;
    }

    public interface TaskListener{
        void onInit(TaskBean bean, int code);

        void onSignResult(int ret);
    }

    public interface DataListener{
        void onData(List<AppBean> data, int code, String msg);
    }

}
