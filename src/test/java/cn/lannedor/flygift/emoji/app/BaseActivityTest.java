/*
 * Drives BaseActivity through the bare Screen subclass against StandIn, which is reached through
 * the app's own request queue. setUp builds a fresh activity and then empties shared state:
 * StandIn is reset, the stored user_id is blanked so nobody is logged in, the follow cache is
 * recycled, and the static isFollowStateChanged flag is cleared because a static outlives one
 * test's activity. Heard records an operation's callbacks in order. Its await idles the main
 * looper through Host.waitFor, because answers from the network threads run only when that looper
 * is idled.
 */
package cn.lannedor.flygift.emoji.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.PhoneLogin;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.ui.activity.CameraActivity;
import cn.lannedor.flygift.emoji.ui.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BaseActivity's rules against the server stand-in: who counts as logged in, the follow-state
 * cache that follow and unfollow keep, likes, and a call that needs a login opening the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** Any screen: these rules are BaseActivity's. */
    public static class Screen extends BaseActivity {
    }

    private BaseActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Screen is a test-only class with no manifest entry, so it is registered with the shadow
        // package manager before Robolectric builds it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, Screen.class));
        activity = Robolectric.buildActivity(Screen.class).setup().get();
        StandIn.reset();
        // A blank user_id is what counts as logged out, as the first test shows.
        PrefsHelper.getInstance(activity).putString("user_id", "");
        activity.recycleFollowState();
        BaseActivity.isFollowStateChanged = false;
    }

    /** What an operation's callback heard, in order. */
    private static final class Heard implements BaseActivity.SingleOperationCallback {
        /**
         * Holds callbacks as a string such as "start;success;", so one assertion checks both which
         * callbacks came and in what order.
         */
        final StringBuilder calls = new StringBuilder();
        String message;
        /**
         * Set by both onSuccess and onError, so await ends on either outcome.
         */
        boolean done;

        @Override
        public void onStart() {
            calls.append("start;");
        }

        @Override
        public void onSuccess(String msg) {
            calls.append("success;");
            message = msg;
            done = true;
        }

        @Override
        public void onError(String msg) {
            calls.append("error;");
            message = msg;
            done = true;
        }

        Heard await() {
            // After 10 s the assertion fails with this message instead of the test hanging.
            assertTrue("no answer from the server stand-in", Host.waitFor(new Host.Condition() {
                @Override
                public boolean holds() {
                    return done;
                }
            }, 10000));
            return this;
        }
    }

    @Test
    public void loggedInOnlyWhileAUserIdIsStoredAndTheSavedUserIsThatUser() {
        assertFalse(activity.isLogin());
        assertNull(activity.getCurrentUser());

        // PhoneLogin.as both saves the UserInfo row and stores its id, and isLogin needs the two
        // to agree.
        PhoneLogin.as(activity, "13800000001");

        assertTrue(activity.isLogin());
        assertEquals("1", activity.getCurrentUserId());
        UserInfo user = activity.getCurrentUser();
        assertEquals("1", user.id);
        assertEquals("Lan", user.nickname);

        // logging out clears the id (SettingsActivity)
        PrefsHelper.getInstance(activity).putString("user_id", "");
        // The row PhoneLogin saved is not removed here, so the null comes from the blank id alone.
        assertFalse(activity.isLogin());
        assertNull(activity.getCurrentUser());
    }

    @Test
    public void toLoginOpensTheLoginScreen() {
        activity.toLogin();

        // getNextStartedActivity pops the recorded Intent; no screen is actually launched.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theCameraOpensFromAButtonWithItsEntryAnimation() {
        android.widget.ImageView button = new android.widget.ImageView(activity);
        // The button becomes the content, so it is attached to this activity's window when
        // toCameraActivity gets it.
        activity.setContentView(button);

        activity.toCameraActivity(button);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("camera:activity:animation", false));
    }

    @Test
    public void theCameraForAReplyIsOpenedForItsResult() {
        activity.toCameraAndResult();

        // Only an Intent sent with startActivityForResult is returned here, so a plain start would
        // leave next null.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), next.intent.getComponent().getClassName());
        assertTrue(next.intent.getBooleanExtra("camera:activity:need_result", false));
    }

    @Test
    public void followThenUnfollowIsCachedOverTheGivenStateUntilRecycled() {
        PhoneLogin.as(activity, "13800000001");
        // With no cached entry for "4", the given state "0" comes back unchanged.
        assertEquals("0", activity.getFollowState("4", "0"));

        Heard follow = new Heard();
        activity.addCare("4", follow);
        // onStart is called inside addCare itself, before any answer is delivered.
        assertEquals("start;", follow.calls.toString());
        // the row redraws on start: the cache has the new state already
        assertEquals("1", activity.getFollowState("4", "0"));
        follow.await();

        assertEquals("start;success;", follow.calls.toString());
        assertEquals("1", activity.getFollowState("4", "0"));
        assertTrue(BaseActivity.isFollowStateChanged);
        // Checks the server side as well: the follows rows for uid 1 now hold fid 4.
        assertTrue(StandIn.get("follows", "uid", "1").contains("\"fid\":\"4\""));

        Heard unfollow = new Heard();
        activity.cacelCare("4", unfollow);
        unfollow.await();
        // The cache now holds "0" and overrides the given "1".
        assertEquals("0", activity.getFollowState("4", "1"));

        activity.recycleFollowState();
        // Once recycled, the cache is empty, so the given "1" is returned again.
        assertEquals("1", activity.getFollowState("4", "1"));
    }

    @Test
    public void aRefusedFollowPutsThePreviousStateBack() {
        PhoneLogin.as(activity, "13800000001");

        Heard self = new Heard();
        // User 1 follows id "1", itself, which StandIn answers with an error.
        activity.addCare("1", self);
        self.await();

        assertEquals("start;error;", self.calls.toString());
        // The cache keeps "0" for id "1" after the error and overrides the given "1". The flag
        // below stays false because nothing changed.
        assertEquals("0", activity.getFollowState("1", "1"));
        assertFalse(BaseActivity.isFollowStateChanged);
    }

    @Test
    public void likeThenUnlikeAnswerTheEmojisLikeCount() {
        PhoneLogin.as(activity, "13800000002");
        // The count is read from StandIn first, so the assertions hold whatever likes the seed
        // data already has.
        int before = countLikes("5");

        Heard like = new Heard();
        activity.addEmojiLike("5", like);
        like.await();
        assertEquals(String.valueOf(before + 1), like.message);

        Heard unlike = new Heard();
        activity.cacelEmojiLike("5", unlike);
        unlike.await();
        assertEquals(String.valueOf(before), unlike.message);
    }

    /**
     * Counts the "eid" keys in the returned rows text, one per like row. Each search resumes at i
     * + 1, so two rows give 2.
     */
    private static int countLikes(String eid) {
        String rows = StandIn.get("likes", "eid", eid);
        int n = 0;
        for (int i = rows.indexOf("\"eid\""); i >= 0; i = rows.indexOf("\"eid\"", i + 1)) {
            n++;
        }
        return n;
    }

    @Test
    public void aCallThatNeedsALoginFailsAndOpensTheLoginScreen() {
        // no session: the server answers status 1000
        Heard follow = new Heard();
        // No PhoneLogin call here, so the request goes out without a logged-in user.
        activity.addCare("4", follow);
        follow.await();
        // The looper is idled once more so that anything the error handling posted to it has run
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("start;error;", follow.calls.toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
