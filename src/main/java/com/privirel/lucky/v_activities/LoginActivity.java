/*
 * Hosts the login web page in a WebView with JavaScript turned on, gives page scripts a JsCallJava
 * object named "callAndroid", and builds a LoginBridge over the same WebView and waiting dialog.
 * shouldOverrideUrlLoading routes every link: the treasure and user index pages close the
 * activity, links on the site's own domain load in place, and any other link opens in an outside
 * app. Each finished page load is passed to PageScriptInjector, and Back walks the WebView history
 * before closing.
 */
package com.privirel.lucky.v_activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privirel.common.JsCallJava;
import com.privirel.http.ApiUrls;
import com.privirel.lucky.R;
import com.privirel.lucky.web.LoginBridge;
import com.privirel.lucky.web.PageScriptInjector;
import com.privirel.lucky.v_dialog.WaitingDialog;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends Activity {
	
	private WebView webView;
	
	private WaitingDialog waitingDialog;
	private LoginBridge loginBridge;
	private String lastUrl;
	
	private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onCloseWindow(WebView window) {
        }
    };
    
	private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	PageScriptInjector.onPageLoaded(LoginActivity.this, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// The match is exact, so the index URL with a query string appended fails here and
        	// falls through to the domain check, loading in place instead of closing.
        	if(ApiUrls.treasureIndexUrl.equals(url)){
        		finish();
        	}else if(ApiUrls.userIndexUrl.equals(url)){
        		finish();
        	}else if(ApiUrls.loginUrl.equals(url)){
        		// already on the login page
        	}else if(url.startsWith(ApiUrls.domainUrl)){
        		 // The URL has to be loaded explicitly here, because returning true below cancels
        		 // the WebView's own navigation.
        		 view.loadUrl(url);
        	}else{
        		// pages off the app's own site open in the browser, away from the bridge
        		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        	}
            
        	// Returning true means the WebView never follows a link by itself, so a link to the
        	// login page leaves the current page as it is.
        	return true;
        }
    };

    @Override
	public void onBackPressed() {
		// Back steps through the pages visited inside the WebView first and closes the activity
		// only when there is no history left.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		lastUrl = getIntent().getStringExtra("last_url");
		
		waitingDialog = new WaitingDialog(this);

        webView = (WebView)findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // The interface is added before the first loadUrl below, so scripts on the login page can
        // already reach callAndroid.
        webView.addJavascriptInterface(new JsCallJava(this, null), "callAndroid");
        
        loginBridge = new LoginBridge(this, waitingDialog, webView);
        
        webView.loadUrl(ApiUrls.loginUrl);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	

}
