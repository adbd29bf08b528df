package com.datouniao.AdPublisher;

import android.util.Log;

/**
 * Stand-in for the DaTouNiao offer-wall SDK (the ad network is not rebuilt here): opening the
 * wall is written to the log with the app id and user id.
 */
public class AppConnect {
    private final AppConfig config;

    private AppConnect(AppConfig config) { this.config = config; }

    public static AppConnect getInstance(AppConfig config) { return new AppConnect(config); }

    public void ShowAdsOffers() {
        Log.d("OfferWall", "DaTouNiao wall appId=" + config.appId + " userId=" + config.clientUserId);
    }

    public void close() { }
}
