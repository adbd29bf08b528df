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
    public void onComplete(Object arg0) {
        Log.d("BaseUiListener", "onComplete ->" + arg0.toString());
    }

    @Override
    public void onError(UiError arg0) {
        Log.d("BaseUiListener", "onError ->" + arg0.toString());
    }
}
