/*
 * Shows the static about-us layout under the shared title bar, restyled for a sub page. It sets
 * the sub-page bar colour, shows the back arrow, and puts the about title in dark grey text. The
 * back arrow only finishes the activity, which returns to whatever screen launched it.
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

public class AboutUsActivity extends Activity {
    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        titleBar = (RelativeLayout)findViewById(R.id.rl_title_bar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);

        // The colour is read from resources at runtime, so changing R.color.cl_title_bar_sub
        // restyles this bar.
        titleBar.setBackgroundColor(getResources().getColor(R.color.cl_title_bar_sub));
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.tx_abs);
        titleView.setTextColor(Color.parseColor("#333333"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
