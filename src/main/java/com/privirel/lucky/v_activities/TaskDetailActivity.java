/*
 * Shows the detail screen for one app task. onCreate reads the app id and the header data from the
 * launching intent and asks a TaskDetailController to load the task. The controller answers
 * through the TaskListener callbacks, which move to the UI thread to fill the header, the sign
 * list and the step progress bar. Install and check outcomes are kept in checkResult and saved to
 * shared preferences, and only onResume, through showTaskDialog, turns a pending outcome into the
 * ok or no dialog. A package-added receiver passes on installs of the task's package, and
 * onDestroy cancels a download still running.
 */
package com.privirel.lucky.v_activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirel.gallery.NotificationHelper;
import com.privirel.gallery.NumberFormatter;
import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.R;
import com.privirel.lucky.controller.AppState;
import com.privirel.lucky.controller.TaskDetailController;
import com.privirel.lucky.controller.TaskDetailController.TaskListener;
import com.privirel.lucky.listener.TaskInstallListener;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.m_bean.TaskDetailBean;
import com.privirel.lucky.m_json.TaskSignJson;
import com.privirel.lucky.v_dialog.IgnoreDialog;
import com.privirel.lucky.v_dialog.IgnoreDialog.IgnoreCallback;
import com.privirel.lucky.v_dialog.TaskNoDialog;
import com.privirel.lucky.v_dialog.TaskOkDialog;
import com.privirel.lucky.v_dialog.WaitingDialog;
import com.privirel.widget.ProgressView;
import com.privirel.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TaskDetailActivity extends Activity implements OnClickListener,
		TaskListener {

	private RelativeLayout titleBar;
	private ImageView backButton;
	private TextView titleText;

	private ImageView taskIcon;
	private TextView appTitle;
	private TextView appPrice;
	private TextView appSize;
	private TextView ignoreButton;
	private RelativeLayout installDescLayout;
	private TextView installDesc;
	private ImageView okIcon;
	private ProgressView stepProgress;
	private ListView signList;
	private SignAdapter signAdapter;
	private LinearLayout noLayout;
	private TextView linkText;
	private String iconPath;
	private String title;
	/**
	 * Header coin reward from the intent extra "coin", used by refreshHeader when the loaded task
	 * gives no data.
	 */
	private int coin;
	/**
	 * App size in bytes from the intent extra "size"; refreshHeader shows it in megabytes.
	 */
	private long size;

	private TaskDetailController taskManager;
	private TaskOkDialog okDialog;
	private TaskNoDialog noDialog;
	private WaitingDialog waitingDialog;

	/**
	 * -1 means the intent carried no "app_id". onCreate then finishes the activity, and the link
	 * text will not reload.
	 */
	private int appId = -1;
	/**
	 * Passed to loadTaskDetail and IgnoreDialog. onCreate overwrites it with the "type" extra,
	 * which defaults to 0, not 1.
	 */
	private int taskType = 1;
	private String pendingText = null;
	private Handler handler = new Handler();

	private Resources resources;

	/**
	 * Pending check outcome: -1 none, 0 success, 1 failure. It is mirrored to the "show"
	 * preference and reloaded in onCreate, so an outcome that arrives before the activity is
	 * recreated still produces a dialog.
	 */
	private int checkResult = -1;
	/**
	 * onCreate overwrites this from "extra_task_over" with a default of false. While it is true,
	 * showTaskDialog never shows a dialog.
	 */
	private boolean taskOver = true;

	/**
	 * commit writes synchronously, so the stored value matches checkResult before the caller
	 * continues.
	 */
	private void saveShowState(int result) {
		SharedPreferences sp = getSharedPreferences(
				"lucky_pref", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("show", result);
		editor.commit();
	}

	/**
	 * Returns -1 when nothing was ever stored, which is the same as "nothing pending".
	 */
	private int loadShowState() {
		SharedPreferences sp = getSharedPreferences(
				"lucky_pref", Context.MODE_PRIVATE);
		return sp.getInt("show", -1);
	}

	/**
	 * Fills the header from the intent extras instead of a loaded AppBean. onTaskMessage uses it
	 * when loading fails. A size of 5242880 bytes becomes 5.0 MB before it is formatted.
	 */
	private void refreshHeader() {
		LuckyApplication.imageLoader.displayImage(iconPath, taskIcon);
		appTitle.setText(title);
		appPrice.setText("+" + coin);
		String result = NumberFormatter
				.formatTwoDecimals((double) size / 1024 / 1024);
		appSize.setText(result);
		String desTip = resources.getString(R.string.tx_task_detail_install_tip);
		// The string resource is a template; the literal placeholders $title$ and $coin$ are
		// replaced before the text is parsed as HTML.
		desTip = desTip.replace("$title$", title);
		desTip = desTip.replace("$coin$", coin + "");
		installDesc.setText(Html.fromHtml(desTip));
	}

	/**
	 * Called only from onResume. An outcome recorded while the user was away, for example while
	 * installing, is therefore shown on return. It needs a loaded AppBean whose status is
	 * installed or task-over, and taskOver must be false.
	 */
	private void showTaskDialog() {
		Log.d("TaskDetailActivity", "TaskDetailActivity => showTaskDlg: ");
		if (taskManager != null) {
			TaskDetailBean taskDetailBean = taskManager.getTaskDetail();
			if (taskDetailBean != null) {
				AppBean appBean = taskDetailBean.getAppInfo();
				if (appBean != null) {
					if ((appBean.getDisplayStatus() == AppBean.STATUS_INSTALLED || appBean
							.getDisplayStatus() == AppBean.STATUS_TASK_OVER)
							&& !taskOver) {
						// 0 shows the ok dialog with the global AppState.gold. Any other value,
						// including -1, takes the no-dialog branch.
						if (checkResult == 0) {
							if (okDialog == null) {
								if (taskManager != null)
									okDialog = new TaskOkDialog(this,
											AppState.gold, taskManager);
							}
							// The isFinishing and resumed checks keep show() from running on an
							// activity that is closing or has not reached onResume.
							if (!this.isFinishing() && !okDialog.isShowing() && resumed) {
								okDialog.setCoin(AppState.gold);
								okDialog.show();
							}
							// Resetting to -1 and saving it stops the same outcome from
							// reappearing after recreation. This happens even when the show checks
							// above blocked the dialog.
							checkResult = -1;
							saveShowState(checkResult);
						} else {
							if (noDialog == null) {
								if (taskManager != null)
									noDialog = new TaskNoDialog(this,
											taskManager);
							}
							if (!this.isFinishing() && !noDialog.isShowing() && resumed) {
								noDialog.show();
							}
							checkResult = -1;
							saveShowState(checkResult);
						}
					}
				}
			}
		}
	}

	/**
	 * Set false in onCreate and onDestroy and true in onResume; onPause leaves it as is.
	 */
	private boolean resumed = false;

	// tells the task that its package got installed
	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TaskDetailBean detail = taskManager.getTaskDetail();
			// For a package broadcast the data URI has the form "package:a.b.c", so
			// getSchemeSpecificPart gives "a.b.c". Only an install of the loaded task's package is
			// passed to the controller's static callback.
			if (detail != null && detail.getAppInfo().getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
				TaskDetailController.openCallback.onInstalled(intent.getData().getSchemeSpecificPart());
			}
		}
	};

	/**
	 * Sets up the shared title bar. Its back arrow simply finishes the activity.
	 */
	public void initTitleBar() {
		titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleBar.setBackgroundColor(getResources().getColor(
				R.color.cl_title_bar_sub));
		backButton.setVisibility(View.VISIBLE);

		titleText.setText(R.string.tx_task_detail);
		titleText.setTextColor(Color.parseColor("#333333"));

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Controller callbacks may arrive off the UI thread, so all view work is posted with
	 * runOnUiThread.
	 */
	@Override
	public void onAppResult(final AppBean appBean, final int result,
			final String desc) {
		if (appBean != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.d("TaskDetailActivity", "TaskDetailActivity => run: ");
					// Only a task-over status records a check outcome. Other statuses leave the
					// pending value as it is.
					if (appBean.getDisplayStatus() == AppBean.STATUS_TASK_OVER) {
						if (result == 0) {
							checkResult = 0;
							saveShowState(checkResult);
						} else {
							checkResult = 1;
							saveShowState(checkResult);
						}
					}

					if (appBean.getDisplayStatus() == AppBean.STATUS_TASK_OVER) {
						okIcon.setVisibility(View.VISIBLE);
						installDescLayout
								.setBackgroundResource(R.color.cl_install_desc_ok);
					} else {
						okIcon.setVisibility(View.INVISIBLE);
						installDescLayout
								.setBackgroundResource(android.R.color.white);
					}
					stepProgress.setStatus(appBean.getDisplayStatus());
					// Each listed code picks a fixed toast. 0 shows nothing, and any other code
					// shows the controller's desc text for 3000 ms.
					if (result == 404) {
						ToastUtil.showToastRes(TaskDetailActivity.this,
								R.string.toast_down_error, 3000);
					} else if (result == 500) {
						ToastUtil.showToastRes(TaskDetailActivity.this,
								R.string.toast_wifi_error, 3000);
					} else if (result == -2) {
						ToastUtil.showToastRes(TaskDetailActivity.this,
								R.string.toast_down_wait_error, 3000);
					} else if (result == -3) {
						ToastUtil
								.showToast(
										TaskDetailActivity.this,
										"",
										3000);
					} else {
						if (result != 0) {
							ToastUtil.showToast(TaskDetailActivity.this, desc,
									3000);
						}
					}
				}
			});
		}
	}

	/**
	 * For the downloading, paused and waiting statuses, state is a percentage for the bar. Any
	 * other status fills the bar to 100.
	 */
	@Override
	public void onAppState(final AppBean appBean, final int state, boolean update) {
		if (appBean != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (appBean.getDisplayStatus() == AppBean.STATUS_DOWN_ING || 
							appBean.getDisplayStatus() == AppBean.STATUS_DOWN_PAUSE || 
							appBean.getDisplayStatus() == AppBean.STATUS_WAITING){
						stepProgress.setProgress(state);
					}else{
						stepProgress.setProgress(100);
					}
					// notifyIds is a shared static map in AppState, created here on first use.
					if (AppState.notifyIds == null) {
						AppState.notifyIds = new HashMap<String, Integer>();
					}
					// A state in 0..100 posts a progress notification. The first time a package is
					// seen, its id comes from appBean.hashCode(), and later updates reuse the
					// stored id. A state outside the range drops the entry, so the next download
					// for that package takes a fresh id. The notification intent opens
					// HomeActivity with action "coin".
					if (state >= 0 && state <= 100) {
						int id = 0;
						if (AppState.notifyIds.containsKey(appBean.getPackageName())) {
							id = AppState.notifyIds.get(appBean.getPackageName());
						} else {
							id = appBean.hashCode();
							AppState.notifyIds.put(appBean.getPackageName(), id);
						}
						Intent intent = new Intent();
						intent.setClass(TaskDetailActivity.this, HomeActivity.class);
						intent.putExtra("action", "coin");
						NotificationHelper.showProgress(TaskDetailActivity.this,
								id, intent, appBean.getName(), state);
					} else {
						AppState.notifyIds.remove(appBean.getPackageName());
					}
				}
			});
		}
	}

	/**
	 * Fills the header from the loaded AppBean rather than the intent extras. Nothing changes when
	 * the task has no app info.
	 */
	public void showTaskDetail(final TaskDetailBean taskDetail) {
		AppBean appBean = taskDetail.getAppInfo();
		if (appBean != null) {
			LuckyApplication.imageLoader.displayImage(appBean.getIconPath(), taskIcon);
			appTitle.setText(appBean.getName());
			appPrice.setText("+" + appBean.getGold());
			String result = NumberFormatter
					.formatTwoDecimals((double) appBean.getSize() / 1024 / 1024);
			appSize.setText(result);
			installDesc.setText(Html.fromHtml(appBean.getDesc()));

			if (appBean.getDisplayStatus() == AppBean.STATUS_TASK_OVER) {
				okIcon.setVisibility(View.VISIBLE);
				installDescLayout
						.setBackgroundResource(R.color.cl_install_desc_ok);
			} else {
				okIcon.setVisibility(View.INVISIBLE);
				installDescLayout
						.setBackgroundResource(android.R.color.white);
			}

			// setSigns replaces the list and invalidates the adapter, so the rows are rebuilt.
			signAdapter.setSigns(taskDetail.getList());
			final int state = appBean.getDisplayStatus();
			stepProgress.setStatus(state);
			// A paused download restores its bar from the bytes already fetched: 3145728 of
			// 12582912 bytes gives 0.25 * 100 = 25.
			if (state == AppBean.STATUS_DOWN_PAUSE) {
				int progress = (int) ((double) appBean.getDownSize()
						/ appBean.getSize() * 100);
				stepProgress.setProgress(progress);
			}
			// Each load builds a new TaskInstallListener, which replaces the previous click
			// handler on the bar.
			TaskInstallListener installListener = new TaskInstallListener(this, taskDetail, true,
					taskManager);
			stepProgress.setOnClickListener(installListener);
		}
	}

	/**
	 * Only records the outcome (0 for code 0, otherwise 1). The dialog appears at the next
	 * onResume, and gold is only logged because the ok dialog reads AppState.gold.
	 */
	@Override
	public void onTaskResult(final TaskDetailBean taskDetail, final int gold,
			final int code) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d("TaskDetailActivity", "TaskDetailActivity => run: ");
				Log.d("TaskDetailActivity",
						"---taskCheckCallback---" + gold + " " + code);
				if (code == 0) {
					checkResult = 0;
					saveShowState(checkResult);
				} else {
					checkResult = 1;
					saveShowState(checkResult);
				}
			}
		});

	}

	@Override
	public void onTaskMessage(final TaskDetailBean taskDetail, final int status,
			final String desc) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A non-zero status falls back to the intent data for the header. noLayout is
				// shown when there is no sign list or it is empty.
				if (status != 0) {
					ToastUtil.showToast(TaskDetailActivity.this, desc, 1);
					refreshHeader();
					if (taskDetail == null || taskDetail.getList() == null
							|| taskDetail.getList().size() <= 0) {
						noLayout.setVisibility(View.VISIBLE);
					} else {
						noLayout.setVisibility(View.GONE);
					}

				} else {
					noLayout.setVisibility(View.GONE);
					showTaskDetail(taskDetail);
				}
			}
		});

	}

	/**
	 * Header and footer are added before setAdapter, which older ListView versions require. Their
	 * child views are found on the inflated header and footer, not on the activity's content view.
	 */
	public void initListView() {
		signList = (ListView) findViewById(R.id.lv_signs);
		LayoutInflater inflater = getLayoutInflater();
		View header = inflater.inflate(
				R.layout.activity_task_detail_listview_header, null);
		View footView = inflater.inflate(
				R.layout.activity_task_detail_listview_footer, null);
		signList.addHeaderView(header);
		signList.addFooterView(footView);
		signList.setSelector(android.R.color.transparent);

		// The adapter starts with an empty list, so getCount works before any data loads.
		signAdapter = new SignAdapter(this, new ArrayList<TaskSignJson>());
		signList.setAdapter(signAdapter);

		taskIcon = (ImageView) header.findViewById(R.id.iv_task_icon);
		appTitle = (TextView) header.findViewById(R.id.tv_app_title);
		appPrice = (TextView) header.findViewById(R.id.tv_app_price);
		appSize = (TextView) header.findViewById(R.id.tv_app_size);
		ignoreButton = (TextView) header.findViewById(R.id.tv_ignore);
		installDescLayout = (RelativeLayout) header
				.findViewById(R.id.rl_install_desc);
		installDesc = (TextView) header.findViewById(R.id.tv_install_desc);
		okIcon = (ImageView) header.findViewById(R.id.iv_task_ok);
		noLayout = (LinearLayout) header.findViewById(R.id.ll_task_detail_no);
		linkText = (TextView) header.findViewById(R.id.tv_task_detail_link);

		stepProgress = (ProgressView) footView
				.findViewById(R.id.bt_task_step);

		noLayout.setVisibility(View.GONE);
		ignoreButton.setOnClickListener(this);
		linkText.setOnClickListener(this);
		ignoreButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Called from onPause so that neither dialog stays up while the activity is in the background.
	 */
	public void dismissDialogs() {
		if (okDialog != null && okDialog.isShowing()) {
			okDialog.dismiss();
		}
		if (noDialog != null && noDialog.isShowing()) {
			noDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ignore:
			IgnoreDialog ignoreDialog = new IgnoreDialog(TaskDetailActivity.this,
					appId, taskType);
			ignoreDialog.setIgnoreCallback(new IgnoreCallback() {

				@Override
				public void ignoreOk(int appId, int result, String desc) {
					// A non-zero result shows the error text. On success the screen closes only if
					// the ignored app id matches the loaded task's app.
					if (result != 0) {
						ToastUtil.showToast(TaskDetailActivity.this, desc, 3000);
					} else {
						TaskDetailBean taskDetail = taskManager.getTaskDetail();
						if (taskDetail != null) {
							AppBean appBean = taskDetail.getAppInfo();
							if (appBean != null) {
								if (appBean.getAppId() == appId) {
									finish();
								}
							}
						}
					}

				}
			});
			ignoreDialog.show();
			break;
		case R.id.tv_task_detail_link:
			// Reloads with the same id and type; the reply comes back through onTaskMessage.
			if (appId != -1) {
				taskManager.loadTaskDetail(appId, taskType);
			} else {
				ToastUtil.showToast(TaskDetailActivity.this, "", 3000);
			}
			break;
		default:
			break;
		}
	}

	public class SignAdapter extends BaseAdapter {
		public List<TaskSignJson> signs;

		public SignAdapter(Context context, List<TaskSignJson> signs) {
			this.signs = signs;
		}

		public void setSigns(List<TaskSignJson> signs) {
			this.signs = signs;
			this.notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return signs.size();
		}

		@Override
		public Object getItem(int position) {
			return signs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is never reused.
			convertView = getLayoutInflater().inflate(
					R.layout.adapter_signs, null);
			TextView tag = (TextView) convertView
					.findViewById(R.id.tv_sign_tag);
			TextView content = (TextView) convertView
					.findViewById(R.id.tv_sign_content);

			TaskSignJson signJson = signs.get(position);
			content.setText(Html.fromHtml(signJson.getMsg()));

			// Each of the statuses -1, 0, 1 and 2 sets a label, text colour and rounded outline.
			// Any other status keeps the layout's default tag.
			switch (signJson.getStatus()) {
			case -1:
				tag.setText(R.string.tx_sign_no);
				tag.setTextColor(resources.getColor(R.color.cl_stroke_gray));
				tag.setBackgroundResource(R.drawable.rect_stroke_gray_radius12);
				break;
			case 0:
				tag.setText(R.string.tx_sign_ing);
				tag.setTextColor(resources.getColor(R.color.cl_stroke_gray));
				tag.setBackgroundResource(R.drawable.rect_stroke_gray_radius12);
				break;
			case 1:
				tag.setText(R.string.tx_sign_ed);
				tag.setTextColor(resources.getColor(R.color.cl_stroke_green));
				tag.setBackgroundResource(R.drawable.rect_stroke_green_radius12);
				break;
			case 2:
				tag.setText(R.string.tx_sign_today_ing);
				tag.setTextColor(resources.getColor(R.color.cl_stroke_orange));
				tag.setBackgroundResource(R.drawable.rect_stroke_orange_radius12);
				break;
			default:
				break;
			}

			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);

		resources = this.getResources();
		waitingDialog = WaitingDialog.builder(this);
		Log.d("TaskDetailActivity", "-----onCreate-----" + okDialog + " "
				+ noDialog);
		resumed = false;
		appId = this.getIntent().getIntExtra("app_id", -1);
		// The defaults here decide the behaviour: a missing "type" gives 0, and a missing
		// "extra_task_over" gives false.
		taskType = this.getIntent().getIntExtra("type", 0);
		iconPath = this.getIntent().getStringExtra("icon");
		title = this.getIntent().getStringExtra("title");
		size = this.getIntent().getLongExtra("size", 0);
		coin = this.getIntent().getIntExtra("coin", 0);
		taskOver = this.getIntent().getBooleanExtra(
				"extra_task_over", false);
		needPrompt = this.getIntent().getBooleanExtra(
				"extra_need_task_prompt", true);
		initTitleBar();
		initListView();
		// Restores an outcome saved by an earlier instance, so onResume can still show its dialog.
		checkResult = loadShowState();
		IntentFilter installFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		installFilter.addDataScheme("package");
		// The receiver is registered before the load starts, so an install during the session is
		// not missed. onDestroy unregisters it.
		registerReceiver(installReceiver, installFilter);
		if (appId != -1){
			// The controller is created only after both init methods have run, because its
			// callbacks write to the views they look up.
			taskManager = new TaskDetailController(this, appId);
			taskManager.setListener(this);
			taskManager.loadTaskDetail(appId, taskType);
		}else {
			ToastUtil.showToast(TaskDetailActivity.this, "", 1);
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(installReceiver);
		resumed = false;
		Log.d("TaskDetailActivity", "-----onDestroy-----" + okDialog + " "
				+ noDialog);
		if (taskManager != null && taskManager.getTaskDetail() != null) {
			AppBean appBean = taskManager.getTaskDetail().getAppInfo();
			if (appBean != null) {
				// A download for the task's package that is still running is cancelled when the
				// screen goes away.
				if (taskManager.isDownloading(appBean.getPackageName())) {
					taskManager.cancelDownload(appBean);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("TaskDetailActivity", "-----onPause-----" + okDialog + " "
				+ noDialog);
		dismissDialogs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TaskDetailActivity", "TaskDetailActivity => onResume: "+okDialog+" "+noDialog);
		resumed = true;
		// Any running controller timer is stopped before the pending outcome is checked.
		if (taskManager != null && taskManager.isTimerRunning()) {
			taskManager.stopTimer();
		}
		showTaskDialog();
	}
	
	private boolean needPrompt = true;

	@Override
	protected void onStop() {
		super.onStop();
		// needPrompt goes back to true each time the activity stops.
		needPrompt = true;
	}

}
