/*
 * Adapts an SDK to AdPlugin: init configures it with appID, secretKey and debug. load obtains the
 * managers, applies the wall title, title colour, points layout and tip settings, and may register
 * a listener that reports point balance changes to a ScoreCallback. setUserID must precede load;
 * it obtains the manager and passes the ID on. destroy calls the manager's b() if one was
 * obtained.
 */
package com.privirel.lucky.plugins.domain;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.privirel.lucky.plugins.callback.ScoreCallback;
import com.privirel.lucky.plugins.domain.base.AdPlugin;

import xm.w.ts.a_2;
import xm.w.ts.os.a;
import xm.w.ts.os.b;
import xm.w.ts.os.c;
import xm.w.ts.os.e;

class YouMiPlugin extends AdPlugin {

  private final static String TAG = "YouMiPlugin";
  private boolean mLoaded;
  private b mOffersManager;
  private a mOffersBrowserConfig;
  private e mPointsManager;

  protected YouMiPlugin(Context context) {
    super(context);
  }

  @Override
  public void destroy() {
    super.destroy();
    if (mLoaded) {
      mLoaded = false;
    }
    if (mOffersManager != null) {
      mOffersManager.b();
    }
  }

  @Override
  public void init() {
    super.init();
    a_2.a(mContext).a(appID, secretKey, false, debug);
  }

  @Override
  public void load() {
    super.load();
    mOffersManager = b.a(mContext);
    mOffersManager.a();
    mLoaded = true;
    mOffersBrowserConfig = a.a(mContext);
    mPointsManager = e.a(mContext);

    mOffersBrowserConfig.a(wallTitle);
    // DEFAULT_COLOR means no custom title background colour, so the call is skipped.
    if (wallTitleBGColor != DEFAULT_COLOR) {
      mOffersBrowserConfig.a(wallTitleBGColor);
    }
    mOffersBrowserConfig.a(pointsLayoutVisibility);

    mPointsManager.a(notificationTip);
    mPointsManager.b(toastTip);

    // The balance listener is registered only when mOffersManager.c() returns true; otherwise no
    // balance change is reported.
    if (mOffersManager.c()) {
      mPointsManager.a(new c() {
        @Override
        public void onPointBalanceChange(float v) {
          Log.d(TAG, "YouMiPlugin -> onPointBalanceChange: ");
          if (mPluginCallback != null && mPluginCallback instanceof ScoreCallback) {
            ((ScoreCallback) mPluginCallback).onScoreChanged(v);
          }
        }
      });
    }
    mOffersManager.d();
  }

  @Override
  public void setUserID(String userID) {
    if (TextUtils.isEmpty(this.userID)) {
      if (mLoaded) throw new RuntimeException("must invoke before load method");
      super.setUserID(userID);
      mOffersManager = b.a(mContext);
      mOffersManager.a(userID);
      // This extra call is made only on API level 16 (Jelly Bean) and above.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        mOffersManager.a(true);
      }
    }
  }
}
