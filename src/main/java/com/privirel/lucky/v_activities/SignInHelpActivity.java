/*
 * Builds the sign-in help screen: a title bar with a back button and five reward cards, three in
 * the first row and two in the second. onCreate reads day labels from the tx_days array, which
 * needs at least five entries, and passes each with a fixed reward to addHelpItem, which inflates
 * a card, fills its text and sizes it from dimension resources. onResume and onPause report the
 * page to Umeng analytics as a start and end pair.
 */
package com.privirel.lucky.v_activities;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirel.lucky.R;
import com.umeng.analytics.MobclickAgent;

public class SignInHelpActivity extends Activity {
    private Resources resources;

    private LinearLayout firstRowLayout;
    private LinearLayout secondRowLayout;

    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout titleBar;

    /**
     * Inflates with no parent, so the card's size is set here through explicit LinearLayout params
     * of w_214px by h_226px; leftMargin spaces the card from the one before it in the row.
     */
    private void addHelpItem(LinearLayout layout, String day, int reward, int leftMargin) {
        View dayLayout = getLayoutInflater().inflate(R.layout.layout_sign_help_img, null);
        TextView rewardText=(TextView) dayLayout.findViewById(R.id.tv_help_coin);
        TextView dayText=(TextView) dayLayout.findViewById(R.id.tv_day);

        rewardText.setText(""+reward);
        dayText.setText(day);

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(resources.getDimensionPixelSize( R.dimen.w_214px), resources.getDimensionPixelSize( R.dimen.h_226px));
        params.leftMargin=leftMargin;
        dayLayout.setLayoutParams(params);
        layout.addView(dayLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_help);
        resources = getResources();

        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleBar.setBackgroundColor(getResources().getColor(R.color.cl_title_bar_sub));
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.tx_sign_help_title);
        titleText.setTextColor(Color.parseColor("#333333"));
        backButton.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                finish();                
            }
        });
        firstRowLayout = (LinearLayout) findViewById(R.id.ll_img_1);
        secondRowLayout = (LinearLayout) findViewById(R.id.ll_img_2);

        // Rewards rise by 50 a day, from 100 for days[0] to 300 for days[4]; the first card in
        // each row gets no left margin and the others get w_99px.
        String[] days=resources.getStringArray(R.array.tx_days);      
        addHelpItem(firstRowLayout, days[0], 100, 0);
        addHelpItem(firstRowLayout, days[1], 150, resources.getDimensionPixelSize( R.dimen.w_99px));
        addHelpItem(firstRowLayout, days[2], 200, resources.getDimensionPixelSize( R.dimen.w_99px));

        addHelpItem(secondRowLayout, days[3], 250, 0);
        addHelpItem(secondRowLayout, days[4], 300, resources.getDimensionPixelSize( R.dimen.w_99px));
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SignInHelpScreen"); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same name, SignInHelpScreen, so the
        // analytics can pair each visit.
        MobclickAgent.onPageStart("SignInHelpScreen");
        MobclickAgent.onResume(this);
    }
}
