/*
 * Robolectric tests of importing a video. MediaStoreProvider serves the media store from rows the
 * test adds, and ShadowMediaMetadataRetriever is given the duration, size and frames of each clip.
 * The folder screen turns the rows into one VideoDirectoryInfo per bucket, a folder opens
 * VideoActivity, and a video opens VideoDetailActivity. The detail screen cuts a chosen range into
 * frame files for PreViewActivity, or, for a long clip, goes through the trimmer and here shows an
 * error toast. Other tests check VideoDirectoryInfo's parcel form and dragging with two fingers,
 * and the aid extra "1" is passed into each screen and out again.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.PreviewInfo;
import cn.lannedor.flygift.emoji.bean.VideoDirectoryInfo;
import cn.lannedor.flygift.emoji.bean.VideoInfo;
import cn.lannedor.flygift.emoji.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoImportTest {

    /** The phone's media store as the test fills it: one row per video. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so every provider instance serves the same rows, and setUp clears it. Each row
         * has six values, and MatrixCursor.addRow throws unless the caller's projection has
         * exactly six columns, in this order.
         */
        static final List<Object[]> videos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only video-media queries see rows; any other uri gets an empty cursor with the
            // requested columns.
            if (uri.getPath().contains("/video/media")) {
                for (Object[] video : videos) {
                    cursor.addRow(video);
                }
            }
            return cursor;
        }

        /**
         * Writes and type lookups are ignored: getType and insert give null, and delete and update
         * report 0 rows.
         */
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

    private File dir;

    @Before
    public void setUp() {
        // Video files go under the app's cache directory, in DCIM/<folder>.
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        MediaStoreProvider.videos.clear();
        // Registering under MediaStore.AUTHORITY routes the app's media store queries to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A video file with its media store row: id, path, bucket id, bucket name, date, duration. */
    private String video(long id, String folder, int bucket, long duration) throws Exception {
        // The file is created empty at DCIM/<folder>/<id>.mp4, and that path is the second value
        // of the row.
        File file = new File(new File(dir, folder), id + ".mp4");
        file.getParentFile().mkdirs();
        file.createNewFile();
        MediaStoreProvider.videos.add(new Object[]{id, file.getPath(), bucket, folder, 1765000000L + id, duration});
        return file.getPath();
    }

    /** Metadata and a landscape frame every 100 ms, for every way the app opens the clip. */
    private static void clip(final String path, long duration) {
        // Every file descriptor maps to this one path, so metadata and frames registered under the
        // path are found however the app opens the clip; the transform is global, so the last clip
        // call wins.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                return path;
            }
        });
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // One frame per 100 ms, both ends included, so 4000 ms gives 41 frames; addFrame takes
        // microseconds, hence ms * 1000. The red channel is ms % 256, so 100, 200 and 300 ms give
        // 100, 200 and 44.
        for (long ms = 0; ms <= duration; ms += 100) {
            Bitmap frame = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb((int) (ms % 256), 80, 160));
            ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, frame);
        }
    }

    /**
     * Zero specs are UNSPECIFIED, and the fixed 480 by 800 layout makes the RecyclerView create
     * child views that getChildAt can reach.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
    }

    /** Folders with videos come from the media store after a scan; a folder lists its videos; one opens. */
    @Test
    public void foldersFromTheMediaStoreThenVideosThenOne() throws Exception {
        // Two rows in bucket 11 and one in bucket 22, so two folders are expected, with Camera
        // holding two videos.
        video(1, "Camera", 11, 3000);
        video(2, "Camera", 11, 4000);
        video(3, "Download", 22, 9000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDirectoryActivity.class)
                .putExtra("camera:activity:aid", "1");
        VideoDirectoryActivity folders = Robolectric.buildActivity(VideoDirectoryActivity.class, intent).setup().get();
        // Runs the main-thread work queued during setup before the scanner's saved types and the
        // list are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("video/mp4"));

        RecyclerView list = (RecyclerView) folders.findViewById(R.id.rv_video_directory);
        assertEquals(2, list.getAdapter().getItemCount());
        layout(list);
        CameraActivityTest.shoot(folders, "video_folders");
        VideoDirectoryInfo camera = null;
        // Each child carries its VideoDirectoryInfo as tag; the one for bucket 11 is kept and
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            VideoDirectoryInfo info = (VideoDirectoryInfo) list.getChildAt(i).getTag();
            if (info.bucket_id == 11) {
                camera = info;
                list.getChildAt(i).performClick();
            }
        }
        Intent next = shadowOf(folders).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("camera:activity:aid"));
        assertEquals(2, camera.list.size());

        VideoActivity videos = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
        RecyclerView grid = (RecyclerView) videos.findViewById(R.id.rv_video);
        assertEquals(2, grid.getAdapter().getItemCount());
        layout(grid);
        // The first cell opens the detail screen with the first video in the Camera folder's list.
        grid.getChildAt(0).performClick();
        Intent detail = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("camera:activity:aid"));
        VideoInfo picked = detail.getParcelableExtra("videoDetailActivity:data");
        assertEquals(camera.list.get(0).path, picked.path);
    }

    private VideoDetailActivity detail(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("videoDetailActivity:data", new VideoInfo(path, null, 4000))
                .putExtra("camera:activity:aid", "1");
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        // Work posted during setup finishes before the test drives the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A 200 ms range is padded by 700 ms; its frames, one per 100 ms, go square to the preview at 100 ms. */
    @Test
    public void shortRangeIsPaddedAndCutIntoFrames() throws Exception {
        String path = video(4, "Camera", 11, 4000);
        clip(path, 4000);
        final VideoDetailActivity activity = detail(path);
        // A 200 ms range from 1000 to 1200 ms; with the padding the end becomes 1200 + 700 = 1900
        // ms.
        activity.captureListener.captureStart(1000);
        activity.captureListener.captureEnd(1200);
        CameraActivityTest.shoot(activity, "video_detail");
        activity.findViewById(R.id.btn_next_step).performClick();
        // The frames are ready only some time after the click, so the wait allows up to 30 seconds
        // for PreViewActivity to be started.
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 30000));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreViewActivity.class.getName(), preview.getComponent().getClassName());
        PreviewInfo info = preview.getParcelableExtra("preview_activity:data");
        assertEquals(100, info.delay);
        assertEquals("1", info.aid);
        String[] frames = new File(info.filePath).list();
        // The names frame_10 to frame_19 all have two digits, so text order equals time order and
        // frames[0] is the 1000 ms frame.
        Arrays.sort(frames);
        // 1000..1900 ms: frames 10 to 19
        assertEquals(10, frames.length);
        assertEquals("frame_10.jpg", frames[0]);
        Bitmap frame = BitmapFactory.decodeFile(new File(info.filePath, "frame_15.jpg").getPath());
        // The 80 by 60 landscape source comes out square.
        assertEquals(frame.getWidth(), frame.getHeight());
    }

    /**
     * Builds an event with one pointer per id, each at x = 40 + 10 * id and y = 40, so ids 0 and 1
     * sit at x 40 and 50.
     */
    private static MotionEvent touch(int action, int... ids) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 40 + 10 * ids[i];
            coords[i].y = 40;
        }
        // The pointer count is ids.length; both times, the meta and button states, device, edge
        // flags, source and flags are 0, and both precisions are 1.
        return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A folder built with no list goes through a parcel without eating the value after it. */
    @Test
    public void aFolderWithoutAListKeepsTheParcelInStep() {
        Parcel parcel = Parcel.obtain();
        // The list is null, and the string written after it must still read back intact, which
        // holds only if the folder reads exactly the bytes it wrote.
        new VideoDirectoryInfo("/sdcard/DCIM/Camera", "Camera", 11, 1L, null).writeToParcel(parcel, 0);
        parcel.writeString("next");
        parcel.setDataPosition(0);
        assertEquals(11, VideoDirectoryInfo.CREATOR.createFromParcel(parcel).bucket_id);
        assertEquals("next", parcel.readString());
        parcel.recycle();
    }

    /** Dragging the video on with a second finger after the first one lifts. */
    @Test
    public void theSecondFingerKeepsDraggingTheVideo() throws Exception {
        String path = video(6, "Camera", 11, 4000);
        clip(path, 4000);
        View container = detail(path).findViewById(R.id.video_container);
        // There is no assertion; the test fails only if one of these dispatches throws.
        container.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        // The pointer index is packed above ACTION_POINTER_INDEX_SHIFT, so index 1 goes down while
        // pointer 0 stays.
        container.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 1));
        // No index bits means index 0, so the first finger lifts and pointer 1 moves alone next.
        container.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 1));
        container.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1));
        container.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1));
    }

    /** A video of 5 s or more is trimmed with FFmpeg first; this host has no FFmpeg binary, so it fails as the code says. */
    @Test
    public void longVideoGoesThroughTheTrimmer() throws Exception {
        // 8000 ms is past the 5 s mark, so the trimmer path runs for the range from 2000 to 3000
        // ms.
        String path = video(5, "Camera", 11, 8000);
        clip(path, 8000);
        final VideoDetailActivity activity = detail(path);
        activity.captureListener.captureStart(2000);
        activity.captureListener.captureEnd(3000);
        activity.findViewById(R.id.btn_next_step).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // Either outcome ends the wait, and the assertions below decide which one
                // happened.
                return ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null;
            }
        }, 10000));
        assertEquals("保存出错", ShadowToast.getTextOfLatestToast());
        // No screen was started after the error.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
