/*
 * Starts a payment through the payment SDK and reports its outcome to the caller's
 * PayResultCallback as one of the PAY_* codes. A single shared instance comes from
 * singleton(context). Its constructor initializes the SDK only when that context is an Activity,
 * and that Activity is then used to launch each payment. pay picks the route by PayPlatform, and
 * only IAPP starts a payment; any other value does nothing and the callback is never called.
 */
package com.privirel.lucky.paylib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;

public class PayHelper {
    public static final String IAPP_APP_ID = "YOUR_IAPP_APP_ID";
    private final static String TAG = "PayHelper";

    private static PayHelper singleton = null;
    private Activity mActivity;

    private PayHelper(Context context) {
        init(context);
    }

    private void iAppPay(String transId, final PayResultCallback callback) {
        String APPID = IAPP_APP_ID;
        // Example: transId "T1" gives "transid=T1&appid=" followed by IAPP_APP_ID.
        String trans = "transid=" + transId + "&appid=" + APPID;
        IAppPay.startPay(mActivity, trans, new IPayResultCallback() {
            @Override
            public void onPayResult(int resultCode, String signvalue, String resultInfo) {
                Log.d(TAG, "PayHelper -> onPayResult: " + resultCode + "," + signvalue + ", " + resultInfo);
                // map iAppPay result codes to PAY_* codes
                int payInfo;
                // Example: SDK code 4001 becomes PAY_ING (3), and an unlisted code such as 1
                // becomes PAY_FAIL (-1).
                switch (resultCode) {
                    case 0:
                        payInfo = PAY_SUCCESS;
                        break;

                    case 2:
                        payInfo = PAY_CANCEL;
                        break;

                    case 3:
                        payInfo = PAY_ERROR;
                        break;

                    case 4:
                    case 4001:
                        payInfo = PAY_ING;
                        break;

                    default:
                        payInfo = PAY_FAIL;
                        break;
                }
                // resultInfo is passed through unchanged, while signvalue is only logged.
                callback.onPayResult(payInfo, resultInfo);
            }
        });
    }

    private void init(Context context) {
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            Log.d(TAG, "PayHelper -> init: ");
            IAppPay.init(mActivity, 1, IAPP_APP_ID);
        }
    }

    /**
     * Double-checked locking: the first caller's context decides the instance, and later calls
     * return it without using their context.
     */
    public static PayHelper singleton(Context context) {
        if (singleton == null) {
            synchronized (PayHelper.class) {
                if (singleton == null) {
                    singleton = new PayHelper(context);
                }
            }
        }
        return singleton;
    }

    public void pay(PayPlatform platform, String transId, final PayResultCallback callback) {
        switch (platform) {
            case IAPP:
                iAppPay(transId, callback);
                break;
            default:
                break;
        }
    }

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = 1;
    public static final int PAY_ERROR = 2;
    public static final int PAY_ING = 3;
    public static final int PAY_FAIL = -1;
}
