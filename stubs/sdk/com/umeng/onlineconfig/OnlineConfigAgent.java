package com.umeng.onlineconfig;

import android.content.Context;

/**
 * Stand-in for Umeng online configuration. A parameter is read from the system property
 * "online.&lt;key&gt;" (set by a run or a test before the app starts); unset, it is "" as the real
 * SDK answers offline.
 */
public class OnlineConfigAgent {

    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debug) { }

    /**
     * Fetches nothing here; the real agent loads the parameters from Umeng's server.
     */
    public void updateOnlineConfig(Context context) { }

    public String getConfigParams(Context context, String key) {
        return System.getProperty("online." + key, "");
    }
}
