/*
 * Robolectric tests drive the app's web screens: SubWebActivity and the web tabs inside
 * HomeActivity. They check what reaches the shadow WebView (last loaded URL, reload and goBack
 * counts), the JsCallJava object the page calls, the dialogs shown, the intents started and what
 * backend() recorded. Most tests follow the same path: openWeb builds a resumed SubWebActivity,
 * webView digs out its inner WebView, bridge fetches the object registered on it, and the test
 * calls WebViewClient, WebChromeClient or bridge methods by hand, because no page script runs.
 * Tests that stop the backend restart it in finally. Static state shared between tests
 * (MediaScanner.images, system properties, WebFailCache's instance) is reset by the tests that
 * depend on it.
 */
package com.privirel.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.privirel.common.JsCallJava;
import com.privirel.http.ApiUrls;
import com.privirel.lucky.account.CookieUtils;
import com.privirel.lucky.actions.ChannelAdSuccessAction;
import com.privirel.lucky.actions.HttpActionFactory;
import com.privirel.lucky.controller.BackController;
import com.privirel.lucky.controller.WebFailCache;
import com.privirel.lucky.fragment.WebFragment;
import com.privirel.lucky.m_bean.WebFailBean;
import com.privirel.lucky.monitor.WebFailRetryThread;
import com.privirel.lucky.v_activities.AboutUsActivity;
import com.privirel.lucky.v_activities.HomeActivity;
import com.privirel.lucky.v_activities.InvitedFriendActivity;
import com.privirel.lucky.v_activities.SubWebActivity;
import com.privirel.lucky.v_dialog.ConfirmDialog;
import com.privirel.lucky.v_dialog.SignInDialog;
import com.privirel.photo.ImgFileListActivity;
import com.privirel.photo.ImgsActivity;
import com.iapppay.sdk.main.IAppPay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class WebTest extends AppTestBase {

    /**
     * Holds the controller of the SubWebActivity most recently opened by openWeb; each call
     * overwrites it, which is why bridgeCallsDoTheirJobs can only destroy the first activity
     * before opening the second.
     */
    private ActivityController<SubWebActivity> controller;

    private SubWebActivity openWeb(String url, String from) {
        // The activity reads its page from the "url" extra and its origin from "from"; passing
        // null for from still puts the key, with a null value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubWebActivity.class).putExtra("url", url).putExtra("from", from);
        // setup() runs create, start, resume and visible, so the first loadUrl has already
        // happened when the activity is returned.
        controller = Robolectric.buildActivity(SubWebActivity.class, intent).setup();
        return controller.get();
    }

    private static WebView webView(Activity activity) {
        // The layout wraps the WebView in a pull-to-refresh view; getRefreshableView returns the
        // inner WebView, which is the one the activity loads pages into and sets its clients on.
        return ((com.handmark.pulltorefresh.library.PullToRefreshWebView) activity.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
    }

    private static JsCallJava bridge(WebView view) {
        // The shadow keeps whatever addJavascriptInterface registered; null here means nothing was
        // registered under JsCallJava.ALIAS, which the tab test asserts against.
        return (JsCallJava) shadowOf(view).getJavascriptInterface(JsCallJava.ALIAS);
    }

    @Test
    public void webTabsLoadTheirPagesWithTheCookiesOnceThenReload() {
        // A logged-in session is needed here because each tab's page must be loaded with a session
        // cookie already in CookieManager.
        loginAs("13800000001");
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        int[] tabs = {R.id.ib_duobao, R.id.ib_new_prize, R.id.ib_photo, R.id.ib_user};
        String[] urls = {ApiUrls.treasureIndexUrl, ApiUrls.domainUrl, ApiUrls.shareIndexUrl, ApiUrls.userIndexUrl};
        String[] tags = {"", "tag_new_prize", "tag_photo", "tag_user"};
        // The three arrays are parallel: tab button i must load urls[i] in the fragment found by
        // tags[i].
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // The condition is already true, so this call is kept only for whatever waitFor does
            // before checking, letting work posted by the click run before the asserts.
            waitFor(() -> true);
            WebView view = home.getSupportFragmentManager().findFragmentByTag(tags[i]).getView().findViewById(R.id.webView);
            assertEquals(urls[i], shadowOf(view).getLastLoadedUrl());
            assertTrue(CookieManager.getInstance().getCookie(urls[i]).contains("session="));
            assertTrue(bridge(view) != null);
        }
        WebView user = home.getSupportFragmentManager().findFragmentByTag("tag_user").getView().findViewById(R.id.webView);
        // Pausing and resuming home counts as leaving and returning. The user tab must call reload
        // exactly once rather than load a new URL, so the last loaded URL stays userIndexUrl.
        homeController.pause().resume();
        assertEquals(ApiUrls.userIndexUrl, shadowOf(user).getLastLoadedUrl());
        assertEquals(1, shadowOf(user).getReloadInvocations());
    }

    @Test
    public void loginPageSessionIsSentWithApiCallsUntilLogout() {
        SubWebActivity web = openWeb(ApiUrls.loginUrl, "coin");
        WebView view = webView(web);
        // Opening with from "coin" makes the activity append "?back=task" to the login URL, so the
        // page knows where to return.
        assertEquals(ApiUrls.loginUrl + "?back=task", shadowOf(view).getLastLoadedUrl());
        playLoginPage("13800000002");
        // The shadow runs no page, so the page-finished callback is fired by hand; that is the
        // point at which the activity saves the login cookie checked next.
        shadowOf(view).getWebViewClient().onPageFinished(view, ApiUrls.loginUrl);
        assertTrue(CookieUtils.getSavedCookie().contains("session="));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CoinTabTest.coinList(home);
        // The wait ends only when the coin tab's API answer sets user 1002 in CacheConfig, which
        // shows that the saved session went out with a native API call and not only with page
        // loads.
        waitFor(() -> com.privirel.lucky.model.CacheConfig.getInstance().getUserId() == 1002);

        // Offering the logout URL to shouldOverrideUrlLoading counts as the page navigating there;
        // afterwards the saved cookie must no longer carry a session.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, ApiUrls.logoutUrl);
        assertFalse(CookieUtils.getSavedCookie().contains("session="));
    }

    @Test
    public void backRulesAndLinksBringHomeToTheirTab() {
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        BackController.getInstance().requestConfig();
        // The back rules arrive asynchronously; every assert below depends on all four rules being
        // present in BackController.backUrls.
        waitFor(() -> BackController.backUrls.size() == 4);

        SubWebActivity web = openWeb(HttpActionUrl("task/index/list"), null);
        // History is made available on purpose: a back rule for this path must win over goBack, so
        // the back icon still finishes the activity.
        shadowOf(webView(web)).setCanGoBack(true);
        web.findViewById(R.id.iv_back).performClick();
        waitFor(web::isFinishing);
        // HomeActivity picks the tab requested by the finished page when it resumes, hence the
        // pause/resume before reading getCurrentFrag.
        homeController.pause().resume();
        assertEquals(HomeActivity.Frag.FRAG_COIN, home.getCurrentFrag());

        SubWebActivity order = openWeb(HttpActionUrl("bao/detail/7"), null);
        shadowOf(webView(order)).setCanGoBack(true);
        order.findViewById(R.id.iv_back).performClick();
        waitFor(order::isFinishing);
        homeController.pause().resume();
        assertEquals(HomeActivity.Frag.FRAG_DUOBAO, home.getCurrentFrag());

        SubWebActivity link = openWeb(HttpActionUrl("task/x"), null);
        WebView linkView = webView(link);
        // A link to the user index page finishes the activity at once (asserted without waiting)
        // and leaves the user tab selected for home's next resume.
        shadowOf(linkView).getWebViewClient().shouldOverrideUrlLoading(linkView, ApiUrls.userIndexUrl);
        assertTrue(link.isFinishing());
        homeController.pause().resume();
        assertEquals(HomeActivity.Frag.FRAG_USER, home.getCurrentFrag());

        SubWebActivity history = openWeb(HttpActionUrl("other/page"), null);
        shadowOf(webView(history)).setCanGoBack(true);
        // A path with no back rule and with history must fall through to WebView.goBack: one
        // goBack invocation and no finish.
        history.onBackPressed();
        waitFor(() -> true);
        assertEquals(1, shadowOf(webView(history)).getGoBackInvocations());
        assertFalse(history.isFinishing());
    }

    private static String HttpActionUrl(String path) {
        // Back rules are matched against full URLs, so test paths are prefixed with the same
        // DOMAIN that HttpAction uses.
        return com.privirel.lucky.actions.HttpAction.DOMAIN + path;
    }

    @Test
    public void backRulesFallBackToTheBundledFileWhenTheBackendIsDown() {
        // With the server stopped, the four rules still arrive, so requestConfig must fill
        // backUrls without the request; "bao/order" then maps to -1. restartBackend sits in
        // finally so later tests get a server even if an assert fails.
        backend().stop();
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            BackController.getInstance().requestConfig();
            waitFor(() -> BackController.backUrls.size() == 4);
            assertEquals(Integer.valueOf(-1), BackController.backUrls.get("bao/order"));
        } finally {
            restartBackend();
        }
    }

    @Test
    public void backRulesThatAreNoListFallBackToTheBundledFile() throws Exception {
        // Reflection reaches the backend's private seed and replaces back_rules with a list of
        // plain numbers [1, 2], which does not have the shape of a rule list.
        java.lang.reflect.Field seed = com.privirel.backend.LuckyBackend.class.getDeclaredField("seed");
        seed.setAccessible(true);
        ((com.alibaba.fastjson.JSONObject) seed.get(backend())).put("back_rules", new com.alibaba.fastjson.JSONArray(Arrays.asList(1, 2)));
        Robolectric.buildActivity(HomeActivity.class).setup();
        BackController.getInstance().requestConfig();
        waitFor(() -> BackController.backUrls.size() == 4);
        // Besides the four rules still loading, the "back_config" key in "lucky_pref" must read
        // back as the default passed to getString, so the malformed answer was not cached.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("lucky_pref", 0).getString("back_config", ""));
    }

    @Test
    public void errorPageReloadsAndConfirmAsksTheUser() {
        SubWebActivity web = openWeb(HttpActionUrl("bao/index"), null);
        WebView view = webView(web);
        // A finished URL of this data:text/html form is what the activity treats as a failed load,
        // so it shows the error page instead of the content.
        shadowOf(view).getWebViewClient().onPageFinished(view, "data:text/html,chromewebdata");
        assertEquals(View.VISIBLE, web.findViewById(R.id.error_page).getVisibility());
        web.findViewById(R.id.bt_reload).performClick();
        // The reload button must call WebView.reload once instead of loading the URL again.
        assertEquals(1, shadowOf(view).getReloadInvocations());

        // A one-element array lets the lambda record the answer, because locals captured by a
        // lambda must be effectively final.
        boolean[] confirmed = {false};
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        // onJsConfirm must show a ConfirmDialog carrying the page's message; clicking its confirm
        // view has to complete the JsResult with true, which the listener copies into
        // confirmed[0].
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "确定删除?", result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertEquals("确定删除?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(confirmed[0]);
    }

    @Test
    public void bridgeCallsDoTheirJobs() {
        loginAs("13800000001");
        SubWebActivity web = openWeb(HttpActionUrl("user/index/x"), null);
        JsCallJava bridge = bridge(webView(web));

        bridge.showSignInDialog(20, 3);
        waitFor(() -> true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog text must contain both arguments: 20 coins and 3 consecutive days.
        assertEquals("签到成功，获得20金币，已连续签到3天",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_coin_count)).getText().toString());

        bridge.checkUpdate();
        waitFor(() -> true);
        assertEquals("当前版本为最新版本", lastToast());
        bridge.feedback();
        // Feedback is checked through the log, since the first message logged under the tag
        // "FeedbackAgent" must start with "feedback opened".
        assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").get(0).msg.startsWith("feedback opened"));

        bridge.aboutus();
        waitFor(() -> true);
        // getNextStartedActivity removes the intent it returns, so each assert sees only the
        // activity started by its own bridge call, in call order.
        assertEquals(AboutUsActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        bridge.invite();
        assertEquals(InvitedFriendActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        bridge.clearCache();
        waitFor(() -> "清除完成！".equals(lastToast()));

        bridge.loginLog();
        waitFor(() -> backend().loginLogs.size() == 1);
        // The login log must carry uid 1001, the account loginAs logged into, showing the session
        // went with the bridge's request.
        assertEquals("1001", backend().loginLogs.get(0).get("uid"));

        bridge.toMakeCoin();
        waitFor(web::isFinishing);
        // toMakeCoin must finish the page, start HomeActivity and leave the coin tab in
        // AppState.targetFrag for home to pick up.
        assertEquals(HomeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomeActivity.Frag.FRAG_COIN, com.privirel.lucky.controller.AppState.targetFrag);

        // the next sign-in is shown by another page's activity, after this one is gone
        controller.pause().stop().destroy();
        SubWebActivity next = openWeb(HttpActionUrl("user/index/y"), null);
        bridge(webView(next)).showSignInDialog(5, 4);
        waitFor(() -> true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog's context is a ContextWrapper; unwrapping it once must give the newly opened
        // activity, not the destroyed one.
        assertEquals(next, ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndOnlyUpdateKeepsHome() {
        // The property offers version 2 as the newest one; it is cleared in finally so other tests
        // see no update.
        System.setProperty("update.version_code", "2");
        try {
            HomeActivity kept = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // The positive button of the update dialog must leave home running, while the negative
            // button on a second home finishes it.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
            assertFalse(kept.isFinishing());
            HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor(later::isFinishing);

            bridge(webView(openWeb(HttpActionUrl("user/index/x"), null))).checkUpdate();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // A manual check through the bridge shows the same kind of dialog, with a message
            // naming version 2.
            assertEquals("新版本：2", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        } finally {
            System.clearProperty("update.version_code");
        }
    }

    @Test
    public void backFromThePageClosesTheBrowserWithoutHistory() {
        SubWebActivity web = openWeb(HttpActionUrl("user/index/x"), null);
        // On a fresh page with no history, back(0) must close the activity.
        bridge(webView(web)).back(0);
        waitFor(web::isFinishing);
    }

    @Test
    public void payAnswersUnpaidUnlessATestMakesItPaid() {
        SubWebActivity web = openWeb(HttpActionUrl("bao/order/1"), null);
        WebView view = webView(web);
        bridge(view).iAppPay("T100", "");
        waitFor(() -> true);
        // The pay result goes back to the page as a javascript:payResult(code,"state") URL: by
        // default it is 1 with "unpaid".
        assertEquals("javascript:payResult(1,\"unpaid\")", shadowOf(view).getLastLoadedUrl());
        // After answerPaidForTest the next payment must answer 0 with "paid".
        IAppPay.answerPaidForTest();
        bridge(view).iAppPay("T101", "");
        waitFor(() -> true);
        assertEquals("javascript:payResult(0,\"paid\")", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void takenPhotoIsCroppedAndUploadedAsTheAvatar() throws Exception {
        loginAs("13800000001");
        // Registering MediaScanner under the "media" authority makes MediaStore queries and calls
        // from the app reach the test's provider.
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        SubWebActivity web = openWeb(HttpActionUrl("user/info"), null);
        WebView view = webView(web);
        bridge(view).takePhoto("", "", "avatar");
        waitFor(() -> true);
        Intent camera = shadowOf(web).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No camera app runs, so the test writes the photo itself to the EXTRA_OUTPUT path the
        // activity chose, then delivers the camera result with request code 0.
        Files.write(new File(output.getPath()).toPath(), new byte[]{1, 2, 3});
        web.onActivityResult(0, Activity.RESULT_OK, null);
        Intent crop = shadowOf(web).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The cropped file is written with 4 bytes, against 3 for the photo, so the upload bytes
        // checked below prove that the crop output, not the raw photo, was sent.
        Files.write(cropped.toPath(), new byte[]{4, 5, 6, 7});
        // Request code 2 is the crop result; it starts the upload, which reports back through a
        // javascript:uploadResult(0,...) URL.
        web.onActivityResult(2, Activity.RESULT_OK, null);
        waitFor(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:uploadResult(0,"));
        assertEquals("user/avator", backend().uploads.get(0).path);
        assertTrue(Arrays.equals(new byte[]{4, 5, 6, 7}, backend().uploads.get(0).bytes));
        // The progress bar must reach 100 once the upload body has been written in full.
        assertEquals(100, ((android.widget.ProgressBar) web.findViewById(R.id.pb_upload)).getProgress());
    }

    @Test
    public void photosFromHomesWebTabsReachTheShownTabsUpload() throws Exception {
        loginAs("13800000001");
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ib_user).performClick();
        waitFor(() -> true);
        WebView user = home.getSupportFragmentManager().findFragmentByTag("tag_user").getView().findViewById(R.id.webView);
        bridge(user).takePhoto("", "", "avatar");
        waitFor(() -> true);
        Intent camera = shadowOf(home).getNextStartedActivity();
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{1, 2, 3});
        // The camera was started from HomeActivity, so its result has to go back through home;
        // receiveResult matches it to the request code of the started intent, and home must pass
        // it on to the tab that asked.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(home).getNextStartedActivity();
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{4, 5});
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> shadowOf(user).getLastLoadedUrl().startsWith("javascript:uploadResult(0,"));
        assertEquals("user/avator", backend().uploads.get(0).path);
        // The upload must carry the session of user 1001 from loginAs.
        assertEquals(1001, backend().uploads.get(0).uid);
        assertTrue(Arrays.equals(new byte[]{4, 5}, backend().uploads.get(0).bytes));

        home.findViewById(R.id.ib_photo).performClick();
        waitFor(() -> true);
        WebView photo = home.getSupportFragmentManager().findFragmentByTag("tag_photo").getView().findViewById(R.id.webView);
        // selectPhoto's second argument, "12", must reach the upload as the task_id form field.
        bridge(photo).selectPhoto("", "12", "photo");
        waitFor(() -> true);
        File picked = new File("/sdcard/duobao/img/picked.jpg");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), new byte[]{9, 8, 7});
        // A picked result can carry a plain file URI; the bytes {9, 8, 7} are read straight from
        // that file.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> shadowOf(photo).getLastLoadedUrl().startsWith("javascript:uploadResult(0,"));
        assertEquals("share/photo", backend().uploads.get(1).path);
        assertEquals("12", backend().uploads.get(1).fields.get("task_id"));
        assertTrue(Arrays.equals(new byte[]{9, 8, 7}, backend().uploads.get(1).bytes));
    }

    @Test
    public void selectedPhotoIsUploadedForTheTaskAndFailsWithTheBackendDown() throws Exception {
        loginAs("13800000001");
        SubWebActivity web = openWeb(HttpActionUrl("share/index"), null);
        WebView view = webView(web);
        File picked = new File("/sdcard/duobao/img/picked.jpg");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), new byte[]{9, 8, 7});
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        // images is static and shared with other tests, so it is cleared before this test adds its
        // one file.
        MediaScanner.images.clear();
        MediaScanner.images.add(picked);
        bridge(view).selectPhoto("", "12", "photo");
        waitFor(() -> true);
        assertEquals(Intent.ACTION_PICK, shadowOf(web).getNextStartedActivity().getAction());
        // A content URI ending in "1" makes MediaScanner.query return the row for images[0], whose
        // _data path points at picked.jpg.
        web.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        waitFor(() -> backend().uploads.size() == 1);
        assertEquals("share/photo", backend().uploads.get(0).path);
        assertEquals("12", backend().uploads.get(0).fields.get("task_id"));
        assertTrue(Arrays.equals(new byte[]{9, 8, 7}, backend().uploads.get(0).bytes));

        backend().stop();
        try {
            web.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // With the server stopped, the same upload must report failure to the page as
            // uploadResult(-1,...).
            waitFor(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:uploadResult(-1,"));
        } finally {
            restartBackend();
        }
    }

    @Test
    public void anUploadBodyWrittenAgainGoesWholeToTheNewConnection() throws Exception {
        long[] last = new long[2];
        com.privirel.http.progress.ProgressRequestBody body = new com.privirel.http.progress.ProgressRequestBody(
                com.squareup.okhttp.RequestBody.create(null, new byte[]{9, 8, 7}), (written, total, done) -> { last[0] = written; last[1] = total; });
        body.writeTo(new okio.Buffer());
        okio.Buffer retry = new okio.Buffer();
        body.writeTo(retry);
        // The second sink must receive all three bytes, as happens when a request is retried on a
        // new connection.
        assertTrue(Arrays.equals(new byte[]{9, 8, 7}, retry.readByteArray()));
        // The last report must read 3 of 3, so the written count restarts on each writeTo instead
        // of adding up to 6.
        assertEquals(3, last[0]);
        assertEquals(3, last[1]);
    }

    @Test
    public void photoPickerListsTheFoldersAndUploadsTheSelectedImages() throws Exception {
        loginAs("13800000001");
        Robolectric.setupContentProvider(MediaScanner.class, "media");
        MediaScanner.images.clear();
        // Thirty images in one folder, each holding one byte equal to its index.
        for (int i = 0; i < 30; i++) {
            File f = new File("/sdcard/duobao/img/p" + i + ".jpg");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[]{(byte) i});
            MediaScanner.images.add(f);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgFileListActivity.class).putExtra("img_count", 1);
        ImgFileListActivity folders = Robolectric.buildActivity(ImgFileListActivity.class, intent).setup().get();
        // The folder list must close the cursor it queried.
        assertTrue(MediaScanner.lastCursor.isClosed());
        android.widget.ListView list = folders.findViewById(R.id.listView1);
        // All thirty files share /sdcard/duobao/img, so the folder list has exactly one row.
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        ImgsActivity imgs = Robolectric.buildActivity(ImgsActivity.class, shadowOf(folders).getNextStartedActivity()).setup().get();
        TextView title = imgs.findViewById(R.id.tv_title);
        assertEquals("选择照片（已选1张）", title.getText().toString());
        android.widget.GridView grid = imgs.findViewById(R.id.gridView1);
        // a fling passes over rows the grid never asked for
        for (int i : new int[]{29, 27, 28}) {
            // Items are requested out of order, with no view to recycle, the way the grid meets
            // them during a fast scroll.
            View item = grid.getAdapter().getView(i, null, grid);
            item.performClick();
            // Clicks on positions 29 and 27 must show the mark on the item, while the click on 28
            // must leave it hidden.
            assertEquals(i != 28 ? View.VISIBLE : View.INVISIBLE, item.findViewById(R.id.imageView2).getVisibility());
        }
        // The title count goes from 1 to 3: the starting 1 comes from the img_count extra, plus
        // the two items that got a mark.
        assertEquals("选择照片（已选3张）", title.getText().toString());
        imgs.findViewById(R.id.bt_confirm).performClick();
        waitFor(imgs::isFinishing);
        // Confirming must send two uploads, one for each image marked in the grid.
        assertEquals(2, backend().uploads.size());
    }

    @Test
    public void savedFailuresAreEachReplayedWithTheirParams() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        for (int uid : new int[]{1001, 1002}) {
            ChannelAdSuccessAction action = new ChannelAdSuccessAction();
            // the second wall names no ad
            action.setParams("tk", "order-" + uid, 12.0f, uid == 1001 ? "ad" : "", "ym", uid);
            // saveWebFail stores the failed request under the given URL, action id and method, and
            // returns the stored record.
            WebFailBean saved = action.saveWebFail(ChannelAdSuccessAction.URL, HttpActionFactory.ChannelAdSuccessAction, "post");
            assertEquals(HttpActionFactory.ChannelAdSuccessAction, saved.getAction());
        }
        // the app was killed while saving a third one: the saved two are still read back
        Files.write(new File("/sdcard/duobao/web_fail").toPath(), "{\"action\":\"Chan".getBytes(), java.nio.file.StandardOpenOption.APPEND);
        java.lang.reflect.Field instance = WebFailCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the private singleton forces the next getInstance to read web_fail from disk
        // again, which is where the appended partial record is met.
        instance.set(null, null);
        // The two complete records must survive the truncated tail added above.
        assertEquals(2, WebFailCache.getInstance().getFailures().size());
        new WebFailRetryThread().start();
        // The retry thread must replay each record and remove it; the wait ends when the list is
        // empty.
        waitFor(() -> WebFailCache.getInstance().getFailures().isEmpty());
        // Each user gets 12 coins on channel "ym": the 12.0f from setParams reaches the backend,
        // which credits its integer part.
        assertEquals(Integer.valueOf(12), backend().user(1001).channelGold.get("ym"));
        assertEquals(Integer.valueOf(12), backend().user(1002).channelGold.get("ym"));
    }

    /** The device's media store: its scanner, which Android asks when an app hands a file to the camera, and the images it holds. */
    public static class MediaScanner extends android.content.ContentProvider {
        /**
         * Shared by all tests that register this provider; row i is given _id i + 1.
         */
        static final java.util.List<File> images = new ArrayList<>();
        /**
         * Kept so tests can check that the app closed the cursor it was handed.
         */
        static android.database.MatrixCursor lastCursor;

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // A null projection falls back to four columns. The collection URI yields every image,
            // while an item URI yields only the image whose 1-based index matches its last
            // segment, so .../media/1 returns images[0]; any other URI yields an empty cursor.
            lastCursor = new android.database.MatrixCursor(p != null ? p : new String[]{"_id", "_display_name", "_data", "mime_type"});
            for (int i = 0; i < images.size(); i++) {
                if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.getLastPathSegment().equals("" + (i + 1))) {
                    lastCursor.newRow().add("_id", i + 1).add("_display_name", images.get(i).getName())
                            .add("_data", images.get(i).getPath()).add("mime_type", "image/jpeg");
                }
            }
            return lastCursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // Nothing written through this provider is kept: insert gives null, and delete and
            // update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
