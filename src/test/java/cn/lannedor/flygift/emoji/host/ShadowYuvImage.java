/*
 * Robolectric shadow for YuvImage. It keeps the frame passed to the constructor, and
 * compressToJpeg converts that frame pixel by pixel to ARGB, crops it to the requested rectangle
 * and encodes the crop as JPEG. The format and strides arguments are not kept: the data is always
 * read as a full-size Y plane of width*height bytes, followed by V/U byte pairs at half
 * resolution.
 */
package cn.lannedor.flygift.emoji.host;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

/**
 * Host part: Robolectric's graphics have no JPEG encoder for YUV frames (YuvImage writes nothing).
 * This one turns the NV21 frame into a bitmap (BT.601) and compresses that.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    private byte[] data;
    private int width;
    private int height;

    @Implementation
    protected void __constructor__(byte[] yuv, int format, int width, int height, int[] strides) {
        // The array is kept by reference, so changes the caller makes before compressToJpeg show
        // up in the encoded image.
        this.data = yuv;
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = (data[y * width + x] & 0xff) - 16;
                // Index of the V byte for this pixel's 2x2 block: chroma starts after width*height
                // luma bytes, each chroma row serves two luma rows, and each byte pair serves two
                // columns. For width 4, pixel (3, 1) gives 16 + 0*4 + 1*2 = 18.
                int uv = width * height + (y / 2) * width + (x / 2) * 2;
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                // BT.601 studio-range coefficients; results outside 0..255 are clamped. For
                // example, luma byte 255 with neutral chroma gives (int)(1.164*239) = 278, which
                // is clamped to 255.
                int r = clamp((int) (1.164f * luma + 1.596f * v));
                int g = clamp((int) (1.164f * luma - 0.813f * v - 0.391f * u));
                int b = clamp((int) (1.164f * luma + 2.018f * u));
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // Crops from the full frame; the rectangle must lie inside width by height, or
        // createBitmap throws.
        Bitmap part = Bitmap.createBitmap(frame, rectangle.left, rectangle.top, rectangle.width(), rectangle.height());
        return part.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
