/*
 * Adds page load feedback to the image upload bridge: a chrome client shows the waiting dialog
 * while the page loads and dismisses it once progress reaches 100.
 */
package com.privirel.lucky.web;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.privirel.lucky.account.ImageUploadHelper;
import com.privirel.lucky.v_dialog.WaitingDialog;

/**
 * 登录页的JS桥（与SubWebActivity相同的callAndroid处理），页面加载时显示等待框
 */
public class LoginBridge extends ImageUploadHelper {

    public LoginBridge(final Activity activity, final WaitingDialog waitingDialog, WebView webView) {
        super(activity, waitingDialog, webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once the activity is finishing the dialog is left alone, so nothing is shown
                // over a closing screen.
                if (activity.isFinishing()) {
                    return;
                }
                // The isShowing checks keep repeated progress events from showing or dismissing
                // twice: 30 then 70 shows the dialog once, and 100 dismisses it.
                if (newProgress < 100 && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                } else if (newProgress == 100 && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
            }
        });
    }
}
