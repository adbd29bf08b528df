/*
 * Adapts an offer-wall SDK to AdPlugin: init registers appID and load shows offers. setUserID
 * forwards the first non-empty user ID and throws if load has already run. No score is reported to
 * mPluginCallback.
 */
package com.privirel.lucky.plugins.domain;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.privirel.lucky.plugins.domain.base.AdPlugin;
import com.freeduoba.DevInit;

class DianLePlugin extends AdPlugin {

    private final static String TAG = "DianLePlugin";

    private boolean mLoaded;

    protected DianLePlugin(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mLoaded) {
            mLoaded = false;
        }
    }

    @Override
    public void init() {
        super.init();
        // Casts mContext, so the plugin's context must be an Activity by the time init runs.
        DevInit.initGoogleContext((Activity) mContext, appID);
    }

    @Override
    public void load() {
        super.load();
        mLoaded = true;
        DevInit.showOffers(mContext);
    }

    @Override
    public void setUserID(String userID) {
        if (TextUtils.isEmpty(this.userID)) {
            if (mLoaded) throw new RuntimeException("must invoke before load method");
            super.setUserID(userID);
            DevInit.setCurrentUserID(mContext, userID);
        }
    }
}
