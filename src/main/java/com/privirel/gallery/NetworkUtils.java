/*
 * Reports whether any network known to the ConnectivityManager is in the CONNECTED state, looking
 * through every NetworkInfo and stopping at the first match.
 */
package com.privirel.gallery;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privirel.lucky.LuckyApplication;

/**
 * 封装了网络连接相关的共用方法
 */
public class NetworkUtils {
    /**
     * 判断是否有网络连接
     * @return 是否有网络连接
     */
    public static boolean isNetworkConnected() {
        // Uses the application-wide context from LuckyApplication, so it must be set before this
        // method runs.
        ConnectivityManager connectivity = (ConnectivityManager) LuckyApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            for (int i=0; i< infos.length; i++) {
                NetworkInfo.State state = infos[i].getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    return true;
                }
            }
        }
        // Also reached when the service lookup returns null.
        return false;
    }
}
