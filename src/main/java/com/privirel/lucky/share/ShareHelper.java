/*
 * Fetches share content from the server and publishes it to the WeChat timeline. share checks that
 * WeChat is installed, shows the waiting dialog and posts a GetShareUrlAction. Its callback may
 * run off the UI thread, so it sorts the reply into either share content or an error text and
 * hands the result to finish. finish switches to the UI thread and always dismisses the dialog. It
 * then either toasts the error, or stores the content in AppState, marks today as shared and
 * starts the share with the launcher share image.
 */
package com.privirel.lucky.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.privirel.lucky.R;
import com.privirel.lucky.actions.GetShareUrlAction;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.controller.AppState;
import com.privirel.lucky.data.prefs.ShareLimit;
import com.privirel.lucky.m_json.ResponseJson;
import com.privirel.lucky.m_json.ShareUrlJson;
import com.privirel.lucky.sharelib.ShareManager;
import com.privirel.lucky.v_dialog.WaitingDialog;
import com.privirel.widget.ToastUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.IOException;

/**
 * 分享红包：从服务器取分享内容（task/get_packet），分享到微信朋友圈，记下今天已分享
 */
public class ShareHelper {

    /**
     * Type sent as the action's parameter so the server returns red envelope share content.
     */
    public static final int TYPE_RED_ENVELOPE = 1;

    public static void share(final Activity activity, IWXAPI wxApi, final WaitingDialog waitingDialog) {
        // Without WeChat no request is made and the dialog is never shown, so nothing needs
        // dismissing.
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.showToastRes(activity, R.string.tx_no_wx, 1);
            return;
        }
        waitingDialog.show();
        GetShareUrlAction action = new GetShareUrlAction();
        action.setParams(TYPE_RED_ENVELOPE);
        action.setHttpCallback(new HttpCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                // A network failure reaches finish with no content, so the fixed message is
                // toasted and the dialog closes.
                finish(activity, waitingDialog, null, "请求失败,请检查网络!");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                // The body is read once here; its data field is itself JSON and is parsed a second
                // time into ShareUrlJson only when the code is 0.
                ResponseJson resp = JSON.parseObject(response.body().string(), ResponseJson.class);
                if (resp.getCode() == 0) {
                    finish(activity, waitingDialog, JSON.parseObject(resp.getData(), ShareUrlJson.class), null);
                } else if (resp.getCode() == GetShareUrlAction.CODE_SIGN_REPLY) {
                    ShareLimit.markSharedToday();
                    finish(activity, waitingDialog, null, "今日已分享，明天再来吧");
                } else {
                    // Any other code shows the server's own msg as the toast text.
                    finish(activity, waitingDialog, null, resp.getMsg());
                }
            }
        });
        action.post();
    }

    private static void finish(final Activity activity, final WaitingDialog waitingDialog,
                               final ShareUrlJson share, final String error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitingDialog.dismiss();
                // A null share means an error; error then holds the toast text.
                if (share == null) {
                    ToastUtil.showToast(activity, error, 1);
                    return;
                }
                // The content is kept in AppState, where other code can read its id, before the
                // share starts.
                AppState.shareUrlJson = share;
                ShareLimit.markSharedToday();
                Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher_share);
                ShareManager.getInstance(activity).shareToWeChatTimeline(share.getUrl(), share.getTitle(), share.getDesc(), bm);
            }
        });
    }
}
