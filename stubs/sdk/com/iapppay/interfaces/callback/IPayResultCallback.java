package com.iapppay.interfaces.callback;

/**
 * Stand-in for the iAppPay result callback.
 */
public interface IPayResultCallback {
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
