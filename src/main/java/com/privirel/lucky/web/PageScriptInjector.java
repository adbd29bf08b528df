/*
 * After a page loads, saves the cookies for its URL through CookieUtils and does nothing else.
 */
package com.privirel.lucky.web;

import android.app.Activity;

import com.privirel.lucky.account.CookieUtils;

/**
 * 页面加载完成后的处理：保存页面的Cookie（登录后即成为接口请求的Cookie）
 */
public class PageScriptInjector {

    public static void onPageLoaded(Activity activity, String url) {
        CookieUtils.saveCookie(activity, url);
    }
}
