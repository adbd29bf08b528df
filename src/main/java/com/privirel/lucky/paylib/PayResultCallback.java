/*
 * Receives a payment outcome: a PayHelper PAY_* code and result text.
 */
package com.privirel.lucky.paylib;

public interface PayResultCallback {
    public void onPayResult(int resultCode, String resultInfo);
}
