/*
 * Bridge object whose annotated methods a WebView page calls from JavaScript. These calls arrive
 * off the UI thread, so any method that touches dialogs, views or activities first posts its work
 * to the main looper or to runOnUiThread. Some actions are handled here: sharing, update check,
 * feedback, cache clearing and login logging. Others go to the host's CallMethodListener as a
 * CallMethod tag plus raw arguments. Sharing stores its payload in the static
 * AppState.shareUrlJson, and toMakeCoin passes its target tab to HomeActivity through AppState.
 */
package com.privirel.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.privirel.config.AppConfig;
import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.R;
import com.privirel.lucky.account.AppInstallChecker;
import com.privirel.lucky.account.CacheUtil;
import com.privirel.lucky.account.CookieUtils;
import com.privirel.lucky.account.EmulatorDetector;
import com.privirel.lucky.actions.LoginLogAction;
import com.privirel.lucky.controller.AppState;
import com.privirel.lucky.m_json.ShareUrlJson;
import com.privirel.lucky.sharelib.BaseUiListener;
import com.privirel.lucky.sharelib.ShareManager;
import com.privirel.lucky.v_activities.HomeActivity;
import com.privirel.lucky.v_activities.InvitedFriendActivity;
import com.privirel.lucky.v_dialog.ShareRedEnvDialog;
import com.privirel.lucky.v_dialog.SignInDialog;
import com.privirel.lucky.v_dialog.WaitingDialog;
import com.privirel.widget.ToastUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * js 调用 java 的方法
 */
public class JsCallJava {
	public static final String ALIAS = "callAndroid";
	private Context context;
	/**
	 * Receives the actions this class does not handle itself; it is used without a null check, so
	 * it must be non-null for takePhoto, selectPhoto, aboutus, iAppPay and back.
	 */
	private CallMethodListener listener;

	/**
	 * Tags passed to CallMethodListener.onCall; of these, only takePhoto, selectPhoto, aboutus,
	 * back and iAppPay are sent by this class.
	 */
	public enum CallMethod {
		takePhoto, selectPhoto, wxShare, toMakeCoin, logined, checkUpdate, feedback, aboutus, clearCache,back,invite,iAppPay
	}

	public JsCallJava(Context context, CallMethodListener listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	@JavascriptInterface
	public void showSignInDialog(final int type, final int number) {
		// Does nothing when no context was given; the dialog is shown on the main thread because
		// JavaScript calls do not arrive on it.
		if (context != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					SignInDialog.singleton().show(context, type, number);
				}
			});
		}
	}

	/**
	 * js 调用
	 */
	@JavascriptInterface
	public void takePhoto(String imgUrl, String taskId, String fileKey) {
		// Arguments are forwarded in the order imgUrl, taskId, fileKey, and the listener reads
		// them from args by position.
		listener.onCall(CallMethod.takePhoto, imgUrl, taskId, fileKey);
	}

	/**
	 * js 调用
	 */
	@JavascriptInterface
	public void selectPhoto(String imgUrl, String taskId, String fileKey) {
		Log.d("--", "-----" + taskId + " " + imgUrl + " " + fileKey);
		listener.onCall(CallMethod.selectPhoto, imgUrl, taskId, fileKey);
	}

	/**
	 * js 调用
	 */
	@JavascriptInterface
	public void wxShare(final int id, final String url, final String title,
			final String desc) {
		// A context that is not an Activity makes this call do nothing, since runOnUiThread and
		// the dialog need one.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ShareUrlJson shareJson = new ShareUrlJson();
					shareJson.setUrl(url);
					shareJson.setTitle(title);
					shareJson.setDesc(desc);
					shareJson.setId(id);
					// Saved to shared static state before the dialog opens, so other code can read
					// which item is being shared.
					AppState.shareUrlJson = shareJson;
					ShareRedEnvDialog dialog = new ShareRedEnvDialog(context,
							url, title, desc, true);
					dialog.show();
				}
			});
		}
	}

	@JavascriptInterface
	public void share(final int id, final String url, final String title,
			final String desc, final String platform) {
		// The payload is stored in AppState on the calling thread before the UI work is posted.
		// Platform "qq_friend" goes to QQ, "wx_circle" to the WeChat timeline, and any other
		// value, null included, to a WeChat chat.
		if (context instanceof Activity) {
			ShareUrlJson shareJson = new ShareUrlJson();
			shareJson.setUrl(url);
			shareJson.setTitle(title);
			shareJson.setDesc(desc);
			shareJson.setId(id);
			AppState.shareUrlJson = shareJson;
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Resources res = context.getResources();
					if ("qq_friend".equals(platform)) {
						// When QQ is not installed, the R.string.tx_no_qq toast is shown instead
						// of sharing; WeChat is handled the same way with tx_no_wx.
						if(AppInstallChecker.isQQInstalled()){
							ShareManager.getInstance(context).shareToQQ(url,
									title, desc,
									"http://cdn.example/static/client/images/logo-350.png",
									new BaseUiListener());
						}else {
							ToastUtil.showToastRes(context, R.string.tx_no_qq, 1);
						}
					} else {
						if (ShareManager.getInstance(context)
								.isWeChatInstalled()) {
							if ("wx_circle".equals(platform)) {
								BitmapFactory.Options opt = new BitmapFactory.Options();
								// With inScaled false, the share icon is decoded at its stored
								// pixel size rather than scaled to the screen density.
								opt.inScaled = false;
								ShareManager.getInstance(context)
										.shareToWeChatTimeline(
												url,
												title,
												desc,
												BitmapFactory
														.decodeResource(
																res,
																R.drawable.ic_launcher_share,
																opt));
							} else {
								BitmapFactory.Options opt = new BitmapFactory.Options();
								opt.inScaled = false;
								ShareManager.getInstance(context)
										.shareToWeChat(
												url,
												title,
												desc,
												BitmapFactory
														.decodeResource(
																res,
																R.drawable.ic_launcher_share,
																opt));
							}
						} else {
							ToastUtil.showToastRes(context, R.string.tx_no_wx, 1);
						}
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void toMakeCoin() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Inside HomeActivity the coin tab is shown in place. From any other Activity, the
				// caller's class name and target tab are put in AppState, HomeActivity is started,
				// and the caller finishes. With a non-Activity context nothing happens.
				if (context instanceof HomeActivity) {
					((HomeActivity) context).showCoin();
				} else if (context instanceof Activity) {
					Activity activity = (Activity) context;
					Intent intent = new Intent(activity, HomeActivity.class);
					AppState.fromActivity = activity.getClass().getName();
					AppState.targetFrag = HomeActivity.Frag.FRAG_COIN;
					activity.startActivity(intent);
					activity.finish();
				}
			}
		});
	}

	@JavascriptInterface
	public void checkUpdate() {
		// 禁止默认的结果提示
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// With the auto popup off, the listener below chooses what to show. Status 0 opens the
		// update dialog; 1, 2 and 3 show toasts for latest version, Wi-Fi required and timeout.
		// Any other status shows nothing.
		UmengUpdateAgent.setDialogListener(null);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				case 1: // has no update
					ToastUtil.showToast(context, "当前版本为最新版本", Toast.LENGTH_SHORT);
					break;
				case 2: // none wifi
					ToastUtil.showToast(context, "为减少您的流量消耗，请在wifi环境下更新",
							Toast.LENGTH_SHORT);
					break;
				case 3: // time out
					ToastUtil.showToast(context, "检查更新超时，请稍后再试", Toast.LENGTH_SHORT);
					break;
				}

			}
		});
		// Starts the check, and the result arrives later through the listener set above, which
		// replaces any listener set before it.
		UmengUpdateAgent.update(context);
	}

	/**
	 * 意见反馈
	 */
	@JavascriptInterface
	public void feedback() {
		// Opens the feedback screen with a fixed welcome message, straight from the calling
		// thread.
		FeedbackAgent agent = new FeedbackAgent(context);
		agent.setWelcomeInfo("客官～如果您有任何建议，或者您有其他想要的商品，请不要客气尽管告知我们！～么么哒");
		agent.startFeedbackActivity();
	}

	@JavascriptInterface
	public void aboutus() {
		// No arguments are passed; the host decides what to show.
		listener.onCall(CallMethod.aboutus);
	}

	@JavascriptInterface
	public void clearCache() {
		// The waiting dialog must be created on the main thread, so the work is posted there
		// first.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				clearCacheOnUiThread();
			}
		});
	}

	private void clearCacheOnUiThread() {
		// A non-cancelable dialog stays up while the image, WebView and file caches are cleared in
		// turn on a background thread. Dismissal and the completion toast are posted back to the
		// main looper because views cannot be touched from that thread.
		final WaitingDialog dialog = WaitingDialog.builder(context);
		dialog.show();
		dialog.setCancelable(false);
		new Thread() {
			public void run() {
				CacheUtil.clearImageCache();
				CacheUtil.clearWebViewCache();
				CacheUtil.clearFileCache();
				Handler handler = new Handler(
						Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						ToastUtil.showToast(context, "清除完成！",3000);
					}
				});
			}
		}.start();
		
	}

	@JavascriptInterface
	public void iAppPay(String tradeId,String payParams){
		Log.d("JsCallJava", "JsCallJava -> iAppPay: " + tradeId + ", " + payParams);
		// Forwards tradeId then payParams to the listener unchanged.
		listener.onCall(CallMethod.iAppPay,tradeId,payParams);
	}
	
	@JavascriptInterface
	public void back(int type) {
		// The type argument is not used; every back request reaches the listener as the same
		// action with no arguments.
		listener.onCall(CallMethod.back);
	}
	
	@JavascriptInterface
	public void invite() {
		// Starts InvitedFriendActivity from the stored context on the calling thread.
		Intent intent=new Intent();
		intent.setClass(context, InvitedFriendActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 用户登陆日志
	 */
	@JavascriptInterface
	public void loginLog() {
		
		// Runs on its own thread because collecting device data and posting the request can block.
		// Device identifiers, hardware and version strings, the installed-app string and the saved
		// cookie go into LoginLogAction, which is then posted. Three QEMU checks are included as
		// 0/1 flags, with 1 when a check returns true.
		new Thread() {
			@Override
			public void run() {
				Log.d("JsCallJava", "----getAppAsString---"+AppInstallChecker.getAppAsString());
				LoginLogAction action = new LoginLogAction();
				int qemuDrivers=(EmulatorDetector.checkQemuDrivers()?1:0);
				int qemuPipes=(EmulatorDetector.checkQemuPipes()?1:0);
				int qemuFiles=(EmulatorDetector.checkQemuFiles()?1:0);
				action.setParams(AppConfig.deviceId, AppConfig.deviceModel,
						AppInstallChecker.getDeviceId(LuckyApplication.appContext),
						AppInstallChecker.getMacAddress(context), EmulatorDetector.getDeviceInfo(),
						AppInstallChecker.getVersionName(LuckyApplication.appContext), AppInstallChecker.getCpuInfo(),
						AppInstallChecker.getAppAsString(),qemuDrivers,qemuPipes,
						qemuFiles,AppInstallChecker.getSerialNumber(),
						AppInstallChecker.getKernelVersion(),AppInstallChecker.getBasebandVersion()
						);
				action.setCookie(CookieUtils.getSavedCookie());
				action.post();
			}
		}.start();
	}
	/**
	 * js 回调 java 接口
	 */
	public interface CallMethodListener {
		/**
		 * method names the action; args holds that action's arguments in the order the sending
		 * method passed them, and is empty for aboutus and back.
		 */
		void onCall(CallMethod method, Object... args);
	}

}
