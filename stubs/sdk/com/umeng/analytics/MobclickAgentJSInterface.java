package com.umeng.analytics;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Stand-in for Umeng's hybrid (JS event) analytics bridge: it leaves the WebView and its chrome
 * client as they are.
 */
public class MobclickAgentJSInterface {

    public MobclickAgentJSInterface(Context context, WebView webView, WebChromeClient chromeClient) {
    }
}
