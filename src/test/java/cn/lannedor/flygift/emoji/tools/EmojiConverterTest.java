/*
 * Checks EmojiConverter's round trip from a vertical strip of frames to an animated GIF under
 * native graphics. makeStrip stitches solid red, green and blue squares into one JPEG. The
 * converter loads the strip and calls back with the GIF and thumbnail paths. The GIF is then
 * decoded with ImageIO to check frame count, size, colour and per-frame delay. result and failed
 * are shared between the callback and the waitFor conditions.
 */
package cn.lannedor.flygift.emoji.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import cn.lannedor.flygift.emoji.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiConverterTest {

    /**
     * Frame colours in strip order; frame i of the GIF is compared with COLORS[i].
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    /**
     * Filled by onComplete: index 0 holds the GIF path and index 1 the thumbnail path. result[0]
     * turning non-null is what the waits look for.
     */
    private final String[] result = new String[2];
    /**
     * Set by onError so that the waits stop early instead of running to their limit.
     */
    private boolean failed;

    private final EmojiConverter.ConvertCallback callback = new EmojiConverter.ConvertCallback() {
        @Override
        public void onComplete(String gifUri, String thumbUri) {
            result[0] = gifUri;
            result[1] = thumbUri;
        }

        @Override
        public void onError() {
            failed = true;
        }

        @Override
        public void onStart() {
        }
    };

    private File makeStrip(int size) {
        List<Bitmap> frames = new ArrayList<>();
        for (int color : COLORS) {
            Bitmap frame = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            frames.add(frame);
        }
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The strip is saved as a quality-90 JPEG, so colours come back only close to the
        // originals; the checks allow a difference under 40 per channel.
        return EmojiConverter.stitchAndSaveJpeg(new File(dir, "strip.jpg").getPath(), frames, 90);
    }

    private ImageReader readGif(String path) throws Exception {
        ImageInputStream in = ImageIO.createImageInputStream(new File(path));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(in);
        return reader;
    }

    /**
     * Walks the frame's native GIF metadata tree and returns the delayTime of its
     * GraphicControlExtension, in hundredths of a second as GIF stores it, or -1 when the frame
     * has none.
     */
    private static int delayOf(ImageReader reader, int frame) throws Exception {
        IIOMetadata meta = reader.getImageMetadata(frame);
        Node root = meta.getAsTree(meta.getNativeMetadataFormatName());
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("GraphicControlExtension")) {
                NamedNodeMap attrs = n.getAttributes();
                return Integer.parseInt(attrs.getNamedItem("delayTime").getNodeValue());
            }
        }
        return -1;
    }

    /** The strip JPEG splits back into its frames, and they become a GIF89a with the given delay. */
    @Test
    public void stripBecomesGifWithItsFramesSizeAndDelay() throws Exception {
        File strip = makeStrip(120);
        File out = RuntimeEnvironment.getApplication().getCacheDir();
        // The delay argument of 200 must come out as a stored delay of 20 in every frame, one
        // tenth of the value passed.
        EmojiConverter.loadAndMakeGif("file://" + strip.getPath(), new File(out, "e.gif").getPath(),
                new File(out, "e.jpg").getPath(), 200, callback);
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return result[0] != null || failed;
            }
        }, 20000));
        // Checked after the wait: failed must have stayed false and the thumbnail must exist at
        // the reported path.
        assertTrue(!failed && new File(result[1]).exists());

        ImageReader reader = readGif(result[0]);
        assertEquals(3, reader.getNumImages(true));
        for (int i = 0; i < 3; i++) {
            BufferedImage image = reader.read(i);
            assertEquals(120, image.getWidth());
            assertEquals(120, image.getHeight());
            assertEquals(20, delayOf(reader, i));
            // Samples the centre of each 120-pixel frame, away from the borders where JPEG
            // compression blends neighbouring colours.
            int rgb = image.getRGB(60, 60);
            int expected = COLORS[i];
            assertTrue("frame " + i, Math.abs(((rgb >> 16) & 0xff) - Color.red(expected)) < 40
                    && Math.abs(((rgb >> 8) & 0xff) - Color.green(expected)) < 40
                    && Math.abs((rgb & 0xff) - Color.blue(expected)) < 40);
        }
    }

    /** A strip a few rows taller than its whole frames still splits into square frames. */
    @Test
    public void stripWithLeftoverRowsSplitsIntoSquareFrames() throws Exception {
        // 365 = 3 * 120 + 5, so the 5 spare rows must neither form a fourth frame nor change the
        // 120-pixel frame height.
        Bitmap bitmap = Bitmap.createBitmap(120, 365, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 3; i++) {
            paint.setColor(COLORS[i]);
            canvas.drawRect(0, i * 120, 120, i * 120 + 120, paint);
        }
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File strip = new File(dir, "tall.jpg");
        FileOutputStream out = new FileOutputStream(strip);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // Goes through the watermarked path, which takes a Context. The result and failed fields
        // start fresh here because JUnit creates a new instance for each test.
        EmojiConverter.loadAndMakeWatermarkedGif(RuntimeEnvironment.getApplication(), "file://" + strip.getPath(),
                new File(dir, "w.gif").getPath(), new File(dir, "w.jpg").getPath(), 200, callback);
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return result[0] != null || failed;
            }
        }, 20000));
        assertTrue(!failed);

        ImageReader reader = readGif(result[0]);
        assertEquals(3, reader.getNumImages(true));
        for (int i = 0; i < 3; i++) {
            BufferedImage image = reader.read(i);
            assertEquals(120, image.getHeight());
            // Samples row 10 of each frame, so a split at the wrong row offset would pick up a
            // neighbour's colour; only red and blue are compared.
            int rgb = image.getRGB(60, 10);
            assertTrue("frame " + i, Math.abs(((rgb >> 16) & 0xff) - Color.red(COLORS[i])) < 40
                    && Math.abs((rgb & 0xff) - Color.blue(COLORS[i])) < 40);
        }
    }
}
