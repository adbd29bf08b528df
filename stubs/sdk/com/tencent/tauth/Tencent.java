package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the QQ Connect SDK (the QQ app is a separate program, not rebuilt here): a share is
 * recorded and written to the log, then completes when the QQ app is installed, else fails.
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** Every share handed to the SDK, newest last. */
    public static final List<Bundle> shares = new ArrayList<>();

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shares.add(params);
        Log.d("Tencent", "shareToQQ " + appId + " " + params);
        boolean installed;
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        if (installed) {
            // Answered before shareToQQ returns here; the real SDK opens QQ and reports later
            // through the Activity's result.
            listener.onComplete(params.getString("targetUrl"));
        } else {
            listener.onError(new UiError(-1, "QQ not installed", QQ_PACKAGE));
        }
    }
}
