/*
 * Runs the launch screen. It logs device identifiers, sets up sharing and Umeng analytics, and on
 * first launch seeds the cookie store with device and channel values. It then asks for
 * READ_PHONE_STATE. With the permission and a configured HttpAction.DOMAIN, InitTask requests
 * remote config in the background and then routes to WelcomeActivity on first launch or
 * HomeActivity afterwards. A denied permission routes directly through goNext.
 */
package com.privirel.lucky.v_activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.privirel.config.AppConfig;
import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.R;
import com.privirel.lucky.account.AppInstallChecker;
import com.privirel.lucky.account.CookieUtils;
import com.privirel.lucky.actions.HttpAction;
import com.privirel.lucky.controller.BackController;
import com.privirel.lucky.monitor.WebFailRetryThread;
import com.privirel.lucky.sharelib.ShareManager;
import com.privirel.widget.ToastUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SplashActivity extends Activity {

    private SharedPreferences prefs;

    /**
     * Read from "first_launch" in onCreate. It selects the next screen and is cleared in
     * preferences once that screen is started.
     */
    private boolean firstLaunch = false;

    /**
     * Returns JSON with "mac" and "device_id". The device id falls back to the MAC address and
     * then to ANDROID_ID when earlier values are empty. Any exception, such as one from
     * getDeviceId without permission, returns null instead of partial JSON.
     */
    public static String buildDeviceInfo(Context context) {
        String macAddress = null;
        JSONObject configJsonObj = new JSONObject();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String deviceId = tm.getDeviceId();
            macAddress = wifi.getConnectionInfo().getMacAddress();
            configJsonObj.put("mac", macAddress);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = macAddress;
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            configJsonObj.put("device_id", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return configJsonObj.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Log.d("SplashActivity", "------" + buildDeviceInfo(this) + " blue mac:" + AppInstallChecker.getBlueMac() + " mac:" + AppInstallChecker.getMac(LuckyApplication.appContext));
        ShareManager.getInstance(this).init();
		/* 关闭页面时长统计 */
        MobclickAgent.openActivityDurationTrack(false);
		/* 启用加密传输 */
        AnalyticsConfig.enableEncrypt(true);
		/* 设置debug模式 */
        MobclickAgent.setDebugMode(false);
        prefs = getSharedPreferences("lucky_pref", Context.MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install counts as the first launch.
        firstLaunch = prefs.getBoolean("first_launch", true);
        if (firstLaunch) {
            // Only the first launch stores this cookie string, while ensureUidCookie below runs on
            // every launch.
            CookieUtils.storeCookieString(this, "imei=" + AppConfig.deviceId + AppConfig.versionCode
                    + ";channel=" + AnalyticsConfig.getChannel(this));
        }
        CookieUtils.ensureUidCookie();
        checkPermissionAndLoad();
        // The retry thread is started on every launch, independent of the permission and config
        // outcome.
        WebFailRetryThread webFailRetryThread = new WebFailRetryThread();
        webFailRetryThread.start();
    }


    /**
     * Chooses the next screen without requesting config. A VIEW intent whose URI path equals the
     * checked literal adds the "coin" action extra.
     */
    private void goNext() {
        Intent intent = new Intent();
        if (firstLaunch) {
            intent.setClass(SplashActivity.this, WelcomeActivity.class);
            // Clearing the flag here makes later launches go straight to HomeActivity.
            prefs.edit().putBoolean("first_launch", false).commit();
        } else {
            intent.setClass(SplashActivity.this, HomeActivity.class);
        }
        Intent intentGot = getIntent();
        if (Intent.ACTION_VIEW.equals(intentGot.getAction())) {
            Uri uri = intentGot.getData();
            if (uri != null) {
                String path = uri.getPath();
                if ("".equals(path)) {
                    intent.putExtra("action", "coin");
                }
            }
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 matches the request made in checkPermissionAndLoad.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With an empty DOMAIN only a toast is shown, and the splash stays open
                    // without navigating.
                    if (TextUtils.isEmpty(HttpAction.DOMAIN)) {
                        ToastUtil.showToast(this, "", 1);
                    } else {
                        new InitTask().execute();
                    }
                } else {
                    // Denial skips the config request and goes straight to the next screen.
                    goNext();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Already-granted permission takes the same DOMAIN check and InitTask path as a grant in
     * onRequestPermissionsResult.
     */
    private void checkPermissionAndLoad() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1);
        } else {
            if (TextUtils.isEmpty(HttpAction.DOMAIN)) {
                ToastUtil.showToast(this, "", 1);
            } else {
                new InitTask().execute();
            }
        }
    }

    private class InitTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(Void... params) {
            String result = null;
            BackController backController = BackController.getInstance();
            // requestConfig runs on the AsyncTask worker thread. The one-second sleep holds the
            // splash for at least that long before onPostExecute.
            backController.requestConfig();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A non-null result is shown as a toast and closes the splash with no next screen. The
            // else branch repeats goNext's routing.
            if (result != null) {
                ToastUtil.showToast(SplashActivity.this, result, 3000);
                finish();
            } else {
                Intent intent = new Intent();
                if (firstLaunch) {
                    intent.setClass(SplashActivity.this, WelcomeActivity.class);
                    prefs.edit().putBoolean("first_launch", false).commit();
                } else {
                    intent.setClass(SplashActivity.this, HomeActivity.class);
                }
                Intent intentGot = getIntent();
                if (Intent.ACTION_VIEW.equals(intentGot.getAction())) {
                    Uri uri = intentGot.getData();
                    if (uri != null) {
                        String path = uri.getPath();
                        if ("".equals(path)) {
                            intent.putExtra("action", "coin");
                        }
                    }
                }
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With automatic duration tracking turned off in onCreate, the page is timed manually
        // under "SplashScreen", paired with onPageStart in onResume.
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }
}
