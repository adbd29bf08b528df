/*
 * Keeps the app to download in a public static field that any class can read or replace.
 */
package com.privirel.lucky.manager;

import com.privirel.lucky.m_bean.AppBean;

/**
 * 当前要下载的应用（DownloadActivity优先使用它，关闭时清空）
 */
public class AppCache {

    private static final AppCache instance = new AppCache();

    public static AppBean currentApp;

    public static AppCache getInstance() {
        return instance;
    }
}
