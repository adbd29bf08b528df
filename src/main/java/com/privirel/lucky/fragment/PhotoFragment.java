/*
 * Shows the share index page in the WebView inherited from WebFragment. onResume calls loadOnce
 * only while HomeActivity's current fragment is FRAG_PHOTO, and the analytics page starts on
 * resume and ends on pause. Only the first loadOnce sets cookies and loads the URL; later calls
 * reload the page.
 */
package com.privirel.lucky.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privirel.http.ApiUrls;
import com.privirel.lucky.account.CookieUtils;
import com.privirel.lucky.v_activities.HomeActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 晒单页Fragment
 */
public class PhotoFragment extends WebFragment {
    private HomeActivity homeActivity;
    private int loadCount = 0;

    @Override
    public void reload() {
        // A missing or disabled WebView skips the reload.
        if (webView != null && webView.isEnabled()) {
            webView.reload();
        }
    }

    public void loadOnce() {
        // The first call applies the saved cookies and then the domain cookies for the URL before
        // loading it, and loadCount makes each later call a reload.
        if (0 == loadCount) {
            loadCount++;
            CookieUtils.applySavedCookies(getActivity(), ApiUrls.shareIndexUrl);
            CookieUtils.setDomainCookies(ApiUrls.shareIndexUrl);
            webView.loadUrl(ApiUrls.shareIndexUrl);
        } else {
            reload();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // homeActivity stays null unless the host is HomeActivity, and the page then never loads
        // on resume.
        if (context instanceof HomeActivity) {
            homeActivity = (HomeActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("PhotoScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PhotoScreen");
        if (homeActivity != null && homeActivity.getCurrentFrag() == HomeActivity.Frag.FRAG_PHOTO) {
            loadOnce();
        }
    }
}
