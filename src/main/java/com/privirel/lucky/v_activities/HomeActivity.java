/*
 * Hosts the main screen: five bottom tabs switch among fragments kept in R.id.fl_frags, and the
 * coin tab adds a title bar whose sub tabs choose between a coin task fragment and a channel task
 * fragment. Each switch hides every fragment created so far in one transaction, reuses a fragment
 * found by its tag or adds a new one, then shows it and commits. currentFrag and currentSubFrag
 * record the selection; they are saved with the instance state, restored, and re-applied by
 * onStart. Back presses return to the duobao tab before finishing, and activity results go to the
 * visible web tabs.
 */
package com.privirel.lucky.v_activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privirel.config.AppConfig;
import com.privirel.lucky.R;
import com.privirel.lucky.plugins.PluginManager;
import com.privirel.lucky.actions.AdShowTitleUrlAction;
import com.privirel.lucky.controller.AppState;
import com.privirel.lucky.fragment.ChannelFragment;
import com.privirel.lucky.fragment.CoinFragment;
import com.privirel.lucky.fragment.DuobaoFragment;
import com.privirel.lucky.fragment.NewPrizeFragment;
import com.privirel.lucky.fragment.PhotoFragment;
import com.privirel.lucky.fragment.UserFragment;
import com.privirel.lucky.fragment.WebFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Top-level tabs; a value is stored in the saved instance state as a Serializable and cast
	 * back in restoreState.
	 */
	public static enum Frag {
		FRAG_DUOBAO, FRAG_NEW_PRIZE, FRAG_COIN, FRAG_PHOTO, FRAG_USER
	}

	/**
	 * Sub tabs inside the coin tab, shown under its title bar.
	 */
	public static enum SubFrag {
		FRAG_OFFER_TASK, FRAG_CHANNEL_TASK, FRAG_WAIT_TASK
	}

	/**
	 * Set to defaults in the constructor, possibly replaced from saved state, and forced non-null
	 * in onStart before use.
	 */
	private Frag currentFrag;// 当前显示的父Frag
	private SubFrag currentSubFrag;// 当前显示的孙Frag

	private Resources resources;
	private FragmentManager fragmentManager;

	// 各Frag
	private DuobaoFragment duobaoFragment;
	private NewPrizeFragment newPrizeFragment;
	private CoinFragment offerTaskFragment;
	private ChannelFragment channelTaskFragment;
	private PhotoFragment photoFragment;
	private UserFragment userFragment;

	private LinearLayout titleLayout;
	private Button offerTaskButton; // 赚积分
	private Button channelTaskButton; // 频道
	private Button waitTaskButton;// 待完成

	private View divider;

	// 底栏button
	private ImageButton duobaoTab;
	private ImageButton newPrizeTab;
	private ImageButton coinTab;
	private ImageButton photoTab;
	private ImageButton userTab;

	public HomeActivity() {
		currentFrag = Frag.FRAG_DUOBAO;
		currentSubFrag = SubFrag.FRAG_OFFER_TASK;
	}

	/**
	 * Reads the keys written by onSaveInstanceState; if a key is missing the field becomes null,
	 * which onStart replaces with the default.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {// 恢复上次显示的Frag
			currentFrag = (Frag) savedInstanceState
					.getSerializable("fragment_index");
			currentSubFrag = (SubFrag) savedInstanceState
					.getSerializable("sub_fragment_index");
		}
	}

	/**
	 * Gives the selected tab its highlighted icon and every other tab its plain one.
	 */
	private void updateTabIcons(Frag fragment) {
		switch (fragment) {
		case FRAG_DUOBAO:
			duobaoTab.setImageResource(R.drawable.tab_duobao_yes);
			newPrizeTab.setImageResource(R.drawable.tab_prize_no);
			coinTab.setImageResource(R.drawable.tab_task_no);
			photoTab.setImageResource(R.drawable.tab_photo_no);
			userTab.setImageResource(R.drawable.tab_user_no);
			break;

		case FRAG_NEW_PRIZE:
			duobaoTab.setImageResource(R.drawable.tab_duobao_no);
			newPrizeTab.setImageResource(R.drawable.tab_prize_yes);
			coinTab.setImageResource(R.drawable.tab_task_no);
			photoTab.setImageResource(R.drawable.tab_photo_no);
			userTab.setImageResource(R.drawable.tab_user_no);
			break;

		case FRAG_COIN:
			duobaoTab.setImageResource(R.drawable.tab_duobao_no);
			newPrizeTab.setImageResource(R.drawable.tab_prize_no);
			coinTab.setImageResource(R.drawable.tab_task_yes);
			photoTab.setImageResource(R.drawable.tab_photo_no);
			userTab.setImageResource(R.drawable.tab_user_no);
			break;

		case FRAG_PHOTO:
			duobaoTab.setImageResource(R.drawable.tab_duobao_no);
			newPrizeTab.setImageResource(R.drawable.tab_prize_no);
			coinTab.setImageResource(R.drawable.tab_task_no);
			photoTab.setImageResource(R.drawable.tab_photo_yes);
			userTab.setImageResource(R.drawable.tab_user_no);
			break;

		case FRAG_USER:
			duobaoTab.setImageResource(R.drawable.tab_duobao_no);
			newPrizeTab.setImageResource(R.drawable.tab_prize_no);
			coinTab.setImageResource(R.drawable.tab_task_no);
			photoTab.setImageResource(R.drawable.tab_photo_no);
			userTab.setImageResource(R.drawable.tab_user_yes);
			break;

		}
	}

	/**
	 * Colors the selected sub tab orange and moves the divider under it. Button widths are not
	 * known until measured, so the margin is computed in a one-shot global layout listener; for
	 * example, an offer button 200 px wide and a divider 60 px wide give a left margin of (200 -
	 * 60) / 2 = 70.
	 */
	private void updateSubTabs(SubFrag fragment) {
		final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) divider
				.getLayoutParams();
		switch (fragment) {
		case FRAG_OFFER_TASK:
			offerTaskButton.setTextColor(resources
					.getColor(R.color.cl_orange));
			channelTaskButton.setTextColor(resources
					.getColor(R.color.cl_black));
			waitTaskButton.setTextColor(resources
					.getColor(R.color.cl_down_ing));
			channelTaskButton.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									// Centers the divider under the offer button, taking that
									// button's left edge as 0.
									layoutParams.leftMargin = (offerTaskButton
											.getMeasuredWidth() - divider
											.getMeasuredWidth()) / 2;
									divider.setLayoutParams(layoutParams);
									// once: setting the params lays out again
									channelTaskButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
							});
			// Setting the params requests a layout pass, during which the listener above computes
			// the real margin.
			divider.setLayoutParams(layoutParams);
			break;

		case FRAG_CHANNEL_TASK:
			offerTaskButton.setTextColor(resources
					.getColor(R.color.cl_black));
			channelTaskButton.setTextColor(resources
					.getColor(R.color.cl_orange));
			waitTaskButton.setTextColor(resources
					.getColor(R.color.cl_down_ing));
			channelTaskButton.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									// Adds the channel button's left edge: at left 200 px with
									// width 200 px and a 60 px divider, the margin is 200 + 70 =
									// 270.
									layoutParams.leftMargin = channelTaskButton
											.getLeft()
											+ (channelTaskButton
													.getMeasuredWidth() - divider
													.getMeasuredWidth()) / 2;
									divider.setLayoutParams(layoutParams);
									// once: setting the params lays out again
									channelTaskButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
							});
			divider.setLayoutParams(layoutParams);
			break;

		// Recolors the text only; the divider stays where it was.
		case FRAG_WAIT_TASK:
			offerTaskButton.setTextColor(resources
					.getColor(R.color.cl_black));
			channelTaskButton.setTextColor(resources
					.getColor(R.color.cl_black));
			waitTaskButton.setTextColor(resources
					.getColor(R.color.cl_down_ing));
			break;

		}
	}

	/**
	 * The sub tab buttons and the title text live inside titleLayout, so they are looked up from
	 * it; the divider is looked up from the activity.
	 */
	private void initViews() {
		fragmentManager = getSupportFragmentManager();

		duobaoTab = (ImageButton) findViewById(R.id.ib_duobao);
		newPrizeTab = (ImageButton) findViewById(R.id.ib_new_prize);
		coinTab = (ImageButton) findViewById(R.id.ib_coin);
		photoTab = (ImageButton) findViewById(R.id.ib_photo);
		userTab = (ImageButton) findViewById(R.id.ib_user);

		titleLayout = (LinearLayout) findViewById(R.id.ll_coin_title);
		TextView titleTextView = (TextView) titleLayout
				.findViewById(R.id.tv_title);
		titleTextView.setText(R.string.tx_make_coin);

		offerTaskButton = (Button) titleLayout
				.findViewById(R.id.bt_offer_task);
		channelTaskButton = (Button) titleLayout
				.findViewById(R.id.bt_channel_task);
		waitTaskButton = (Button) titleLayout.findViewById(R.id.bt_wait_task);
		divider = findViewById(R.id.v_line);

		duobaoTab.setOnClickListener(this);
		newPrizeTab.setOnClickListener(this);
		coinTab.setOnClickListener(this);
		photoTab.setOnClickListener(this);
		userTab.setOnClickListener(this);

		offerTaskButton.setOnClickListener(this);
		channelTaskButton.setOnClickListener(this);
		waitTaskButton.setOnClickListener(this);

		// A launch extra "action" equal to "coin" opens the coin tab; anything else, including no
		// extra, opens duobao.
		String action = getIntent().getStringExtra("action");
		if (!TextUtils.isEmpty(action) && "coin".equals(action)) {
			showFragment(Frag.FRAG_COIN);
		} else {
			showFragment(Frag.FRAG_DUOBAO);
		}
	}

	/**
	 * Starts a transaction that hides every fragment created so far and returns it uncommitted, so
	 * the caller can add and show the target and then commit once.
	 */
	private FragmentTransaction hideAllFragments() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (duobaoFragment != null) {
			transaction.hide(duobaoFragment);
		}
		if (newPrizeFragment != null) {
			transaction.hide(newPrizeFragment);
		}
		if (offerTaskFragment != null) {
			transaction.hide(offerTaskFragment);
		}
		if (channelTaskFragment != null) {
			transaction.hide(channelTaskFragment);
		}
		if (photoFragment != null) {
			transaction.hide(photoFragment);
		}
		if (userFragment != null) {
			transaction.hide(userFragment);
		}
		return transaction;
	}

	/**
	 * 显示夺宝
	 */
	public void showDuobao() {
		// Skips the transaction when the tab is already shown; the other show methods below follow
		// the same check.
		if (currentFrag != Frag.FRAG_DUOBAO) {
			showFragment(Frag.FRAG_DUOBAO);
		}
	}

	/**
	 * 显示指定父Frag
	 * 
	 * @param fragType
	 */
	public void showFragment(Frag fragType) {
		// Recorded before the transaction so onSaveInstanceState and onBackNavigation see the new
		// tab.
		currentFrag = fragType;
		FragmentTransaction transaction = hideAllFragments();
		switch (fragType) {
		case FRAG_DUOBAO:
			Fragment duobao = fragmentManager
					.findFragmentByTag("");
			// A fragment restored by the FragmentManager is found by its tag and reused, so a
			// second copy is not added after recreation.
			if (duobao == null) {
				duobao = new DuobaoFragment();
				transaction.add(R.id.fl_frags, duobao,
						"");
			}
			// The field is filled only once, keeping the first instance it saw.
			if (duobaoFragment == null) {
				duobaoFragment = (DuobaoFragment) duobao;
			}

			titleLayout.setVisibility(View.GONE);
			updateTabIcons(Frag.FRAG_DUOBAO);
			// commitAllowingStateLoss lets the switch run even after state has been saved, at the
			// cost of the change being lost if the activity is then recreated.
			transaction.show(duobao).commitAllowingStateLoss();
			break;

		case FRAG_NEW_PRIZE:
			Fragment newPrize = fragmentManager
					.findFragmentByTag("tag_new_prize");
			if (newPrize == null) {
				newPrize = new NewPrizeFragment();
				transaction.add(R.id.fl_frags, newPrize,
						"tag_new_prize");
			}
			if (newPrizeFragment == null) {
				newPrizeFragment = (NewPrizeFragment) newPrize;
			}

			titleLayout.setVisibility(View.GONE);
			updateTabIcons(Frag.FRAG_NEW_PRIZE);
			transaction.show(newPrize).commitAllowingStateLoss();
			break;

		case FRAG_COIN:

			titleLayout.setVisibility(View.VISIBLE);
			updateTabIcons(Frag.FRAG_COIN);
			// The coin tab has no fragment of its own; the current sub tab's fragment is added and
			// shown inside the same transaction, so the hide and the show commit together.
			showSubFragmentInTransaction(currentSubFrag, transaction);
			break;

		case FRAG_PHOTO:

			Fragment photo = fragmentManager
					.findFragmentByTag("tag_photo");
			if (photo == null) {
				photo = new PhotoFragment();
				transaction.add(R.id.fl_frags, photo,
						"tag_photo");
			}
			if (photoFragment == null) {
				photoFragment = (PhotoFragment) photo;
			}

			titleLayout.setVisibility(View.GONE);
			updateTabIcons(Frag.FRAG_PHOTO);
			transaction.show(photo).commitAllowingStateLoss();
			break;

		case FRAG_USER:
			Fragment user = fragmentManager
					.findFragmentByTag("tag_user");
			if (user == null) {
				user = new UserFragment();
				transaction.add(R.id.fl_frags, user,
						"tag_user");
			}
			if (userFragment == null) {
				userFragment = (UserFragment) user;
			}

			titleLayout.setVisibility(View.GONE);
			updateTabIcons(Frag.FRAG_USER);
			transaction.show(user).commitAllowingStateLoss();
			break;
		}
	}

	/**
	 * 显示指定孙Frag
	 * 
	 * @param subFragment
	 */
	public void showSubFragment(SubFrag subFragment) {
		// With no transaction given, showSubFragmentInTransaction starts one that hides every
		// fragment.
		showSubFragmentInTransaction(subFragment, null);
	}

	/**
	 * 显示指定孙Frag
	 * 
	 * @param subFragment
	 * @param transaction
	 */
	public void showSubFragmentInTransaction(SubFrag subFragment,
			FragmentTransaction transaction) {
		// Remembered even when called from showFragment, so returning to the coin tab shows the
		// last sub tab.
		currentSubFrag = subFragment;
		if (transaction == null) {
			transaction = hideAllFragments();
		}
		Fragment fragment = null;
		switch (subFragment) {
		case FRAG_OFFER_TASK:
			fragment = fragmentManager
					.findFragmentByTag("tag_coin");
			if (fragment == null) {
				fragment = new CoinFragment();
				transaction.add(R.id.fl_frags, fragment,
						"tag_coin");
			}
			// As in showFragment, the field keeps the first instance it saw.
			if (offerTaskFragment == null) {
				offerTaskFragment = (CoinFragment) fragment;
			}

			updateSubTabs(SubFrag.FRAG_OFFER_TASK);
			break;

		case FRAG_CHANNEL_TASK:
			fragment = fragmentManager
					.findFragmentByTag("tag_channel");
			if (fragment == null) {
				fragment = new ChannelFragment();
				transaction.add(R.id.fl_frags, fragment,
						"tag_channel");
			}
			if (channelTaskFragment == null) {
				channelTaskFragment = (ChannelFragment) fragment;
			}

			updateSubTabs(SubFrag.FRAG_CHANNEL_TASK);
			break;

		case FRAG_WAIT_TASK:
			break;
		}
		transaction.show(fragment).commitAllowingStateLoss();
	}

	/**
	 * 显示最新揭晓
	 */
	public void showNewPrize() {
		if (currentFrag != Frag.FRAG_NEW_PRIZE) {
			showFragment(Frag.FRAG_NEW_PRIZE);
		}
	}

	/**
	 * 显示赚金币页面
	 */
	public void showCoin() {
		if (currentFrag != Frag.FRAG_COIN) {
			showFragment(Frag.FRAG_COIN);
		}
	}

	/**
	 * 显示Photo晒单
	 */
	public void showPhoto() {
		if (currentFrag != Frag.FRAG_PHOTO) {
			showFragment(Frag.FRAG_PHOTO);
		}
	}

	/**
	 * 显示User页面
	 */
	public void showUser() {
		if (currentFrag != Frag.FRAG_USER) {
			showFragment(Frag.FRAG_USER);
		}
	}

	/**
	 * 显示OfferTask页面
	 */
	public void showOfferTask() {
		// Compares against the sub tab only; pressing the current sub button does nothing.
		if (currentSubFrag != SubFrag.FRAG_OFFER_TASK) {
			showSubFragment(SubFrag.FRAG_OFFER_TASK);
		}
	}

	/**
	 * 显示ChannelTask页面
	 */
	public void showChannelTask() {
		if (currentSubFrag != SubFrag.FRAG_CHANNEL_TASK) {
			showSubFragment(SubFrag.FRAG_CHANNEL_TASK);
		}
	}

	/**
	 * 显示WaitTask页面
	 */
	public void showWaitTask() {

	}

	/**
	 * 返回时显示最高层级页面
	 */
	public void onBackNavigation() {
		// From duobao the activity finishes; from any other tab, back goes to duobao first, so two
		// presses from another tab finish the activity.
		switch (currentFrag) {
		case FRAG_DUOBAO:
			finish();
			break;

		case FRAG_NEW_PRIZE:
		case FRAG_COIN:
		case FRAG_PHOTO:
		case FRAG_USER:
			showDuobao();
			break;
		}
	}

	public Frag getCurrentFrag() {
		return currentFrag;
	}

	/**
	 * Replaces the default finish so back goes through onBackNavigation.
	 */
	@Override
	public void onBackPressed() {
		onBackNavigation();
	}

	@Override
	public void onClick(View v) {
		// Routes the three sub tab buttons and the five bottom tabs to their show methods.
		switch (v.getId()) {
		case R.id.bt_offer_task:
			showOfferTask();
			break;

		case R.id.bt_channel_task:
			showChannelTask();
			break;

		case R.id.bt_wait_task:
			showWaitTask();
			break;

		case R.id.ib_duobao:
			showDuobao();
			break;

		case R.id.ib_new_prize:
			showNewPrize();
			break;

		case R.id.ib_coin:
			showCoin();
			break;

		case R.id.ib_photo:
			showPhoto();
			break;

		case R.id.ib_user:
			showUser();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d( "HomeActivity" , "HomeActivity => onCreate: "+this );
		setContentView(R.layout.activity_home);

		resources = getResources();

		//强制更新
		UmengUpdateAgent.setUpdateListener( null );
		// Any dialog button code other than 5 finishes the activity; 5 leaves it running.
		UmengUpdateAgent.setDialogListener ( new UmengDialogButtonListener(){
			public void onClick(int code) {
				switch( code ){
				case 5 :
					break ;
				default :
					finish();
				}
			}
		});
		UmengUpdateAgent.update( this );

		//初始化AppConfig.controlEnabled
		String enabled = OnlineConfigAgent.getInstance().getConfigParams( this
				, AppConfig.taskShowControlKey );
		// Boolean.parseBoolean gives true only for "true" in any letter case, so a null or missing
		// parameter turns the control off.
		AppConfig.controlEnabled = Boolean.parseBoolean(enabled);

		initViews();

		// Restored after initViews has already shown a tab; onStart then shows the restored
		// currentFrag, so the saved tab wins.
		restoreState( savedInstanceState );

		AdShowTitleUrlAction adShowTitleUrlAction = new AdShowTitleUrlAction( this );
		adShowTitleUrlAction.get();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d( "HomeActivity" , "HomeActivity => onDestroy: "+this );
		// Calls destroy on the shared PluginManager when the home screen goes away.
		PluginManager.getInstance().destroy();
	}

	@Override
	protected void onActivityResult( int requestCode , int resultCode , Intent data ) {
		super.onActivityResult( requestCode , resultCode , data );
		// 网页Tab发起的拍照、选图和裁剪, 结果交给显示中的网页Tab
		for( WebFragment tab : new WebFragment[]{ duobaoFragment , newPrizeFragment , photoFragment , userFragment } ){
			if( tab != null && !tab.isHidden() ){
				tab.onActivityResult( requestCode , resultCode , data );
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume for session tracking.
		MobclickAgent.onPause( this );
		Log.d( "HomeActivity" , "HomeActivity => onPause: "+this );
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d( "HomeActivity" , "HomeActivity => onRestoreInstanceState: "+this );
		super.onRestoreInstanceState( savedInstanceState );
		restoreState( savedInstanceState );
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d( "HomeActivity" , "HomeActivity => onResume: "+this );
		MobclickAgent.onResume( this );
		// When returning from SubWebActivity with a requested tab, that tab is shown and both
		// AppState fields are cleared, so the jump happens once.
		if(SubWebActivity.class.getName().equals( AppState.fromActivity )){
			if(AppState.targetFrag!=null){
				showFragment( AppState.targetFrag );
				AppState.fromActivity="";
				AppState.targetFrag=null;
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outstate) {
		Log.d( "HomeActivity" , "HomeActivity => onSaveInstanceState: "+this );
		// Keys must match those read in restoreState.
		outstate.putSerializable( "fragment_index" , currentFrag );
		outstate.putSerializable( "sub_fragment_index" , currentSubFrag );
		super.onSaveInstanceState(outstate);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Null from a state bundle missing the keys falls back to the defaults. The tab is then
		// re-shown on every start, which also re-applies the icons and title visibility.
		if (currentFrag == null) {
			currentFrag = Frag.FRAG_DUOBAO;
		}
		if (currentSubFrag == null) {
			currentSubFrag = SubFrag.FRAG_OFFER_TASK;
		}
		showFragment(currentFrag);
		Log.d( "HomeActivity" , "HomeActivity => onStart: " );
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d( "HomeActivity" , "HomeActivity => onStop: "+this );
	}
}
