/*
 * Drives the home screen's bottom tab buttons, plus the coin tab's channel and offer buttons,
 * under Robolectric. After each click it checks which single fragment the activity's fragment
 * manager shows. The helper shown flushes pending fragment transactions before reading visibility,
 * so every check sees the result of the click just made. The coin title bar is also checked: it is
 * visible on the coin tab and not visible on the photo tab.
 */
package com.privirel.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.privirel.lucky.fragment.ChannelFragment;
import com.privirel.lucky.fragment.CoinFragment;
import com.privirel.lucky.fragment.DuobaoFragment;
import com.privirel.lucky.fragment.NewPrizeFragment;
import com.privirel.lucky.fragment.PhotoFragment;
import com.privirel.lucky.fragment.UserFragment;
import com.privirel.lucky.v_activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTabsTest extends AppTestBase {

    /**
     * Queued transactions are flushed first, because show and hide commits are applied later and
     * the list would otherwise still reflect the previous tab. It returns the one non-null
     * fragment that is not hidden, fails if a second such fragment is found, and returns null if
     * every fragment is hidden.
     */
    private static Fragment shown(HomeActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        Fragment visible = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f != null && !f.isHidden()) {
                assertEquals("one fragment shows in fl_frags", null, visible);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void tabButtonsSwitchTheFragmentShown() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(shown(home) instanceof DuobaoFragment);
        // Looked up once before any click. The same view is checked after the coin and photo taps,
        // so it must stay in the layout across tab changes.
        View title = home.findViewById(R.id.ll_coin_title);

        home.findViewById(R.id.ib_new_prize).performClick();
        // The condition is always true, so this call serves only as a pause between the click and
        // the check.
        waitFor(() -> true);
        assertTrue(shown(home) instanceof NewPrizeFragment);
        home.findViewById(R.id.ib_coin).performClick();
        waitFor(() -> true);
        assertTrue(shown(home) instanceof CoinFragment);
        assertEquals(View.VISIBLE, title.getVisibility());
        home.findViewById(R.id.bt_channel_task).performClick();
        waitFor(() -> true);
        assertTrue(shown(home) instanceof ChannelFragment);
        // The offer button leads back from the channel list to the coin fragment without touching
        // the bottom tabs.
        home.findViewById(R.id.bt_offer_task).performClick();
        waitFor(() -> true);
        assertTrue(shown(home) instanceof CoinFragment);
        home.findViewById(R.id.ib_photo).performClick();
        waitFor(() -> true);
        assertTrue(shown(home) instanceof PhotoFragment);
        assertFalse(title.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.ib_user).performClick();
        waitFor(() -> true);
        assertTrue(shown(home) instanceof UserFragment);
        home.findViewById(R.id.ib_duobao).performClick();
        waitFor(() -> true);
        assertTrue(shown(home) instanceof DuobaoFragment);
    }
}
