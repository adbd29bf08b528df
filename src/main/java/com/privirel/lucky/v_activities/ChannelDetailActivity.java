/*
 * Shows one channel's details, passed in the launching intent as a serializable ChannelInfo under
 * "channel_bean", and lets the user open that channel's plugin. onCreate must load channelInfo
 * before initViews fills the views from it, and a missing extra ends the activity at once. Every
 * onResume sends a request keyed by the channel type and, on success, toasts the gold of the first
 * returned message. onDestroy tears down the plugin for the same type that onClick loaded.
 */
package com.privirel.lucky.v_activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.R;
import com.privirel.lucky.actions.AdMessageAction;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.account.CookieUtils;
import com.privirel.lucky.m_bean.ChannelInfo;
import com.privirel.lucky.m_bean.ChannelMessage;
import com.privirel.lucky.m_json.ResponseJson;
import com.privirel.lucky.plugins.PluginManager;
import com.privirel.widget.ToastUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * 频道详细显示
 */
public class ChannelDetailActivity extends Activity implements View.OnClickListener {
	private RelativeLayout titleBar;
	private TextView tvTitle;
	private ImageView backView;

	private ImageView channelLogo;
	private TextView titleTextView;
	private TextView contentTextView;
	private Button button;
	/**
	 * Set only in onCreate. initViews, the request, the button and onDestroy all read it, and
	 * onDestroy is the one that tolerates null.
	 */
	private ChannelInfo channelInfo;
	private TextView channelCoinNumView;

	/**
	 * Requires channelInfo to be non-null; onCreate returns before calling this when the extra is
	 * absent.
	 */
	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.rl_title);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		backView = (ImageView) findViewById(R.id.iv_back);
		
		titleBar.setBackgroundResource( R.drawable.cl_d_title_bar_sub );
		
		tvTitle.setText( R.string.title_channel_detail );
		tvTitle.setTextColor( getResources().getColor( android.R.color.black ) );
		
		backView.setVisibility( View.VISIBLE );

		channelLogo = (ImageView) findViewById(R.id.iv_channel_icon);
		titleTextView = (TextView) findViewById(R.id.tv_channel_title);
		channelCoinNumView = (TextView) findViewById(R.id.tv_channel_coin);
		contentTextView = (TextView) findViewById(R.id.tv_channel_content);
		button = (Button) findViewById(R.id.bt_channel);

		LuckyApplication.imageLoader.displayImage( channelInfo.getImg() , channelLogo);
		titleTextView.setText(channelInfo.getName());
		// Prefixes the gold amount with a plus sign, so a gold value of 20 displays as +20.
		channelCoinNumView.setText("+" + channelInfo.getGold());
		contentTextView.setText(channelInfo.getContent());
		
		button.setOnClickListener(this);
		
		backView.setOnClickListener(this);
	}

	/**
	 * Sends the channel type and the saved cookie, then handles the reply in the callback below;
	 * nothing is cached, so each call hits the network again.
	 */
	private void loadChannelMessage() {
		AdMessageAction action = new AdMessageAction();
		action.setParams(channelInfo.getType() );
		action.setCookie(CookieUtils.getSavedCookie());
		action.setHttpCallback( new HttpCallback(){
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				Log.d( "ChannelDetailActivity" , "" );
			}
			
			public void onResponse(Response response) throws IOException {
				super.onResponse(response);
				try {
					String jsonStr = response.body().string();
					Log.d ( "ChannelDetailActivity" , "-----getChannelMessage----" + jsonStr );
					ResponseJson json = JSON.parseObject(jsonStr,ResponseJson.class);
					// Responses with any code other than 0 are dropped without a toast.
					if( json.getCode() == 0 ){
						Log.d ( "ChannelDetailActivity" , "-----getChannelMessage--11--" + json.getData() );
						List<ChannelMessage> list = JSON.parseArray(json.getData(),ChannelMessage.class);
						// A null or empty list shows nothing; only the first message's gold is
						// toasted.
						if( list != null && list.size() > 0 ){
							final ChannelMessage message = list.get(0);
							// The toast is posted with runOnUiThread so it runs on the main thread
							// whichever thread delivers the response.
							runOnUiThread(new Runnable(){
								public void run() {
									ToastUtil.showToast(ChannelDetailActivity.this, message.getGold(), 1);
								}
								
							});
						}
					}
				} catch (Exception e) {
					// Parse failures or a missing field end here with a stack trace and no message
					// to the user.
					e.printStackTrace();
				}
			}
		});
		action.get();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_channel:
			PluginManager manager = PluginManager.getInstance();
			// The plugin context is set for the channel type before that same type is loaded.
			manager.setPluginContext(this, channelInfo.getType());
			manager.loadPlugin(channelInfo.getType());
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d( "ChannelDetailActivity" , "ChannelDetailActivity => onCreate: " );
		setContentView(R.layout.activity_channel_detail);
	
		channelInfo = (ChannelInfo) getIntent().getSerializableExtra(
				"channel_bean");
		// Without the extra the activity finishes and returns, so initViews never runs.
		if( channelInfo == null ){
			ToastUtil.showToast(this, "" , 3000 );
			finish();
			return;
		}
		initViews();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d( "ChannelDetailActivity" , "ChannelDetailActivity => onDestroy: " );
		// Guards the early-finish path in onCreate, where channelInfo stays null.
		if( channelInfo != null ){
			PluginManager.getInstance().destroyPlugin( channelInfo.getType() );
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d( "ChannelDetailActivity" , "ChannelDetailActivity => onNewIntent: " );
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d( "ChannelDetailActivity" , "ChannelDetailActivity => onPause: " );
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d( "ChannelDetailActivity" , "ChannelDetailActivity => onRestart: " );
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d( "ChannelDetailActivity" , "ChannelDetailActivity => onResume: " );
		// Runs on every resume, so coming back to this screen requests again and may toast again.
		loadChannelMessage();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d( "ChannelDetailActivity" , "ChannelDetailActivity => onStart: " );
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d( "ChannelDetailActivity" , "ChannelDetailActivity => onStop: " );
	}

}
