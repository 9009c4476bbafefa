/*
 * Checks that the hot-activities screen loads its list page by page and stops asking for more once
 * the server has nothing left. The seed adds twenty activities. The screen's first page is
 * expected to hold twenty rows. One scroll to the end brings the count to twenty-two. A second
 * scroll, followed by a wait for pending work, must leave the count at twenty-two.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport;

import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.list;
import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.run;
import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Hot activities: a paged list that stops at the server's last page. */
@RunWith(RobolectricTestRunner.class)
public class HomeHotActivityTest {

    @Before
    public void seed() {
        FeedsTestSupport.reset();
        // Twenty rows, for i from 3 to 22. Each row gets its own add_time (the base plus i), while
        // the start and end times are the same for all of them.
        for (int i = 3; i <= 22; i++) {
            StandIn.put("activities", "title", "Activity " + i, "introduction", "Number " + i,
                    "start_time", "1760000000", "end_time", "4102444800", "add_time", String.valueOf(1760000000 + i));
        }
    }

    @Test
    public void pagesThroughTheActivitiesAndStopsAtTheEnd() {
        HomeHotActivity hot = Robolectric.buildActivity(HomeHotActivity.class).setup().get();
        RecyclerView topics = list(hot.findViewById(R.id.pull_more_recycler_view), 20);
        assertNotNull(text(hot.getWindow().getDecorView(), "\u70ed\u95e8\u6d3b\u52a8"));
        // scrolled to the end, the next page holds the last two; after it nothing more is asked for
        topics.scrollBy(0, 100000);
        list(hot.findViewById(R.id.pull_more_recycler_view), 22);
        topics.scrollBy(0, 100000);
        // Lets 1.5 seconds of pending work run, so that a request for a further page, if one were
        // made, would have landed before the count is checked.
        run(1500);
        assertEquals(22, topics.getAdapter().getItemCount());
    }
}
