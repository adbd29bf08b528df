/*
 * Adapts an offer-wall SDK to AdPlugin. init builds an AppConfig from appID, secretKey and the
 * context. load creates the SDK connection from that config and shows offers, and destroy closes
 * it. A user ID given before load reaches the config in setUserID when init has run, or in init
 * when it has not. After that, mServerCallback stops load from registering the in-app score
 * notifier.
 */
package com.privirel.lucky.plugins.domain;

import android.content.Context;
import android.text.TextUtils;

import com.datouniao.AdPublisher.AppConfig;
import com.datouniao.AdPublisher.AppConnect;
import com.datouniao.AdPublisher.ReceiveNotifier;
import com.privirel.lucky.plugins.callback.ScoreCallback;
import com.privirel.lucky.plugins.domain.base.AdPlugin;

class DaTouNiaoPlugin extends AdPlugin {

    private AppConnect mAppConnect;
    private AppConfig mAppConfig;
    private boolean loaded;
    private boolean mServerCallback;

    protected DaTouNiaoPlugin(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mServerCallback) {
            mServerCallback = false;
        }
        if (loaded) {
            // mAppConnect exists only after load, which is why close is guarded by loaded.
            mAppConnect.close();
            loaded = false;
        }
    }

    @Override
    public void init() {
        super.init();
        // init must run before load, because load reads mAppConfig.
        mAppConfig = new AppConfig();
        mAppConfig.setAppID(appID);
        mAppConfig.setSecretKey(secretKey);
        mAppConfig.setCtx(mContext);
        // an ID set before init is passed on here
        if (!TextUtils.isEmpty(userID)) {
            mAppConfig.setClientUserID(userID);
            mServerCallback = true;
        }
    }

    @Override
    public void load() {
        super.load();
        loaded = true;
        //if not set server callback
        if (!mServerCallback) {
            mAppConfig.setReceiveNotifier(new ReceiveNotifier() {
                @Override
                public void GetReceiveResponse(String userAccount, float CreditName, float CreditRate, String appId, String appSecretKey) {
                    // The CreditName value is reported as the score, and only to a ScoreCallback.
                    if (mPluginCallback != null && mPluginCallback instanceof ScoreCallback) {
                        ((ScoreCallback) mPluginCallback).onScoreChanged(CreditName);
                    }
                }
            });
        }

        // The config, with any notifier, is complete before the connection is created from it.
        mAppConnect = AppConnect.getInstance(mAppConfig);
        mAppConnect.ShowAdsOffers();
    }

    @Override
    public void setUserID(String userID) {
        // The first non-empty ID wins, and a first call made after load throws.
        if (TextUtils.isEmpty(this.userID)) {
            if (loaded) throw new RuntimeException("must invoke before load method");
            super.setUserID(userID);
            // Before init, mAppConfig is null, so the ID is only stored; init passes it on.
            if (mAppConfig != null) {
                mAppConfig.setClientUserID(userID);
                mServerCallback = true;
            }
        }
    }
}
