package com.android.main.core;

/**
 * Stand-in for the QuYing SDK's points callback, implemented by the calling Activity.
 */
public interface IntegralInterface {
    void getCheckIntegral(int code, String points);

    void getMinusIntegral(int code, String points);
}
