/*
 * Drives NewEmojiDetailActivity end to end under Robolectric against StandIn's seeded store. Each
 * test logs a user in by phone, opens the screen for an emoji id, and waits for the comment list
 * to fill. It then acts through real clicks and reads StandIn's tables to check what reached the
 * server. All helpers work on the one activity field, so open (or a direct build) must run before
 * comments, row, send or waitForComments. The seed is put back before every test, so counts such
 * as two comments hold in each.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import cn.lannedor.flygift.emoji.host.PhoneLogin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The emoji detail screen against the server stand-in. Seed: emoji 1 "Sleepy cat" of Lan (user 1)
 * with comment 1 "So cute!" by Mo (user 2) and comment 2 "Thanks :)" by Lan, a reply to comment 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewEmojiDetailActivityTest {

    /**
     * Set by open, or built directly in the paging test; every helper below reads it, so it must
     * be assigned first.
     */
    private NewEmojiDetailActivity activity;

    @Before
    public void seed() {
        // Tests post, delete and hide rows in the shared store; without the reset a later
        // waitForComments(2) would see a count left over from an earlier test.
        StandIn.reset();
    }

    /** Logs in (when a phone is given) and opens emoji eid as a banner or a notification does. */
    private void open(String mobile, String eid) {
        // Defaults to a returning visit, so the first-visit guide does not start and claim the
        // next started activity.
        open(mobile, eid, false);
    }

    private void open(String mobile, String eid, boolean firstVisit) {
        // Only the eid extra is given, with no list extra, so the screen shows that single emoji.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEmojiDetailActivity.class)
                .putExtra("emoji_detail:eid", eid);
        if (mobile != null) {
            // The phone's last digit matches the seed user id (2 is the commenter, 1 the author).
            // Logging in before the detail screen is built means it is already signed in when
            // setup runs.
            PhoneLogin.as(Robolectric.buildActivity(FeedBackActivity.class).setup().get(), mobile);
        }
        // An empty "first_emoji_guide" makes the screen start the guide, and "true" marks it as
        // seen; the guide test later checks that the screen writes "true" back.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("first_emoji_guide", firstVisit ? "" : "true");
        activity = Robolectric.buildActivity(NewEmojiDetailActivity.class, intent).setup().get();
    }

    private RecyclerView comments() {
        // Returns null rather than throwing while the view is not there yet, so the polling
        // condition in waitForComments can simply answer false and retry.
        PullLoadMoreRecyclerView view = (PullLoadMoreRecyclerView) activity.findViewById(R.id.pull_more_recycler_view);
        return view == null ? null : view.getRecyclerView();
    }

    /** Waits until the list shows the header and n comments. */
    private void waitForComments(final int n) {
        assertTrue("comments " + n, Host.waitFor(new Host.Condition() {
            public boolean holds() {
                RecyclerView list = comments();
                // Position 0 is the emoji header, so n comments mean n + 1 items. The child count
                // requires rows to be laid out, capped at 3 so a longer list is not waited on
                // forever: n = 2 needs 3 items and 3 children, n = 4 needs 5 items but only 3
                // children.
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == n + 1
                        && list.getChildCount() >= Math.min(n + 1, 3);
            }
        }, 10000));
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only rows that waitForComments has made visible can be used.
        return comments().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Fills the input box and taps send; whether the text goes out as a reply depends on which row
     * or box was tapped before.
     */
    private void send(String text) {
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
        activity.findViewById(R.id.tv_send_reply).performClick();
    }

    /**
     * The condition is never met, so the wait always runs for the whole ms; this gives a send that
     * should do nothing the time to show that it did nothing.
     */
    private static void idle(long ms) {
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return false;
            }
        }, ms);
    }

    @Test
    public void commentsAreListedAndPostedAndARepliesGoesToTheTappedComment() {
        // User 2 opens emoji 1, whose seed has two comments.
        open("13800000002", "1");
        waitForComments(2);
        DetailTestSupport.screenshot(activity, null, "emoji-detail");
        // newest first: comment 2 by Lan (a reply to user 2's comment 1), then comment 1
        View lanRow = row(1);
        // Row 1 is the first comment below the header, which is the newest one.
        assertEquals("Lan", ((TextView) lanRow.findViewById(R.id.tv_left_comment_name)).getText().toString());
        // Because comment 2 answers comment 1, its text is prefixed with the reply marker and the
        // parent author's name.
        assertEquals("回复 Mo:Thanks :)", ((TextView) lanRow.findViewById(R.id.tv_left_comment_content)).getText().toString());

        // reply to Lan's comment: the box names Lan, the comment goes to comment 2
        lanRow.findViewById(R.id.ll_left_comment_item).performClick();
        // Tapping another user's comment puts the reply string plus that author's name into the
        // box's hint.
        assertEquals(activity.getString(R.string.reply) + "Lan", ((EditText) activity.findViewById(R.id.et_content)).getHint().toString());
        send("Welcome");
        waitForComments(3);
        // StandIn.get(table, column, value) returns the matching rows as JSON text, "[]" when none
        // match.
        String rows = StandIn.get("comments", "info", "Welcome");
        // A pid of "2" shows the new comment was filed as a reply to the tapped comment 2.
        assertTrue(rows, rows.contains("\"pid\":\"2\""));

        // the next comment from the comment box is no reply
        activity.findViewById(R.id.tv_reply_ontent).performClick();
        // Tapping the plain comment box first clears the reply target left by the previous tap.
        send("Lovely");
        waitForComments(4);
        rows = StandIn.get("comments", "info", "Lovely");
        // An empty pid marks a top-level comment.
        assertTrue(rows, rows.contains("\"pid\":\"\""));
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        open("13800000002", "1");
        waitForComments(2);
        activity.findViewById(R.id.tv_reply_ontent).performClick();
        // Three spaces only; the screen must treat this as empty.
        send("   ");
        // Nothing is expected to arrive, so there is no condition to poll; a fixed wait gives a
        // wrongly sent comment time to show up.
        idle(500);
        // Still two comments once the header item is taken away.
        assertEquals(2, comments().getAdapter().getItemCount() - 1);
        // Splitting on the "id" key yields one piece more than the number of rows: two rows give
        // three pieces, so 3 - 1 = 2.
        assertTrue(StandIn.get("comments", "emoji_id", "1").split("\"id\"").length - 1 == 2);
    }

    @Test
    public void onlyOnesOwnCommentIsOfferedForDeletion() {
        open("13800000002", "1");
        waitForComments(2);
        // Lan's comment: a reply, no delete
        row(1).findViewById(R.id.ll_left_comment_item).performClick();
        // A tap on someone else's comment opens the reply bar and no confirmation dialog, so the
        // latest alert dialog is still null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Closes the reply bar that the previous tap opened before the next tap.
        activity.getReplyView().hideReply();
        // one's own comment (right bubble): delete after confirming
        row(2).findViewById(R.id.ll_right_comment_item).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        // The positive button confirms the deletion; without it nothing is sent.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One comment is left on screen.
        waitForComments(1);
        // Comment 1 belonged to user 2, who is logged in, and its row is now gone from the store.
        assertEquals("[]", StandIn.get("comments", "id", "1").trim());
    }

    @Test
    public void theOwnerMakesTheEmojiPrivateAndItShowsLocked() {
        // User 1 is the emoji's author, so the more sheet offers the owner's actions.
        open("13800000001", "1");
        waitForComments(2);
        // The lock icon stays hidden while the emoji is public.
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_emoji_detail_lock).getVisibility());
        activity.findViewById(R.id.tv_detail_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) more.findViewById(R.id.gridview_share);
        // The owner's sheet has four items; another user's sheet has two.
        assertEquals(4, grid.getAdapter().getCount());
        DetailTestSupport.screenshot(activity, more, "emoji-detail-more");
        // The first item of the owner's sheet makes the emoji private.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return row(0).findViewById(R.id.iv_emoji_detail_lock).getVisibility() == View.VISIBLE;
            }
        }, 10000));
        // "open" set to "0" is the stored form of the private state.
        assertTrue(StandIn.get("emoji", "id", "1").contains("\"open\":\"0\""));
        // the sheet now offers to make it public again
        activity.findViewById(R.id.tv_detail_more).performClick();
        final GridView sheet = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_share);
        final String makePublic = activity.getString(R.string.set_to_open);
        // Grid children appear only after layout, so the first item's title is polled until it
        // reads the make-public label.
        assertTrue(Host.waitFor(() -> sheet.getChildCount() > 0
                && makePublic.equals(((TextView) sheet.getChildAt(0).findViewById(R.id.tv_title)).getText().toString()), 5000));
    }

    @Test
    public void othersGetOnlyReportAndFeedback() {
        // User 2 is not the author.
        open("13800000002", "1");
        waitForComments(2);
        activity.findViewById(R.id.tv_detail_more).performClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_share);
        assertEquals(2, grid.getAdapter().getCount());
        // The second of the two items leads to FeedBackActivity.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Closes the sheet so the next getLatestDialog returns the dialog opened by the GIF tap.
        ShadowDialog.getLatestDialog().dismiss();

        // a tap on the GIF opens the share sheet
        row(0).findViewById(R.id.gif_view_img).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof cn.lannedor.flygift.emoji.ui.dialog.ShareEmojiDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFirstVisitGuidesToAnEmojiPickedFromTheKeyboardAndPostedAsAComment() {
        // The empty guide flag makes this the first visit.
        open("13800000002", "1", true);
        waitForComments(2);
        // the guide overlay: a tap closes it, and the reply bar opens on the emoji pane
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmojiDetailGuideOneActivity.class.getName(), guide.getComponent().getClassName());
        // The overlay is built from the very intent the screen sent, so it sees the same extras.
        EmojiDetailGuideOneActivity overlay = Robolectric.buildActivity(EmojiDetailGuideOneActivity.class, guide).setup().get();
        overlay.findViewById(R.id.v_touch_area).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(overlay).getResultCode());
        // Robolectric does not carry a result back by itself; it is handed to the detail screen
        // manually with the code the overlay set.
        shadowOf(activity).receiveResult(guide, android.app.Activity.RESULT_OK, null);
        // On an OK result the reply bar opens on its emoji pane.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_reply_emoji_contianer).getVisibility());
        // the first page lists one's own emoji after the camera cell: Mo's 4 and 3
        final GridView[] grid = {null};
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                View pane = activity.findViewById(R.id.vp_emoji_keyboard);
                View page = pane == null ? null : pane.findViewById(R.id.view_page);
                grid[0] = page == null ? null : (GridView) ((android.view.ViewGroup) page).getChildAt(0);
                // Three cells: the camera cell plus the two emoji of user 2.
                return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == 3;
            }
        }, 10000));
        DetailTestSupport.screenshot(activity, null, "emoji-keyboard");
        // Cell 1 is the first emoji after the camera cell; its id is kept so the posted comment
        // can be matched to it.
        String eid = ((cn.lannedor.flygift.emoji.bean.EmojiInfo) grid[0].getAdapter().getItem(1)).id;
        // Picking an emoji posts it as a comment straight away, with no send tap, so the list
        // grows to three.
        grid[0].performItemClick(grid[0].getChildAt(1), 1, 1);
        waitForComments(3);
        String rows = StandIn.get("comments", "emoji_id", "1");
        // The comment row stores the picked emoji's id in eid.
        assertTrue(rows, rows.contains("\"eid\":\"" + eid + "\""));
        // Finishing the guide marks it as seen.
        assertEquals("true", PrefsHelper.getInstance(activity).getString("first_emoji_guide"));
        // a sign-in while the pane shows: the pager lets the old user's pages go
        activity.sendActionBroadcast("cn.lannedor.flygift.emoji.action_login", null);
        // Runs the queued main-thread work so the broadcast is handled before the pager is
        // measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View pager = activity.findViewById(R.id.vp_emoji_keyboard).findViewById(R.id.view_page);
        // There is no assertion after this point: the test passes as long as measuring and laying
        // out the pager with its replaced pages does not throw.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 400);
    }

    @Test
    public void aLikeAddsTheLikerAndTheCountOpensTheLikers() {
        // User 4 likes emoji 1.
        open("13800000004", "1");
        waitForComments(2);
        View head = row(0);
        android.view.ViewGroup like = (android.view.ViewGroup) head.findViewById(R.id.like_emoji_detail_min);
        // The first child of the like widget is the tappable like control.
        like.getChildAt(0).performClick();
        // waitForRow polls the likes table for user 4 until a row contains the given text, then
        // returns the rows.
        assertTrue(DetailTestSupport.waitForRow("likes", "uid", "4", "\"eid\":\"1\"").contains("\"eid\":\"1\""));
        // The count on the header is polled until it reads 3.
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return "3".equals(((TextView) row(0).findViewById(R.id.tv_emoji_detail_num)).getText().toString());
            }
        }, 5000));
        // Tapping the count opens the list of users who liked the emoji.
        row(0).findViewById(R.id.tv_emoji_detail_num).performClick();
        Intent likers = shadowOf(activity).getNextStartedActivity();
        assertEquals(LikeUsersActivity.class.getName(), likers.getComponent().getClassName());
        // Built from the started intent, so it loads the likers of the same emoji.
        final LikeUsersActivity users = Robolectric.buildActivity(LikeUsersActivity.class, likers).setup().get();
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                RecyclerView list = (RecyclerView) users.findViewById(R.id.recycler_like_users);
                // The three likers behind the count of 3.
                return list.getAdapter().getItemCount() == 3;
            }
        }, 10000));
        DetailTestSupport.screenshot(users, null, "like-users");
    }

    @Test
    public void followingTheAuthorIsSavedAndAnnounced() {
        // User 3 follows the author, user 1.
        open("13800000003", "1");
        waitForComments(2);
        row(0).findViewById(R.id.btn_add_care).performClick();
        // The follows row pairs uid 3 with fid 1, the author.
        String follows = DetailTestSupport.waitForRow("follows", "uid", "3", "\"fid\":\"1\"");
        assertTrue(follows, follows.contains("\"fid\":\"1\""));
        final Intent[] sent = {null};
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                // Scans every broadcast sent so far and keeps the last add_care one.
                for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                    if ("cn.lannedor.flygift.emoji.add_care".equals(i.getAction())) {
                        sent[0] = i;
                    }
                }
                return sent[0] != null;
            }
        }, 10000));
        // The broadcast carries the author's id and the followed state "1".
        cn.lannedor.flygift.emoji.bean.IFollow follow = sent[0].getParcelableExtra("follow");
        assertEquals("1", follow.id);
        assertEquals("1", follow.isfollow);
    }

    @Test
    public void pagesThroughTheListAndAsksItsSourceForMore() {
        // Two emoji (ids 1 and 3) as a list screen would hand them over.
        java.util.ArrayList<cn.lannedor.flygift.emoji.bean.EmojiInfo> list = new java.util.ArrayList<cn.lannedor.flygift.emoji.bean.EmojiInfo>();
        for (String id : new String[]{"1", "3"}) {
            cn.lannedor.flygift.emoji.bean.EmojiInfo info = new cn.lannedor.flygift.emoji.bean.EmojiInfo();
            info.id = id;
            info.add_time = "1765000100";
            list.add(info);
        }
        // With a list, a type, a category and a start position, the pager pages through the list,
        // starting at emoji 1; no one is logged in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEmojiDetailActivity.class)
                .putExtra("emoji_detail:type", 3).putExtra("emoji_detail:category", "1")
                .putExtra("emoji_detail:position", 0).putParcelableArrayListExtra("emoji_detail:list", list);
        activity = Robolectric.buildActivity(NewEmojiDetailActivity.class, intent).setup().get();
        // The comments shown are those of the first entry, emoji 1.
        waitForComments(2);
        final android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.vp_emoji_detail);
        // Moving to the last page (index 1 of 2) asks the list's source for more; the broadcast is
        // checked straight after, so it has to be sent as the page changes.
        pager.setCurrentItem(1);
        Intent more = null;
        // Keeps the last load_more broadcast seen.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("cn.lannedor.flygift.emoji.load_more".equals(i.getAction())) {
                more = i;
            }
        }
        assertNotNull(more);
        // The request repeats the type and category, so the source knows which list to extend.
        assertEquals(3, more.getIntExtra("emoji_detail:type", 0));
        assertEquals("1", more.getStringExtra("emoji_detail:category"));

        cn.lannedor.flygift.emoji.bean.EmojiInfo next = new cn.lannedor.flygift.emoji.bean.EmojiInfo();
        next.id = "6";
        java.util.ArrayList<cn.lannedor.flygift.emoji.bean.EmojiInfo> page = new java.util.ArrayList<cn.lannedor.flygift.emoji.bean.EmojiInfo>();
        page.add(next);
        // Answers as a list source would: load_more_done with the same type and category and one
        // more emoji.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.lannedor.flygift.emoji.load_more_done")
                .putExtra("emoji_detail:type", 3).putExtra("emoji_detail:category", "1")
                .putParcelableArrayListExtra("emoji_detail:list", page));
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                // The page is appended, so the pager goes from 2 to 3.
                return pager.getAdapter().getCount() == 3;
            }
        }, 3000));
        // The new emoji sits at index 2, after the two it started with.
        assertEquals("6", activity.getEmojiInfo(2).id);
    }
}
