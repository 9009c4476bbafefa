/*
 * Robolectric shadow that lets GPUImage callers run on the JVM: the constructor and setFilter do
 * nothing, and the filter pass returns the input pixels unchanged.
 */
package cn.lannedor.flygift.emoji.host;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Host part: the JVM has no OpenGL ES, which GPUImage renders with (its EGL classes are native).
 * The GPU pass hands back a copy of the frame as it came, like a filter that changes nothing.
 */
@Implements(className = "jp.co.cyberagent.android.gpuimage.GPUImage", isInAndroidSdk = false)
public class ShadowGPUImage {

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // copy returns a new mutable ARGB_8888 bitmap, so the result never shares pixels with the
        // caller's input, and an input in another config is converted.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
