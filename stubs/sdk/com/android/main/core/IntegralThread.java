package com.android.main.core;

import android.app.Activity;

/**
 * Stand-in for the QuYing SDK's points request (the QuYing server is not rebuilt here): it
 * answers the calling Activity with "not available" (-1).
 */
public class IntegralThread extends Thread {
    private final Activity activity;

    public IntegralThread(Activity activity) {
        this(activity, "0");
    }

    public IntegralThread(Activity activity, String code) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final IntegralInterface target = (IntegralInterface) activity;
        final int mode = DataInit.integralMode;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mode == 2) {
                    target.getMinusIntegral(-1, "0");
                } else {
                    target.getCheckIntegral(-1, "0");
                }
            }
        });
    }
}
