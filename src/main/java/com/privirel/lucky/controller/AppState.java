/*
 * Holds state shared across screens of one process in static fields; nothing here is persisted, so
 * all values are lost when the process ends. getInstance returns one fixed instance, but the
 * fields themselves are static.
 */
package com.privirel.lucky.controller;

import com.privirel.lucky.m_json.ShareUrlJson;
import com.privirel.lucky.v_activities.HomeActivity;

import java.util.Map;

/**
 * 进程内共享的状态
 */
public class AppState {

    private static final AppState instance = new AppState();

    /** 关闭后要回到首页的页面类名，和要显示的Tab */
    public static String fromActivity;
    public static HomeActivity.Frag targetFrag;

    /** 网页给出的分享内容，分享成功后清空 */
    public static ShareUrlJson shareUrlJson;
    public static boolean shareSuccess;

    /** 最近一次任务得到的金币 */
    public static int gold;

    public static boolean refreshPending;

    /** 包名 -> 下载通知id */
    public static Map<String, Integer> notifyIds;

    public static AppState getInstance() {
        return instance;
    }
}
