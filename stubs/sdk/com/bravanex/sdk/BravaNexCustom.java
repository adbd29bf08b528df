package com.bravanex.sdk;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the BravaNex ad SDK's guide page (the ad network is not rebuilt here): there is
 * never an ad to show, so the welcome screen uses its own last page.
 */
public class BravaNexCustom {

    public static void init(Activity activity, boolean debug) { }

    public static boolean isGuideShow() { return false; }

    public static View createGuideView(Activity activity) { return new View(activity); }

    public static void finishGuideView(View view) { }
}
