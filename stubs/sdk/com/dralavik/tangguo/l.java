package com.dralavik.tangguo;

import android.content.Context;
import android.util.Log;

import com.dralavik.tangguo.a.g;

/**
 * Stand-in for the TangGuo offer-wall SDK entry (name kept as the app calls it; the ad network is
 * not rebuilt here): b(Context, appId) initialises, a(Context, userId) sets the user, a(g) the
 * listener, b() opens the wall and writes it to the log.
 */
public class l {
    private static String appId;
    private static String userId;

    public static void b(Context context, String id) { appId = id; }

    public static void a(Context context, String id) { userId = id; }

    public static void a(g listener) { }

    public static void b() {
        Log.d("OfferWall", "TangGuo wall appId=" + appId + " userId=" + userId);
    }
}
