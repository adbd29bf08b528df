/*
 * Loads the user's task overview and the sign-in task list from the server. Each AppJson becomes
 * an AppBean whose display status mixes the server status with what is installed or downloaded on
 * this device. loadTaskData replaces taskBean only on success and always reports through
 * notifyView. loadSignTasks reports through notifyAppList and reads the login status from
 * taskBean, so its result depends on an earlier successful loadTaskData. Results go straight to
 * the TaskController without switching threads.
 */
package com.privirel.lucky.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.account.AppInstallChecker;
import com.privirel.lucky.account.DownloadFileUtil;
import com.privirel.lucky.actions.GetTaskDataAction;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.actions.UnfinishedTaskAction;
import com.privirel.lucky.controller.AppDataManager;
import com.privirel.lucky.controller.TaskController;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.m_bean.TaskBean;
import com.privirel.lucky.m_json.AppJson;
import com.privirel.lucky.m_json.ResponseJson;
import com.privirel.lucky.m_json.SignTaskJson;
import com.privirel.lucky.m_json.TaskDataJson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskModel {

    /**
     * The last successfully loaded overview; notifyView sends it even after a failed load.
     */
    private TaskBean taskBean;
    private TaskController view;
    private AppDataManager dataManager;
    private CacheConfig cacheConfig;
    private SharedPreferences prefs;

    public TaskModel(TaskController view) {

        // Starts as an empty bean, so notifyView never passes null before the first load.
        taskBean = new TaskBean();
        this.view = view;
        dataManager = AppDataManager.getInstance();
        prefs = LuckyApplication.appContext.getSharedPreferences(
                "lucky_pref", Context.MODE_PRIVATE);
        cacheConfig = CacheConfig.getInstance();
    }

    /**
     * Under STATUS_TASK_DOWNING, installation is checked first, then a finished APK, then a
     * partial file. A partial file always shows as paused with its size, because this class keeps
     * no record of running or queued downloads. STATUS_TASK_NO always shows as not downloaded,
     * installed or not, and an unrecognised status leaves the display status untouched.
     */
    private void applyDisplayStatus(AppBean app, int status) {

        if (app == null) {
            return;
        }
        if (status == AppJson.STATUS_TASK_DOWNING) {
            if (AppInstallChecker.isInstalled(app.getPackageName())) {
                // 已安装
                app.setDisplayStatus(AppBean.STATUS_DISABLE);
            } else if (DownloadFileUtil.isApkReady(app.getPackageName())) {
                // Apk已下载
                app.setDisplayStatus(AppBean.STATUS_DOWN_YES);
            } else if (DownloadFileUtil.hasPartialFile(app.getPackageName())) {
                // Apk暂存文件
                app.setDownSize(DownloadFileUtil.getPartialSize(app
                        .getPackageName()));
                app.setDisplayStatus(AppBean.STATUS_DOWN_PAUSE);
            } else {
                // 空闲
                app.setDisplayStatus(AppBean.STATUS_DOWN_NO);
            }
        } else if (status == AppJson.STATUS_TASK_NO) {
            app.setDisplayStatus(AppBean.STATUS_DOWN_NO);
        } else if (status == AppJson.STATUS_TASK_DOWN) {
            // A ready APK is checked before installation, so an app that is both installed and
            // still on disk shows as ready to install.
            if (DownloadFileUtil.isApkReady(app.getPackageName())) {
                // 待安装
                app.setDisplayStatus(AppBean.STATUS_DOWN_YES);
            } else if (AppInstallChecker.isInstalled(app.getPackageName())) {
                // 已完成
                app.setDisplayStatus(AppBean.STATUS_INSTALLED);
            } else {
                // 空闲
                app.setDisplayStatus(AppBean.STATUS_DOWN_NO);
            }
        } else if (status == AppJson.STATUS_TASK_INSTALL) {
            if (AppInstallChecker.isInstalled(app.getPackageName())) {
                // 已完成
                app.setDisplayStatus(AppBean.STATUS_INSTALLED);
            } else if (DownloadFileUtil.isApkReady(app.getPackageName())) {
                // 安装包
                app.setDisplayStatus(AppBean.STATUS_DOWN_YES);
            } else {
                // 空闲
                app.setDisplayStatus(AppBean.STATUS_DOWN_NO);
            }
        } else if (status == AppJson.STATUS_TASK_OVER) {
            // 隐藏状态
            app.setDisplayStatus(AppBean.STATUS_TASK_OVER);
        }
    }

    public void loadTaskData() {

        // Both loaders send the same request parameters from AppInstallChecker.
        String params = AppInstallChecker.getRequestParams();

        GetTaskDataAction taskDataAction = new GetTaskDataAction();
        taskDataAction.setParams(params);
        taskDataAction.setHttpCallback(new HttpCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                // A network failure still calls notifyView, passing the previous taskBean with
                // code -1.
                notifyView(-1);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                try {
                    String responseString = response.body().string();
                    ResponseJson responseJson = JSON.parseObject(
                            responseString, ResponseJson.class);
                    Log.d("TaskModel", "---initOrUpdateCoinData--"
                            + responseJson.getCode() + " "
                            + responseJson.getMsg() + " "
                            + responseJson.getData());
                    // Success needs code 0 and non-empty data; otherwise the view gets -1 together
                    // with the old taskBean.
                    if (responseJson.getCode() == 0) {
                        if (!TextUtils.isEmpty(responseJson.getData())) {
                            TaskDataJson taskDataJson = JSON.parseObject(
                                    responseJson.getData(),
                                    TaskDataJson.class);

                            // Records the user id, which also moves the download cache folder to
                            // that user's sub-folder.
                            cacheConfig.setUserId(taskDataJson.getUid());

                            // 解析数据
                            TaskBean task = new TaskBean();
                            // This overview status decides below whether per-app local state is
                            // shown.
                            task.setStatus(taskDataJson.getStatus());
                            task.setGold(taskDataJson.getGold());
                            task.setSign(taskDataJson.getSign());
                            task.setTimes(taskDataJson.getTimes());
                            task.setShare(taskDataJson.getShare());
                            task.setUid(taskDataJson.getUid());
                            task.setDate(taskDataJson.getDate());
                            task.setInviteGold(taskDataJson.getInvite_gold());
                            task.setInvited(taskDataJson.getInvited());
                            task.setUnfinishedNum(taskDataJson
                                    .getUnfinished_num());

                            // A missing list from the server yields an empty app list rather than
                            // null.
                            List<AppBean> newList = new ArrayList<AppBean>();
                            List<AppJson> oldList = taskDataJson.getList();
                            if (oldList != null) {
                                for (AppJson appJson : oldList) {
                                    AppBean appInfo = new AppBean();
                                    appInfo.setPackageName(appJson
                                            .getPackage_name());
                                    appInfo.setAppId(appJson.getApp_id());
                                    appInfo.setGold(appJson.getGold());
                                    appInfo.setIconPath(appJson.getIcon_path());
                                    appInfo.setName(appJson.getName());
                                    appInfo.setDownloadUrl(appJson
                                            .getDownload_url());
                                    appInfo.setSize(appJson.getSize());
                                    int status = appJson.getStatus();
                                    appInfo.setStatus(status);
                                    // Local download and install state is consulted only when the
                                    // overview says the user is logged in; otherwise every app
                                    // shows as not downloaded.
                                    if (task.getStatus() == TaskBean.STATUS_LOGIN_YES) {
                                        applyDisplayStatus(appInfo, status);
                                    } else {
                                        appInfo.setDisplayStatus(AppBean.STATUS_DOWN_NO);
                                    }
                                    appInfo.setDesc(appJson.getDesc());
                                    newList.add(appInfo);
                                }
                            }
                            task.setApps(newList);
                            // Swapped in only after the whole list is built, so an exception
                            // part-way leaves the previous overview in place.
                            taskBean = task;
                            notifyView(0);
                        } else {
                            notifyView(-1);
                        }
                    } else {
                        Log.d("TaskModel", "获取任务数据错误"
                                + responseJson.getCode() + " "
                                + responseJson.getMsg());
                        notifyView(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including malformed JSON, ends in the same -1 report as a
                    // network failure.
                    notifyView(-1);
                }
            }
        });
        taskDataAction.post();

    }

    /**
     * Resets the view before handing it the overview; does nothing when no view is attached.
     */
    public void notifyView(int code) {
        if (view != null) {
            view.reset();
            view.onTaskInit(taskBean, code);
        }
    }

    /**
     * On errors beanList is null and code is -1; an empty result arrives as an empty list with
     * code 0.
     */
    public void notifyAppList(List<AppBean> beanList, int code,
                              String message) {
        if (view != null) {
            view.notifyData(beanList, code, message);
        }
    }

    /**
     * Fetches the sign-in task list without storing it; every result goes to the view through
     * notifyAppList.
     */
    public void loadSignTasks() {
        String params = AppInstallChecker.getRequestParams();

        UnfinishedTaskAction unfinishedTaskAction = new UnfinishedTaskAction();
        unfinishedTaskAction.setParams(params);
        unfinishedTaskAction.setHttpCallback(new HttpCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                Log.d("TaskModel", "--sign-tasks-onError--");
                // Failures report a null list with -1, so the view can tell them apart from an
                // empty result.
                notifyAppList(null, -1, "请求失败,请检查网络!");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                try {

                    String responseString = response.body().string();
                    ResponseJson responseJson = JSON.parseObject(
                            responseString, ResponseJson.class);
                    Log.d("TaskModel", "----sign-tasks---"
                            + responseJson.getCode() + " "
                            + responseJson.getMsg() + " "
                            + responseJson.getData());
                    if (responseJson.getCode() == 0) {
                        if (!TextUtils.isEmpty(responseJson.getData())) {
                            SignTaskJson signTaskJson = JSON.parseObject(
                                    responseJson.getData(), SignTaskJson.class);
                            List<AppBean> signTaskList = new ArrayList<AppBean>();
                            List<AppJson> signTaskAppJsonList = signTaskJson
                                    .getList();
                            if (signTaskAppJsonList != null) {
                                for (AppJson appJson : signTaskAppJsonList) {
                                    AppBean appInfo = new AppBean();
                                    appInfo.setPackageName(appJson
                                            .getPackage_name());
                                    appInfo.setAppId(appJson.getApp_id());
                                    appInfo.setGold(appJson.getGold());
                                    appInfo.setIconPath(appJson.getIcon_path());
                                    appInfo.setName(appJson.getName());
                                    appInfo.setDownloadUrl(appJson
                                            .getDownload_url());
                                    appInfo.setSize(appJson.getSize());
                                    int status = appJson.getStatus();
                                    appInfo.setStatus(status);
                                    // The login status comes from the last overview loaded, not
                                    // from this response; before any successful loadTaskData it is
                                    // whatever a new TaskBean holds.
                                    if (taskBean.getStatus() == TaskBean.STATUS_LOGIN_YES) {
                                        applyDisplayStatus(appInfo, status);
                                    } else if (status == AppJson.STATUS_TASK_SIGN_NO) {
                                        // When the user is not logged in, the two sign statuses
                                        // map to their display counterparts and anything else
                                        // shows as not downloaded.
                                        appInfo.setDisplayStatus(AppBean.STATUS_SIGN_NO);
                                    } else if (status == AppJson.STATUS_TASK_SIGN_YES) {
                                        appInfo.setDisplayStatus(AppBean.STATUS_SIGN_YES);
                                    } else {
                                        appInfo.setDisplayStatus(AppBean.STATUS_DOWN_NO);
                                    }
                                    appInfo.setDesc(appJson.getDesc());
                                    signTaskList.add(appInfo);
                                }
                            }
                            notifyAppList(signTaskList, 0,
                                    responseJson.getMsg());
                        } else {
                            // Code 0 with empty data counts as a valid empty list here, while
                            // loadTaskData treats the same reply as an error.
                            notifyAppList(new ArrayList<AppBean>(), 0, responseJson.getMsg());
                        }
                    } else {
                        Log.d("TaskModel", "获取任务数据错误"
                                + responseJson.getCode() + " "
                                + responseJson.getMsg());
                        // A non-zero server code reports a null list with the server's message.
                        notifyAppList(null, -1, responseJson.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parsing errors are reported with the same message as transport failures.
                    notifyAppList(null, -1, "请求失败,请检查网络!");
                }
            }
        });
        unfinishedTaskAction.post();
    }
}
