package cn.gm.tasklist;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the GuoMeng offer-wall SDK (the ad network is not rebuilt here): opening the wall
 * is written to the log with the app id and user id.
 */
public class OpenIntegralWall {
    private static final OpenIntegralWall instance = new OpenIntegralWall();
    private static String keyCode;

    public static void setGbKeyCode(Context context, String code) { keyCode = code; }

    public static void initAndSetCallBack(Activity activity, GMScoreCallBack callBack) { }

    public static OpenIntegralWall getInstance() { return instance; }

    public void show(String userId) {
        Log.d("OfferWall", "GuoMeng wall appId=" + keyCode + " userId=" + userId);
    }
}
