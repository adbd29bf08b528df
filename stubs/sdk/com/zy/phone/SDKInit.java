package com.zy.phone;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ZhongYi offer-wall SDK (the ad network is not rebuilt here): opening the wall
 * is written to the log with the app id and user id.
 */
public class SDKInit {
    private static String appId;
    private static String userId;

    public static void initAd(Context context, String id, String user) {
        appId = id;
        userId = user;
    }

    public static void initAdList(Context context) {
        Log.d("OfferWall", "ZhongYi wall appId=" + appId + " userId=" + userId);
    }
}
