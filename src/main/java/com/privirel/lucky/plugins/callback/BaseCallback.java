package com.privirel.lucky.plugins.callback;

/**
 * 回调接口
 */
public abstract class BaseCallback {
}
