/*
 * Exercises the home grid's like button against the StandIn server: a logged-in like and unlike, a
 * like and an unlike the server refuses because its session has no login, and a change broadcast
 * from the detail screen. Each test finds the cell for emoji 1 through the EmojiInfo tagged on its
 * button. Both the button's label and that EmojiInfo are checked, since the count and the like
 * state must agree in both places. The h1600dp qualifier gives the grid a tall screen, so more
 * cells are laid out as children for the search.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import cn.lannedor.flygift.emoji.host.PhoneLogin;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.ui.activity.MainActivity;
import cn.lannedor.flygift.emoji.widget.LikeBtnView;

import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.list;
import static cn.lannedor.flygift.emoji.ui.fragment.FeedsTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Likes from a list: the count and the state follow the server's answer, and go back on failure. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LikeRulesTest {

    @Before
    public void seed() {
        FeedsTestSupport.reset();
    }

    /** The like button of the home grid's "Sleepy cat" (liked by two users in the seed). */
    private static LikeBtnView sleepyCat(MainActivity main) {
        // Waits for a shown list of exactly nine items, then scans only the cells that are laid
        // out.
        RecyclerView grid = list(main.findViewById(R.id.fl_container), 9);
        for (int i = 0; i < grid.getChildCount(); i++) {
            LikeBtnView like = (LikeBtnView) grid.getChildAt(i).findViewById(R.id.like_square_item);
            // Matched on EmojiInfo id 1 rather than on position, so the order of items does not
            // matter.
            if ("1".equals(((EmojiInfo) like.getTag()).id)) {
                return like;
            }
        }
        throw new AssertionError("no Sleepy cat");
    }

    private static String label(LikeBtnView like) {
        return ((android.widget.TextView) like.findViewById(R.id.tv_likes_num)).getText().toString();
    }

    private static void tap(LikeBtnView like) {
        // Calls the listener directly, bypassing the view's own click handling.
        like.getLikeClickListener().onClick(like);
    }

    private static boolean serverLikes(String uid) {
        // Looks for the uid as a quoted JSON field in the likes records of emoji 1; for example,
        // user 4 matches "uid":"4".
        return StandIn.get("likes", "eid", "1").contains("\"uid\":\"" + uid + "\"");
    }

    @Test
    public void likeThenUnlikeCountsOnTheServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhoneLogin.as(main, "13800000004");
        final LikeBtnView like = sleepyCat(main);
        // The seed count is 2; a like should make it 3, and an unlike should bring it back to 2.
        assertEquals(2, like.getLikeNum());
        tap(like);
        // The wait is on the tagged EmojiInfo's islike; the checks after it expect likes and the
        // label to have changed as well.
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return "1".equals(((EmojiInfo) like.getTag()).islike);
            }
        }, 10000));
        assertTrue(serverLikes("4"));
        assertEquals("3", label(like));
        assertEquals("3", ((EmojiInfo) like.getTag()).likes);

        tap(like);
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return "0".equals(((EmojiInfo) like.getTag()).islike);
            }
        }, 10000));
        assertTrue(!serverLikes("4"));
        assertEquals("2", label(like));
        assertEquals("2", ((EmojiInfo) like.getTag()).likes);
    }

    @Test
    public void refusedLikeAndUnlikeGoBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the app believes user 4 is logged in; the server has no login on this session
        PrefsHelper.getInstance(main).putString("user_id", "4");
        LikeBtnView like = sleepyCat(main);
        tap(like);
        // A refused like leaves nothing to wait for, so the test just lets the screen run for two
        // seconds.
        run(2000);
        assertEquals("2", label(like));
        assertEquals("0", String.valueOf(((EmojiInfo) like.getTag()).islike));
        assertTrue(!serverLikes("4"));

        // Puts the button back at count 2 in the liked state, so the second tap tries an unlike,
        // which the server also refuses.
        like.setLikeNum(2, true);
        tap(like);
        run(2000);
        assertEquals("2", label(like));
        assertEquals("2", ((EmojiInfo) like.getTag()).likes);
    }

    @Test
    public void aLikeOnTheDetailScreenShowsInTheGrid() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EmojiInfo liked = (EmojiInfo) sleepyCat(main).getTag();
        // A parcel round-trip makes a separate copy, so the edits below leave the grid's own
        // EmojiInfo unchanged until the broadcast arrives.
        android.os.Parcel p = android.os.Parcel.obtain();
        liked.writeToParcel(p, 0);
        p.setDataPosition(0);
        EmojiInfo changed = EmojiInfo.CREATOR.createFromParcel(p);
        p.recycle();
        changed.islike = "1";
        changed.likes = "3";
        android.os.Bundle data = new android.os.Bundle();
        data.putParcelable("data", changed);
        // what the detail screen sends after its like went through
        main.sendActionBroadcast("cn.lannedor.flygift.emoji.item_change", data);
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                // sleepyCat is looked up again on every poll, so a cell the grid rebinds or
                // replaces is still found.
                return "3".equals(label(sleepyCat(main)));
            }
        }, 10000));
    }
}
