/*
 * Checks two steps of face stickers with real native graphics. FaceJsonParser turns each face's
 * landmark object into corner points in key order. FaceStickerRenderer, with its static state set
 * by hand, draws the result for the image the answer belongs to. The answer is fed straight to
 * faceListener as raw bytes, so no network is involved.
 */
package cn.lannedor.flygift.emoji.face;

import android.graphics.Bitmap;
import android.graphics.Color;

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
     * Six named points, each key with its own x, so the point order can be read back from x.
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
        // x 10 comes first (key a) and x 30 last (key f), which shows that the key order is kept.
        assertEquals(6, faces[0].cornerPoints.length);
        assertEquals(10, faces[0].cornerPoints[0].x);
        assertEquals(30, faces[0].cornerPoints[5].x);
    }

    /** The cloud's answer for an image is drawn on that image, not on the next one. */
    @Test
    public void answerPairedWithItsImage() throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        final List<List<Bitmap>> drawn = new ArrayList<>();
        // The renderer's state is static, so each field is set before the answer arrives.
        // processedCount 0 makes the answer belong to the first and only source image.
        FaceStickerRenderer.sourceBitmaps = Collections.singletonList(image);
        FaceStickerRenderer.resultBitmaps = new ArrayList<>();
        FaceStickerRenderer.partBitmaps = new HashMap<>();
        FaceStickerRenderer.processedCount = 0;
        FaceStickerRenderer.callback = new FaceStickerRenderer.FaceCallback() {
            public void onFacesDrawn(List<Bitmap> bitmapList) {
                drawn.add(bitmapList);
            }

            public void onNoFaces() {
            }
        };
        String answer = "{\"sst\":\"align\",\"ret\":0,\"rst\":\"success\",\"result\":[{\"landmark\":"
                + LANDMARKS + "}]}";
        // The answer JSON is passed as UTF-8 bytes, as if the face service had replied.
        FaceStickerRenderer.faceListener.onBufferReceived(answer.getBytes("utf-8"));

        assertEquals(1, drawn.size());
        // The middle pixel of the 40×40 blue source keeps its colour in the result, which holds
        // only if the result was drawn from this image.
        assertEquals(Color.BLUE, drawn.get(0).get(0).getPixel(20, 20));
    }
}
