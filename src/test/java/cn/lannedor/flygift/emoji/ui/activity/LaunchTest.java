/*
 * Follows the app start. WelcomeActivity shows its splash and then, after a delay, opens
 * HelpActivity on a first launch, or MainActivity once the "first_luancher" flag is stored.
 * HelpActivity sets that flag from its last page. Time is moved on by idling the main looper, so
 * each check reads what was started within a given span. Every test begins with the flag blanked,
 * since the preferences outlive a single test.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.widget.coverflow.CoverFlowViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch path: splash, help pages on the first launch, the main screen afterwards. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void firstLaunch() {
        // PrefsHelper keeps its preferences in a static across the tests of a run
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("first_luancher", "");
    }

    private static Intent after(Activity activity, long ms) {
        // idleFor runs every main-looper task due within the span, delayed posts included. The
        // next started activity is then taken off the shadow's queue, so each Intent is seen only
        // once, and null means nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheSplashThenTheHelpPages() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("Example Studio\u51fa\u54c1", ((TextView) welcome.findViewById(R.id.tv_flygift)).getText().toString());
        assertEquals("Copyright \u00a9 Example Studio",
                ((TextView) welcome.findViewById(R.id.tv_welcome_copyright)).getText().toString());
        // Nothing has started by 2400 ms and something has by 2500 ms, so the splash's delay falls
        // between the two.
        assertNull(after(welcome, 2400));
        Intent next = after(welcome, 100);
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void lastHelpPageStoresTheFlagAndOpensTheMainScreen() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        CoverFlowViewPager pager = (CoverFlowViewPager) help.findViewById(R.id.cover_flow_view_pager);
        View open = help.findViewById(R.id.btn_help_open_now);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages 1 and 2 keep the open button hidden.
        for (int page = 1; page < 3; page++) {
            pager.setCurrentItem(page);
            assertEquals(View.GONE, open.getVisibility());
        }
        // Page 3 is the last of the four pages and the one where the open button shows.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        // The flag reads true after the click, while the setup left an empty string under the same
        // key.
        assertTrue(PrefsHelper.getInstance(help).getBoolean("first_luancher"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(help.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightToTheMainScreen() {
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("first_luancher", "true");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), after(welcome, 2500).getComponent().getClassName());
    }

    @Test
    public void turningTheSplashOpensTheNextScreenOnce() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Nothing has started after one second. recreate then rebuilds the splash in the middle of
        // its wait.
        assertNull(after(controller.get(), 1000));
        controller.recreate();
        assertEquals(HelpActivity.class.getName(), after(controller.get(), 2500).getComponent().getClassName());
        // After the recreate, exactly one HelpActivity start is seen, and a further 2.5 seconds
        // start nothing more, so the pending wait does not open a second screen.
        assertNull(after(controller.get(), 2500));
    }
}
