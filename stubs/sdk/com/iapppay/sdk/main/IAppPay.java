package com.iapppay.sdk.main;

import android.app.Activity;
import android.util.Log;

import com.iapppay.interfaces.callback.IPayResultCallback;

/**
 * Stand-in for the iAppPay billing SDK (billing is not rebuilt here). Every payment answers
 * unpaid: the user cancelled (code 2). Only a test's own call to answerPaidForTest makes the next
 * payment answer paid (code 0).
 */
public class IAppPay {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = 2;

    private static boolean nextPaid;

    public static void init(Activity activity, int screenType, String appId) {
        Log.d("IAppPay", "init " + appId);
    }

    public static void answerPaidForTest() {
        nextPaid = true;
    }

    public static void startPay(Activity activity, String params, IPayResultCallback callback) {
        Log.d("IAppPay", "startPay " + params);
        if (nextPaid) {
            nextPaid = false;
            callback.onPayResult(PAY_SUCCESS, "", "paid");
        } else {
            callback.onPayResult(PAY_CANCEL, "", "unpaid");
        }
    }
}
