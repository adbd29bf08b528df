package com.bb.dd;

import android.content.Context;
import android.util.Log;

import com.bb.dd.listener.IActiveListener;

/**
 * Stand-in for the BeiDuo offer-wall SDK (the ad network is not rebuilt here): opening the wall
 * is written to the log with the app id and user id.
 */
public class BeiduoPlatform {
    private static String appId;
    private static String userId;

    public static void setAppId(Context context, String id, String secretKey) { appId = id; }

    public static void setActiveAppListener(IActiveListener listener) { }

    public static void setUserId(String id) { userId = id; }

    public static void showOfferWall(Context context) {
        Log.d("OfferWall", "BeiDuo wall appId=" + appId + " userId=" + userId);
    }
}
