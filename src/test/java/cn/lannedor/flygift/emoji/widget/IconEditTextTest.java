/*
 * Robolectric test of IconEditText in the login phone panel. It checks that the right-hand clear
 * icon appears only once there is text, and that a touch on that icon empties the field and hides
 * the icon again.
 */
package cn.lannedor.flygift.emoji.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lannedor.flygift.emoji.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class IconEditTextTest {

    /** The login phone field shows its clear icon once there is text, and a tap on it clears. */
    @Test
    public void phoneFieldClears() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before inflating, so the layout's theme attributes resolve.
        activity.setTheme(R.style.AppTheme);
        View panel = activity.getLayoutInflater().inflate(R.layout.layout_login_type_phone, null);
        IconEditText phone = (IconEditText) panel.findViewById(R.id.et_login_phone);
        // Measure and layout give the field a real width; without it, the touch at width − 10
        // would not fall on the right-hand icon.
        panel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 480, 800);
        // getCompoundDrawables returns the drawables as left, top, right, bottom, so index 0 is
        // the left icon and index 2 the clear icon.
        assertNotNull(phone.getCompoundDrawables()[0]);
        assertNull(phone.getCompoundDrawables()[2]);

        phone.setText("13800000001");
        assertNotNull(phone.getCompoundDrawables()[2]);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP 10 px from the right edge is sent straight to onTouchEvent, so the field's
        // own handling of the icon area is what clears it.
        phone.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, phone.getWidth() - 10, 10, 0));
        assertEquals("", phone.getText().toString());
        assertNull(phone.getCompoundDrawables()[2]);
    }
}
