/*
 * Robolectric tests of UserCenterActivity. Each test starts from reset StandIn data, with
 * LoginActivityTest.logIn making the logged-in user uid "1". The tests compare the own profile
 * with another user's, check that destroying a page unregisters the UserCareFragment receiver, log
 * out through SettingsActivity, and follow then unfollow uid "4" while reading tab counts before
 * and after. Pages come from open, which returns only after the tab bar has tabs.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.Screenshot;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.ui.fragment.UserCareFragment;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        LoginActivityTest.logIn("13800000001");
    }

    /**
     * Tabs appear only after the profile loads, so this polls up to 10 seconds for at least one
     * tab; if the wait fails, the calling test fails.
     */
    private static UserCenterActivity open(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)
                .putExtra("useractivity:extra_id", uid);
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tab_layout);
        assertTrue(Host.waitFor(() -> tabs.getTabCount() > 0, 10000));
        return page;
    }

    /**
     * Reads the number shown in the custom view of the tab at that index; the follow test reads
     * index 2 on both profiles.
     */
    private static String count(UserCenterActivity page, int tab) {
        TabLayout tabs = (TabLayout) page.findViewById(R.id.tab_layout);
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(R.id.tv_tab_num)).getText().toString();
    }

    @Test
    public void ownProfileHasTheLikedTabAndTheMenuAnotherHasTheFollowButton() throws Exception {
        UserCenterActivity own = open("1");
        assertEquals(4, ((TabLayout) own.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(View.GONE, own.findViewById(R.id.btn_user_care).getVisibility());
        assertEquals("Lan", ((TextView) own.findViewById(R.id.toolbar_title)).getText().toString());
        Screenshot.of(own.getWindow().getDecorView(), "UserCenterActivity-own");
        // The options menu comes from the shadow, and its items are passed to
        // onOptionsItemSelected directly instead of being clicked; getNextStartedActivity then
        // consumes each started intent in order.
        Menu menu = shadowOf(own).getOptionsMenu();
        own.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
        own.onOptionsItemSelected(menu.findItem(R.id.action_notification));
        assertEquals(NotificationActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
        own.findViewById(R.id.text_user_share).performClick();
        assertEquals(ShareAblumActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());

        UserCenterActivity other = open("4");
        assertEquals(3, ((TabLayout) other.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(View.VISIBLE, other.findViewById(R.id.btn_user_care).getVisibility());
        assertNull(shadowOf(other).getOptionsMenu().findItem(R.id.action_settings));
        Screenshot.of(other.getWindow().getDecorView(), "UserCenterActivity-other");
    }

    /** Leaving a profile leaves its follow list no longer listening to the app's events. */
    @Test
    public void leavingAProfileStopsItsFollowListListening() {
        // Uid "4" is another user's profile, and its follow list registers for the add_care event.
        ActivityController<UserCenterActivity> page = Robolectric.buildActivity(UserCenterActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtra("useractivity:extra_id", "4")).setup();
        assertTrue(Host.waitFor(() -> DetailTestSupport.listening("cn.lannedor.flygift.emoji.add_care", UserCareFragment.class), 10000));
        page.pause().stop().destroy();
        assertFalse(DetailTestSupport.listening("cn.lannedor.flygift.emoji.add_care", UserCareFragment.class));
    }

    /** Log out as Settings does it: the own profile closes and the saved user is gone. */
    @Test
    public void logoutFromSettingsClosesTheOwnProfile() throws Exception {
        UserCenterActivity own = open("1");
        own.onOptionsItemSelected(shadowOf(own).getOptionsMenu().findItem(R.id.action_settings));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(own).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The own profile, still alive under the settings screen, must finish by itself once
        // logout completes; this polls for up to 10 seconds.
        assertTrue(Host.waitFor(own::isFinishing, 10000));
        assertFalse(own.isLogin());
        // No UserInfo row is left in the ActiveAndroid table.
        assertNull(new Select().from(UserInfo.class).executeSingle());
    }

    @Test
    public void followThenUnfollowChangesBothUsersCounts() throws Exception {
        // Starting counts at tab 2 are "2" on uid "1" and "0" on uid "4"; the follow makes them
        // "3" and "1", and the unfollow returns them to "2" and "0".
        assertEquals("2", count(open("1"), 2));
        UserCenterActivity xia = open("4");
        assertEquals("0", count(xia, 2));

        xia.findViewById(R.id.btn_user_care).performClick();
        // The follow is written asynchronously, so this polls the follows rows with fid "4" until
        // one carries uid "1".
        assertTrue(Host.waitFor(() -> StandIn.get("follows", "fid", "4").contains("\"uid\":\"1\""), 10000));
        assertEquals(xia.getString(R.string.has_care), ((TextView) xia.findViewById(R.id.btn_user_care)).getText().toString());
        assertTrue(StandIn.get("messages", "to_uid", "4").contains("\"message\":\"Lan followed you\""));
        // her centre opened from one of her emoji (as the detail screen does) shows the follow too
        EmojiInfo emoji = new EmojiInfo();
        emoji.id = "7";
        emoji.uid = "4";
        emoji.isfollow = "0";
        UserCenterActivity fromEmoji = Robolectric.buildActivity(UserCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserCenterActivity.class).putExtra("useractivity:extra_id", "4").putExtra("useractivity:extra_care", emoji)).setup().get();
        assertEquals(xia.getString(R.string.has_care), ((TextView) fromEmoji.findViewById(R.id.btn_user_care)).getText().toString());
        assertEquals("3", count(open("1"), 2));
        UserCenterActivity again = open("4");
        assertEquals("1", count(again, 2));

        // A second press on the now-followed button unfollows; the wait ends when no follows row
        // for fid "4" holds uid "1".
        again.findViewById(R.id.btn_user_care).performClick();
        assertTrue(Host.waitFor(() -> !StandIn.get("follows", "fid", "4").contains("\"uid\":\"1\""), 10000));
        assertEquals("2", count(open("1"), 2));
        assertEquals("0", count(open("4"), 2));
    }
}
