package com.android.main.api;

/**
 * Stand-in for the QuYing SDK's points task type.
 */
public class IntegralTask {
}
