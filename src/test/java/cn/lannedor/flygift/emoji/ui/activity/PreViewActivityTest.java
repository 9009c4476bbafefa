/*
 * Exercises PreViewActivity on frames written to a cache folder the way the camera screen leaves
 * them. It checks playback, the title, the custom text and filters, saving with the upload and the
 * send sheet, saving for an activity with a result, and failure without a user. login() signs in
 * against StandIn over plain HTTP with the same two calls the app uses, then puts the session into
 * BaseRequest's static field and into local storage. That static field is cleared before and after
 * every test, so one test's session cannot make another's save succeed.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.CustxtInfo;
import cn.lannedor.flygift.emoji.bean.PreviewInfo;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreViewActivityTest {

    /**
     * Class name of the send screen, compared with the next started intent.
     */
    private static final String SEND = SendEmojiActivity.class.getName();
    /**
     * One color per frame, so three frames are written.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /** A frames folder as the camera screen leaves it: 000.jpg, 001.jpg, 002.jpg. */
    private static Intent framesIntent(String title, String text) throws Exception {
        // nanoTime makes each call's folder unique, so frames from earlier calls never mix in.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frames" + System.nanoTime());
        dir.mkdirs();
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap frame = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            frame.eraseColor(COLORS[i]);
            // %03d pads the index, so the frames are 000.jpg, 001.jpg and 002.jpg.
            FileOutputStream out = new FileOutputStream(new File(dir, String.format("%03d.jpg", i)));
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        }
        PreviewInfo info = new PreviewInfo();
        info.filePath = dir.getPath();
        // Each frame shows for 150 ms; the playback and send tests check this value.
        info.delay = 150;
        info.title = title;
        info.cus_txt = new CustxtInfo(text, 2, 0);
        info.theme_id = "1";
        // Only a non-empty text makes the emoji custom.
        info.isCustom = text.length() > 0;
        // An empty aid means the emoji is not made for an activity;
        // madeForAnActivityJoinsItAndReturns sets it to "1".
        info.aid = "";
        return new Intent(RuntimeEnvironment.getApplication(), PreViewActivity.class)
                .putExtra("preview_activity:data", info);
    }

    /** No session carries over from one test to the next (BaseRequest keeps the last one statically). */
    @Before
    @After
    public void forgetSession() throws Exception {
        // The field is static and private, so reflection is used to clear it.
        Field session = BaseRequest.class.getDeclaredField("mSessionId");
        session.setAccessible(true);
        session.set(null, null);
    }

    /** Logs seed user 1 in by phone, as LoginActivity does, and hands its session to the app. */
    private static void login() throws Exception {
        // The first call asks for a code and returns the session header, which later calls must
        // carry.
        String sid = post("loginCode", null, "mobile=13800000001&telcode=86");
        // StandIn.code gives the code issued for the phone, completing the check under the same
        // session.
        post("loginCheckcode", sid, "mobile=13800000001&telcode=86&code=" + StandIn.code("13800000001"));
        Field session = BaseRequest.class.getDeclaredField("mSessionId");
        session.setAccessible(true);
        // Hands the session to BaseRequest so the app's own requests run as user 1.
        session.set(null, sid);
        UserInfo user = new UserInfo();
        user.id = "1";
        user.session_id = sid;
        // Stores the user locally, as a finished login would.
        user.save();
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("user_id", "1");
    }

    private static String post(String action, String sid, String form) throws Exception {
        // POSTs to the Socket handler, naming the action in the query string.
        HttpURLConnection c = (HttpURLConnection) new URL("http://backend.example/index.php?m=Socket&a=" + action).openConnection();
        c.setRequestMethod("POST");
        if (sid != null) {
            // The session travels in the msession header; the first login call has none yet.
            c.setRequestProperty("msession", sid);
        }
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Any other status fails the test here, before the session header is read.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
        // Returns the session header of the reply, or null if it has none.
        return c.getHeaderField("msession");
    }

    /** The frames play at the given delay, with the title and the custom text; a filter applies to them. */
    @Test
    public void framesPlayWithTitleTextAndFilter() throws Exception {
        final PreViewActivity activity = Robolectric.buildActivity(PreViewActivity.class, framesIntent("Hello", "Hi")).setup().get();
        ImageView preview = (ImageView) activity.findViewById(R.id.iv_preview);
        AnimationDrawable frames = (AnimationDrawable) preview.getDrawable();
        // One animation frame per file.
        assertEquals(3, frames.getNumberOfFrames());
        // Every frame lasts the delay given in PreviewInfo.
        assertEquals(150, frames.getDuration(2));
        assertTrue(frames.isRunning());
        assertEquals("Hello", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Hi", ((TextView) activity.findViewById(R.id.tv_preview_text)).getText().toString());

        final RecyclerView filters = (RecyclerView) activity.findViewById(R.id.rv_filter);
        // Eleven filter entries.
        assertEquals(11, filters.getAdapter().getItemCount());
        // The list is measured and laid out by hand, so its child rows exist and can be tapped.
        filters.measure(0, 0);
        filters.layout(0, 0, 720, 200);
        // Picks the second filter; index 0 is left as it was.
        filters.getChildAt(1).findViewById(R.id.tv_filter_name).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // Waits until the re-filtered frames are in place and the adapter reports position
                // 1 as selected.
                return ((ImageView) activity.findViewById(R.id.iv_preview)).getDrawable() != null
                        && ((ImageView) activity.findViewById(R.id.iv_preview)).getDrawable() != null
                        && ((AnimationDrawable) ((ImageView) activity.findViewById(R.id.iv_preview)).getDrawable()).getFrame(0)
                        != null && ((cn.lannedor.flygift.emoji.adapter.FilterAdapter) filters.getAdapter()).getSelectPosition() == 1;
            }
        }, 10000));
        // Saves a screenshot of the screen.
        CameraActivityTest.shoot(activity, "preview");
    }

    /** Save: the strip goes up with the upload token, the emoji is added to the user's list, and the send sheet opens. */
    @Test
    public void savedStripIsUploadedAndSent() throws Exception {
        StandIn.reset();
        // Saving uploads, so user 1 must be logged in.
        login();
        final PreViewActivity activity = Robolectric.buildActivity(PreViewActivity.class, framesIntent("Made here", "")).setup().get();
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // Either outcome ends the wait: a started screen on success, a toast on failure.
                return shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null;
            }
        }, 30000));
        Intent send = shadowOf(activity).getNextStartedActivity();
        // On failure the toast's text becomes the assertion message.
        assertNotNull(ShadowToast.getTextOfLatestToast(), send);
        assertEquals(SEND, send.getComponent().getClassName());
        // The frame delay is passed on as the duration.
        assertEquals(150, send.getIntExtra("duration", 0));
        String strip = send.getStringExtra("url");
        Bitmap stripImage = BitmapFactory.decodeFile(strip);
        // The strip stacks the three square frames vertically, so its height is three times its
        // width (120 × 360 for 120 px frames).
        assertEquals(3 * stripImage.getWidth(), stripImage.getHeight());
        assertTrue(send.getStringExtra("shareurl").length() > 0);

        String mine = StandIn.get("emoji", "uid", "1");
        // The new row belongs to user 1 and records three frames.
        assertTrue(mine, mine.contains("\"title\":\"Made here\"") && mine.contains("\"gif_num\":\"3\""));
    }

    /** Made for an activity and for a result: the emoji joins the activity and the screen returns it. */
    @Test
    public void madeForAnActivityJoinsItAndReturns() throws Exception {
        StandIn.reset();
        login();
        Intent intent = framesIntent("For the event", "");
        PreviewInfo info = intent.getParcelableExtra("preview_activity:data");
        // aid "1" ties the emoji to activity 1, and isNeedResult makes the screen return a result
        // instead of opening the send sheet.
        info.aid = "1";
        info.isNeedResult = true;
        // Put back so the intent carries the changed fields.
        intent.putExtra("preview_activity:data", info);
        final PreViewActivity activity = Robolectric.buildActivity(PreViewActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // Success finishes the screen; failure shows a toast.
                return activity.isFinishing() || ShadowToast.getLatestToast() != null;
            }
        }, 30000));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getParcelableExtra("data"));
        String joins = StandIn.get("joins", "aid", "1");
        String mine = StandIn.get("emoji", "title", "For the event");
        // The greedy prefix makes the regex keep the digits of the last "id" key:
        // [{"id":"7","title":"For the event"}] gives "7".
        String eid = mine.replaceAll("(?s).*\"id\":\"?(\\d+).*", "$1");
        assertTrue(joins, joins.contains("\"eid\":\"" + eid + "\""));
    }

    /** A refused upload token is reported with the upload-failed message and nothing opens. */
    @Test
    public void failedUploadIsReported() throws Exception {
        StandIn.reset();
        // An empty user id means no one is logged in, so the upload token is refused.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("user_id", "");
        final PreViewActivity activity = Robolectric.buildActivity(PreViewActivity.class, framesIntent("No login", "")).setup().get();
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getLatestToast() != null;
            }
        }, 30000));
        // The refusal is reported with the upload_fail string.
        assertEquals(activity.getString(R.string.upload_fail), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Some other screen may have started, but never the send sheet.
        assertTrue(next == null || !SEND.equals(next.getComponent().getClassName()));
    }
}
