/*
 * Ties the SDKInit ad SDK to the plugin lifecycle: init moves the base status forward and then
 * passes the context, appID and userID to the SDK, and load then asks the SDK for its ad list.
 */
package com.privirel.lucky.plugins.domain;

import android.content.Context;

import com.privirel.lucky.plugins.domain.base.AdPlugin;
import com.zy.phone.SDKInit;

/**
 * 众亿互动渠道插件
 */
class ZhongYiPlugin extends AdPlugin {

    private static final String TAG = "ZhongYiPlugin";

    protected ZhongYiPlugin(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        SDKInit.initAd(mContext, appID, userID);
    }

    @Override
    public void load() {
        super.load();
        SDKInit.initAdList(mContext);
    }
}
