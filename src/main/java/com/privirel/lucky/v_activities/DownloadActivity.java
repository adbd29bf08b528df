/*
 * Shows one app's download screen: its icon, name, size in megabytes, coin reward and a download
 * button. onCreate picks the app, taking the static AppCache.currentApp first and the intent's
 * "app_bean" extra otherwise, sets up the title bar, then calls initViews, which depends on
 * appBean already being set. The button's state and clicks are handled by a TaskInstallListener
 * that shares this activity's TaskDetailController. onStop clears AppCache.currentApp so the next
 * launch falls back to its own intent extra, and onResume/onPause report the "DownloadScreen" page
 * to MobclickAgent.
 */
package com.privirel.lucky.v_activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.R;
import com.privirel.lucky.manager.AppCache;
import com.privirel.lucky.controller.TaskDetailController;
import com.privirel.lucky.listener.TaskInstallListener;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.m_bean.TaskDetailBean;
import com.privirel.lucky.model.CacheConfig;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class DownloadActivity extends Activity
{
	
	private RelativeLayout rootLayout;
	private ImageView closeButton;
	private TextView titleText;
	
	private ImageView appIcon;
	private TextView nameText;
	private TextView sizeText;
	private TextView coinText;
	Button downloadButton;
	
	AppBean appBean;
	
	
	private Resources resources;
	
	private TaskDetailController downloadManager;
	private CacheConfig configManager;
	private AppCache appCache;
	
	TaskInstallListener downloadClickListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		
		resources = getResources();
		
		configManager = CacheConfig.getInstance();
		appCache = AppCache.getInstance();
		
		// The controller gets its listener here, before initViews passes it to the
		// TaskInstallListener, so the button handler never sees a controller without one.
		downloadManager = new TaskDetailController(this, 0);
		downloadManager.setListener(new DownloadActivityListener(this));
		
		// Prefer the cached app; fall back to the one passed in the intent
		if(AppCache.currentApp==null){
			Intent i = getIntent();
			appBean = (AppBean) i.getSerializableExtra("app_bean");
		}else{
			appBean = AppCache.currentApp;
		}
		
		rootLayout = (RelativeLayout)findViewById(R.id.helper_root_layout);
		closeButton = (ImageView)findViewById(R.id.title_close_button);
		titleText = (TextView)findViewById(R.id.title_text);
		
		rootLayout.setBackgroundColor(getResources().getColor(R.color.title_background));
		closeButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.Activity_Download_Title);
		titleText.setTextColor(Color.parseColor("#333333"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadActivity.this.finish();
			}
		});
		
		initViews();
	}
	
	private void initViews(){
		appIcon = (ImageView)findViewById(R.id.activity_download_icon);
		nameText = (TextView)findViewById(R.id.activity_download_name);
		sizeText = (TextView)findViewById(R.id.activity_download_size);
		coinText = (TextView)findViewById(R.id.activity_download_pricedown);
		downloadButton = (Button)findViewById(R.id.activity_download_button);
		
		LuckyApplication.imageLoader.displayImage(appBean.getIconPath(), appIcon);
		
		nameText.setText(appBean.getName());
		// Casting to float before dividing keeps the fraction: 1,572,864 bytes gives 1.5, which
		// the "##0.00" pattern prints as "1.50MB", and 5,242,880 bytes prints as "5.00MB".
		float sizeInMb = (float)appBean.getSize()/(1024*1024);
		DecimalFormat df=new DecimalFormat("##0.00");
		String sizeString=df.format(sizeInMb)+"MB";
		sizeText.setText(sizeString);
		
		String coinHtml = getString(R.string.app_pics_download_text);
		// String.replace swaps the literal "$coin$" placeholder in the resource text for the gold
		// amount, with no regex involved; Html.fromHtml then renders any markup the resource
		// holds.
		coinHtml = coinHtml.replace("$coin$", appBean.getGold()+"");
		coinText.setText(Html.fromHtml(coinHtml));
		
		// The listener takes a TaskDetailBean, so the app is wrapped in a new one that carries
		// only its app info.
		TaskDetailBean taskDetail = new TaskDetailBean();
		taskDetail.setAppInfo(appBean);
		downloadClickListener = new TaskInstallListener(this, taskDetail, true, downloadManager);
		// The button's state is set from the package name before the click handler is attached, so
		// it shows the right state before any click.
		downloadClickListener.updateButton(downloadButton, appBean.getPackageName(), 0.0);
		downloadButton.setOnClickListener(downloadClickListener);
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DownloadScreen"); 
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DownloadScreen");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only the static field is cleared; appBean keeps its value, so the screen still shows the
		// same app when it returns from the background.
		AppCache.currentApp = null;
	}

}
