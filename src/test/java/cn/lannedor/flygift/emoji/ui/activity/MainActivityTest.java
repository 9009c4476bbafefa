/*
 * Checks the main screen's tab host and its entry points. The screen opens on the middle of three
 * tabs, and each tab shows its own fragment and list. Tips from the server put red dots on the
 * user entry and the follow tab. The user entry leads to the login screen for a guest and to the
 * user centre once logged in. Back first returns to the middle tab, then asks for a second press
 * before leaving. FeedsTestSupport.reset runs before each test so the feeds start from the same
 * data.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import cn.lannedor.flygift.emoji.host.PhoneLogin;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport;
import cn.lannedor.flygift.emoji.ui.fragment.CareFragment;
import cn.lannedor.flygift.emoji.ui.fragment.MainFragment;
import cn.lannedor.flygift.emoji.ui.fragment.TopicListFragment;

import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.list;
import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.run;
import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.screenshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: its three tabs, the tips' red dots, the user-centre entry, leaving with back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void seed() {
        FeedsTestSupport.reset();
    }

    private static Fragment shown(MainActivity main) {
        // The looper is idled first so that a pending tab switch commits its fragment transaction.
        // The fragment is then found by the current tab's tag.
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
    }

    @Test
    public void opensOnTheSquareWithThreeTabsAndSwitchesBetweenThem() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(3, tabs.getTabWidget().getTabCount());
        // Tab 1, the middle one, is the start tab.
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(shown(main) instanceof MainFragment);
        main.findViewById(R.id.fl_video_layout).performClick();
        // The square's list is expected to reach nine rows.
        list(main.findViewById(R.id.fl_container), 9);
        screenshot(main, "main-tab1-square");

        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        // Tab 0 shows TopicListFragment with three rows.
        assertTrue(shown(main) instanceof TopicListFragment);
        list(main.findViewById(R.id.fl_container), 3);
        screenshot(main, "main-tab0-video");

        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        assertTrue(shown(main) instanceof CareFragment);
        run(1500);
        screenshot(main, "main-tab2-follow");
        // a guest's follow feed is empty: no login screen, nor when the tab shows again
        screen.pause().resume();
        run(1500);
        // The loop takes Intents off the queue until it returns null, so a single login start
        // anywhere fails the test.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void tipsPutRedDotsOnTheUserEntryAndTheFollowTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneLogin.as(main, "13800000001");
        // Asks for new tips as the logged-in user. The wait below allows for the answer to arrive,
        // and both dots must show.
        main.checkNewTips();
        final View user = main.findViewById(R.id.iv_red_radius);
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        final View follow = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.iv_tab_notify);
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return user.getVisibility() == View.VISIBLE && follow.getVisibility() == View.VISIBLE;
            }
        }, 10000));
        // The middle tab gets no dot from the tips.
        assertEquals(View.GONE, tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.iv_tab_notify).getVisibility());
    }

    @Test
    public void userEntryOpensLoginThenTheUserCentre() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_main_user).performClick();
        // As a guest the user entry opens LoginActivity, which is checked by its class name built
        // from the package name.
        assertEquals(main.getPackageName() + ".ui.activity.LoginActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Once logged in, the same click opens the user centre and passes the user's id as an
        // extra.
        PhoneLogin.as(main, "13800000002");
        main.findViewById(R.id.iv_main_user).performClick();
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("useractivity:extra_id"));
    }

    @Test
    public void backReturnsToTheSquareThenLeavesOnTheSecondPress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(2);
        // From tab 2, back only returns to tab 1.
        main.onBackPressed();
        assertEquals(1, tabs.getCurrentTab());
        // On tab 1, the first back press only shows a toast, and the second one finishes the
        // screen.
        main.onBackPressed();
        assertEquals(main.getString(R.string.pressed_again_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
