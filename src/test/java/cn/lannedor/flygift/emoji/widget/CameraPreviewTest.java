/*
 * Robolectric test of CameraPreview's face-sticker photo path with native graphics and the
 * ShadowYuvImage shadow. It registers a back camera rotated 90 degrees and opens CameraManager's
 * shared instance, then starts a photo run whose FrameInfo listener records the onSaveFinish
 * arguments. It hands saveFaceStickerPhotos a blank preview frame, a hand-made face with eye and
 * mouth points, and a theme whose forehead part maps to a plain red bitmap. It waits for the save
 * to finish, then decodes 0000.jpg and checks its shape and two pixels, one on the sticker and one
 * below it.
 */
package cn.lannedor.flygift.emoji.widget;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import cn.lannedor.flygift.emoji.bean.ThemeInfo;
import cn.lannedor.flygift.emoji.camera.CameraManager;
import cn.lannedor.flygift.emoji.camera.FrameInfo;
import cn.lannedor.flygift.emoji.face.FrameRegion;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.ShadowYuvImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class CameraPreviewTest {

    /**
     * The face-sticker photo path: a preview frame with a face gets the forehead sticker drawn
     * above the eyes, and is saved rotated, cropped, filtered and blended as 0000.jpg; the
     * controller hears that the one photo was saved.
     */
    @Test
    public void faceStickerPhotoSaved() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registers the camera under id 0 so that CameraManager.open() has a camera to find.
        ShadowCamera.addCameraInfo(0, info);
        CameraPreview preview = new CameraPreview(app, new GLSurfaceView(app));
        // The camera must be open before its parameters give a preview size.
        CameraManager.getInstance().open();
        Camera.Size size = CameraManager.getInstance().getParameters().getPreviewSize();

        File dir = new File(app.getCacheDir(), "face_frames");
        // -1 marks "not called yet"; onSaveFinish overwrites both slots.
        final int[] saved = {-1, -1};
        preview.takePhotos(new FrameInfo(1, 1, null, dir, new FrameInfo.Listener() {
            public void onTargetChanged(int width, int height) { }
            public void onSizeChanged(int width, int height) { }
            public void onFlashChanged(boolean isOn) { }
            public void onSaveFinish(int size, int inserted) {
                saved[0] = size;
                saved[1] = inserted;
            }
            public void onWaitFinish(boolean finish) { }
        }));

        // eyes at y 250 (0 and 5 outer, 1 and 4 inner), mouth corners 10 and 12 at y 380
        FrameRegion face = new FrameRegion();
        face.boundingBox.set(150, 200, 330, 420);
        // All 21 points start at a filler position so that indices the test does not care about
        // are not null; only the eyes and mouth corners are then moved.
        face.cornerPoints = new Point[21];
        for (int i = 0; i < 21; i++) {
            face.cornerPoints[i] = new Point(240, 300);
        }
        face.cornerPoints[0].set(180, 250);
        face.cornerPoints[1].set(200, 250);
        face.cornerPoints[4].set(280, 250);
        face.cornerPoints[5].set(300, 250);
        face.cornerPoints[10].set(210, 380);
        face.cornerPoints[12].set(270, 380);
        ThemeInfo theme = new ThemeInfo();
        ThemeInfo.PartsBean forehead = new ThemeInfo.PartsBean();
        forehead.setType("1");
        forehead.setScale(1000);
        theme.parts = new ArrayList<>();
        theme.parts.add(forehead);
        // A 20 × 20 solid red sticker, stored under "1", the same key as the forehead part's type.
        Bitmap sticker = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.RED);
        Map<String, Bitmap> stickers = new HashMap<>();
        stickers.put("1", sticker);

        // A YUV 4:2:0 preview frame takes width × height × 3 / 2 bytes, so the buffer matches the
        // opened camera's preview size.
        preview.saveFaceStickerPhotos(app, null, new byte[size.width * size.height * 3 / 2], face, theme, stickers, 0);

        assertTrue("saved", Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // Any value of 0 or more means onSaveFinish has run.
                return saved[0] >= 0;
            }
        }, 20000));
        assertEquals(1, saved[0]);
        Bitmap photo = BitmapFactory.decodeFile(new File(dir, "0000.jpg").getPath());
        assertNotNull(photo);
        // The saved photo is cropped to a square.
        assertEquals(photo.getWidth(), photo.getHeight());
        // the sticker is centred above the eyes, one eye span (120) wide
        int scale = photo.getWidth() / 480;
        // (240, 120) is centred between the outer eye points at 180 and 300, and above the eye
        // line at 250.
        int onSticker = photo.getPixel(240 * scale, 120 * scale);
        // (240, 400) lies below the mouth line at 380, away from the sticker.
        int belowIt = photo.getPixel(240 * scale, 400 * scale);
        assertTrue(Color.red(onSticker) > 200 && Color.green(onSticker) < 80);
        assertTrue(Color.red(belowIt) < 100);
    }
}
