/*
 * Exercises single screens and dialogs against the test backend: the login web page and its
 * JavaScript bridge, the app download screen, the newbie dialog, the network-change receiver, and
 * a deep link into the coin tab. Several tests first build the home activity, open the coin list,
 * and wait until the cached user id matches the logged-in user. Started activities are read with
 * getNextStartedActivity, which consumes each intent, so later checks in the same test see only
 * newer starts.
 */
package com.privirel.lucky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.privirel.common.JsCallJava;
import com.privirel.http.ApiUrls;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.m_json.AppJson;
import com.privirel.lucky.v_activities.AboutUsActivity;
import com.privirel.lucky.v_activities.DownloadActivity;
import com.privirel.lucky.v_activities.HomeActivity;
import com.privirel.lucky.v_activities.LoginActivity;
import com.privirel.lucky.v_activities.SplashActivity;
import com.privirel.lucky.v_activities.SubWebActivity;
import com.privirel.lucky.v_dialog.NewbiesDialog;
import com.privirel.lucky.v_dialog.WaitingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

public class ScreensTest extends AppTestBase {

    @Test
    public void loginScreenLogsInWithTheBridgeAndClosesOnTheIndexPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebView view = login.findViewById(R.id.webView);
        assertEquals(ApiUrls.loginUrl, shadowOf(view).getLastLoadedUrl());
        // playLoginPage is given the second test number, and the wait below expects user id 1002
        // afterwards.
        playLoginPage("13800000002");
        // The page-finished callback is fired by hand because Robolectric's WebView does not load
        // pages itself.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CoinTabTest.coinList(home);
        waitFor(() -> com.privirel.lucky.model.CacheConfig.getInstance().getUserId() == 1002);

        // A progress value below 100 shows the waiting dialog, and reaching 100 dismisses it
        // again.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 30);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitingDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((JsCallJava) shadowOf(view).getJavascriptInterface("callAndroid")).aboutus();
        waitFor(() -> true);
        // The aboutus bridge call starts the about screen from the login activity.
        assertEquals(AboutUsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A URL on the app's own site is loaded inside the same view.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ApiUrls.registerUrl);
        assertEquals(ApiUrls.registerUrl, shadowOf(view).getLastLoadedUrl());
        // a link off the app's site opens in the browser, not beside the bridge
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/page");
        assertEquals(ApiUrls.registerUrl, shadowOf(view).getLastLoadedUrl());
        assertEquals(Uri.parse("http://example.com/page"), shadowOf(login).getNextStartedActivity().getData());
        // With history available, back goes one page back in the view instead of closing the
        // screen.
        shadowOf(view).setCanGoBack(true);
        login.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // Reaching the treasure index page finishes the login screen.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ApiUrls.treasureIndexUrl);
        assertTrue(login.isFinishing());
    }

    @Test
    public void downloadScreenDownloadsTheAppWithItsProgressOnTheButton() throws Exception {
        // Deleted first, so the file compared below can only come from this download.
        TaskDetailTest.deleteTree(new File("/sdcard/duobao/app/cache"));
        loginAs("13800000001");
        CoinTabTest.coinList(Robolectric.buildActivity(HomeActivity.class).setup().get());
        waitFor(() -> com.privirel.lucky.model.CacheConfig.getInstance().getUserId() == 1001);
        AppBean app = new AppBean();
        app.setAppId(2);
        app.setName("小说阅读");
        app.setPackageName("com.example.reader");
        app.setGold(80);
        // The size is in bytes: 16384 / 1024 / 1024 = 0.015625, which is shown rounded as 0.02MB.
        app.setSize(16384);
        app.setDownloadUrl(backend().domain() + "download/2.apk");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("app_bean", app);
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        assertEquals("小说阅读", ((TextView) download.findViewById(R.id.activity_download_name)).getText().toString());
        assertEquals("0.02MB", ((TextView) download.findViewById(R.id.activity_download_size)).getText().toString());
        assertEquals("下载安装即可获得80金币", ((TextView) download.findViewById(R.id.activity_download_pricedown)).getText().toString());
        Button button = download.findViewById(R.id.activity_download_button);
        assertEquals("下载", button.getText().toString());

        button.performClick();
        // The download is done once the screen starts its next activity, the installer.
        waitFor(() -> shadowOf(download).peekNextStartedActivity() != null);
        assertArrayEquals(backend().apk(2), Files.readAllBytes(new File("/sdcard/duobao/app/cache/1001/com.example.reader.apk").toPath()));
        // After the download, the button's label switches from download to install.
        assertEquals("安装", button.getText().toString());
    }

    @Test
    public void downloadScreenOpensAnInstalledAppAndChecksIt() {
        AppBean app = new AppBean();
        app.setAppId(2);
        app.setPackageName("com.example.reader");
        // An installed app with an install-task status makes the button offer to open the app.
        app.setStatus(AppJson.STATUS_TASK_INSTALL);
        app.setDisplayStatus(AppBean.STATUS_INSTALLED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class).putExtra("app_bean", app);
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        Button button = download.findViewById(R.id.activity_download_button);
        assertEquals("打开", button.getText().toString());
        button.performClick();
        // the open check has run for the app and reported through the sign-in request
        waitFor(() -> backend().requests.contains("task/sign_log"));
    }

    @Test
    public void newbiesDialogClosesOrOpensTheRegistration() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NewbiesDialog dialog = new NewbiesDialog(home);
        dialog.show();
        // The close button only dismisses the dialog. Join starts SubWebActivity with the
        // registration URL in its url extra.
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.findViewById(R.id.iv_join).performClick();
        Intent register = shadowOf(home).getNextStartedActivity();
        assertEquals(SubWebActivity.class.getName(), register.getComponent().getClassName());
        assertEquals(ApiUrls.registerUrl, register.getStringExtra("url"));
    }

    @Test
    public void networkChangeIsLogged() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
        // Index 0 holds only if this receiver's line is the first one logged under the empty tag
        // in this test.
        assertEquals("-----NetworkChangeBroadcastReceiver----", ShadowLog.getLogsForTag("").get(0).msg);
    }

    @Test
    public void deepLinkOpensHomeOnTheCoinTab() {
        // Marking the first launch as done sends the splash straight to home instead of to the
        // guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("lucky_pref", 0).edit().putBoolean("first_launch", false).commit();
        // The coin host in the link selects the coin tab, and the backend's coin list fills it
        // with four rows.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lucky://coin"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        grantPhoneState(splash);
        HomeActivity home = follow(splash);
        assertEquals(HomeActivity.Frag.FRAG_COIN, home.getCurrentFrag());
        android.widget.ListView list = CoinTabTest.coinList(home);
        waitFor(() -> CoinTabTest.rows(list).size() == 4);
    }
}
