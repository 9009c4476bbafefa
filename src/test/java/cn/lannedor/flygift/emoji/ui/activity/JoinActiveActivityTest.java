/*
 * Drives the join-activity screen, where a logged-in user picks some of their own GIFs to submit
 * to activity "1". The grid shows a camera tile at position 0 and the user's emojis after it. The
 * test checks three things: committing with nothing picked only shows a toast and sends nothing;
 * pausing and resuming reloads the grid with every pick cleared; and committing sends exactly one
 * join row per picked GIF before the screen finishes with RESULT_OK. The StandIn store is reset
 * before each test, so the join counts always start from the seed.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import cn.lannedor.flygift.emoji.host.PhoneLogin;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinActiveActivityTest {

    @Before
    public void seed() {
        StandIn.reset();
    }

    private static RecyclerView list(Activity activity, int id) {
        // The screen's list sits inside a PullLoadMoreRecyclerView, and only the inner
        // RecyclerView holds the adapter and the child views that the clicks go through.
        return ((PullLoadMoreRecyclerView) activity.findViewById(id)).getRecyclerView();
    }

    @Test
    public void joinSubmitsExactlyThePickedGifsAndNothingWhenNoneIsPicked() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinActiveActivity.class)
                .putExtra("joinactiveactivity:aid", "1").putExtra("joinactiveactivity:bits", 3)
                .putExtra("joinactiveactivity:custom", false);
        // This activity is built but never set up. It only gives PhoneLogin a context, so the user
        // is logged in before the real screen is created from the same Intent.
        final JoinActiveActivity probe = Robolectric.buildActivity(JoinActiveActivity.class, intent).get();
        PhoneLogin.as(probe, "13800000001");
        ActivityController<JoinActiveActivity> screen = Robolectric.buildActivity(JoinActiveActivity.class, intent).setup();
        final JoinActiveActivity activity = screen.get();
        final RecyclerView grid = list(activity, R.id.pull_recycler_view);
        // camera tile + own emoji 1, 2 and 8
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                // Both the adapter count and the laid-out child count must reach 4, because the
                // clicks below go through child views, which exist only after layout.
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4 && grid.getChildCount() == 4;
            }
        }, 10000));

        activity.findViewById(R.id.btn_commit).performClick();
        // The condition never holds, so waitFor simply waits out the full 300 ms and lets any
        // request started by the click finish before the toast and the store are read.
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return false;
            }
        }, 300);
        assertEquals(activity.getString(R.string.choose_gif), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The seed holds three join rows. Still three means the empty commit sent nothing.
        assertEquals(3, count(StandIn.get("joins", null, null)));

        // picks made, then the screen is left and comes back: the list reloads with none picked
        for (int i = 1; i <= 3; i++) {
            grid.getChildAt(i).performClick();
        }
        // Leaving and coming back reloads the list. The wait below checks that the first emoji's
        // pick mark (lay_choose) is hidden again.
        screen.pause().resume();
        assertTrue(Host.waitFor(() -> grid.getChildCount() == 4
                && grid.getChildAt(1).findViewById(R.id.lay_choose).getVisibility() == View.GONE, 10000));

        // Position 2 is clicked twice and so ends unpicked. Only positions 1 and 3 stay picked,
        // which is why exactly those two ids are expected below.
        grid.getChildAt(1).performClick();
        grid.getChildAt(2).performClick();
        grid.getChildAt(2).performClick();
        grid.getChildAt(3).performClick();
        DetailTestSupport.screenshot(activity, null, "join-active");
        activity.findViewById(R.id.btn_commit).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        }, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only rows under uid 1 are read, and the assertion expects just the two joins sent by
        // this commit.
        String joins = StandIn.get("joins", "uid", "1");
        assertEquals(joins, 2, count(joins));
        assertTrue(joins, joins.contains("\"eid\":\"" + id(activity, 1) + "\""));
        assertTrue(joins, joins.contains("\"eid\":\"" + id(activity, 3) + "\""));
    }

    private static int count(String rows) {
        // Counts rows by the occurrences of the "aid" key in the returned text, one per row. Each
        // search starts one character past the last hit, so no hit is counted twice, and text
        // without the key gives 0.
        int n = 0;
        for (int i = rows.indexOf("\"aid\""); i >= 0; i = rows.indexOf("\"aid\"", i + 1)) {
            n++;
        }
        return n;
    }

    /** The id of the GIF at this grid position, as the screen holds it. */
    private static String id(JoinActiveActivity activity, int position) {
        try {
            // The private emojiList field is read by reflection, and the same index is used for it
            // as for the grid position.
            java.lang.reflect.Field list = JoinActiveActivity.class.getDeclaredField("emojiList");
            list.setAccessible(true);
            return ((java.util.List<cn.lannedor.flygift.emoji.bean.ActiveEmojiInfo>) list.get(activity)).get(position).id;
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test rather than silently skipping the id
            // check.
            throw new AssertionError(e);
        }
    }
}
