/*
 * Owns one IWXAPI, created in the constructor, and builds web-page share requests for it.
 * shareWebpage wraps the URL in a WXWebpageObject and puts the title, the description and a
 * compressed thumbnail into a WXMediaMessage. It then sends the message with the caller's scene.
 */
package com.privirel.lucky.sharelib.platform;

import android.content.Context;
import android.graphics.Bitmap;

import com.privirel.lucky.baselib.image.BitmapUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatShareHelper {
    private IWXAPI api = null;
    private Context context;

    public WeChatShareHelper(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
    }

    /**
     * Makes a request id from the type prefix and the current time in milliseconds: "webpage" at
     * time 123 gives "webpage123", and a null type gives "123".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void registerApp() {
        api.registerApp( "YOUR_WECHAT_APP_ID");
    }

    public void shareWebpage(String webpageUrl, String title, String description, Bitmap bitmap, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The bitmap is compressed to bytes here, on the calling thread, before the request is
        // built.
        msg.thumbData = BitmapUtils.compressToBytes(bitmap,  true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // The scene comes straight from ShareManager: 0 for a chat share and 1 for a timeline
        // share.
        req.scene = scene;
        api.sendReq(req);
    }

    public IWXAPI getApi() {
        return api;
    }

    public boolean isWeChatInstalled() {
        return api.isWXAppInstalled();
    }
}
