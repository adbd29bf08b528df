/*
 * Base class for web tabs. onCreateView inflates the layout, enables JavaScript and DOM storage,
 * saves cookies whenever a page finishes loading, and builds an ImageUploadHelper that registers
 * the JS bridge. Subclasses supply reload, and activity results are forwarded to the helper, so
 * photo and crop results must arrive through this fragment.
 */
package com.privirel.lucky.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privirel.lucky.R;
import com.privirel.lucky.account.CookieUtils;
import com.privirel.lucky.account.ImageUploadHelper;
import com.privirel.lucky.v_dialog.WaitingDialog;

/**
 * 首页网页Tab的基类：WebView、JS桥（callAndroid），每页加载完保存Cookie
 */
public abstract class WebFragment extends Fragment {

    protected WebView webView;

    protected ImageUploadHelper imageUploadHelper;

    public abstract void reload();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_web, container, false);
        webView = (WebView) root.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the page to reach the callAndroid bridge.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Saving after every page keeps CookieUtils.getSavedCookie current with the latest
                // login.
                CookieUtils.saveCookie(view.getContext(), url);
            }
        });
        // onActivityResult uses this field, so it expects onCreateView to have run first.
        imageUploadHelper = new ImageUploadHelper(getActivity(), WaitingDialog.builder(getActivity()), webView);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        imageUploadHelper.onActivityResult(requestCode, resultCode, data);
    }
}
