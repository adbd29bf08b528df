/*
 * Checks the first launch. Once the phone-state permission is granted, the splash asks the backend
 * for its URL table and starts the guide. The guide's last page leads to home on the duobao tab,
 * with the treasure index page loaded.
 */
package com.privirel.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.privirel.http.ApiUrls;
import com.privirel.lucky.controller.BackController;
import com.privirel.lucky.v_activities.HomeActivity;
import com.privirel.lucky.v_activities.SplashActivity;
import com.privirel.lucky.v_activities.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void firstLaunchGoesThroughTheGuideToHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        grantPhoneState(splash);
        WelcomeActivity welcome = follow(splash);
        assertTrue(backend().requests.contains("back/index"));
        // backUrls holds the backend's answer, so task/index maps to 2 here.
        assertEquals(Integer.valueOf(2), BackController.backUrls.get("task/index"));

        ViewPager pager = welcome.findViewById(R.id.guide_viewpager);
        // setCurrentItem steps page by page up to the last one, which holds the button.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        pager.setCurrentItem(3);
        // The button exists only once the last page's view is built, so the test waits for it.
        waitFor(() -> welcome.findViewById(R.id.guide_btn) != null);
        View button = welcome.findViewById(R.id.guide_btn);
        button.performClick();
        HomeActivity home = follow(welcome);
        assertEquals(HomeActivity.Frag.FRAG_DUOBAO, home.getCurrentFrag());
        assertEquals(ApiUrls.treasureIndexUrl, shadowOf((android.webkit.WebView) home.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
