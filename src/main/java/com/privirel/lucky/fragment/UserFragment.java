/*
 * Shows the user index page in the WebView inherited from WebFragment. onResume calls loadOnce
 * only when HomeActivity's current fragment is FRAG_USER, and onResume and onPause mark the start
 * and end of the analytics page. The first loadOnce applies cookies and loads the URL; any later
 * call reloads the current page.
 */
package com.privirel.lucky.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privirel.http.ApiUrls;
import com.privirel.lucky.account.CookieUtils;
import com.privirel.lucky.v_activities.HomeActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的页面Fragment
 */
public class UserFragment extends WebFragment {
    private HomeActivity homeActivity;
    private int loadCount = 0;
    private Handler handler = new Handler();

    @Override
    public void reload() {
        // The reload runs only for an existing, enabled WebView.
        if (webView != null && webView.isEnabled()) {
            webView.reload();
        }
    }

    public void loadOnce() {
        // Cookies must be in place before the first loadUrl so the user page request carries them.
        // loadCount turns every later call into a reload.
        if (0 == loadCount) {
            loadCount++;
            CookieUtils.applySavedCookies(getActivity(), ApiUrls.userIndexUrl);
            CookieUtils.setDomainCookies(ApiUrls.userIndexUrl);
            webView.loadUrl(ApiUrls.userIndexUrl);
        } else {
            reload();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than HomeActivity leaves homeActivity null, and onResume then skips
        // loading.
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
        MobclickAgent.onPageEnd("UserScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("UserScreen");
        if (homeActivity != null && homeActivity.getCurrentFrag() == HomeActivity.Frag.FRAG_USER) {
            loadOnce();
        }
    }
}
