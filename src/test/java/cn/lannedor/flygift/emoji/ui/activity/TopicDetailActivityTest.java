/*
 * Robolectric tests of TopicDetailActivity on a 360 by 800 dp screen, each starting from freshly
 * reset StandIn data. The first test opens topic "1", waits for its two-item grid and title,
 * forces a refresh, opens the introduction and share dialogs, then logs in and checks the join
 * intent. The second checks that destroying the screen unregisters every TopicEmojiFragment
 * receiver. Dialogs are read through ShadowDialog.getLatestDialog, so each one is dismissed before
 * the next one opens.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import cn.lannedor.flygift.emoji.host.PhoneLogin;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.ui.fragment.TopicEmojiFragment;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicDetailActivityTest {

    @Before
    public void seed() {
        StandIn.reset();
    }

    private static Intent topic(String aid) {
        return new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("topic_detail_activity:aid", aid);
    }

    /**
     * The id names the PullLoadMoreRecyclerView; the grid is the RecyclerView it wraps.
     */
    private static RecyclerView list(Activity activity, int id) {
        return ((PullLoadMoreRecyclerView) activity.findViewById(id)).getRecyclerView();
    }

    @Test
    public void topicShowsItsEmojiAndItsIntroduction() throws Exception {
        final TopicDetailActivity activity = Robolectric.buildActivity(TopicDetailActivity.class, topic("1")).setup().get();
        // Loading is asynchronous, so the view, its adapter and the item count of 2 are polled for
        // up to 10 seconds.
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                View grid = activity.findViewById(R.id.swipe_refresh_layout);
                return grid != null && list(activity, R.id.swipe_refresh_layout).getAdapter() != null
                        && list(activity, R.id.swipe_refresh_layout).getAdapter().getItemCount() == 2;
            }
        }, 10000));
        assertEquals("Spring faces", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        DetailTestSupport.screenshot(activity, null, "topic-detail");
        // pulled down, the grid loads its first page again in place of the rows shown
        SwipeRefreshLayout pull = ((PullLoadMoreRecyclerView) activity.findViewById(R.id.swipe_refresh_layout)).getSwipeRefreshLayout();
        // SwipeRefreshLayout has no getter for its listener, so reflection fetches mListener and
        // calls onRefresh the way a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        final RecyclerView grid = list(activity, R.id.swipe_refresh_layout);
        assertTrue(Host.waitFor(() -> !pull.isRefreshing(), 10000));
        // An exact 1080 by 1920 measure and layout makes the RecyclerView bind its children; 2
        // children rather than 4 shows the refresh replaced the rows instead of adding to them.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(2, grid.getChildCount());

        activity.findViewById(R.id.tv_topic_detail_intro).performClick();
        // The wait's result is not asserted; if no dialog shows, the title lookup below fails
        // instead.
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 3000);
        DetailTestSupport.screenshot(activity, ShadowDialog.getLatestDialog(), "topic-intro");
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_topic_intro_title);
        assertEquals("Spring faces", title.getText().toString());

        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.tv_topic_detail_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof cn.lannedor.flygift.emoji.ui.dialog.ShareUrlDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Join is pressed only after logging in, so the started intent is the one for a logged-in
        // user.
        PhoneLogin.as(activity, "13800000001");
        activity.findViewById(R.id.tv_topic_detail_join).performClick();
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertEquals(JoinActiveActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("1", join.getStringExtra("joinactiveactivity:aid"));
        assertEquals(3, join.getIntExtra("joinactiveactivity:bits", 0));
    }

    /** Leaving the topic leaves none of its emoji tabs listening to the app's events. */
    @Test
    public void leavingTheTopicStopsItsTabsListening() {
        ActivityController<TopicDetailActivity> topic = Robolectric.buildActivity(TopicDetailActivity.class, topic("1")).setup();
        // listening matches receivers whose class name starts with TopicEmojiFragment$, so this
        // waits until a tab fragment has registered for the position event.
        assertTrue(Host.waitFor(() -> DetailTestSupport.listening("cn.lannedor.flygift.emoji.position", TopicEmojiFragment.class), 10000));
        // Drives the full pause, stop and destroy sequence before checking that no such receiver
        // remains.
        topic.pause().stop().destroy();
        assertFalse(DetailTestSupport.listening("cn.lannedor.flygift.emoji.position", TopicEmojiFragment.class));
    }
}
