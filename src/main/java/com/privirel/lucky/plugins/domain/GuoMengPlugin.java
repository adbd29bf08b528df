/*
 * Adapts an offer-wall SDK to AdPlugin and relays each returned ad's score to a ScoreCallback.
 * init registers appID, turns on the SDK's test logging when debug is set, and rejects a
 * non-Activity context. load registers the score callback and shows the wall for the stored
 * userID. setUserID only stores the first non-empty ID, and throws if load has already run.
 */
package com.privirel.lucky.plugins.domain;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.gm.tasklist.GMScoreCallBack;
import cn.gm.tasklist.GMTestLog;
import cn.gm.tasklist.GMUtils;
import cn.gm.tasklist.OpenIntegralWall;
import cn.gm.tasklist.ReturnAdMsg;

import com.privirel.lucky.plugins.callback.ScoreCallback;
import com.privirel.lucky.plugins.domain.base.AdPlugin;

import java.util.ArrayList;

class GuoMengPlugin extends AdPlugin {

    private final static String TAG = "GuoMengPlugin";
    private boolean mLoaded;

    protected GuoMengPlugin(Context context) {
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
        OpenIntegralWall.setGbKeyCode(mContext, appID);
        if (debug) {
            GMTestLog.setTest();
        }
        //from activity
        if (mContext instanceof Activity) {
            //nothing
        } else {
            // load casts mContext to Activity, so the context is checked here, at init.
            throw new RuntimeException("context must be a instance of Activity");
        }
    }

    @Override
    public void load() {
        super.load();
        mLoaded = true;
        Activity activity = (Activity) mContext;
        OpenIntegralWall.initAndSetCallBack(activity, new GMScoreCallBack() {

            @Override
            public void onSuccess(Context context, String response) {
                ArrayList<ReturnAdMsg> adlist = GMUtils.GetAdList(response);
                if (mPluginCallback != null && mPluginCallback instanceof ScoreCallback) {
                    // One onScoreChanged call is made per entry parsed from response, so an empty
                    // list reports nothing.
                    for (int i = 0; i < adlist.size(); i++) {
                        ReturnAdMsg msg = adlist.get(i);
                        ((ScoreCallback) mPluginCallback).onScoreChanged(msg.getScore());
                    }
                }
            }

        });

        // Uses the userID held at load time, since setUserID after load is rejected.
        OpenIntegralWall.getInstance().show(userID);
    }

    @Override
    public void setUserID(String userID) {
        if (TextUtils.isEmpty(this.userID)) {
            if (mLoaded) throw new RuntimeException("must invoke before load method");
            super.setUserID(userID);
        }
    }
}
