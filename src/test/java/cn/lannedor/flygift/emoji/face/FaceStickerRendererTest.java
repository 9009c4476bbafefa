/*
 * Runs under Robolectric with native graphics to check FaceJsonParser and FaceStickerRenderer. One
 * test parses a landmark array into FrameRegion corner points. The other sets each of the
 * renderer's static fields (source images, results, part bitmaps, theme, count and callback),
 * feeds a whole answer to faceListener, and reads pixels of the image handed to the callback.
 */
package cn.lannedor.flygift.emoji.face;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.lannedor.flygift.emoji.bean.ThemeInfo;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceStickerRendererTest {

    /**
     * Six points named a to f; parsed in key order they become indexes 0 to 5, so index 0 has x 10
     * and index 5 has x 30.
     */
    private static final String LANDMARKS = "{\"a\":{\"x\":10,\"y\":20},\"b\":{\"x\":11,\"y\":21},"
            + "\"c\":{\"x\":12,\"y\":22},\"d\":{\"x\":13,\"y\":23},\"e\":{\"x\":14,\"y\":24},"
            + "\"f\":{\"x\":30,\"y\":20}}";

    /** The landmarks of each face of the cloud's answer, in the answer's key order. */
    @Test
    public void landmarksParsed() throws Exception {
        FrameRegion[] faces = FaceJsonParser.parseLandmarks(new org.json.JSONArray(
                "[{\"landmark\":" + LANDMARKS + "}]"));
        assertNotNull(faces);
        assertEquals(1, faces.length);
        assertEquals(6, faces[0].cornerPoints.length);
        assertEquals(10, faces[0].cornerPoints[0].x);
        assertEquals(30, faces[0].cornerPoints[5].x);
    }

    /** The cloud's answer for an image is drawn on that image, not on the next one, with the theme's stickers. */
    @Test
    public void answerPairedWithItsImage() throws Exception {
        // A pure blue 40 by 40 image, so any pixel the sticker does not cover still reads blue.
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        final List<List<Bitmap>> drawn = new ArrayList<>();
        FaceStickerRenderer.sourceBitmaps = Collections.singletonList(image);
        FaceStickerRenderer.resultBitmaps = new ArrayList<>();
        Bitmap cheek = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        cheek.eraseColor(Color.RED);
        FaceStickerRenderer.partBitmaps = new HashMap<>();
        // Keyed by the part type "2" that the theme's only part names.
        FaceStickerRenderer.partBitmaps.put("2", cheek);
        // the theme's left cheek, moved right by one eye distance
        FaceStickerRenderer.themeInfo = new Gson().fromJson("{\"parts\":[{\"type\":\"2\",\"offset_x\":\"1000\"}]}", ThemeInfo.class);
        FaceStickerRenderer.processedCount = 0;
        // onNoFaces does nothing, so an answer that yields no face leaves drawn empty and the size
        // check fails.
        FaceStickerRenderer.callback = new FaceStickerRenderer.FaceCallback() {
            public void onFacesDrawn(List<Bitmap> bitmapList) {
                drawn.add(bitmapList);
            }

            public void onNoFaces() {
            }
        };
        // ret 0, rst success and one face under result, in the same landmark shape that
        // parseLandmarks reads.
        String answer = "{\"sst\":\"align\",\"ret\":0,\"rst\":\"success\",\"result\":[{\"landmark\":"
                + LANDMARKS + "}]}";
        FaceStickerRenderer.faceListener.onBufferReceived(answer.getBytes("utf-8"));

        assertEquals(1, drawn.size());
        assertEquals(Color.BLUE, drawn.get(0).get(0).getPixel(20, 20));
        // Pixel (35, 20) is red because it lies inside the shifted cheek, while the centre pixel
        // (20, 20) stayed blue, so the sticker landed to the right of the centre.
        assertEquals(Color.RED, drawn.get(0).get(0).getPixel(35, 20));
    }
}
