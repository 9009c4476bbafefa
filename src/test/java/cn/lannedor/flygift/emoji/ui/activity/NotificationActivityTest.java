/*
 * Checks the message list of user 1 against StandIn's seed. The messages load newest first. A tap
 * on a comment message opens NewEmojiDetailActivity for that emoji. A left swipe reveals a delete
 * button that removes the row at once and the message on the server soon after. swipeLeft drives
 * the swipe with raw touch events and then lays the row out again so the revealed button's
 * position can be checked. The store is reset before the test and again after it, so other tests
 * see the seed.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.PhoneLogin;
import cn.lannedor.flygift.emoji.host.Screenshot;
import cn.lannedor.flygift.emoji.host.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationActivityTest {
    /** The server stand-in's store is shared by all tests of the run: the seed is put back. */
    @After
    public void putTheSeedBack() {
        // This test deletes a message from the store, so the seed is put back afterwards.
        StandIn.reset();
    }


    /** My messages are listed; a tap opens what the message is about; a swipe deletes one, here and on the server. */
    @Test
    public void messagesAreListedOpenedAndDeleted() throws Exception {
        // Also reset at the start, so a store changed by earlier test classes does not affect the
        // count of three.
        StandIn.reset();
        // Logs user 1 in by phone, using a set-up LocationActivity for the call.
        PhoneLogin.as(Robolectric.buildActivity(LocationActivity.class).setup().get(), "13800000001");
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.swipe_menu_listview);
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // The seed has three messages for user 1.
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        }, 10000));
        Screenshot.of(activity.getWindow().getDecorView(), "NotificationActivity");
        // Row 0 is the newest message, the follow notice.
        assertEquals("Xia followed you", ((TextView) list.getChildAt(0).findViewById(R.id.tv_message)).getText().toString());
        assertEquals("commented on your emoji Sleepy cat", ((TextView) list.getChildAt(1).findViewById(R.id.tv_message)).getText().toString());

        // newest first: the comment on emoji 1 is the second row
        list.getChildAt(1).findViewById(R.id.rl_item).performClick();
        // The started intent is read from the application's shadow, not the activity's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewEmojiDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The message is about emoji 1, so its id goes in the detail screen's eid extra.
        assertEquals("1", opened.getStringExtra("emoji_detail:eid"));

        swipeLeft(list, list.getChildAt(0));
        Screenshot.of(activity.getWindow().getDecorView(), "NotificationActivity-swiped");
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The row's second child is the delete button; a left edge inside the row's width means
        // the swipe has moved it into view.
        View delete = row.getChildAt(1);
        assertTrue(delete.getLeft() < row.getWidth());
        delete.performClick();
        // Runs the queued main-thread work so the deletion reaches the adapter.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The row is gone locally at once: three become two.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // The server deletion is asynchronous, so it is polled: message 3 is the row that
                // was swiped.
                return StandIn.get("messages", "id", "3").trim().equals("[]");
            }
        }, 10000));
        // The other messages stay; only the swiped one is removed.
        assertFalse(StandIn.get("messages", "id", "2").trim().equals("[]"));
    }

    private static void swipeLeft(ListView list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        // Starts 10 px inside the row's right edge.
        float from = row.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves of 30 px, 10 ms apart, take the finger 300 px to the left.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from - i * 30, y, 0));
        }
        // Lifts at the full 300 px so the menu stays open.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, from - 300, y, 0));
        // The relayout and idle let the row settle at its opened offset before its children are
        // measured.
        row.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
