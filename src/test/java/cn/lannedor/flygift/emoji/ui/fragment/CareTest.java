/*
 * Opens MainActivity, logs in a given user, switches to the follow tab, and waits on the feed
 * container for expected names or the empty text. The data comes from the seeded StandIn store,
 * which @Before resets together with the stored user id, so every test starts with the same
 * follows. The last test unfollows through MainActivity, then pauses and resumes the screen so
 * that the tab reloads from the changed follow state.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import cn.lannedor.flygift.emoji.host.PhoneLogin;

import android.view.View;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.ui.activity.MainActivity;

import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.waitText;
import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The follow tab: the emoji of the users one follows, its empty state, and follows made elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class CareTest {

    @Before
    public void seed() {
        // Needed before each test, since the unfollow test changes the server's follow list.
        FeedsTestSupport.reset();
    }

    private static ActivityController<MainActivity> followTab(String mobile) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // A null mobile leaves the app logged out; otherwise the login is done on the activity
        // after it is already set up.
        if (mobile != null) {
            PhoneLogin.as(c.get(), mobile);
        }
        ((TabHost) c.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        return c;
    }

    @Test
    public void showsTheFollowedUsersAndTheirEmoji() {
        MainActivity main = followTab("13800000001").get();
        View feed = main.findViewById(R.id.fl_container);
        // Both followed users' names must appear; waitText throws if either does not show within
        // its wait.
        waitText(feed, "Mo");
        waitText(feed, "Qiu");
    }

    @Test
    public void followingNobodyShowsTheEmptyState() {
        final MainActivity main = followTab("13800000003").get();
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                // The empty state is recognised by the shown text of R.string.load_empty, looked
                // up from the activity's resources.
                return text(main.findViewById(R.id.fl_container), main.getString(R.string.load_empty)) != null;
            }
        }, 10000));
    }

    @Test
    public void anUnfollowElsewhereIsSharedAndReloadsTheFeed() {
        ActivityController<MainActivity> c = followTab("13800000001");
        final MainActivity main = c.get();
        waitText(main.findViewById(R.id.fl_container), "Qiu");
        main.recycleFollowState();
        final boolean[] done = {false};
        // Only onSuccess sets the flag, so an error reply makes the wait below fail.
        main.cacelCare("3", new cn.lannedor.flygift.emoji.app.BaseActivity.SingleOperationCallback() {
            public void onStart() {
            }

            public void onSuccess(String msg) {
                done[0] = true;
            }

            public void onError(String msg) {
            }
        });
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return done[0];
            }
        }, 10000));
        // After the unfollow, the state stored for ids 3 and 1 reads "0".
        assertEquals("0", main.getFollowState("3", "1"));
        // Pausing and resuming makes the tab reload. The feed must then keep one followed user and
        // drop the one just unfollowed.
        c.pause().resume();
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                View root = main.findViewById(R.id.fl_container);
                return text(root, "Mo") != null && text(root, "Qiu") == null;
            }
        }, 10000));
    }
}
