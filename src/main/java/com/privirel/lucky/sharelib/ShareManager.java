/*
 * Single app-wide entry point for sharing a web page to WeChat chat, the WeChat timeline or QQ,
 * handing each call to one helper per platform. Both helpers are built once, with the context
 * given to the first getInstance call; contexts passed to later calls are ignored. init registers
 * the app with the WeChat API, which the WeChat SDK needs before requests are sent.
 */
package com.privirel.lucky.sharelib;

import android.content.Context;
import android.graphics.Bitmap;

import com.privirel.lucky.sharelib.platform.QqShareHelper;
import com.privirel.lucky.sharelib.platform.WeChatShareHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class ShareManager {
    static private ShareManager self = null;
    private WeChatShareHelper wechatHelper;
    private QqShareHelper qqHelper;

    private ShareManager(Context context) {
        wechatHelper = new WeChatShareHelper(context);
        qqHelper = new QqShareHelper(context);
    }

    /**
     * The outer check skips locking once the instance exists. The inner check, made under the
     * class lock, stops two threads that passed the outer check together from each building an
     * instance.
     */
    static public ShareManager getInstance(Context context) {
        if (self == null) {
            synchronized (ShareManager.class) {
                if (self == null) {
                    self = new ShareManager(context);
                }
            }
        }

        return self;
    }

    public void init() {
        wechatHelper.registerApp();
        qqHelper.release();
    }

    public void shareToWeChat(String webpageUrl, String title, String description, Bitmap bitmap) {
        // Scene 0 is passed straight into the WeChat request.
        wechatHelper.shareWebpage(webpageUrl, title, description, bitmap, 0);
    }

    public void shareToQQ(String targetUrl, String title, String summary, String imageUrl, BaseUiListener listener) {
        qqHelper.shareToQq(targetUrl, title, summary, imageUrl, listener);
    }

    /**
     * Identical to shareToWeChat except that it passes scene 1 instead of 0.
     */
    public void shareToWeChatTimeline(String webpageUrl, String title, String description, Bitmap bitmap) {
        wechatHelper.shareWebpage(webpageUrl, title, description, bitmap, 1);
    }

    public boolean isWeChatInstalled() {
        return wechatHelper.isWeChatInstalled();
    }
    
    public IWXAPI getWeChatApi() {
        return wechatHelper.getApi();
    }

}
