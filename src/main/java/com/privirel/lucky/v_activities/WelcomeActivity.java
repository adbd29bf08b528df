/*
 * Runs a first-launch guide: three full-screen image pages in a ViewPager with a row of indicator
 * dots. A fourth page is appended only when the user reaches the third page, and it carries the
 * button that opens HomeActivity. The dot row is built one longer than the starting page list, so
 * it already counts that last page. The last page shows a guide view from BravaNexCustom when the
 * SDK reports one, otherwise a static image. The SDK is initialised in onCreate and its view is
 * released in onDestroy, and the back key is swallowed so it cannot leave the guide.
 */
package com.privirel.lucky.v_activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravanex.sdk.BravaNexCustom;
import com.privirel.lucky.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
	private ViewPager viewPager;
	private LinearLayout dotsLayout;
	private GuidePagerAdapter pagerAdapter;
	private List<View> pages;
	private View guideView;

	/**
	 * The page views themselves are the pager keys. instantiateItem adds and returns the view, so
	 * isViewFromObject is a plain identity check. The list is shared with the activity, so an
	 * appended page appears after notifyDataSetChanged.
	 */
	class GuidePagerAdapter extends PagerAdapter {
		private List<View> pages;

		public GuidePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private View createGuideItem(int resource, int bgColor) {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View item = inflater.inflate(R.layout.item_guide, null);
		ImageView img = (ImageView) item.findViewById(R.id.iguide_img);
		img.setImageResource(resource);
		item.setBackgroundColor(bgColor);
		return item;
	}

	private void initViews() {
		viewPager = (ViewPager) this.findViewById(R.id.guide_viewpager);
		dotsLayout = (LinearLayout) this.findViewById(R.id.guide_dots);
		initGuidePages();
		// Three guide pages plus one gives four dots; the fourth stands for the page appended
		// later.
		addDots(pages.size()+1);
		pagerAdapter = new GuidePagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Exactly one dot, the one whose index equals the selected page, is marked
				// selected.
				int length = dotsLayout.getChildCount();
				for (int i = 0; i < length; i++) {
					if (i == position) {
						dotsLayout.getChildAt(i).setSelected(true);
					} else {
						dotsLayout.getChildAt(i).setSelected(false);
					}
				}
				Log.d("--", "---------"+position+" "+BravaNexCustom.isGuideShow());
				// append the ad page once the last guide page is reached
				if (position == pages.size()-1 && pages.size() < 4) {
					pages.add(createAdPage());
					pagerAdapter.notifyDataSetChanged();
				}
				// On the final dot index, 3, the row is hidden, since that page has its own
				// button.
				if(position == dotsLayout.getChildCount()-1){
					dotsLayout.setVisibility(View.INVISIBLE);
				}else{
					dotsLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void addDots(int count) {
		for (int i = 0; i < count; i++) {
			dotsLayout.addView(createDot());
		}
		// Assumes count is at least 1, otherwise child 0 would not exist.
		dotsLayout.getChildAt(0).setSelected(true);
	}

	private void goHome(View view) {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		// Finishing here keeps back navigation from Home from returning to the guide.
		finish();
	}

	private void initGuidePages() {
		pages = new ArrayList<View>();
		// resArr and colorArr are parallel arrays and must have the same length.
		int[] resArr = { R.drawable.welcome_page_1, R.drawable.welcome_page_2,
				R.drawable.welcome_page_3};
		int[] colorArr = { Color.parseColor("#FFEEDC"), Color.parseColor("#FFF3E0"),
				Color.parseColor("#FBE9E7")};
		for (int i = 0; i < resArr.length; i++) {
			pages.add(createGuideItem(resArr[i], colorArr[i]));
		}
	}

	private View createDot() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View item = inflater.inflate(R.layout.layout_dot, null);
		return item;
	}
	
	private View createAdPage() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View item = inflater.inflate(R.layout.guide_ad_test, null);
		LinearLayout container = (LinearLayout)item.findViewById(R.id.guide_ad_view);
		ImageView button = (ImageView)container.findViewById(R.id.guide_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome(v);
			}
		});
		// The guideView null check keeps the SDK view to one instance. In the fallback, an empty
		// spacer with the same weight takes slot 0, so the button keeps its place either way.
		if(guideView == null && BravaNexCustom.isGuideShow()) {
			guideView = BravaNexCustom.createGuideView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER_HORIZONTAL;
			params.weight = 1;
			guideView.setLayoutParams(params);
			container.addView(guideView,0);
		}else {
			container.setBackgroundResource(R.drawable.welcome_page_4);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER_HORIZONTAL;
			params.weight = 1;
			View v = new View(this);
			v.setLayoutParams(params);
			container.addView(v,0);
		}
		return item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// init runs before any page is built, because createAdPage later queries isGuideShow.
		BravaNexCustom.init(this, true); 
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the SDK view only if createAdPage made one.
		if (guideView!=null) {
			BravaNexCustom.finishGuideView(guideView);
			guideView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user in the guide until the last page's button is
		// pressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the "WelcomeScreen" page that onResume started, keeping the analytics calls paired.
		MobclickAgent.onPageEnd("WelcomeScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WelcomeScreen");
		MobclickAgent.onResume(this);
	}

}
