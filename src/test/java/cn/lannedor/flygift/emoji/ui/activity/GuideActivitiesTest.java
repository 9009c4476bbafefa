/*
 * Checks the two guide overlays: the save guide closes at its first touch, and the detail guide
 * finishes with RESULT_OK when its touch area is tapped. After each test every ValueAnimator is
 * cleared so the guides' repeating animations don't run on into later tests.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lannedor.flygift.emoji.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivitiesTest {

    /** The screen's animations (the guide's repeat forever) would live on in the next tests. */
    @After
    public void stopAnimations() {
        ValueAnimator.clearAllAnimations();
    }

    /** The save hint plays its two hands and closes at the first touch. */
    @Test
    public void saveGuideClosesOnTouch() {
        SaveGuideActivity activity = Robolectric.buildActivity(SaveGuideActivity.class).setup().get();
        // The down event uses the same time for its down time and event time, at (100, 100) with
        // no meta state; any position works because any touch closes the guide.
        long now = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(activity.isFinishing());
    }

    /** The detail hint answers RESULT_OK when its touch area is tapped. */
    @Test
    public void detailGuideAnswersOk() {
        EmojiDetailGuideOneActivity activity = Robolectric.buildActivity(EmojiDetailGuideOneActivity.class).setup().get();
        // The click goes to v_touch_area itself, the only area the test expects to answer.
        activity.findViewById(R.id.v_touch_area).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
