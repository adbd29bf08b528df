/*
 * Adapts an offer-wall SDK to AdPlugin: init registers appID and secretKey, load shows the wall,
 * and setUserID passes a user ID on. Two flags link these steps. mLoaded makes setUserID throw
 * after load, and mServerCallback, set once an ID is given, stops load from registering the in-app
 * listener, so mPluginCallback then hears nothing. destroy clears both flags.
 */
package com.privirel.lucky.plugins.domain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bb.dd.BeiduoPlatform;
import com.bb.dd.listener.IActiveListener;
import com.privirel.lucky.plugins.callback.ScoreCallback;
import com.privirel.lucky.plugins.domain.base.AdPlugin;

class BeiDuoPlugin extends AdPlugin {

    private final static String TAG = "BeiDuoPlugin";
    private boolean mLoaded;
    private boolean mServerCallback;

    protected BeiDuoPlugin(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mLoaded) {
            mLoaded = false;
        }
        //if set server callback
        if (mServerCallback) {
            mServerCallback = false;
        }
    }

    @Override
    public void init() {
        super.init();
        BeiduoPlatform.setAppId(mContext, appID, secretKey);
    }

    @Override
    public void load() {
        super.load();
        mLoaded = true;
        //if not set server callback
        if (!mServerCallback) {
            BeiduoPlatform.setActiveAppListener(new IActiveListener() {
                @Override
                public void activeSuccess(int status, int points, String msg) {
                    Log.d(TAG, "BeiDuoPlugin -> activeSuccess: ");
                    // Success reports points as the score, and failure reports -1, so a
                    // ScoreCallback sees -1 for a failed activation.
                    if (mPluginCallback != null && mPluginCallback instanceof ScoreCallback) {
                        ((ScoreCallback) mPluginCallback).onScoreChanged(points);
                    }
                }

                @Override
                public void activeFailed(int status, int points, String msg) {
                    Log.d(TAG, "BeiDuoPlugin -> activeFailed: ");
                    if (mPluginCallback != null && mPluginCallback instanceof ScoreCallback) {
                        ((ScoreCallback) mPluginCallback).onScoreChanged(-1);
                    }
                }
            });
        }

        BeiduoPlatform.showOfferWall(mContext);
    }

    @Override
    public void setUserID(String userID) {
        // Only the first non-empty ID is taken and later calls are ignored; a first call made
        // after load throws.
        if (TextUtils.isEmpty(this.userID)) {
            if (mLoaded) throw new RuntimeException("must invoke before load method");
            super.setUserID(userID);
            BeiduoPlatform.setUserId(userID);
            mServerCallback = true;
        }
    }
}
