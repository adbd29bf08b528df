/*
 * Offers a bottom sheet with two share targets that both send the same link, title, description
 * and launcher image through ShareManager. When isSubmit is true, each share first reports to the
 * server through ShareSuccessAction, using the id in AppState.shareUrlJson. The sheet closes after
 * either target is tapped and can also be closed by touching outside it.
 */
package com.privirel.lucky.v_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.privirel.lucky.R;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.actions.ShareSuccessAction;
import com.privirel.lucky.controller.AppState;
import com.privirel.lucky.sharelib.ShareManager;

public class ShareRedEnvDialog extends Dialog {
    private Context mContext;
    private Resources res;
    private String url;
    private String desc;
    private String title;
    /**
     * The constructor always overwrites this true default with its argument.
     */
    private boolean isSubmit = true;

    public ShareRedEnvDialog(Context context, String url, String title, String desc, boolean isSubmit) {
        super(context);
        mContext = context;
        res = context.getResources();
        View dlgView = LayoutInflater.from(context).inflate(R.layout.dlg_share_red_env, null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dlgView);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = (int) res.getDimension(R.dimen.h_520px);
        // Full width and bottom gravity pin the sheet to the screen's lower edge at the h_520px
        // height.
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        setCanceledOnTouchOutside(true);

        this.url = url;
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the built-in
        // title; desc follows the same rule.
        this.title = TextUtils.isEmpty(title) ? "想不花钱就得到商品？快去抢红包，参与免费夺宝" : title;
        this.desc = TextUtils.isEmpty(desc) ? "免费夺宝送红包，精美商品等你来夺哟～" : desc;
        this.isSubmit = isSubmit;
        TextView tvWxFriend = (TextView) dlgView.findViewById(R.id.tv_wx_friend);
        TextView tvWxCircle = (TextView) dlgView.findViewById(R.id.tv_wx_circle);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_wx_friend:
                        shareFriend();
                        break;
                    case R.id.tv_wx_circle:
                        shareCircle();
                        break;
                }
                ShareRedEnvDialog.this.dismiss();
            }
        };
        tvWxFriend.setOnClickListener(listener);
        tvWxCircle.setOnClickListener(listener);

    }

    public void shareCircle() {
        // The report is sent before sharing and does not depend on the share's outcome.
        if (isSubmit) {
            submitShare();
        }
        BitmapFactory.Options op = new BitmapFactory.Options();
        // inScaled false decodes the image at its stored pixel size instead of scaling it for the
        // screen density.
        op.inScaled = false;
        Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.ic_launcher_share, op);
        ShareManager.getInstance(mContext).shareToWeChatTimeline(url, title, desc, bm);
    }

    public void shareFriend() {
        if (isSubmit) {
            submitShare();
        }
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inScaled = false;
        Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.ic_launcher_share, op);
        ShareManager.getInstance(mContext).shareToWeChat(url, title, desc, bm);
    }

    public void submitShare() {
        // Only a non-negative id is reported; a negative id skips the request entirely.
        int appId = AppState.shareUrlJson.getId();
        if (appId >= 0) {
            ShareSuccessAction action = new ShareSuccessAction();
            action.setParams(appId);
            action.setHttpCallback(new HttpCallback());
            action.post();
        }
    }
}
