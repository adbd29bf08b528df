/*
 * Wraps one Tencent instance, created when the helper is built, and turns share arguments into the
 * Bundle that Tencent.shareToQQ expects. The page URL goes under "targetUrl" and the description
 * under "summary". The listener gets the share result from the Tencent SDK.
 */
package com.privirel.lucky.sharelib.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QqShareHelper {
    private Tencent tencent = null;
    private Context context;

    public QqShareHelper(Context context) {
        this.context = context;
        tencent = Tencent.createInstance( "YOUR_QQ_APP_ID", context);
    }

    public void release() {

    }

    public void shareToQq(String webpageUrl, String title, String description,
                          String imageUrl, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", description);
        params.putString("targetUrl", webpageUrl);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", "");
        params.putInt("cflag", 0);

        // The share needs an Activity. With any other context, such as the application context,
        // nothing is sent and the listener is never called.
        if (context instanceof Activity) {
            tencent.shareToQQ((Activity) context, params, listener);
        }
    }
}
