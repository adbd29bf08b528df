package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK (no analytics service here): each call is written to the log.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String page) { Log.d(TAG, "pageStart " + page); }

    public static void onPageEnd(String page) { Log.d(TAG, "pageEnd " + page); }

    public static void onResume(Context context) { Log.d(TAG, "resume " + context); }

    public static void onPause(Context context) { Log.d(TAG, "pause " + context); }

    /**
     * Ignored in this stub; in the real SDK, false stops automatic per-Activity page tracking.
     */
    public static void openActivityDurationTrack(boolean open) { }

    public static void setDebugMode(boolean debug) { }

    public static void reportError(Context context, String error) { Log.d(TAG, "error " + error); }

    public static void onEvent(Context context, String event) { Log.d(TAG, "event " + event); }

    public static void onEvent(Context context, String event, String label) { Log.d(TAG, "event " + event + " " + label); }
}
