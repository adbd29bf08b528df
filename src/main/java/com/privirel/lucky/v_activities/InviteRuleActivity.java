/*
 * Shows the invite rules: a screen with a back arrow in its title bar and a WebView loading
 * ApiUrls.inviteRuleUrl.
 */
package com.privirel.lucky.v_activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirel.http.ApiUrls;
import com.privirel.lucky.R;

/**
 * Invite Rule Activity 邀请规则说明
 */
public class InviteRuleActivity extends Activity{
	
	private RelativeLayout titleBar;
	private TextView titleText;
	private ImageView backButton;
	
	private WebView webView;
	
	/**
	 * Styles the title bar like the other sub screens, wires back to finish, and starts the page
	 * load once, when the activity is created.
	 */
	private void initViews(){
		titleBar = ( RelativeLayout ) findViewById( R.id.rl_title );
		titleText = ( TextView ) findViewById( R.id.tv_title );
		backButton = ( ImageView ) findViewById( R.id.iv_back );
		
		titleBar.setBackgroundResource( R.drawable.cl_d_title_bar_sub );
		
		titleText.setText( R.string.tx_invite_rule_title );
		titleText.setTextColor( getResources().getColor( android.R.color.black ) );
		
		backButton.setVisibility( View.VISIBLE );
		backButton.setOnClickListener( new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		webView = ( WebView ) findViewById( R.id.wv_webview );
		// Only the URL is loaded; no WebViewClient or settings are set here.
		webView.loadUrl( ApiUrls.inviteRuleUrl );
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_invite_rule );
		initViews();
	}
	
}
