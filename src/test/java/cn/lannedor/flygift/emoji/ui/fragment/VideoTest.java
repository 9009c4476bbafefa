/*
 * Robolectric test of the video tab in MainActivity. It logs in a phone user, picks tab 0, waits
 * for the three listed videos, and finds the row titled "Cat jumps". In that one row it plays the
 * video, likes it and shares it. After each action it waits, through Host.waitFor, for the effect
 * to show in the row, in the StandIn "video_likes" data or as the latest dialog.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import cn.lannedor.flygift.emoji.host.PhoneLogin;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.ui.activity.MainActivity;
import cn.lannedor.flygift.emoji.ui.dialog.ShareUrlDialog;
import cn.lannedor.flygift.emoji.widget.LikeBtnView;
import cn.lannedor.flygift.emoji.widget.NormalGSYVideoPlayer;

import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.list;
import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video tab: the list from the server, play, like and share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class VideoTest {

    @Before
    public void seed() {
        FeedsTestSupport.reset();
    }

    @Test
    public void videosPlayLikeAndShare() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user logs in before the like, which the test later expects to find stored under uid
        // 1.
        PhoneLogin.as(main, "13800000001");
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        list(main.findViewById(R.id.fl_container), 3);
        View title = waitText(main.findViewById(R.id.fl_container), "Cat jumps");
        // Climbs three parents from the title to the row. This depends on how deeply the title
        // sits in the item layout.
        final View row = (View) title.getParent().getParent().getParent();

        row.findViewById(R.id.fl_video_player).performClick();
        final NormalGSYVideoPlayer player = (NormalGSYVideoPlayer) row.findViewById(R.id.video_item_player);
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                // The play-count text must become 21 followed by its fixed suffix once the click
                // has counted as a play.
                return "21\u64ad\u653e".contentEquals(((TextView) row.findViewById(R.id.video_tv_play_number)).getText());
            }
        }, 10000));
        assertTrue(player.getCurrentState() > 0);

        final LikeBtnView like = (LikeBtnView) row.findViewById(R.id.video_item_like);
        // Calls the like listener directly instead of performClick.
        like.getLikeClickListener().onClick(like);
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                // The like is checked in the StandIn data as JSON text containing the uid, not
                // through the view.
                return StandIn.get("video_likes", "vid", "1").contains("\"uid\":\"1\"");
            }
        }, 10000));
        // After the like the button's count must read 2.
        assertEquals(2, like.getLikeNum());

        row.findViewById(R.id.video_item_share).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                // It must be a ShareUrlDialog that is showing, not just any dialog that was
                // created.
                return ShadowDialog.getLatestDialog() instanceof ShareUrlDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        }, 10000));
    }
}
