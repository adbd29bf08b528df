package com.privirel.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privirel.http.ApiUrls;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.v_activities.AdTaskDetailActivity;
import com.privirel.lucky.v_activities.HomeActivity;
import com.privirel.lucky.v_activities.SubWebActivity;
import com.privirel.lucky.v_activities.TaskDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CoinTabTest extends AppTestBase {

    static ListView coinList(HomeActivity home) {
        home.findViewById(R.id.ib_coin).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("tag_coin") != null);
        View root = home.getSupportFragmentManager().findFragmentByTag("tag_coin").getView();
        return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    static List<AppBean> rows(ListView list) {
        List<AppBean> rows = new ArrayList<>();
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
        throw new AssertionError("no row " + name);
    }

    static Intent tapRow(HomeActivity home, ListView list, String name) {
        int pos = position(list, name);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void listShowsOwnTasksAndAdsAndOpensTheirDetails() {
        loginAs("13800000001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = coinList(home);
        waitFor(() -> rows(list).size() == 4);
        TextView header = home.findViewById(R.id.tv_sign_task_num);
        assertEquals("(2)", header.getText().toString());

        Intent own = tapRow(home, list, "天气通");
        assertEquals(TaskDetailActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(1, own.getIntExtra("app_id", -1));
        Intent ad = tapRow(home, list, "头条快讯");
        assertEquals(AdTaskDetailActivity.class.getName(), ad.getComponent().getClassName());
    }

    @Test
    public void loggedOutTapOpensTheLoginPage() {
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
        backend().stop();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ListView list = coinList(home);
            waitFor(() -> rows(list).size() == 2);
            for (AppBean row : rows(list)) {
                assertFalse(row.getAdType().isEmpty());
            }
            Intent intent = tapRow(home, list, "头条快讯");
            assertEquals(SubWebActivity.class.getName(), intent.getComponent().getClassName());
        } finally {
            restartBackend();
        }
    }
}
