/*
 * Lists the supported payment platforms; IAPP is the only one.
 */
package com.privirel.lucky.paylib;

/**
 * 支付平台
 */
public enum PayPlatform {
    IAPP
}
