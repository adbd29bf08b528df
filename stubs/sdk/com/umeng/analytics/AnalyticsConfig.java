package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics configuration: the channel is the system property
 * "umeng.channel", "official" when unset.
 */
public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) { }

    public static String getChannel(Context context) {
        // The real SDK reads the channel from the UMENG_CHANNEL meta-data in the manifest instead.
        return System.getProperty("umeng.channel", "official");
    }
}
