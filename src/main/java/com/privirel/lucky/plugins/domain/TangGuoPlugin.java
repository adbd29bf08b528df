/*
 * Adapts an SDK to AdPlugin: init passes it appID. load passes userID, registers a listener and
 * then makes a final no-argument call. setUserID stores the first non-empty ID and throws if load
 * has already run. The listener's three methods are empty, so mPluginCallback receives no score.
 */
package com.privirel.lucky.plugins.domain;

import android.content.Context;
import android.text.TextUtils;

import com.dralavik.tangguo.a.g;
import com.dralavik.tangguo.k;
import com.dralavik.tangguo.l;
import com.privirel.lucky.plugins.domain.base.AdPlugin;

import java.util.List;

public class TangGuoPlugin extends AdPlugin {

    private final static String TAG = "TangGuoPlugin";

    protected TangGuoPlugin(Context context) {
        super(context);
        mContext = context;
    }

    private Context mContext;

    private boolean offerWallLoaded;

    @Override
    public void destroy() {
        super.destroy();
        offerWallLoaded = false;
    }

    @Override
    public void init() {
        super.init();
        l.b(mContext, appID);
    }

    @Override
    public void load() {
        super.load();
        offerWallLoaded = true;
        // userID is read here, so setUserID only has effect before load.
        l.a(mContext, userID);
        l.a(new g() {
            @Override
            public void onSign(int i, String s, int i1) {

            }

            @Override
            public void onAddPoint(int i, String s, int i1) {

            }

            @Override
            public void onUploadImgs(List<k> list) {

            }
        });
        l.b();
    }

    @Override
    public void setUserID(String userID) {
        if (TextUtils.isEmpty(this.userID)) {
            if (offerWallLoaded) throw new RuntimeException("must invoke before load method");
            super.setUserID(userID);
        }
    }
}
