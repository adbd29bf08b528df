/*
 * Adapts an offer-wall SDK to AdPlugin: init gets and initializes the SDK instance and load shows
 * it. setUserID forwards the first non-empty user ID and throws if load has already run. No score
 * is reported to mPluginCallback.
 */
package com.privirel.lucky.plugins.domain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.dow.android.DOW;

import com.privirel.lucky.plugins.domain.base.AdPlugin;

public class DuoMengPlugin extends AdPlugin {

    private final static String TAG = "DuoMengPlugin";
    private Context mContext;
    private boolean offerWallLoaded;
    private DOW dow;

    protected DuoMengPlugin(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void destroy() {
        super.destroy();
        offerWallLoaded = false;
    }

    @Override
    public void init() {
        super.init();
        dow = DOW.getInstance(mContext);
        dow.init();
        Log.d(TAG, "------------");
    }

    @Override
    public void load() {
        super.load();
        offerWallLoaded = true;
        dow.show(mContext);
    }

    @Override
    public void setUserID(String userID) {
        if (TextUtils.isEmpty(this.userID)) {
            if (offerWallLoaded) throw new RuntimeException("must invoke before load method");
            super.setUserID(userID);
            // dow is created in init, so setUserID must follow init as well as precede load.
            dow.setUserId(userID);
        }
    }
}
