/*
 * Shows a share screen with a styled title bar whose back arrow closes it and whose share button
 * sends a share through ShareHelper, at most once per day as gated by ShareLimit. Umeng analytics
 * records a share event on each allowed tap and tracks time spent on the page across pause and
 * resume.
 */
package com.privirel.lucky.v_activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirel.lucky.R;
import com.privirel.lucky.data.prefs.ShareLimit;
import com.privirel.lucky.share.ShareHelper;
import com.privirel.lucky.v_dialog.WaitingDialog;
import com.privirel.widget.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class ShareRedEnvActivity extends Activity{

    private RelativeLayout rootLayout;
    private ImageView backButton;
    private TextView titleView;
    private ImageView shareButton;
    /**
     * Created once in onCreate and handed, with the waiting dialog, to ShareHelper on each allowed
     * share tap.
     */
    IWXAPI wxApi;
    WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharered);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        waitingDialog = new WaitingDialog(this);
        rootLayout = (RelativeLayout) findViewById(R.id.id_root_layout);
        backButton = (ImageView) findViewById(R.id.title_left_back);
        titleView = (TextView) findViewById(R.id.title_text);
        // The title bar comes from a shared layout, so its colour, back-arrow visibility and text
        // are set here for this screen.
        rootLayout.setBackgroundColor(getResources().getColor(R.color.title_color));
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.share_red_envelops);
        titleView.setTextColor(Color.parseColor("#333333"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareButton = (ImageView)findViewById(R.id.id_share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is allowed once per day
                if(!ShareLimit.hasSharedToday()) {
                    // The "share" analytics event is logged only when the daily check passes, so
                    // blocked taps are not counted.
                    ShareHelper.share(ShareRedEnvActivity.this, wxApi, waitingDialog);
                    MobclickAgent.onEvent(ShareRedEnvActivity.this, "share");
                } else {
                    // A blocked tap shows a toast saying the user already shared today and should
                    // come back tomorrow.
                    ToastUtil.showToast(ShareRedEnvActivity.this, "今日已分享，明天再来吧", 1);
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same page name as onResume so each page start pairs with this end.
        MobclickAgent.onPageEnd("ShareRedScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShareRedScreen");
        MobclickAgent.onResume(this);
    }
}
