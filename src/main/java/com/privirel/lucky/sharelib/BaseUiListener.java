/*
 * Logs each outcome of a Tencent UI call, namely cancel, completion with its response, or error,
 * and does nothing else. ShareManager.shareToQQ takes it as the listener for a QQ share.
 */
package com.privirel.lucky.sharelib;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener {

    @Override
    public void onCancel() {
        Log.d("BaseUiListener", "onCancel ->");
    }

    @Override
    public void onComplete(Object response) {
        Log.d("BaseUiListener", "onComplete ->" + response.toString());
    }

    @Override
    public void onError(UiError error) {
        Log.d("BaseUiListener", "onError ->" + error.toString());
    }
}
