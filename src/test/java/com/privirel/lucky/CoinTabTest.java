/*
 * Tests the coin tab and the task screens against the backend. It covers the task list with its
 * own tasks, ad rows, icons and sign task count, and logged-out taps that lead to the login page.
 * It also covers a stopped backend, ignoring tasks from the list and from the detail, the sign
 * task list and the ad task detail. The static helpers are shared with ChannelTest: they open the
 * tab, read the AppBean rows between header and footer views, find a row by app name and tap it,
 * returning the intent Home started.
 */
package com.privirel.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privirel.http.ApiUrls;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.v_activities.AdTaskDetailActivity;
import com.privirel.lucky.v_activities.HomeActivity;
import com.privirel.lucky.v_activities.SubWebActivity;
import com.privirel.lucky.v_activities.TaskDetailActivity;

import android.app.Dialog;
import android.widget.RadioButton;

import com.privirel.lucky.v_activities.SignTasksActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CoinTabTest extends AppTestBase {

    static ListView coinList(HomeActivity home) {
        // The coin fragment appears after the click, so it is fetched by tag once present.
        home.findViewById(R.id.ib_coin).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("tag_coin") != null);
        View root = home.getSupportFragmentManager().findFragmentByTag("tag_coin").getView();
        return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    static List<AppBean> rows(ListView list) {
        List<AppBean> rows = new ArrayList<>();
        // Only adapter positions between the header and footer views hold AppBean rows.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add((AppBean) list.getItemAtPosition(i));
        }
        return rows;
    }

    static int position(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (name.equals(((AppBean) list.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        // A missing name fails the test instead of returning an index.
        throw new AssertionError("no row " + name);
    }

    static Intent tapRow(HomeActivity home, ListView list, String name) {
        int pos = position(list, name);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // The intent is returned without being launched, so callers can check its target and
        // extras or build the screen themselves.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void listShowsOwnTasksWithTheirIconsAndAdsAndOpensTheirDetails() {
        loginAs("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = coinList(home);
        // Logged in, the list holds four rows: two own tasks and the two ad rows.
        waitFor(() -> rows(list).size() == 4);
        // getChildAt takes an index among the visible children, so the first visible position is
        // subtracted from the adapter position.
        ImageView icon = list.getChildAt(position(list, "天气通") - list.getFirstVisiblePosition()).findViewById(R.id.iv_icon);
        // the backend's icon is 64 px wide, the layout's placeholder 48 px
        waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64);
        TextView header = home.findViewById(R.id.tv_sign_task_num);
        assertEquals("(2)", header.getText().toString());

        Intent own = tapRow(home, list, "天气通");
        assertEquals(TaskDetailActivity.class.getName(), own.getComponent().getClassName());
        // Own rows pass their task id as app_id; 天气通 has id 1.
        assertEquals(1, own.getIntExtra("app_id", -1));
        Intent ad = tapRow(home, list, "头条快讯");
        assertEquals(AdTaskDetailActivity.class.getName(), ad.getComponent().getClassName());
    }

    @Test
    public void loggedOutTapOpensTheLoginPage() {
        // No loginAs here, so tapping an own task must open SubWebActivity at the login URL
        // instead of the detail.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = coinList(home);
        waitFor(() -> rows(list).size() == 4);
        Intent intent = tapRow(home, list, "天气通");
        assertEquals(SubWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ApiUrls.loginUrl, intent.getStringExtra("url"));
    }

    @Test
    public void backendDownLeavesOnlyTheAdRowsAndTapsOpenTheLoginPage() {
        loginAs("13800000001");
        // The cookie is saved before the server stops; only the ad rows still appear, and even
        // their tap leads to the login page.
        backend().stop();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ListView list = coinList(home);
            waitFor(() -> rows(list).size() == 2);
            for (AppBean row : rows(list)) {
                // Ad rows are told apart by a non-empty ad type.
                assertFalse(row.getAdType().isEmpty());
            }
            Intent intent = tapRow(home, list, "头条快讯");
            assertEquals(SubWebActivity.class.getName(), intent.getComponent().getClassName());
        } finally {
            restartBackend();
        }
    }

    @Test
    public void ignoringARowRemovesItForThisUser() {
        loginAs("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = coinList(home);
        waitFor(() -> rows(list).size() == 4);
        // 小说阅读 is task 2, the id the backend must record as ignored.
        int pos = position(list, "小说阅读");
        View row = list.getAdapter().getView(pos, null, list);
        View ignore = row.findViewById(R.id.tv_ignore);
        assertEquals(View.VISIBLE, ignore.getVisibility());
        ignore.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.rb_0)).setChecked(true);
        // The first reason is checked before confirming; the list must then drop to three rows.
        dialog.findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList(2), backend().user(1001).ignored);
    }

    /** Opens task 1's detail for a logged-in user and waits for its ignore button. */
    private TaskDetailActivity openDetailToIgnore() {
        loginAs("13800000001");
        // Task 1 with type 1 is opened directly, without going through the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("app_id", 1).putExtra("type", 1);
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        // The ignore button is polled until it exists and is visible, since it appears only after
        // the detail loads.
        waitFor(() -> detail.findViewById(R.id.tv_ignore) != null && detail.findViewById(R.id.tv_ignore).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void ignoringFromTheDetailClosesIt() {
        TaskDetailActivity detail = openDetailToIgnore();
        detail.findViewById(R.id.tv_ignore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        // Confirming ignores task 1 on the backend and closes the detail.
        waitFor(detail::isFinishing);
        assertEquals(Arrays.asList(1), backend().user(1001).ignored);
    }

    @Test
    public void ignoringWithTheBackendDownSaysSo() {
        TaskDetailActivity detail = openDetailToIgnore();
        // The server stops only after the detail has loaded, so just the ignore request fails; the
        // detail must show the network error toast and stay open.
        backend().stop();
        try {
            detail.findViewById(R.id.tv_ignore).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
            waitFor(() -> "请求异常,请检查网络!".equals(lastToast()));
            assertFalse(detail.isFinishing());
        } finally {
            restartBackend();
        }
    }

    @Test
    public void signTasksListOwnAndDeepTasks() {
        loginAs("13800000001");
        SignTasksActivity sign = Robolectric.buildActivity(SignTasksActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) sign.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The sign list holds one own task and one deep task.
        waitFor(() -> rows(list).size() == 2);

        int own = position(list, "记账本");
        list.performItemClick(list.getAdapter().getView(own, null, list), own, own);
        Intent detail = shadowOf(sign).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("app_id", -1));
        // Sign taps pass type 2, unlike the type 1 used for the detail opened directly above.
        assertEquals(2, detail.getIntExtra("type", -1));

        // A deep task starts no screen; it sends one integral-wall/message request and toasts the
        // gold earned, 0 here.
        int messages = Collections.frequency(backend().requests, "integral-wall/message");
        int deep = position(list, "短视频");
        list.performItemClick(list.getAdapter().getView(deep, null, list), deep, deep);
        waitFor(() -> Collections.frequency(backend().requests, "integral-wall/message") == messages + 1);
        waitFor(() -> "您在该渠道已获得0金币".equals(lastToast()));
    }

    @Test
    public void adTaskDetailShowsTheAdAndDownloadsThroughTheSdk() {
        loginAs("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = coinList(home);
        waitFor(() -> rows(list).size() == 4);
        // The ad detail is built from the intent that tapping the ad row started.
        AdTaskDetailActivity ad = Robolectric.buildActivity(AdTaskDetailActivity.class, tapRow(home, list, "头条快讯")).setup().get();
        assertEquals("头条快讯", ((TextView) ad.findViewById(R.id.app_name)).getText().toString());
        assertEquals("大小：12.5MB", ((TextView) ad.findViewById(R.id.app_size)).getText().toString());
        // Waiting for the gold toast consumes that reply before the download click.
        waitFor(() -> "您在该渠道已获得0金币".equals(lastToast()));
        ad.findViewById(R.id.app_download).performClick();
        // The download goes through the ad SDK and is seen only through its DevInit log line,
        // which names the task and user 1001.
        assertEquals("download ADLIST 头条快讯 for user 1001", ShadowLog.getLogsForTag("DevInit").get(0).msg);
    }
}
