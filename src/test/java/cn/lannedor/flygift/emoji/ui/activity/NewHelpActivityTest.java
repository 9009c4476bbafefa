/*
 * Checks the two-page intro. Pressing "open now" on its last page writes the first-launch flag,
 * opens MainActivity and finishes the intro screen.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewHelpActivityTest {

    /** The two intro pages; "open now" marks the intro as seen and opens the main screen. */
    @Test
    public void openNowLeavesForMain() {
        NewHelpActivity activity = Robolectric.buildActivity(NewHelpActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Two intro pages.
        assertEquals(2, pager.getAdapter().getCount());
        // The open-now button is on the second page, so the pager is moved there first.
        pager.setCurrentItem(1);
        activity.findViewById(R.id.btn_help_open_now).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flag "first_luancher" becomes "true" once the intro has been left.
        assertEquals("true", PrefsHelper.getInstance(activity).getString("first_luancher"));
        assertTrue(activity.isFinishing());
    }
}
