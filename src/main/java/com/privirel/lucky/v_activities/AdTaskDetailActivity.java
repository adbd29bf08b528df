/*
 * Shows one downloadable app task passed in the intent as an AppBean: icon, name, size, install
 * count, the task step with its gold reward, screenshots and an HTML description. The download
 * button hands the app name to DevInit.download with addPointsListener. Each points success, and
 * each resume of the screen, calls requestGold until a server reply has arrived; the reply's first
 * channel message is then toasted. If no AppBean arrives, the views are never built.
 */
package com.privirel.lucky.v_activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.freeduoba.AdType;
import com.freeduoba.DevInit;
import com.freeduoba.OnAddPointsListener;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.R;
import com.privirel.lucky.account.CookieUtils;
import com.privirel.lucky.actions.AdMessageAction;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.m_bean.ChannelMessage;
import com.privirel.lucky.m_json.ResponseJson;
import com.privirel.widget.ToastUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class AdTaskDetailActivity extends Activity implements View.OnClickListener {

    private AppBean appBean;

    private TextView nameView;
    private ImageView iconView;
    private TextView sizeView;
    private TextView installCountView;
    private Button downloadButton;
    private TextView taskStepView;
    private LinearLayout imagesLayout;
    private WebView descWebView;
    private TextView safeView;
    private TextView tip1View;
    private TextView tip2View;

    /**
     * Becomes true only when a server response arrives and is never reset. Until then, onResume
     * and a points success can each start another request.
     */
    private boolean goldRequested;

    /**
     * Receives the result of DevInit.download. A failure toasts the SDK's message, and a success
     * starts the gold request unless a reply has already come in.
     */
    private OnAddPointsListener addPointsListener = new OnAddPointsListener() {
        @Override
        public void addPointsFailed(String msg) {
            Log.d("AdTaskDetailActivity", "AdTaskDetailActivity -> addPointsFailed: " + msg);
            Toast.makeText(AdTaskDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void addPointsSucceeded(String ids, String coins, int point) {
            Log.d("AdTaskDetailActivity", "AdTaskDetailActivity -> addPointsSucceeded: ");
            if (!goldRequested) {
                requestGold("dl");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_task_detail);
        Log.d("AdTaskDetailActivity", "AdTaskDetailActivity => onCreate: ");
        // processIntent runs first because initViews and updateView read appBean. When it is null,
        // onCreate returns early and no view is bound.
        processIntent();
        if (appBean == null) {
            return;
        }
        initViews();
        updateView();
    }

    private void initViews() {
        initTitleBar();
        this.iconView = (ImageView)findViewById(R.id.app_icon);
        this.nameView = (TextView)findViewById(R.id.app_name);
        this.sizeView = (TextView)findViewById(R.id.app_size);
        this.installCountView = (TextView)findViewById(R.id.app_install_count);
        this.downloadButton = (Button)findViewById(R.id.app_download);
        this.taskStepView = (TextView)findViewById(R.id.app_task_step);
        this.imagesLayout = (LinearLayout)findViewById(R.id.app_images);
        this.descWebView = (WebView)findViewById(R.id.app_description);
        descWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.safeView = (TextView)findViewById(R.id.app_safe);
        this.tip1View = (TextView)findViewById(R.id.app_tip1);
        this.tip2View = (TextView)findViewById(R.id.app_tip2);

        downloadButton.setOnClickListener(this);
    }

    /**
     * Builds an AdMessageAction with the given params and the saved cookie and sends it with
     * get(). On a response, the body is parsed as a ResponseJson; only when its code is 0 is its
     * data parsed as a ChannelMessage list.
     */
    private void requestGold(String params) {
        AdMessageAction adMessageAction = new AdMessageAction();
        adMessageAction.setParams(params);
        adMessageAction.setCookie(CookieUtils.getSavedCookie());

        adMessageAction.setHttpCallback(new HttpCallback() {
            @Override
            public void onFailure(Request request, IOException ioe) {
                super.onFailure(request, ioe);
                Log.d("AdTaskDetailActivity", "网络请求异常");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                Log.d("AdTaskDetailActivity", "AdTaskDetailActivity -> onResponse: 请求访问金币成功");
                // Set before the body is parsed, so an error code or an unparsable body also stops
                // further requests. A network failure leaves it false, so the next onResume tries
                // again.
                goldRequested = true;
                try {
                    String responseString = response.body().string();
                    ResponseJson responseJsonBean = JSON.parseObject(responseString, ResponseJson.class);
                    if (responseJsonBean.getCode() == 0) {
                        final List<ChannelMessage> channelMessages = JSON.parseArray(responseJsonBean.getData(), ChannelMessage.class);
                        // 只提示第一条渠道信息
                        if (channelMessages != null && channelMessages.size() > 0) {
                            final ChannelMessage channelMessage = channelMessages.get(0);
                            // The toast is posted through runOnUiThread, so it is shown from the
                            // UI thread whatever thread delivers the response.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(AdTaskDetailActivity.this, channelMessage.getGold(), Toast.LENGTH_LONG);
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    // Any parse failure, such as a malformed body or data array, is only printed,
                    // and no toast is shown.
                    e.printStackTrace();
                }
            }
        });
        adMessageAction.get();
    }

    private void initTitleBar() {
        RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.rl_title_bar);
        titleBar.setBackgroundResource(R.drawable.cl_d_title_bar_sub);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setTextColor(Color.BLACK);
        titleView.setText("应用详情");
        View backView = findViewById(R.id.iv_back);
        backView.setVisibility(View.VISIBLE);
        // The back arrow shares this activity's onClick, where R.id.iv_back finishes the activity.
        backView.setOnClickListener(this);
    }

    private void updateView() {
        LuckyApplication.imageLoader.displayImage(appBean.getIconPath(), iconView);
        nameView.setText(appBean.getName());
        // Removes each dot followed by a digit, and every 人, from the count before it fills the
        // format string. For example, "1.5万人" becomes "1万".
        installCountView.setText(String.format(getString(R.string.app_install_count),
                appBean.getInstallCount()
                        .replaceAll("\\.\\d", "")
                        .replaceAll("人", "")));
        sizeView.setText(String.format(getString(R.string.app_size), appBean.getAppSize()));
        String stepDesc = appBean.getDesc();
        Log.d("AdTaskDetailActivity", "AdTaskDetailActivity -> updateView: " + stepDesc);
        // Keeps the text from the first "<span" up to the first "</span>". For "Install <span>open
        // 3 min</span> done" that is indexes 8 to 24, giving "<span>open 3 min". With no "<span"
        // the text starts at 0, and with no "</span>" it runs to the end. The closing tag must not
        // come before the opening one, or substring throws.
        int start = 0;
        int end = stepDesc.indexOf("<span");
        if (end != -1) {
            start = end;
        }
        end = stepDesc.indexOf("</span>");
        if (end == -1) {
            end = stepDesc.length();
        }

        String important = stepDesc.substring(start, end);

        // The kept fragment is followed by the app's gold amount in a coloured font tag, and
        // Html.fromHtml renders the whole string as styled text.
        taskStepView.setText(Html.fromHtml(important + "可得&nbsp;" +
                "<font color=\"#00a0e8\">" + appBean.getGold()
                + "</font>&nbsp;金币"));
        safeView.setText(Html.fromHtml(getString(R.string.app_360_safe)));
        tip1View.setText(Html.fromHtml(getString(R.string.app_tip1)));
        tip2View.setText(Html.fromHtml(getString(R.string.app_tip2)));

        // getAppThumbnailUrls must hold a JSON array of image URLs. Gson returns null for null or
        // empty input, and the for-each loop below cannot iterate null.
        List<String> images = new Gson().fromJson(appBean.getAppThumbnailUrls(),
                new TypeToken<List<String>>() {}.getType());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With wrap-content widths, weight 1 on every thumbnail splits the row's leftover width
        // equally among them.
        params.weight = 1;
        // Each URL gets its own ImageView, which is added before the shared imageLoader starts
        // filling it.
        for (String url : images) {
            ImageView imageView = new ImageView(this);
            imagesLayout.addView(imageView, params);
            LuckyApplication.imageLoader.displayImage(url, imageView);
        }

        String appDetail = appBean.getAppDetail();
        Log.d("AdTaskDetailActivity", "AdTaskDetailActivity -> updateView: \n" + appDetail);
        // loaded as text with a base URL, so a '#' is no URL fragment that cuts the detail off
        descWebView.loadDataWithBaseURL(null, "<div style=\"color:#666666\">" + appDetail + "</div>",
                "text/html; charset=UTF-8", "UTF-8", null);
    }

    /**
     * Reads the Serializable "extra_app" extra and finishes when it is missing. finish does not
     * stop onCreate, which still has to check appBean for null itself. An absent intent leaves
     * appBean null without finishing.
     */
    private void processIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            appBean = (AppBean)intent.getSerializableExtra("extra_app");

            if (appBean == null) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_download:
                // Only the app name and the ad-list type identify the download; its points result
                // comes back through addPointsListener.
                DevInit.download(this, appBean.getName(), AdType.ADLIST, addPointsListener);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("AdTaskDetailActivity", "AdTaskDetailActivity => onStart: ");
    }

    /**
     * Runs on every return to the screen, for example after leaving for the download, until
     * goldRequested is set. It does not depend on appBean, so it also runs when onCreate returned
     * early.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("AdTaskDetailActivity", "AdTaskDetailActivity => onResume: ");
        if (!goldRequested) {
            requestGold("dl");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("AdTaskDetailActivity", "AdTaskDetailActivity => onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("AdTaskDetailActivity", "AdTaskDetailActivity => onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("AdTaskDetailActivity", "AdTaskDetailActivity => onDestroy: ");
    }
}
