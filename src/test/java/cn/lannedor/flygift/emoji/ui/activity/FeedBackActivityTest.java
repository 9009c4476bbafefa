/*
 * Checks that the feedback screen refuses whitespace-only text with a toast and keeps the screen
 * open, then sends real text and finishes. The test reads the server's feedback table before and
 * after each send.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import cn.lannedor.flygift.emoji.host.PhoneLogin;

import android.widget.EditText;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * StandIn is reset before each test, which the check that the feedback table is empty relies
     * on.
     */
    @Before
    public void seed() {
        StandIn.reset();
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        final FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        PhoneLogin.as(activity, "13800000002");
        EditText text = (EditText) activity.findViewById(R.id.et_feedback);

        // Text made only of spaces counts as empty, so the send is refused the same way as an
        // empty field.
        text.setText("   ");
        activity.findViewById(R.id.btn_feedback_send).performClick();
        // The condition never holds, so this is a 300 ms pause that lets any send the click
        // started finish before the checks.
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return false;
            }
        }, 300);
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // An empty table reads as "[]"; trim() allows for whitespace around it.
        assertEquals("[]", StandIn.get("feedback", null, null).trim());

        text.setText("More cats please");
        activity.findViewById(R.id.btn_feedback_send).performClick();
        // The activity finishing is the sign that the send went through, so the table is read only
        // after it.
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        }, 10000));
        // Rows are selected by uid "2", and the sent text must appear among them.
        String rows = StandIn.get("feedback", "uid", "2");
        assertTrue(rows, rows.contains("More cats please"));
    }
}
