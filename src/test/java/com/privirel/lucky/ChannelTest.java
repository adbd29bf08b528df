/*
 * Tests Home's channel tab against the backend. It covers the list of nine channels and its
 * refresh, the empty view when the backend is down, and each channel's detail screen with its gold
 * toast. It also covers the offer walls each detail button opens with the user id, the usage
 * access prompt before the qy wall, the plugin lifecycle in PluginManager and the cancel dialog of
 * AlertActivity. Helpers build Home, reach the channel list through the coin tab, open a channel
 * by its type key and read PluginManager's private plugin map.
 */
package com.privirel.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privirel.lucky.m_bean.ChannelInfo;
import com.privirel.lucky.plugins.PluginManager;
import com.privirel.lucky.plugins.domain.base.Plugin;
import com.privirel.lucky.v_activities.ChannelDetailActivity;
import com.privirel.lucky.v_activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cn.gm.tasklist.AlertActivity;
import cn.gm.tasklist.TaskInfo;
import cn.gm.tasklist.TaskManager;

public class ChannelTest extends AppTestBase {

    /**
     * Set by channelList; openDetail reads the intents this activity started.
     */
    private HomeActivity home;

    /** Home → coin tab (which learns the user id) → channel sub-tab. */
    private ListView channelList() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CoinTabTest.coinList(home);
        // Only a logged-in test has a session, and it first waits for the coin tab to learn the
        // user id that the walls append.
        if (!backend().sessions.isEmpty()) {
            waitFor(() -> com.privirel.lucky.model.CacheConfig.getInstance().getUserId() != -1);
        }
        // The channel fragment is added after the click, so it is looked up by tag only once it is
        // present.
        home.findViewById(R.id.bt_channel_task).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("tag_channel") != null);
        View root = home.getSupportFragmentManager().findFragmentByTag("tag_channel").getView();
        return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static int channelCount(ListView list) {
        // Adapter items minus header and footer views: 11 items with one header and one footer
        // leave 9 channels.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private ChannelDetailActivity openDetail(ListView list, String type) {
        // Channel rows start at the adapter position just after the headers.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + channelCount(list); i++) {
            if (type.equals(((ChannelInfo) list.getItemAtPosition(i)).getType())) {
                // getView builds the row to pass as the clicked view; the position also serves as
                // the item id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // The toast count is taken before the screen opens, so the wait below sees the
                // detail's own toast.
                int shown = org.robolectric.shadows.ShadowToast.shownToastCount();
                // The detail is built from the intent Home recorded as started, because
                // Robolectric does not launch it.
                ChannelDetailActivity detail = Robolectric.buildActivity(ChannelDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
                // the screen's own gold message is in, so no answer of it is left for the next test
                waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > shown);
                return detail;
            }
        }
        // A type key with no matching row fails the test.
        throw new AssertionError("no channel " + type);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Plugin> plugins() throws Exception {
        // Reads the private plugins map, keyed by channel keyword, from the current manager
        // instance.
        Field f = PluginManager.class.getDeclaredField("plugins");
        f.setAccessible(true);
        return (Map<String, Plugin>) f.get(PluginManager.getInstance());
    }

    @Test
    public void listShowsTheChannelsAndPullToRefreshReloads() throws Exception {
        loginAs("13800000001");
        ListView list = channelList();
        // Nine channels must arrive; the first row's title and coin text are checked as rendered.
        waitFor(() -> channelCount(list) == 9);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("贝多", ((TextView) row.findViewById(R.id.tv_channel_title)).getText().toString());
        assertEquals("+100金币", ((TextView) row.findViewById(R.id.tv_channel_coin)).getText().toString());
        // One plugin is expected for each channel served.
        assertEquals(9, plugins().size());

        // Earlier channel requests are counted, so the refresh must add exactly one more.
        int loads = Collections.frequency(backend().requests, "integral-wall/channel");
        pullToRefresh((PullToRefreshListView) home.getSupportFragmentManager().findFragmentByTag("tag_channel").getView()
                .findViewById(R.id.pull_refresh_list));
        waitFor(() -> Collections.frequency(backend().requests, "integral-wall/channel") == loads + 1);
    }

    @Test
    public void backendDownShowsTheEmptyView() {
        // With the server stopped, the channel request fails and the fragment shows its empty
        // view; the finally block restarts the server so later tests find one.
        backend().stop();
        try {
            ListView list = channelList();
            View empty = home.findViewById(R.id.tv_content_no);
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(0, channelCount(list));
        } finally {
            restartBackend();
        }
    }

    @Test
    public void detailShowsTheChannelAndItsGoldMessage() {
        loginAs("13800000001");
        // Gold for ym is seeded for user 1001 before the list loads, so the detail's gold request
        // answers 35.
        backend().user(1001).channelGold.put("ym", 35);
        ListView list = channelList();
        waitFor(() -> channelCount(list) == 9);
        ChannelDetailActivity detail = openDetail(list, "ym");
        assertEquals("有米", ((TextView) detail.findViewById(R.id.tv_channel_title)).getText().toString());
        assertEquals("+150", ((TextView) detail.findViewById(R.id.tv_channel_coin)).getText().toString());
        waitFor(() -> "您在该渠道已获得35金币".equals(lastToast()));
    }

    @Test
    public void eachChannelOpensItsOfferWallWithTheUserId() {
        loginAs("13800000001");
        ListView list = channelList();
        waitFor(() -> channelCount(list) == 9);
        // Each pair is a channel key and the start of the line its wall logs; every line must also
        // end with the logged-in user id 1001. qy is left out because it asks for usage access
        // first.
        String[][] walls = {{"bd", "BeiDuo wall appId=YOUR_BEIDUO_APP_ID"}, {"dtn", "DaTouNiao wall appId=YOUR_DATOUNIAO_APP_ID"},
                {"dl", "DianLe wall appId=YOUR_DIANLE_APP_ID"}, {"dm", "DuoMeng wall"}, {"gm", "GuoMeng wall appId=YOUR_GUOMENG_APP_ID"},
                {"tg", "TangGuo wall appId=YOUR_TANGGUO_APP_ID"}, {"ym", "YouMi wall appId=YOUR_YOUMI_APP_ID"},
                {"zy", "ZhongYi wall appId=YOUR_ZHONGYI_APP_ID"}};
        for (String[] wall : walls) {
            // Clearing the log makes get(0) this wall's line rather than an earlier one's.
            ShadowLog.clear();
            ChannelDetailActivity detail = openDetail(list, wall[0]);
            detail.findViewById(R.id.bt_channel).performClick();
            String logged = ShadowLog.getLogsForTag("OfferWall").get(0).msg;
            assertTrue(logged, logged.startsWith(wall[1]) && logged.endsWith("userId=1001"));
        }
    }

    @Test
    public void quYingAsksForUsageAccessThenOpensItsWall() throws Exception {
        loginAs("13800000001");
        ListView list = channelList();
        waitFor(() -> channelCount(list) == 9);
        ChannelDetailActivity detail = openDetail(list, "qy");
        detail.findViewById(R.id.bt_channel).performClick();
        // Without usage access the first tap shows an AlertDialog instead of opening the wall.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());

        UsageStatsManager usage = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        // Usage stats for the app's own package plus mounted storage let the second tap start the
        // wall activity.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName("com.privirel.lucky").setFirstTimeStamp(1).setLastTimeStamp(2).build());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        detail.findViewById(R.id.bt_channel).performClick();
        Intent wall = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.android.main.sdk.InitActivity", wall.getComponent().getClassName());
        // The wall's preferences receive the user id as Other and the configured app code.
        assertEquals("1001", detail.getSharedPreferences("init_QuYing", 0).getString("Other", null));
        assertEquals("YOUR_QUYING_APP_ID", detail.getSharedPreferences("init_QuYing", 0).getString("AppCode", null));
    }

    @Test
    public void pluginsFollowTheChannelsTheUserIdAndTheScreens() throws Exception {
        loginAs("13800000001");
        ListView list = channelList();
        waitFor(() -> channelCount(list) == 9);
        // only the keywords the backend serves become plugins
        PluginManager.getInstance().destroy();
        // After destroy, the key set can only come from this reflective initPlugins call; the
        // unknown key nope must be dropped.
        java.lang.reflect.Method init = PluginManager.class.getMethod("initPlugins", Context.class, String[].class);
        init.invoke(PluginManager.getInstance(), home, new String[]{"dl", "zy", "nope"});
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("dl", "zy")), plugins().keySet());
        // ZhongYi waits for the user id before its init
        assertEquals(0, ShadowLog.getLogsForTag("Plugin").stream().filter(l -> l.msg.equals("Plugin => init: ZhongYiPlugin")).count());
        // Setting the user id triggers ZhongYi's init exactly once.
        PluginManager.getInstance().setUserID("1001");
        assertEquals(1, ShadowLog.getLogsForTag("Plugin").stream().filter(l -> l.msg.equals("Plugin => init: ZhongYiPlugin")).count());
        // leaving Home destroys them all
        ShadowLog.clear();
        // A fresh Home is created and destroyed; its destruction must log destroy for the two
        // plugins still registered.
        Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        assertEquals(2, ShadowLog.getLogsForTag("Plugin").stream().filter(l -> l.msg.startsWith("Plugin => destroy")).count());
    }

    @Test
    public void guoMengExitDialogCancelsTheDownload() {
        // Task 7 is registered for the package; the alert gets the id through NOTID as the string
        // 7, and the broadcast must name that package.
        TaskManager.getInstance().tasks.add(new TaskInfo(7, "com.example.game"));
        List<Intent> received = new ArrayList<>();
        // Collects every cancel broadcast the dialog sends.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("guomob.down.cancel.action"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class).putExtra("NOTID", "7");
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A condition that already holds skips the loop, so this only idles the main looper once,
        // delivering the broadcast.
        waitFor(() -> true);
        assertEquals("com.example.game", received.get(0).getStringExtra("name"));
        // The negative button also finishes the alert activity.
        assertTrue(controller.get().isFinishing());
    }
}
