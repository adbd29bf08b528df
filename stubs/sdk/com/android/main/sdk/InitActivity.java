package com.android.main.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Stand-in for the QuYing SDK's offer-list screen (the ad network is not rebuilt here): it shows
 * and logs the AppCode and Other (user id) that DataInit stored.
 */
public class InitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("init_QuYing", MODE_PRIVATE);
        String text = "QuYing wall appId=" + prefs.getString("AppCode", "") + " userId=" + prefs.getString("Other", "");
        Log.d("OfferWall", text);
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
