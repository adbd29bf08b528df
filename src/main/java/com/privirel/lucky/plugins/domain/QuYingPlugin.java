/*
 * Adapts an offer-wall SDK to AdPlugin: load shows its list for appID and userID and casts
 * mContext to Activity. setUserID only stores the ID.
 */
package com.privirel.lucky.plugins.domain;

import android.app.Activity;
import android.content.Context;

import com.android.main.core.DataInit;
import com.privirel.lucky.plugins.domain.base.AdPlugin;

class QuYingPlugin extends AdPlugin {

  protected QuYingPlugin(Context context) {
    super(context);
  }

  @Override
  public void load() {
    super.load();
    DataInit.showList((Activity) mContext, appID, userID);
  }

  @Override
  public void setUserID(String userID) {
    super.setUserID(userID);
  }
}
