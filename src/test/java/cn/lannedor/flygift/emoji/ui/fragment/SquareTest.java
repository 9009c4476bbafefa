/*
 * Robolectric tests of MainActivity's square tab, run against the server data that
 * FeedsTestSupport.reset() seeds before each test. Each test builds the activity and waits for a
 * grid through list(view, n), whose count is the number of items the test expects. It then acts as
 * a user or the detail screen would: a click, a touch sequence or a broadcast sent through
 * main.sendActionBroadcast. It asserts on the intents Robolectric records, the grid contents and
 * the banner indicator. Every wait goes through Host.waitFor, and each assertion needs that call
 * to report that its condition held.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.content.Intent;
import java.util.List;
import android.os.Bundle;
import android.content.IntentFilter;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.ui.activity.HomeHotActivity;
import cn.lannedor.flygift.emoji.ui.activity.MainActivity;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.widget.PicIndexView;

import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.list;
import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The square tab: category tabs from the server, the home page and a category page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SquareTest {

    @Before
    public void seed() {
        // Runs before every test, so rows that one test adds with moreEmoji are not assumed by
        // another.
        FeedsTestSupport.reset();
    }

    @Test
    public void homePageShowsBannersShortcutsAndTheGridAndOpensAnEmoji() {
        // The controller is kept, not just the activity, because the test later pauses, stops and
        // restarts this same activity.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        View square = main.findViewById(R.id.fl_container);
        final RecyclerView grid = list(square, 9);
        TabLayout tabs = (TabLayout) square.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Recommend", tabs.getTabAt(0).getText().toString());
        // the banners turn every 4 s, with the page indicator
        final PicIndexView dots = (PicIndexView) square.findViewById(R.id.pic_index_view);
        // Three banners are assumed, so the index wraps: if page 2 is showing, the next one
        // expected is 0.
        final int next = (dots.getCurrentPage() + 1) % 3;
        // 15000 ms leaves room for more than three of the 4 s turns.
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return dots.getCurrentPage() == next;
            }
        }, 15000));
        assertNotNull(text(grid, "Sleepy cat"));

        square.findViewById(R.id.iv_category_new).performClick();
        // Robolectric records the intent instead of launching, and getNextStartedActivity takes it
        // off the queue, so the later call at the detail click sees only the detail intent.
        assertEquals(HomeHotActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        text(grid, "Waving");
        View item = grid.getLayoutManager().findViewByPosition(0);
        item.findViewById(R.id.ll_square_item_1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NewEmojiDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 2 is the type the square sends; the load_more request in the last test sends the same 2
        // back.
        assertEquals(2, detail.getIntExtra("emoji_detail:type", -1));
        ArrayList<EmojiInfo> sent = detail.getParcelableArrayListExtra("emoji_detail:list");
        // The intent carries the whole grid (the 9 seeded items) plus the index of the tapped one.
        assertEquals(9, sent.size());
        final EmojiInfo opened = (EmojiInfo) item.findViewById(R.id.ll_square_item_1).getTag();
        // The entry at the sent position must be the same emoji as the tag on the tapped cell.
        assertEquals(sent.get(detail.getIntExtra("emoji_detail:position", -1)).id, opened.id);
        // deleted on the detail screen: back on the square, it has left the grid, and the banners turn on
        screen.pause().stop();
        Bundle deleted = new Bundle();
        deleted.putParcelable("data", opened);
        main.sendActionBroadcast("cn.lannedor.flygift.emoji.delete", deleted);
        screen.restart().start().resume();
        // Read after resume, so the next check proves the banners move on again after the return
        // to the foreground.
        final int shown = dots.getCurrentPage();
        assertTrue(Host.waitFor(() -> text(grid, opened.title) == null, 10000));
        assertTrue(Host.waitFor(() -> dots.getCurrentPage() == (shown + 1) % 3, 15000));
    }

    @Test
    public void categoryTabShowsItsOwnEmoji() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View square = main.findViewById(R.id.fl_container);
        list(square, 9);
        ((ViewPager) square.findViewById(R.id.view_page)).setCurrentItem(1);
        final RecyclerView cute = list(square, 3);
        assertEquals(3, cute.getAdapter().getItemCount());
        assertNotNull(text(cute, "Hug"));
        // made private on the detail screen, it leaves the public grid
        EmojiInfo hug = new EmojiInfo();
        // Only the id and open are set, so the grid has to find the row by id "6"; the count goes
        // from 3 to 2.
        hug.id = "6";
        hug.open = "0";
        Bundle data = new Bundle();
        data.putParcelable("data", hug);
        main.sendActionBroadcast("cn.lannedor.flygift.emoji.emoji_like", data);
        assertTrue(Host.waitFor(() -> text(cute, "Hug") == null && cute.getAdapter().getItemCount() == 2, 10000));
    }

    /**
     * Adds 15 public rows with tid 3 and add_time values one second apart. With the 9 seeded rows
     * this makes 24, and the home grid then expects 20 at first.
     */
    private static void moreEmoji() {
        for (int i = 0; i < 15; i++) {
            StandIn.put("emoji", "uid", "2", "tid", "3", "title", "Extra " + i, "img",
                    "http://emoji.example/data/upload/emoji/e1.jpg", "gif_num", "3", "gif_delay", "200",
                    "open", "1", "hits", "0", "add_time", String.valueOf(1765100000 + i));
        }
    }

    @Test
    public void doubleTapOnTheTopBarTakesTheShownPageToTheTop() {
        moreEmoji();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView grid = list(main.findViewById(R.id.fl_container), 20);
        grid.scrollBy(0, 3000);
        // Idling the main looper lets the scroll and the layout it triggers finish before the
        // first visible position is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final android.support.v7.widget.LinearLayoutManager layout =
                (android.support.v7.widget.LinearLayoutManager) grid.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        View bar = main.findViewById(R.id.btn_main_topbar);
        long t = android.os.SystemClock.uptimeMillis();
        // Two taps: down and up at 0 and 50 ms, then a second down and up at 120 and 170 ms.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        long[] times = {0, 50, 120, 170};
        for (int i = 0; i < 4; i++) {
            // Each MotionEvent carries the down time of its own gesture. At i = 3, for example,
            // the down time is t + 120 and the event time is t + 170.
            long down = t + (i < 2 ? 0 : 120);
            // The point (20, 20) lies inside the top bar. The last argument, 0, is the meta state.
            bar.dispatchTouchEvent(MotionEvent.obtain(down, t + times[i], actions[i], 20, 20, 0));
        }
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return layout.findFirstVisibleItemPosition() == 0;
            }
        }, 10000));
    }

    @Test
    public void detailScreenGetsTheNextPageItAskedFor() {
        moreEmoji();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = list(main.findViewById(R.id.fl_container), 20);
        // Collects the load_more_done broadcasts that the square sends in reply to the request.
        final List<Intent> done = new ArrayList<Intent>();
        main.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent);
            }
        }, new IntentFilter("cn.lannedor.flygift.emoji.load_more_done"));
        // one shown emoji made private first: the next page still starts after the rows shown
        Bundle data = new Bundle();
        // The first cell's own tag is sent back unchanged, and the grid then expects 19 items
        // instead of 20.
        data.putParcelable("data", (EmojiInfo) grid.getChildAt(0).findViewById(R.id.ll_square_item_1).getTag());
        main.sendActionBroadcast("cn.lannedor.flygift.emoji.emoji_like", data);
        list(main.findViewById(R.id.fl_container), 19);
        // The static flag is set only for the request and cleared in finally, because static state
        // carries over into later tests in the same JVM.
        NewEmojiDetailActivity.isResumed = true;
        try {
            Bundle ask = new Bundle();
            ask.putInt("emoji_detail:type", 2);
            main.sendActionBroadcast("cn.lannedor.flygift.emoji.load_more", ask);
            assertTrue(Host.waitFor(new Host.Condition() {
                public boolean holds() {
                    return !done.isEmpty();
                }
            }, 10000));
        } finally {
            NewEmojiDetailActivity.isResumed = false;
        }
        ArrayList<EmojiInfo> sent = done.get(0).getParcelableArrayListExtra("emoji_detail:list");
        // There are 24 rows and 20 were fetched, so the reply brings the last 4. An offset taken
        // from the 19 rows still shown would have given 5.
        assertEquals(4, sent.size());
        // The grid then holds the 19 that were left plus the 4 new rows, which makes 23.
        list(main.findViewById(R.id.fl_container), 23);
    }
}
