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

    private TaskBean taskBean;
    private TaskController view;
    private AppDataManager dataManager;
    private CacheConfig cacheConfig;
    private SharedPreferences prefs;

    public TaskModel(TaskController view) {

        taskBean = new TaskBean();
        this.view = view;
        dataManager = AppDataManager.getInstance();
        prefs = LuckyApplication.appContext.getSharedPreferences(
                "lucky_pref", Context.MODE_PRIVATE);
        cacheConfig = CacheConfig.getInstance();
    }

    private void applyDisplayStatus(AppBean object, int status) {

        if (object == null) {
            return;
        }
        if (status == 4) {
            if (AppInstallChecker.isInstalled(object.getPackageName())) {
                // 已安装
                object.setDisplayStatus(6);
            } else if (DownloadFileUtil.isApkReady(object.getPackageName())) {
                // Apk已下载
                object.setDisplayStatus(3);
            } else if (DownloadFileUtil.hasPartialFile(object.getPackageName())) {
                // Apk暂存文件
                object.setDownSize(DownloadFileUtil.getPartialSize(object
                        .getPackageName()));
                object.setDisplayStatus(2);
            } else {
                // 空闲
                object.setDisplayStatus(0);
            }
        } else if (status == 0) {
            object.setDisplayStatus(0);
        } else if (status == 1) {
            if (DownloadFileUtil.isApkReady(object.getPackageName())) {
                // 待安装
                object.setDisplayStatus(3);
            } else if (AppInstallChecker.isInstalled(object.getPackageName())) {
                // 已完成
                object.setDisplayStatus(4);
            } else {
                // 空闲
                object.setDisplayStatus(0);
            }
        } else if (status == 2) {
            if (AppInstallChecker.isInstalled(object.getPackageName())) {
                // 已完成
                object.setDisplayStatus(4);
            } else if (DownloadFileUtil.isApkReady(object.getPackageName())) {
                // 安装包
                object.setDisplayStatus(3);
            } else {
                // 空闲
                object.setDisplayStatus(0);
            }
        } else if (status == 3) {
            // 隐藏状态
            object.setDisplayStatus(5);
        }
    }

    public void loadTaskData() {

        String params = AppInstallChecker.getRequestParams();

        GetTaskDataAction taskDataAction = new GetTaskDataAction();
        taskDataAction.setParams(params);
        taskDataAction.setHttpCallback(new HttpCallback() {
            @Override
            public void onFailure(Request request, IOException e1) {
                super.onFailure(request, e1);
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
                    if (responseJson.getCode() == 0) {
                        if (!TextUtils.isEmpty(responseJson.getData())) {
                            TaskDataJson TaskDataJson = JSON.parseObject(
                                    responseJson.getData(),
                                    TaskDataJson.class);

                            cacheConfig.setUserId(TaskDataJson.getUid());

                            // 解析数据
                            TaskBean object = new TaskBean();
                            object.setStatus(TaskDataJson.getStatus());
                            object.setGold(TaskDataJson.getGold());
                            object.setSign(TaskDataJson.getSign());
                            object.setTimes(TaskDataJson.getTimes());
                            object.setShare(TaskDataJson.getShare());
                            object.setUid(TaskDataJson.getUid());
                            object.setDate(TaskDataJson.getDate());
                            object.setInviteGold(TaskDataJson.getInvite_gold());
                            object.setInvited(TaskDataJson.getInvited());
                            object.setUnfinishedNum(TaskDataJson
                                    .getUnfinished_num());

                            List<AppBean> newList = new ArrayList<AppBean>();
                            List<AppJson> oldList = TaskDataJson.getList();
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
                                    if (object.getStatus() == 1) {
                                        applyDisplayStatus(appInfo, status);
                                    } else {
                                        appInfo.setDisplayStatus(0);
                                    }
                                    appInfo.setDesc(appJson.getDesc());
                                    newList.add(appInfo);
                                }
                            }
                            object.setApps(newList);
                            taskBean = object;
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
                } catch (Exception e1) {
                    e1.printStackTrace();
                    notifyView(-1);
                }
            }
        });
        taskDataAction.post();

    }

    public void notifyView(int article) {
        if (view != null) {
            view.reset();
            view.onTaskInit(taskBean, article);
        }
    }

    public void notifyAppList(List<AppBean> beanList, int article,
                              String message) {
        if (view != null) {
            view.notifyData(beanList, article, message);
        }
    }

    public void loadSignTasks() {
        String params = AppInstallChecker.getRequestParams();

        UnfinishedTaskAction unfinishedTaskAction = new UnfinishedTaskAction();
        unfinishedTaskAction.setParams(params);
        unfinishedTaskAction.setHttpCallback(new HttpCallback() {

            @Override
            public void onFailure(Request request, IOException e1) {
                super.onFailure(request, e1);
                Log.d("TaskModel", "--sign-tasks-onError--");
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
                            SignTaskJson SignTaskJson = JSON.parseObject(
                                    responseJson.getData(), SignTaskJson.class);
                            List<AppBean> signTaskList = new ArrayList<AppBean>();
                            List<AppJson> signTaskAppJsonList = SignTaskJson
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
                                    if (taskBean.getStatus() == 1) {
                                        applyDisplayStatus(appInfo, status);
                                    } else if (status == 10) {
                                        appInfo.setDisplayStatus(9);
                                    } else if (status == 11) {
                                        appInfo.setDisplayStatus(8);
                                    } else {
                                        appInfo.setDisplayStatus(0);
                                    }
                                    appInfo.setDesc(appJson.getDesc());
                                    signTaskList.add(appInfo);
                                }
                            }
                            notifyAppList(signTaskList, 0,
                                    responseJson.getMsg());
                        } else {
                            notifyAppList(new ArrayList<AppBean>(), 0, responseJson.getMsg());
                        }
                    } else {
                        Log.d("TaskModel", "获取任务数据错误"
                                + responseJson.getCode() + " "
                                + responseJson.getMsg());
                        notifyAppList(null, -1, responseJson.getMsg());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    notifyAppList(null, -1, "请求失败,请检查网络!");
                }
            }
        });
        unfinishedTaskAction.post();
    }
}
