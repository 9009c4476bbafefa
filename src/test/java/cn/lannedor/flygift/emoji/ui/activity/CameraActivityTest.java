/*
 * Drives CameraActivity and CusTextActivity through Robolectric, covering themes, custom text and
 * clip conversion. Most tests start from open(), which registers one back-facing camera, brings
 * the activity up and waits until the theme pager has pages, because themes arrive from the server
 * after setup. Private state such as currentTheme, videoFile and gifLoading is read by reflection
 * through field(). shoot() renders the screen to a PNG. The clip test registers metadata and
 * frames with ShadowMediaMetadataRetriever before posting the completion message, so the
 * extraction that the message starts finds them.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.ThemeAdapter;
import cn.lannedor.flygift.emoji.adapter.ThemePageAdapter;
import cn.lannedor.flygift.emoji.bean.CustxtInfo;
import cn.lannedor.flygift.emoji.bean.PreviewInfo;
import cn.lannedor.flygift.emoji.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes Canvas and Bitmap calls produce real pixels, which the pixel checks
 * in recordedClipBecomesFrames and the PNGs written by shoot depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    /**
     * Uses an explicit intent with no extras, so the screen opens in its ordinary mode with the
     * custom-text entry and without an activity id.
     */
    private CameraActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
    }

    private CameraActivity open(Intent intent) {
        // Camera 0 is registered as back-facing with a 90 degree orientation before the activity
        // is built, so the activity's camera lookup during setup sees one camera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // setup() runs create, start, postCreate, resume and visible in order, so the views exist
        // when the wait below starts.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        final CameraActivity activity = controller.get();
        // Host.waitFor is given the condition and a 15000 ms limit, and its boolean result is
        // asserted; the pager counts as ready only once it has an adapter with at least one page.
        assertTrue("themes from the server", Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.view_page);
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        }, 15000));
        return activity;
    }

    /**
     * The pager's adapter is cast to ThemePageAdapter, and page is the category position whose
     * ThemeAdapter is returned.
     */
    private static ThemeAdapter themes(CameraActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_page);
        return ((ThemePageAdapter) pager.getAdapter()).getThemeAdapter(page);
    }

    /**
     * The field is always looked up on CameraActivity.class, whatever the target, so only fields
     * declared on CameraActivity itself can be read; an unknown name throws NoSuchFieldException,
     * which fieldOrTrue turns into true.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = CameraActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** The square tab's camera button opens the camera screen, with its entry animation. */
    @Test
    public void opensFromTheMainScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper first runs the tasks the main screen posted during setup, so the
        // click below lands on a settled screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_takepicture).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        // The extra defaults to false here, so the assertion fails if the main screen leaves out
        // the animation flag.
        assertTrue(intent.getBooleanExtra("camera:activity:animation", false));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // the preview shows once the shared-element entry ends, which a device plays
        assertEquals(View.GONE, camera.findViewById(R.id.glsurfaceview_camera).getVisibility());
        shoot(camera, "main_to_camera");
    }

    /** The theme categories come from the server; the first theme is picked, a tap picks another. */
    @Test
    public void themesListedAndPicked() throws Exception {
        final CameraActivity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_page);
        // the two categories open to all (the third belongs to an activity)
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((android.support.design.widget.TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        // slot 0 is the custom-text entry, slot 1 the first theme
        assertEquals(1, themes(activity, 0).getSelectPosition());
        // currentTheme holds the theme the activity applies; its title tells which theme the
        // selection landed on.
        assertEquals("Pink frame", ((cn.lannedor.flygift.emoji.bean.ThemeInfo) field(activity, "currentTheme")).title);
        shoot(activity, "camera");

        // a swipe on the preview goes to the first theme of the next category
        activity.slidListener.onNextpage();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Green frame", ((cn.lannedor.flygift.emoji.bean.ThemeInfo) field(activity, "currentTheme")).title);
    }

    /** Shooting for an activity (toCameraActivity(aid, false)): its category comes first, without the custom entry or the video import. */
    @Test
    public void activityThemesWithoutCustomEntry() throws Exception {
        CusTextActivity from = Robolectric.buildActivity(CusTextActivity.class).setup().get();
        // The id "1" and false put CameraActivity into its activity mode; the started intent is
        // captured and passed to open() so the same extras reach the camera screen.
        from.toCameraActivity("1", false);
        CameraActivity activity = open(shadowOf(from).getNextStartedActivity());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_page);
        assertEquals(3, pager.getAdapter().getCount());
        // Slot 0 is already a theme here because no custom-text entry comes first in this mode.
        assertEquals(0, themes(activity, 0).getSelectPosition());
        assertEquals("Spring frame", ((cn.lannedor.flygift.emoji.bean.ThemeInfo) field(activity, "currentTheme")).title);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_import_video).getVisibility());
    }

    /** The custom text comes back under custext:data and shows on the camera screen; empty text resets it. */
    @Test
    public void customTextReturnedAndShown() throws Exception {
        CameraActivity camera = open();
        // Selection is moved onto slot 0, the custom-text entry, before the custom-text button is
        // clicked.
        themes(camera, 0).setSelectPosition(0);
        camera.findViewById(R.id.ll_custom_text).performClick();
        Intent started = shadowOf(camera).getNextStartedActivity();
        assertEquals(CusTextActivity.class.getName(), started.getComponent().getClassName());

        CusTextActivity cusText = Robolectric.buildActivity(CusTextActivity.class, started).setup().get();
        ((EditText) cusText.findViewById(R.id.et_custxt_content)).setText("  Hello  ");
        cusText.findViewById(R.id.iv_custxt_confirm).performClick();
        assertTrue(cusText.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cusText).getResultCode());
        Intent result = shadowOf(cusText).getResultIntent();
        CustxtInfo info = result.getExtras().getParcelable("custext:data");
        assertEquals("Hello", info.text);

        // receiveResult passes the started intent, so the result is routed to the request the
        // camera screen made and reaches its onActivityResult.
        shadowOf(camera).receiveResult(started, Activity.RESULT_OK, result);
        TextView shown = (TextView) camera.findViewById(R.id.tv_custom_text);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("Hello", shown.getText().toString());

        // A CustxtInfo with empty text is sent back under the same key to check that the shown
        // text is cleared rather than kept.
        Intent empty = new Intent().putExtra("custext:data", new CustxtInfo("", 0, 0));
        shadowOf(camera).receiveResult(started, Activity.RESULT_OK, empty);
        assertEquals("", shown.getText().toString());
    }

    /** Text typed over the one passed in stays when the user leaves the screen and comes back. */
    @Test
    public void typedTextSurvivesLeavingTheTextScreen() {
        Intent start = new Intent().putExtra("custext:data", new CustxtInfo("Hi", 0, 0));
        ActivityController<CusTextActivity> controller = Robolectric.buildActivity(CusTextActivity.class, start).setup();
        ((EditText) controller.get().findViewById(R.id.et_custxt_content)).setText("Hello");
        // The screen goes through a full pause, stop, restart, start and resume without being
        // recreated; "Hello" must survive this instead of being reset to the "Hi" passed in the
        // intent.
        controller.pause().stop().restart().start().resume();
        controller.get().findViewById(R.id.iv_custxt_confirm).performClick();
        CustxtInfo info = shadowOf(controller.get()).getResultIntent().getExtras().getParcelable("custext:data");
        assertEquals("Hello", info.text);
    }

    /** The recommend button fetches a suggested text from the server and puts it in the field. */
    @Test
    public void suggestedTextFetched() {
        final CusTextActivity cusText = Robolectric.buildActivity(CusTextActivity.class).setup().get();
        // The screen is built with no extras, so the field starts empty and any text that appears
        // came from the recommend request.
        cusText.findViewById(R.id.fl_btn_recommend).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return ((EditText) cusText.findViewById(R.id.et_custxt_content)).getText().length() > 0;
            }
        }, 10000));
    }

    /** A recorded clip becomes square, theme-blended frames 000.jpg.., and the preview opens with them. */
    @Test
    public void recordedClipBecomesFrames() throws Exception {
        final CameraActivity activity = open();
        // The wait passes only when the capture button exists and gifLoading reads false; if
        // gifLoading can't be read, fieldOrTrue yields true, so the condition keeps failing until
        // the 15 s limit.
        assertTrue("theme strip loaded", Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return activity.findViewById(R.id.takepicture) != null && !(Boolean) fieldOrTrue(activity, "gifLoading");
            }
        }, 15000));
        activity.findViewById(R.id.takepicture).performClick();
        // The capture click is expected to set videoFile to the path the recording goes to.
        File video = (File) field(activity, "videoFile");
        assertNotNull(video);

        // the clip the encoder would have written: 1 s, portrait 60x90 frames
        video.getParentFile().mkdirs();
        // An empty file is created so the path exists on disk; the frames themselves come from the
        // data registered below, not from this file.
        new FileOutputStream(video).close();
        // Every file descriptor is mapped to the key "clip", so a retriever opened on the video's
        // descriptor resolves to the metadata and frames registered under that key.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                return "clip";
            }
        });
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("clip"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // Eleven frames, one every 100 ms from 0 to 1000 ms, each a blue 60x90 bitmap; the time is
        // passed as ms * 1000 because frame times are in microseconds.
        for (long ms = 0; ms <= 1000; ms += 100) {
            Bitmap frame = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLUE);
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("clip"), ms * 1000, frame);
        }

        activity.progressHandler.sendEmptyMessage(2); // the encoder's "complete"
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
                // below still returns it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 15000));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreViewActivity.class.getName(), preview.getComponent().getClassName());
        PreviewInfo info = preview.getExtras().getParcelable("preview_activity:data");
        // theme "Pink frame": 3 frames, 200 ms apart
        assertEquals(200, info.delay);
        String[] names = new File(info.filePath).list();
        // File.list() gives no order, so the names are sorted before being compared as one string.
        java.util.Arrays.sort(names);
        assertEquals("[000.jpg, 001.jpg, 002.jpg]", java.util.Arrays.toString(names));
        Bitmap saved = BitmapFactory.decodeFile(new File(info.filePath, "001.jpg").getPath());
        // The 60x90 portrait frames come out 60x60, so the square side follows the frame width.
        assertEquals(60, saved.getWidth());
        assertEquals(60, saved.getHeight());
        // the clip (blue) shows through the clear centre of the theme's frame (a pink border)
        int centre = saved.getPixel(30, 30);
        assertTrue(Integer.toHexString(centre), Color.blue(centre) > 200 && Color.red(centre) < 60);
        assertTrue(Integer.toHexString(saved.getPixel(1, 1)), Color.red(saved.getPixel(1, 1)) > 200);
        // The recorded clip file is expected to be deleted once its frames are saved.
        assertTrue(!video.exists());
    }

    /** Draws the screen into target/screens/NAME.png. */
    static void shoot(Activity activity, String name) throws Exception {
        // The decor view is measured and laid out at exactly 480x800, so every screenshot has the
        // same size whatever size the test window gives it.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        // The path is relative to the working directory in which the tests run.
        FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Any failure to read the field, such as a missing name, answers true, which the capture wait
     * above treats as still loading.
     */
    private static Object fieldOrTrue(Object target, String name) {
        try {
            return field(target, name);
        } catch (Exception e) {
            return true;
        }
    }
}
