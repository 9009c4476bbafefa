/*
 * Tests the friends screen and the screens it opens: recommended users, phone contacts, QQ invites
 * and Weibo friends. Each test resets StandIn, logs in as one user through LoginActivityTest.logIn
 * and builds FriendsActivity. Rows are located through waitForRows and row(), and follows, invites
 * and bindings are checked in StandIn's tables. Contacts answers contact queries with two people,
 * so the phone-contacts test sees one member and one invitee.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.Screenshot;
import cn.lannedor.flygift.emoji.host.StandIn;

import com.tencent.tauth.c;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode lets Screenshot.of draw real pixels from the decor views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsActivityTest {

    /** The phone's contacts, as the contacts provider answers them. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports the provider as created, so the contacts queries reach query().
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection: DISPLAY_NAME and NUMBER columns get each
            // person's name and number, and every other requested column gets 0.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The two numbers are written with spaces and with dashes, so the screen must cope
            // with both formats.
            String[][] people = {{"Mo", "138 0000 0002"}, {"Zed", "139-0000-0000"}};
            for (String[] p : people) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? p[0]
                            : projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? p[1] : 0;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Built fresh in setUp after the login, so every test starts on a signed-in friends screen.
     */
    private FriendsActivity friends;

    @Before
    public void setUp() {
        // The reset comes before the login so the login works against fresh tables, and the
        // activity is built afterwards so it loads as that user.
        StandIn.reset();
        LoginActivityTest.logIn("13800000001");
        friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
    }

    /**
     * Both the adapter count and the bound child count must equal rows, so every row is laid out
     * before a test reads a child by index.
     */
    private static RecyclerView waitForRows(android.app.Activity activity, int rows) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_main);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.getChildCount() == rows, 10000));
        return list;
    }

    /**
     * Rows are matched by the exact text of tv_user_name; an AssertionError carrying the name
     * fails the test when no row matches.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_user_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void recommendedUsersAreFollowedFromTheList() throws Exception {
        RecyclerView list = waitForRows(friends, 3);
        Screenshot.of(friends.getWindow().getDecorView(), "FriendsActivity");
        View xia = row(list, "Xia");
        // Mo's row shows no follow button, unlike Xia's.
        assertEquals(View.GONE, row(list, "Mo").findViewById(R.id.btn_user_care).getVisibility());
        xia.findViewById(R.id.btn_user_care).performClick();
        // The follow is checked on the server side: some follows row with fid "4" must contain uid
        // "1", the user logged in at setUp.
        assertTrue(Host.waitFor(() -> StandIn.get("follows", "fid", "4").contains("\"uid\":\"1\""), 10000));
        // the row shows the follow
        assertTrue(Host.waitFor(() -> list.getChildCount() == 3
                && row(list, "Xia").findViewById(R.id.btn_user_care).getVisibility() == View.GONE, 10000));
    }

    @Test
    public void inviteByQqSharesTheInvitePage() throws Exception {
        // The size is taken before the click, so the checks look only at the share added by this
        // click, whatever earlier tests left in the list.
        int before = c.qqShares.size();
        friends.findViewById(R.id.rl_account_qq).performClick();
        assertTrue(Host.waitFor(() -> c.qqShares.size() > before, 10000));
        assertTrue(c.qqShares.get(before).toString().contains("a=invite"));
    }

    @Test
    public void contactsOnTheAppAreFollowedTheOthersInvited() throws Exception {
        // The provider must be registered under the contacts authority and the permission granted
        // before FindPhoneActivity starts, because its query runs during setup.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        friends.findViewById(R.id.rl_account_photo).performClick();
        Intent next = shadowOf(friends).getNextStartedActivity();
        assertEquals(FindPhoneActivity.class.getName(), next.getComponent().getClassName());
        FindPhoneActivity phone = Robolectric.buildActivity(FindPhoneActivity.class, next).setup().get();

        RecyclerView list = waitForRows(phone, 2);
        Screenshot.of(phone.getWindow().getDecorView(), "FindPhoneActivity");
        View mo = list.getChildAt(0);
        View zed = list.getChildAt(1);
        assertEquals("Mo", ((TextView) mo.findViewById(R.id.tv_user_name)).getText().toString());
        // Mo is on the app, so his row shows the direction arrow; Zed, who isn't, shows the item
        // head.
        assertEquals(View.VISIBLE, mo.findViewById(R.id.iv_user_direction).getVisibility());
        assertEquals(View.VISIBLE, zed.findViewById(R.id.ll_item_head).getVisibility());
        // only a member's row opens the user centre
        zed.performClick();
        assertNull(shadowOf(phone).getNextStartedActivity());
        mo.performClick();
        assertEquals(UserCenterActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        // Zed's action button reads as the invite string instead of a follow.
        TextView invite = (TextView) zed.findViewById(R.id.btn_user_care);
        assertEquals(phone.getString(R.string.invite), invite.getText().toString());
        invite.performClick();
        // The invite is stored with the number's dashes removed, so the table is searched for the
        // bare digits.
        assertTrue(Host.waitFor(() -> StandIn.get("invites", null, null).contains("13900000000"), 10000));
    }

    @Test
    public void weiboFriendsAfterBindingWeibo() throws Exception {
        // Without a bound Weibo account the friends screen first sends the user to
        // BandWeiboActivity.
        friends.findViewById(R.id.rl_account_weibo).performClick();
        Intent next = shadowOf(friends).getNextStartedActivity();
        assertEquals(BandWeiboActivity.class.getName(), next.getComponent().getClassName());
        BandWeiboActivity band = Robolectric.buildActivity(BandWeiboActivity.class, next).setup().get();
        band.findViewById(R.id.btn_band_weibo).performClick();
        final Intent[] found = new Intent[1];
        // The intent is assigned inside the lambda, so the first one that appears in the 10 s is
        // kept for the checks below.
        assertTrue(Host.waitFor(() -> (found[0] = shadowOf(band).getNextStartedActivity()) != null, 10000));
        assertEquals(FindWeiboActivity.class.getName(), found[0].getComponent().getClassName());
        // Binding writes an oauth row for uid "1" with type "3".
        assertTrue(StandIn.get("oauth", "uid", "1").contains("\"type\":\"3\""));

        FindWeiboActivity weibo = Robolectric.buildActivity(FindWeiboActivity.class, found[0]).setup().get();
        RecyclerView list = waitForRows(weibo, 1);
        Screenshot.of(weibo.getWindow().getDecorView(), "FindWeiboActivity");
        View mo = row(list, "Mo");
        // Mo's Weibo row shows the direction arrow, as his row on the contacts screen did.
        assertEquals(View.VISIBLE, mo.findViewById(R.id.iv_user_direction).getVisibility());
    }
}
