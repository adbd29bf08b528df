/*
 * Hosts a pull-to-refresh WebView that opens the url passed in the launching Intent, with
 * JavaScript on and cookies set for its domain. A title bar shows only for sites listed in a JSON
 * preference. The WebViewClient follows each load: at its start it may show a waiting dialog, and
 * at its finish it sets the title bar and error page and saves cookies. Some urls, and back
 * presses matched in BackController's per-path step table, end the activity after writing
 * AppState.fromActivity and AppState.targetFrag so the home screen can pick a tab.
 */
package com.privirel.lucky.v_activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.privirel.gallery.UrlUtils;
import com.privirel.http.ApiUrls;
import com.privirel.http.ReloadController;
import com.privirel.lucky.R;
import com.privirel.lucky.account.CookieUtils;
import com.privirel.lucky.account.ImageUploadHelper;
import com.privirel.lucky.controller.AppState;
import com.privirel.lucky.controller.BackController;
import com.privirel.lucky.v_dialog.ConfirmDialog;
import com.privirel.lucky.v_dialog.WaitingDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;

import java.util.ArrayList;
import java.util.List;

public class SubWebActivity extends Activity {


    private PullToRefreshWebView pullRefreshWebView;
    private WebView webView;
    private ProgressBar progressBar;
    private WaitingDialog waitingDialog;
    private ImageUploadHelper imageUploadHelper;
    private ReloadController errorPageHelper;
    private String url;
    /**
     * Site names, in getSiteName's form, whose pages show the title bar; filled from preferences
     * in onCreate.
     */
    private List<String> titleBarUrls;
    /**
     * Site names whose preference entry had flush set to false; loading one of them disables
     * pull-to-refresh.
     */
    private List<String> noRefreshUrls;
    private ImageView backButton;
    private RelativeLayout titleBar;
    private TextView titleText;
    /**
     * Set by the pull-to-refresh listener and cleared in onPageStarted, so a user reload skips the
     * waiting dialog once.
     */
    private boolean refreshing = false;
    /**
     * Becomes true at the first onResume; until then onPageStarted never shows the waiting dialog.
     */
    private boolean resumed = false;



    private WebChromeClient chromeClient = new WebChromeClient() {

        // Replaces the stock confirm box with ConfirmDialog; returning true tells WebView the
        // JsResult is handled, so one of the callbacks must call cancel or confirm before the
        // page's script continues.
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            ConfirmDialog confirmDialog = new ConfirmDialog(SubWebActivity.this, new ConfirmDialog.Callback() {
                @Override
                public void onCancel() {
                    result.cancel();
                }

                @Override
                public void onConfirm() {
                    result.confirm();
                }
            });
            confirmDialog.setContent(message);
            confirmDialog.show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Answers every prompt at once without showing any UI, so the page's prompt call
            // returns without user input.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            Log.d("SubWebActivity", "-----onProgressChanged-----" + progress);
            // A finished load ends the pull-to-refresh animation and closes the waiting dialog if
            // the activity is still alive.
            if (progress == 100) {
                pullRefreshWebView.onRefreshComplete();
                if (!isDestroyedOrFinishing() && waitingDialog.isShowing())
                    waitingDialog.dismiss();
            }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        // Error code from the current load, 0 when none; WebView's ERROR_ constants are negative,
        // so a value below 0 marks a failed load.
        private int lastErrorCode = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d("SubWebActivity", "SubWebActivity -> onPageFinished: " + url + ", " + view.getTitle());
            // A failed load hides the title bar by passing error as true.
            refreshTitleBar(view.getTitle(), getSiteName(url), lastErrorCode < 0);
            if (!isDestroyedOrFinishing() && waitingDialog.isShowing())
                waitingDialog.dismiss();
            // The error page appears when WebView lands on its built-in error url or the host
            // could not be resolved; any other outcome hides it.
            if ("data:text/html,chromewebdata".equals(url) || lastErrorCode == WebViewClient.ERROR_HOST_LOOKUP)
                errorPageHelper.show();
            else
                errorPageHelper.hide();
            CookieUtils.saveCookie(SubWebActivity.this, url);
            hideProgress();
            // Reset so the next load starts with no recorded error.
            lastErrorCode = 0;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("SubWebActivity", "SubWebActivity -> onPageStarted: title: " + view.getTitle() + "\nurl: " + url);
            String siteName = getSiteName(url);
            // Pull-to-refresh is switched off for sites flagged not to refresh.
            if (noRefreshUrls.contains(siteName))
                pullRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
            refreshTitleBar(view.getTitle(), siteName, false);
            // Skips the dialog for loads started by pull-to-refresh, which shows its own spinner.
            if (!refreshing) {
                if (!isDestroyedOrFinishing() && resumed && !waitingDialog.isShowing())
                    waitingDialog.show();
            }
            refreshing = false;
            lastErrorCode = 0;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Log.d("SubWebActivity", "-----onReceivedError----- " + errorCode + " " + description + " " + failingUrl);
            // Only records the code; onPageFinished, which follows, decides whether to show the
            // error page.
            lastErrorCode = errorCode;

            errorPageHelper.hide();
        }



        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.d("SubWebActivity", "--SubWebActivity--shouldOverrideUrlLoading-----" + url);

            if (url == null) {
                url = "";
            }
            // Links to the home treasure or user pages close this activity and tell the home
            // screen which tab to show through AppState.
            if (url.contains(ApiUrls.treasureIndexUrl)){
                AppState.fromActivity = SubWebActivity.class.getName();
                AppState.targetFrag = HomeActivity.Frag.FRAG_DUOBAO;
                finish();
            } else if (url.contains(ApiUrls.userIndexUrl)){
                AppState.fromActivity = SubWebActivity.class.getName();
                AppState.targetFrag = HomeActivity.Frag.FRAG_USER;
                finish();
            } else if (url.contains(ApiUrls.logoutUrl)) {
                // Logout loads the url, drops the login cookies for it, and then saves the cookie
                // state with no url.
                view.loadUrl(url);
                CookieUtils.removeLoginCookies(url);
                CookieUtils.saveCookie(SubWebActivity.this, null);
            } else if (!UrlUtils.isHttpUrl(url)) {
            }

            // Defers to the default handling, so WebView still loads the url itself after each
            // branch.
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    // Takes the part of the url after the first dot up to the end of its .com, .cn or .net domain.
    @NonNull
    private String getSiteName(String url) {
        int begin = url.indexOf(".");
        String end = ".com/";
        int idx = url.indexOf(end);
        if (idx == -1) {
            end = ".cn/";
            idx = url.indexOf(end);
        }
        if (idx == -1) {
            idx = url.indexOf(".net/");
            end = ".net/";
        }
        String siteName = url.substring(begin == -1 ? 0 : begin + 1, idx == -1 ? url.length() : end.length() + idx - 1);
        return siteName;
    }

    private void refreshTitleBar(String title, String url, boolean error) {
        Log.d("SubWebActivity", "SubWebActivity -> refreshTitleBar: " + url);
        // The bar shows only for listed sites and error-free loads.
        if (titleBarUrls != null && titleBarUrls.contains(url) && !error) {
            if (TextUtils.isEmpty(title) || title.matches("(\\S+\\.)+.*"))
                titleText.setText("游戏中心");
            else
                titleText.setText(TextUtils.isEmpty(title) || "免费夺宝".equals(title) ? "游戏中心" : title);
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
            Log.d("SubWebActivity", "SubWebActivity -> refreshTitleBar: error");
        }
    }

    private void initTitleBar() {
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        titleBar.setBackgroundResource(R.drawable.cl_d_title_bar_sub);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setTextColor(Color.BLACK);
    }

    /**
     * Activity.isDestroyed exists only from API 17, so older devices check finishing alone.
     */
    private boolean isDestroyedOrFinishing() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return isDestroyed() || isFinishing();
        else
            return isFinishing();
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);

    }

    public void setUploadProgress(int percent) {
        progressBar.setProgress(percent);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    public void navigateBack() {

        // Runs on the UI thread because WebView must be used there; cookies for the current page
        // are saved before any navigation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = webView.getUrl();
                CookieUtils.saveCookie(SubWebActivity.this, url);
                // With no history left, the activity simply ends, recording only fromActivity.
                if (!webView.canGoBack()) {
                    AppState.fromActivity = SubWebActivity.class.getName();
                    finish();
                } else {
                    String urlKey = UrlUtils.extractPathPrefix(url);
                    Log.d("SubWebActivity", "-------" + url + " " + urlKey);


                    // An empty step table means the config is not loaded yet; this asks
                    // BackController for it and leaves the page.
                    if (BackController.backUrls.size() == 0) {
                        BackController.getInstance().requestConfig();
                        finish();
                    } else if (BackController.backUrls.containsKey(urlKey)) {
                        // Non-negative steps leave for a home tab, negative ones go back in history
                        int step = BackController.backUrls.get(urlKey);
                        // Step 1 and any other non-negative value not listed pick the treasure
                        // tab, 2 the coin tab and 3 the user tab; a negative step such as -2 jumps
                        // two pages back through goBackOrForward.
                        if (step >= 0){
                            if (step == 1){
                                AppState.fromActivity = SubWebActivity.class.getName();
                                AppState.targetFrag = HomeActivity.Frag.FRAG_DUOBAO;
                            } else if (step == 2){
                                AppState.fromActivity = SubWebActivity.class.getName();
                                AppState.targetFrag = HomeActivity.Frag.FRAG_COIN;
                            } else if (step == 3){
                                AppState.fromActivity = SubWebActivity.class.getName();
                                AppState.targetFrag = HomeActivity.Frag.FRAG_USER;
                            } else {
                                AppState.fromActivity = SubWebActivity.class.getName();
                                AppState.targetFrag = HomeActivity.Frag.FRAG_DUOBAO;
                            }
                            finish();
                        } else
                            webView.goBackOrForward(step);
                    } else {
                        // Pages without an entry in the table go back one history step.
                        webView.goBack();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to imageUploadHelper, which was given the WebView and waiting
        // dialog in onCreate.
        imageUploadHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        String url = null;
        if (webView != null) {
            url = webView.getUrl();
        }
        // On the order page, back is handled by the page's own orderLoad.goback script instead of
        // native navigation.
        if (url != null && url.contains(ApiUrls.orderUrl)) {
            webView.loadUrl("javascript: orderLoad.goback(true)");
        } else {
            navigateBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_web);
        initTitleBar();

        waitingDialog = WaitingDialog.builder(this);

        // onCreate expects this extra to be present, since getSiteName calls indexOf on it.
        url = getIntent().getStringExtra("url");

        pullRefreshWebView =
                (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
        pullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // Marks the reload as user-started so onPageStarted skips the waiting dialog.
                refreshing = true;
                refreshView.getRefreshableView().reload();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pb_upload);

        webView = pullRefreshWebView.getRefreshableView();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        new MobclickAgentJSInterface(this, webView, chromeClient);


        imageUploadHelper = new ImageUploadHelper(this, waitingDialog, webView);

        String from = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(from) && "coin".equals(from)) {
            url += "?back=task";
        }
        CookieUtils.setDomainCookies(url);
        // The preference holds JSON of the form {"data":[{"url":...,"flush":bool}]}; each url is
        // matched against getSiteName output, and entries whose flush is false also go into
        // noRefreshUrls.
        SharedPreferences preferences = getSharedPreferences("lucky_pref", Context.MODE_PRIVATE);
        String adTitle = preferences.getString("show_ad_title_url", null);
        titleBarUrls = new ArrayList<String>();
        noRefreshUrls = new ArrayList<>();
        if (! TextUtils.isEmpty(adTitle)){
            JsonParser parser = new JsonParser();
            JsonElement root = parser.parse(adTitle);
            JsonArray array = root.getAsJsonObject().get("data").getAsJsonArray();
            for (int i = 0; i < array.size(); ++i){
                JsonObject entry = array.get(i).getAsJsonObject();
                String siteUrl = entry.get("url").getAsString();
                titleBarUrls.add(siteUrl);
                if (! entry.get("flush").getAsBoolean()){
                    noRefreshUrls.add(siteUrl);
                }
            }
        }

        webView.loadUrl(url);
        String siteName = getSiteName(url);
        // Listed sites also get DOM storage and the web database; before API 19 the database needs
        // an explicit path.
        if (titleBarUrls != null && titleBarUrls.contains(siteName)) {
            Log.d("SubWebActivity", "SubWebActivity -> onCreate: enable local storage");
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                settings.setDatabasePath(getDatabasePath("web_db").getAbsolutePath());
        }

        View errorPage = this.findViewById(R.id.error_page);
        errorPageHelper = new ReloadController(this, webView, errorPage);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SubWebScreen");
        MobclickAgent.onPause(this);
        // Closing the dialog on pause keeps it from outliving the visible screen.
        if (waitingDialog != null && waitingDialog.isShowing())
            waitingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SubWebScreen");
        MobclickAgent.onResume(this);
        resumed = true;
    }
}
