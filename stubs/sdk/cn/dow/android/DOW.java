package cn.dow.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the DuoMeng offer-wall SDK (the ad network is not rebuilt here): opening the wall
 * is written to the log with the user id.
 */
public class DOW {
    private String userId;

    public static DOW getInstance(Context context) { return new DOW(); }

    public void init() { }

    public void setUserId(String userId) { this.userId = userId; }

    public void show(Context context) {
        Log.d("OfferWall", "DuoMeng wall userId=" + userId);
    }
}
