/*
 * Tests the invite screen, invite code entry, the invitee list, the rule page, red-envelope
 * sharing and the sign-in help screen against the test backend. The WXAPIFactory and Tencent
 * classes used here record the requests and shares they receive. Helpers add packages to the
 * shadow package manager, wait for a screen's answer by counting log lines or shown toasts, and
 * read text views by id. The recorded share lists are static, so they are cleared before each test
 * and their indices refer only to that test's shares.
 */
package com.privirel.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privirel.common.JsCallJava;
import com.privirel.http.ApiUrls;
import com.privirel.lucky.controller.AppState;
import com.privirel.lucky.v_activities.InviteRuleActivity;
import com.privirel.lucky.v_activities.InvitedFriendActivity;
import com.privirel.lucky.v_activities.InvitedListActivity;
import com.privirel.lucky.v_activities.ShareRedEnvActivity;
import com.privirel.lucky.v_activities.SignInHelpActivity;
import com.privirel.lucky.v_activities.SubWebActivity;
import com.privirel.lucky.v_dialog.ShareRedEnvDialog;
import com.privirel.lucky.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;

public class SocialTest extends AppTestBase {

    @Before
    public void clearShares() {
        WXAPIFactory.sentRequests.clear();
        Tencent.shares.clear();
    }

    /**
     * Adding the package to the shadow package manager makes it count as installed. Before that,
     * the share buttons only show a not-installed toast.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Opens the invite screen and waits until the UI thread has shown the server's answer to this
     * screen's own request, not the cached info or an earlier screen's answer.
     */
    private InvitedFriendActivity openInvite() {
        // The count is taken before setup, since the answer to the request that setup sends may be
        // logged before setup returns.
        int shown = shownInviteAnswers();
        InvitedFriendActivity invite = Robolectric.buildActivity(InvitedFriendActivity.class).setup().get();
        waitFor(() -> shownInviteAnswers() == shown + 1);
        return invite;
    }

    /** The invite/info answers shown so far: the screen logs each one as it shows it. */
    private static int shownInviteAnswers() {
        // The log is not cleared within a test, so this count keeps growing across screens.
        // openInvite compares it against the value from before the screen opened.
        return (int) ShadowLog.getLogsForTag("---").stream().filter(l -> l.msg.startsWith("---------")).count();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void commit(InvitedFriendActivity invite, String code) {
        ((EditText) invite.findViewById(R.id.et_invite_code)).setText(code);
        // Every commit ends in exactly one toast, whether a local rejection or a server answer.
        // One more toast therefore means the result is ready for lastToast to read.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        invite.findViewById(R.id.bt_invite_code_commit).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() == toasts + 1);
    }

    @Test
    public void inviteScreenShowsTheNumbersAndSharesTheInvite() {
        loginAs("13800000001");
        // One invitee gives a count of 1 and a total of 50 coins below.
        backend().user(1001).invitees.add(new String[]{"13800000009", "2026-12-01 10:00:00"});
        InvitedFriendActivity activity = openInvite();
        View invite = activity.getWindow().getDecorView();
        assertEquals("50", text(invite, R.id.tv_gold));
        assertEquals("50", text(invite, R.id.tv_total_gold));
        assertEquals("1", text(invite, R.id.tv_total_num));
        // 100001 is user 1001's code. The commit test likewise treats 100002 as user 1002's own
        // code.
        assertEquals("100001", text(invite, R.id.tv_code));
        assertEquals("输入好友邀请码，得50金币", ((EditText) invite.findViewById(R.id.et_invite_code)).getHint().toString());

        invite.findViewById(R.id.tv_wx_friend).performClick();
        assertEquals("您还没有安装微信", lastToast());
        invite.findViewById(R.id.tv_qq_friend).performClick();
        assertEquals("您还没有安装QQ", lastToast());
        // After both installs, the same buttons send instead of showing a toast.
        install(WXAPIFactory.WECHAT_PACKAGE);
        install(Tencent.QQ_PACKAGE);
        invite.findViewById(R.id.tv_wx_friend).performClick();
        invite.findViewById(R.id.tv_wx_circle).performClick();
        invite.findViewById(R.id.tv_qq_friend).performClick();
        // WeChat scene 0 sends to a chat and scene 1 to the Moments timeline, matching the friend
        // and circle buttons.
        assertEquals(0, ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0)).scene);
        assertEquals(1, ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1)).scene);
        // QQ shares the registration link carrying the inviter's code.
        assertEquals(backend().domain() + "user/reg?code=100001", Tencent.shares.get(0).getString("targetUrl"));

        invite.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        invite.findViewById(R.id.tv_total_num).performClick();
        assertEquals(InvitedListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        invite.findViewById(R.id.tv_rule_more).performClick();
        assertEquals(InviteRuleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void committingCodesCreditsTheInviterOnce() {
        loginAs("13800000002");
        InvitedFriendActivity invite = openInvite();
        // The empty and the non-numeric code are both refused, and the backend has had no
        // invite/log request by then.
        commit(invite, "");
        assertEquals("邀请码为空", lastToast());
        commit(invite, "10a1");
        assertEquals("邀请码提交失败", lastToast());
        assertFalse(backend().requests.contains("invite/log"));

        // The user's own code is refused. The first valid code then pays its owner 50 coins, and a
        // later code is refused as already entered and pays nothing.
        commit(invite, "100002");
        assertEquals("不能填写自己的邀请码", lastToast());
        commit(invite, "100001");
        assertEquals("邀请码提交成功", lastToast());
        assertEquals(50, backend().user(1001).gold);
        commit(invite, "100003");
        assertEquals("您已经填写过邀请码", lastToast());
        assertEquals(0, backend().user(1003).gold);

        InvitedFriendActivity again = openInvite();
        // Once a code has been entered, reopening the screen hides the code entry section.
        assertEquals(View.GONE, again.findViewById(R.id.ll_invite_code).getVisibility());
    }

    @Test
    public void invitedListPagesThroughTheInviteesWithMaskedNumbersAndDates() {
        loginAs("13800000001");
        // Three invitees are added, but the first page holds two rows, so the third comes only
        // with page 2.
        for (int i = 2; i <= 4; i++) {
            backend().user(1001).invitees.add(new String[]{"1380000000" + i, "2026-12-0" + i + " 09:30:00"});
        }
        InvitedListActivity list = Robolectric.buildActivity(InvitedListActivity.class).setup().get();
        ListView view = list.findViewById(R.id.lv_invite);
        // The footer is subtracted so that only invitee rows are counted.
        waitFor(() -> view.getAdapter().getCount() - view.getFooterViewsCount() == 2);
        View row = view.getAdapter().getView(0, null, view);
        // The phone number's middle four digits are masked, and the date is shown without its
        // time.
        assertEquals("138****0002", text(row, R.id.tv_phone));
        assertEquals("2026-12-02", text(row, R.id.tv_date));

        AbsListView.OnScrollListener scroll = shadowOf(view).getOnScrollListener();
        // the list stops twice at the bottom within a second: page 2 is asked for once
        scroll.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scroll.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Advancing the main looper one second past the two stops lets the delayed page request
        // run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(() -> view.getAdapter().getCount() - view.getFooterViewsCount() == 3);
        // A third stop asks for page 3, which has no rows. The footer then settles to a single
        // child.
        scroll.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        LinearLayout footer = (LinearLayout) view.getAdapter().getView(3, null, view);
        waitFor(() -> footer.getChildCount() == 1);
        // Three list requests in all: page 1, page 2 once despite two stops, and page 3.
        assertEquals(3, Collections.frequency(backend().requests, "invite/list"));
    }

    @Test
    public void invitedListWithNoRowsShowsTheEmptyView() {
        // The third user has no invitees, so the empty view appears.
        loginAs("13800000003");
        InvitedListActivity list = Robolectric.buildActivity(InvitedListActivity.class).setup().get();
        waitFor(() -> list.findViewById(R.id.tv_content_no).getVisibility() == View.VISIBLE);
    }

    @Test
    public void ruleScreenLoadsTheRulePage() {
        InviteRuleActivity rule = Robolectric.buildActivity(InviteRuleActivity.class).setup().get();
        assertEquals(ApiUrls.inviteRuleUrl, shadowOf((android.webkit.WebView) rule.findViewById(R.id.wv_webview)).getLastLoadedUrl());
    }

    @Test
    public void redEnvelopeFromThePageIsRecordedAndWeChatAnswers() {
        loginAs("13800000001");
        install(WXAPIFactory.WECHAT_PACKAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubWebActivity.class).putExtra("url", ApiUrls.treasureIndexUrl);
        SubWebActivity web = Robolectric.buildActivity(SubWebActivity.class, intent).setup().get();
        android.webkit.WebView view = ((com.handmark.pulltorefresh.library.PullToRefreshWebView) web.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
        // The bridge object is taken from the page's view under its alias, as the page's script
        // would reach it.
        JsCallJava bridge = (JsCallJava) shadowOf(view).getJavascriptInterface(JsCallJava.ALIAS);
        // wxShare with id 7 opens the share dialog. Picking the circle sends to the timeline and
        // records share 7 for the user.
        bridge.wxShare(7, "http://share.example/7", "红包", "快来领");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareRedEnvDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_wx_circle).performClick();
        waitFor(() -> backend().user(1001).shares.contains(7));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals(1, req.scene);
        assertEquals("红包", req.message.title);

        // Error code 0 is WeChat's success code. The entry screen then marks the share as done and
        // clears the pending share data.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertTrue(AppState.shareSuccess);
        assertNull(AppState.shareUrlJson);

        // share picks its target by the last argument. qq_friend only shows a toast because QQ is
        // not installed here, while wx_friend sends to a WeChat chat.
        bridge.share(8, "http://share.example/8", "夺宝", "好礼", "qq_friend");
        waitFor(() -> true);
        assertEquals("您还没有安装QQ", lastToast());
        bridge.share(8, "http://share.example/8", "夺宝", "好礼", "wx_friend");
        waitFor(() -> WXAPIFactory.sentRequests.size() == 2);
        assertEquals(0, ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1)).scene);
    }

    @Test
    public void shareScreenSharesOnceADay() {
        loginAs("13800000001");
        install(WXAPIFactory.WECHAT_PACKAGE);
        ShareRedEnvActivity share = Robolectric.buildActivity(ShareRedEnvActivity.class).setup().get();
        share.findViewById(R.id.id_share_btn).performClick();
        waitFor(() -> WXAPIFactory.sentRequests.size() == 1);
        assertEquals("抢红包啦", ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0)).message.title);
        // The second tap on the same day only shows a toast, and no second request is sent.
        share.findViewById(R.id.id_share_btn).performClick();
        assertEquals("今日已分享，明天再来吧", lastToast());
        assertEquals(1, WXAPIFactory.sentRequests.size());
    }

    @Test
    public void signInHelpShowsFiveDays() {
        SignInHelpActivity help = Robolectric.buildActivity(SignInHelpActivity.class).setup().get();
        LinearLayout first = help.findViewById(R.id.ll_img_1);
        LinearLayout second = help.findViewById(R.id.ll_img_2);
        // Five days are laid out in two rows, three then two. The fifth day is the second child of
        // the second row and pays 300.
        assertEquals(3, first.getChildCount());
        assertEquals(2, second.getChildCount());
        assertEquals("第5天", text(second.getChildAt(1), R.id.tv_day));
        assertEquals("300", text(second.getChildAt(1), R.id.tv_help_coin));
        // Robolectric's screen is 320dp wide: the first row's three days fit it
        assertTrue(first.getChildAt(2).getRight() <= first.getWidth() - first.getPaddingRight());
    }
}
