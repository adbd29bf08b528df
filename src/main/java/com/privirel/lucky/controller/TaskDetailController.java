/*
 * Drives one app-reward task screen. It starts app downloads through DownloadModel and reports
 * each download, install and task step to the server through TaskOverAction. It launches the
 * target app while an AppOpenCheckThread times it, and posts a non-today sign-in through
 * SignTaskAction. Server progress moves through action codes: 4 registers a task that has not
 * started yet, 1 and 2 report the download and install steps, and 3 marks today's task done and
 * reads back gold. Results reach one TaskListener, and the static openCallback lets code without a
 * controller reference report open and install events back.
 */
package com.privirel.lucky.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privirel.gallery.DateUtils;
import com.privirel.gallery.TokenUtils;
import com.privirel.http.ApiUrls;
import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.account.AppInstallChecker;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.actions.SignTaskAction;
import com.privirel.lucky.actions.TaskOverAction;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.m_bean.TaskDetailBean;
import com.privirel.lucky.m_json.AppJson;
import com.privirel.lucky.m_json.ResponseJson;
import com.privirel.lucky.m_json.SignJson;
import com.privirel.lucky.m_json.TaskSignJson;
import com.privirel.lucky.model.CacheConfig;
import com.privirel.lucky.model.DownloadModel;
import com.privirel.lucky.monitor.AppOpenCheckThread;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.List;

public class TaskDetailController {

    /**
     * Set true when beginTask launches the app and cleared when OpenCallback receives the open
     * result.
     */
    private boolean taskRunning = false;

    /**
     * Holds the last detail passed to notifyTaskResult while a listener was set. It is read by
     * finishSign, restartTask and OpenCallback.onInstalled, and stays null until then.
     */
    private TaskDetailBean taskDetail;

    /**
     * onTaskResult carries the gold earned and a code: 0 means success, -1 means a network or
     * parse failure, and any other value is the server's own code. onAppResult and onAppState
     * report per-app download and install changes, and onTaskMessage delivers task details or
     * sign-in messages.
     */
    public interface TaskListener {
        void onTaskResult(TaskDetailBean taskDetail, int gold, int code);

        void onAppResult(AppBean app, int code, String msg);

        void onAppState(AppBean app, int resultCode, boolean download);

        void onTaskMessage(TaskDetailBean taskDetail, int code, String msg);
    }

    private TaskListener listener;

    private DownloadModel downloadModel;

    private CacheConfig config;

    private AppOpenCheckThread openCheckThread;

    private Handler handler;

    private AppDataManager manager;

    /**
     * One action instance serves every status post, so each caller sets params and callback
     * immediately before post, and those three calls must stay together.
     */
    private TaskOverAction taskOverAction = new TaskOverAction();

    /**
     * Replaces the static openCallback with a fresh OpenCallback, so the most recently built
     * controller receives open and install events.
     */
    public TaskDetailController(Context context, int type) {
        this.context = context;
        manager = AppDataManager.getInstance();
        downloadModel = new DownloadModel(this);
        config = CacheConfig.getInstance();
        handler = new Handler(Looper.getMainLooper());
        openCallback = new OpenCallback();
    }

    /**
     * Posts the sign-in for a task that is not today's. The token is built from the user id,
     * ApiUrls.userToken, the app id and the current date as yyyy-MM-dd, encoded twice, and sent as
     * a query parameter. The app id and the same date go as the action's params.
     */
    private void postSignTask(final TaskDetailBean taskDetail, final AppBean app) {
        int appId = taskDetail.getAppInfo().getAppId();
        String day = DateUtils.formatNow("yyyy-MM-dd");
        String userToken = TokenUtils.encode( config.getUserId() + ApiUrls.userToken + appId + day);
        String token = TokenUtils.encode(userToken);

        SignTaskAction signTask = new SignTaskAction();
        signTask.setParams(appId, day);
        signTask.setHttpCallback(new HttpCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                Log.d("TaskDetailController", "1111任务检测成功：");
                MobclickAgent.reportError(LuckyApplication.appContext, "1任务检测成功,回调失败" + e.toString());
                listener.onTaskResult(taskDetail, 0, -1);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                try {
                    String resp = response.body().string();
                    ResponseJson jsonObject = JSON.parseObject(resp, ResponseJson.class);
                    Log.d("TaskDetailController", "任务检测成功："+jsonObject.getCode()+" "+jsonObject.getMsg()+" "+jsonObject.getData());
                    // Code 0 means the sign-in counted: the gold from the data payload is stored
                    // in AppState.gold and reported with code 0. Any other server code is reported
                    // with zero gold.
                    if (jsonObject.getCode()==0) {
                        SignJson signCoin = JSON.parseObject(jsonObject.getData(), SignJson.class);
                        AppState.gold = signCoin.getGold();
                        listener.onTaskResult(taskDetail, signCoin.getGold(), 0);
                    }else {
                        MobclickAgent.reportError(LuckyApplication.appContext, "2任务检测成功,回调失败"+jsonObject.getCode()+" "+jsonObject.getMsg());
                        listener.onTaskResult(taskDetail, 0, jsonObject.getCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onTaskResult(taskDetail, 0, -1);
                }
            }
        });
        signTask.post(SignTaskAction.URL + "?token=" + token);
    }

    public TaskDetailBean getTaskDetail() {
        return taskDetail;
    }

    public void loadTaskDetail(int appId, int type) {
        downloadModel.loadTaskDetail(appId, type);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * An app in STATUS_TASK_NO is first registered with action 4. Only after the server accepts it
     * does TaskStatusCallback mark the app downloading and start the download. Apps in any other
     * status go straight to DownloadModel.
     */
    public void startTask(final AppBean app) {
        if (app.getStatus() == AppJson.STATUS_TASK_NO) {
            final String userToken = TokenUtils.encode(config.getUserId() + ApiUrls.sessionCookie + app.getAppId()+4);
            final String doToken = TokenUtils.encode(userToken);
            taskOverAction.setParams(app.getAppId(), 4);
            taskOverAction.setHttpCallback(new TaskStatusCallback(app, 4));
            taskOverAction.post(TaskOverAction.URL + "?token=" + doToken);
        } else {
            downloadModel.startDownload(app);
        }
    }

    /**
     * Forwards to the listener only when one is set, so calls made before setListener are dropped.
     */
    public void notifyAppResult(AppBean app, int code, String msg) {
        if (listener != null) {
            listener.onAppResult(app, code, msg);
        }
    }

    /**
     * Same null-checked forwarding as notifyAppResult, for state changes.
     */
    public void notifyAppState(AppBean app, int resultCode, boolean status) {
        if (listener != null) {
            listener.onAppState(app, resultCode, status);
        }
    }

    /**
     * Starts the timing thread with the task's required time and marks the task running. The app
     * launch is posted to the main looper, so beginTask can be called from any thread.
     */
    public void beginTask(TaskDetailBean taskDetail) {
        final AppBean app = taskDetail.getAppInfo();
        openCheckThread = new AppOpenCheckThread(taskDetail, taskDetail.getNeedTime());
        openCheckThread.start();
        taskRunning = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                AppInstallChecker.openApp(context, app.getPackageName());
            }
        });
    }

    /**
     * The detail is stored only when a listener is present. Without one, getTaskDetail, finishSign
     * and restartTask keep seeing the previous value.
     */
    public void notifyTaskResult(TaskDetailBean taskDetail, int code, String msg) {
        if (listener != null) {
            this.taskDetail = taskDetail;
            listener.onTaskMessage(taskDetail, code, msg);
        }
    }

    public void setTaskRunning(boolean running) {
        this.taskRunning = running;
    }

    /**
     * Static, so it always points at the callback of the last constructed controller.
     */
    public static OpenCallback openCallback;

    public class OpenCallback {

        public OpenCallback(){
        }

        /**
         * On success, today's tasks post action 3 unless the app is already STATUS_TASK_OVER, so a
         * finished task is not reported twice; tasks from other days go through postSignTask. A
         * failed open is reported as code -1 with no gold.
         */
        public void onOpenResult(TaskDetailBean taskDetail, boolean success) {
            TaskDetailController.this.setTaskRunning(false);
            if (success) {
                final AppBean app = taskDetail.getAppInfo();
                Log.d("TaskDetailController", "-----onOpenOk-----" + app.getPackageName());
                if (taskDetail.getToday() == 1) { //今日任务
                    Log.d("TaskDetailController", "-----onOpenOk---今日任务--");
                    if (app.getDisplayStatus() != AppBean.STATUS_TASK_OVER) {
                        final String userToken = TokenUtils.encode(config.getUserId() + ApiUrls.sessionCookie + app.getAppId() + 3);
                        final String doToken = TokenUtils.encode(userToken);
                        taskOverAction.setParams(app.getAppId(), 3);
                        taskOverAction.setHttpCallback(new TaskStatusCallback(app, 3));
                        taskOverAction.post(TaskOverAction.URL + "?token=" + doToken);
                    }
                } else {
                    postSignTask(taskDetail, app);
                }
            } else {
                listener.onTaskResult(taskDetail, 0, -1);
            }
        }

        /**
         * Ignores packageName and applies to the current taskDetail's app: it marks that app
         * installed and tells the listener with code 0. It does nothing until notifyTaskResult has
         * stored a detail.
         */
        public void onInstalled(String packageName){
            if (taskDetail!=null) {
                AppBean appBean = taskDetail.getAppInfo();
                if (appBean != null) {
                    appBean.setStatus(AppJson.STATUS_TASK_INSTALL);
                    appBean.setDisplayStatus(AppBean.STATUS_INSTALLED);
                    notifyAppResult(appBean, 0, "安装完成");
                }
            }
        }

    }

    public boolean isDownloading(String packageName) {
        return downloadModel.isDownloading(packageName);
    }

    private Context context;

    /**
     * Handles the reply to one status post. The action field holds the code (1 to 4) it was sent
     * with, which decides how the app moves on.
     */
    private class TaskStatusCallback extends HttpCallback {

        private AppBean app;
        private int action;

        public TaskStatusCallback(AppBean app, int action) {
            this.app = app;
            this.action = action;
        }

        /**
         * Only action 4 tells the listener, with code -3. Action 3 is reported to analytics, and
         * actions 1 and 2 are only logged.
         */
        @Override
        public void onFailure(Request request, IOException e) {
            super.onFailure(request, e);
            Log.d("TaskDetailController", "任务失败：接口调用错误");
            if (action == 4) {
                listener.onAppResult(app, -3, "失败");
            }else if (action == 3) {
                MobclickAgent.reportError(LuckyApplication.appContext, "1今日任务检测成功,回调失败"+e.toString());
            }
        }

        @Override
        public void onResponse(Response response) {
            try {
                String responseString = response.body().string();
                final ResponseJson resp = JSON.parseObject(responseString, ResponseJson.class);
                int code = resp.getCode();
                String msg = resp.getMsg();
                // On success, state changes and listener calls run on the main thread through the
                // handler. The error branch below calls the listener directly on the callback's
                // thread.
                if (code == 0) {
                    Log.d("TaskDetailController", "任务状态设置成功"+resp.getCode()+" "+resp.getMsg()+" "+resp.getData()+" "+action);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The action chain works like this: a STATUS_TASK_DOWNING app posts 1.
                            // Success sets STATUS_TASK_DOWN, and handleAppStatus then posts 2.
                            // Success there sets STATUS_TASK_INSTALL, and handleAppStatus then
                            // starts the APK install.
                            if (action == 1) {
                                app.setStatus(AppJson.STATUS_TASK_DOWN);
                                app.setDisplayStatus(AppBean.STATUS_DOWN_YES);
                                notifyAppResult(app, 0, "下载完成");
                                handleAppStatus(app);
                            } else if (action == 2) {
                                app.setStatus(AppJson.STATUS_TASK_INSTALL);
                                app.setDisplayStatus(AppBean.STATUS_DOWN_YES);
                                notifyAppResult(app,0, "安装接口提交完成");
                                handleAppStatus(app);
                            } else if (action == 3) {
                                app.setStatus(AppJson.STATUS_TASK_OVER);
                                app.setDisplayStatus(AppBean.STATUS_TASK_OVER);
                                // Action 3 replies carry the gold in data, which is copied into
                                // AppState.gold.
                                SignJson signCoin = JSON.parseObject(resp.getData(), SignJson.class);
                                AppState.gold = signCoin.getGold();
                                notifyAppResult(app, 0, "任务完成");
                            } else if (action == 4) {
                                app.setStatus(AppJson.STATUS_TASK_DOWNING);
                                app.setDisplayStatus(AppBean.STATUS_DOWN_ING);
                                downloadModel.startDownload(app);
                            }
                        }
                    });
                } else {
                    Log.d("TaskDetailController", "任务失败："+resp.getCode()+" "+resp.getMsg());
                    listener.onAppResult(app, code, msg);
                    if (action == 3) {
                        MobclickAgent.reportError(LuckyApplication.appContext, "2今日任务检测成功,回调失败"+resp.getCode()+" "+resp.getMsg());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(response.request(), new IOException(e));
            }
        }
    }

    public void cancelDownload(AppBean app) {
        downloadModel.pauseDownload(app);
    }

    /**
     * Picks the next step from the app's status. STATUS_TASK_INSTALL installs the cached APK at
     * cachePath + packageName + ".apk", while STATUS_TASK_DOWN and STATUS_TASK_DOWNING report to
     * the server with action 2 and 1. Any other status does nothing. The token lines use
     * this.config because the local config shadows the field.
     */
    public void handleAppStatus(AppBean app) {
        CacheConfig config = CacheConfig.getInstance();
        if (app.getStatus() == AppJson.STATUS_TASK_INSTALL) {
            AppInstallChecker.installApk(context, config.getCachePath() + app.getPackageName() + ".apk");
        } else if (app.getStatus() == AppJson.STATUS_TASK_DOWN) {
            final String userToken = TokenUtils.encode(this.config.getUserId() + ApiUrls.sessionCookie + app.getAppId() + 2);
            final String doToken = TokenUtils.encode(userToken);
            taskOverAction.setParams(app.getAppId(), 2);
            taskOverAction.setHttpCallback(new TaskStatusCallback(app, 2));
            taskOverAction.post(TaskOverAction.URL + "?token=" + doToken);
        } else if (app.getStatus() == AppJson.STATUS_TASK_DOWNING) {
            final String userToken = TokenUtils.encode(this.config.getUserId() + ApiUrls.sessionCookie + app.getAppId() + 1);
            final String doToken = TokenUtils.encode(userToken);
            taskOverAction.setParams(app.getAppId(), 1);
            taskOverAction.setHttpCallback(new TaskStatusCallback(app, 1));
            taskOverAction.post(TaskOverAction.URL + "?token=" + doToken);
        }
    }

    /**
     * Turns entries with status 2 into status 1 in the stored sign list, then reports a sign-in
     * message with code 0. Nothing happens unless both a stored detail and its list exist.
     */
    public void finishSign() {
        if (taskDetail != null && taskDetail.getList() != null) {
            List<TaskSignJson> list = taskDetail.getList();
            if (list != null) {
                for (TaskSignJson taskSignJson : list) {
                    if (taskSignJson.getStatus() == 2) {
                        taskSignJson.setStatus(1);
                    }
                }
            }
            if (listener != null) {
                listener.onTaskMessage(taskDetail, 0, "签到成功");
            }
        }
    }

    /**
     * Returns false when beginTask has never run.
     */
    public boolean isTimerRunning() {
        return openCheckThread != null ? openCheckThread.isRunning() : false;
    }

    public void stopTimer() {
        if (openCheckThread != null) {
            openCheckThread.stopCheck();
        }
    }

    /**
     * Relaunches the app from the detail saved by notifyTaskResult, starting a new timing thread
     * each time.
     */
    public void restartTask() {
        if (taskDetail != null) {
            beginTask(taskDetail);
        }
    }

}
