/*
 * Displays images whose frames are stacked vertically in one bitmap, as Universal Image Loader
 * hands them to display. When more than one frame is detected, a VerticalGifDrawable is built. A
 * DisplayTask then cuts it into frames on a background thread, calling the listener's onStart
 * before and onFinish with the looping drawable after. A single-frame bitmap is set on the view
 * directly and reported through onFinish. The source bitmap is recycled once it has been split, or
 * once splitting is abandoned because the GifDraweeView is detached, so it must not be reused.
 */
package cn.lannedor.flygift.emoji.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import cn.lannedor.flygift.emoji.widget.GifDraweeView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class GifDisplayer implements BitmapDisplayer {
    /**
     * Milliseconds each frame shows, passed unchanged to addFrame.
     */
    public int frameDuration = 0;

    public int frameOffset = 0;

    /**
     * 0 means the count is detected in display. The detected value is then stored here and reused
     * by later display calls on this instance.
     */
    public int frameCount = 0;

    public Bitmap.Config bitmapConfig;

    /**
     * Size of one frame in the source. When both are positive, display divides the bitmap height
     * by sourceHeight to count frames.
     */
    public int sourceWidth;
    public int sourceHeight;

    public DisplayListener listener = null;
    private String imageKey = null;
    private GifDraweeView gifView = null;

    public void setListener(DisplayListener listener) {
        this.listener = listener;
    }

    public GifDisplayer(String imageKey, Bitmap.Config config, int frameDuration, int frameOffset, int frameCount, int sourceWidth, int sourceHeight, GifDraweeView gifView) {
        this.bitmapConfig = config;
        this.frameDuration = frameDuration;
        this.frameOffset = frameOffset;
        this.frameCount = frameCount;
        this.imageKey = imageKey;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.gifView = gifView;
    }

    public GifDisplayer(String imageKey, Bitmap.Config config, int frameDuration, int frameOffset, int frameCount, GifDraweeView gifView) {
        this.bitmapConfig = config;
        this.frameDuration = frameDuration;
        this.frameOffset = frameOffset;
        this.frameCount = frameCount;
        this.imageKey = imageKey;
        this.gifView = gifView;
    }

    /**
     * Shows a bitmap holding vertically stacked frames as an animation,
     * or as a plain bitmap when it holds a single frame.
     *
     * @param bmp        Source {@link Bitmap} object which will be displayed.
     * @param imageAware {@link ImageAware Image aware view} which should display image
     * @param loadedFrom {@link LoadedFrom Loaded from} source of bitmap
     */
    @Override
    public void display(Bitmap bmp, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware targets are handled. Any other ImageAware gets no image, and the
        // listener is not called.
        if (imageAware instanceof ImageViewAware) {


            int imgHeight = bmp.getHeight();
            int imgWidth = bmp.getWidth();


            if (sourceWidth > 0) {
                Logger.info("loadurl", imageKey + ">>:" + sourceWidth + "---" + sourceHeight);
            }

            int frames = 0;
            if (sourceWidth > 0 && sourceHeight > 0) {
                // Example: a 200x1000 bitmap with sourceHeight 200 gives 5 frames.
                frames = imgHeight / sourceHeight;
            } else {
                // Without a source size, the long-to-short side ratio is truncated. A 200x1000
                // image gives 5, a 200x1100 image still gives 5, and a square image gives 1, so it
                // is shown as a still image.
                float ratio = (imgHeight > imgWidth) ? imgHeight / (imgWidth * 1.0f) : imgWidth / (imgHeight * 1.0f);
                frames = (int) ratio;
            }
            Logger.info("imageAware id:" + imageAware.getId());
            if (frames > 1) {
                if (frameCount == 0) {
                    frameCount = frames;
                }
                VerticalGifDrawable drawable = new VerticalGifDrawable(bmp, bitmapConfig, frameDuration, frameOffset,
                        frameCount, gifView);
                // The drawable goes only to the listener's onFinish. Neither this method nor the
                // task sets it on imageAware, so putting it on screen is left to the listener.
                DisplayTask dt = new DisplayTask(imageKey, (ImageViewAware) imageAware, drawable, listener);
                // executeParallel uses the parallel pool, so several images can be split at once
                // instead of queueing.
                AsyncTaskCompat.executeParallel(dt, new Void[0]);

            } else {
                imageAware.setImageBitmap(bmp);
                if (listener != null)
                    listener.onFinish(imageKey, new BitmapDrawable(bmp));
            }
        }
    }

    /**
     * 竖向 gif
     */
    public static class VerticalGifDrawable extends AnimationDrawable {
        private Bitmap sourceBitmap = null;
        private int frameDuration = 0;
        private int frameCount = 0;
        private int frameOffset = 0;
        private Bitmap.Config bitmapConfig = null;
        private GifDraweeView gifView;

        public VerticalGifDrawable() {

        }

        public VerticalGifDrawable(Bitmap bmpGif, Bitmap.Config config, int frameDuration, int frameOffset, int frameCount, GifDraweeView gifView) {
            this.sourceBitmap = bmpGif;
            this.frameDuration = frameDuration;
            this.frameOffset = frameOffset;
            this.frameCount = frameCount;
            this.bitmapConfig = config;
            this.gifView = gifView;
            // This only logs; construction still succeeds with a null bitmap or a zero duration.
            if (sourceBitmap == null || frameDuration == 0) {
                Logger.error("VerticalBmp2GifDisplayer:", "bitmap not a vertical gif bmp!");
            }

        }

        /**
         * Splits the bitmap into frames and adds those frames to the animation
         */
        public void splitFrames() {
            // Returns with no frames when the source was already recycled, for example by an
            // earlier call.
            if (sourceBitmap.isRecycled())
                return;

            // A null or detached view would never show the frames, so the source is freed at once
            // and the drawable stays empty.
            if (gifView == null || gifView.getIsattackWindown() == false) {
                Logger.error("compress 控件被移除界面");
                sourceBitmap.recycle();
                return;

            }
            int imageHeight = sourceBitmap.getHeight();
            int imageWidth = sourceBitmap.getWidth();
            int frameCount = 0;
            int totalFrames = 0;
            int firstFrame = 0;
            // With a known count, frames frameOffset through frameCount-1 are cut, and the height
            // is divided by the full count. For example, height 1000, frameCount 5 and frameOffset
            // 1 give frameHeight 200 and four frames starting at y=200, 400, 600 and 800.
            if (this.frameCount > 0) {
                frameCount = this.frameCount - frameOffset;
                totalFrames = this.frameCount;
                firstFrame = frameOffset;
            } else {
                // Without a count, the same long-to-short ratio as display is used, and frames are
                // cut from the top.
                float ratio = (imageHeight > imageWidth) ? imageHeight / (imageWidth * 1.0f) : imageWidth / (imageHeight * 1.0f);
                frameCount = (int) ratio;
                totalFrames = frameCount;
            }
            // Truncation leaves leftover rows at the bottom unused: 1003 rows over 5 frames gives
            // 200-row frames.
            int frameHeight = (int) (imageHeight / (totalFrames * 1.0f));

            BitmapDrawable frame = null;
            Bitmap frameBitmap;
            for (int i = 0; i < frameCount; ++i) {

                // Rechecked on every frame because the view can be detached while this loop runs
                // in the background. Frames already added are recycled along with the source
                // before returning.
                if (gifView == null || gifView.getIsattackWindown() == false) {
                    Logger.error("compress 控件被移除界面 循环跳出");
                    // release the frames built so far together with the source
                    for (int j = 0; j < getNumberOfFrames(); j++) {
                        Drawable builtFrame = getFrame(j);
                        if (builtFrame != null && builtFrame instanceof BitmapDrawable) {
                            ((BitmapDrawable) builtFrame).getBitmap().recycle();
                        }
                    }
                    sourceBitmap.recycle();
                    return;

                }
                // Each frame is a separate bitmap copied from one horizontal band of the source,
                // which is why the source can be recycled after the loop.
                frameBitmap = Bitmap.createBitmap(sourceBitmap, 0, (firstFrame + i) * frameHeight, imageWidth, frameHeight);
                frame = new BitmapDrawable(frameBitmap);
                addFrame(frame, frameDuration);
            }
            // The animation loops indefinitely.
            this.setOneShot(false);
            if (this.sourceBitmap != null)
                this.sourceBitmap.recycle();
        }

    }

    /**
     * Raw AsyncTask whose overrides cast and forward to buildFrames and notifyFinished.
     * onPreExecute reports onStart on the UI thread, and doInBackground cuts the frames.
     * onPostExecute, back on the UI thread, reports onFinish with the drawable even when splitting
     * stopped early and it holds no frames.
     */
    static class DisplayTask extends AsyncTask {
        VerticalGifDrawable drawable = null;
        ImageViewAware imageAware = null;
        DisplayListener listener = null;
        String imageKey = null;

        public DisplayTask(String imageKey, ImageViewAware imageAware, VerticalGifDrawable drawable, DisplayListener listener) {
            this.imageAware = imageAware;
            this.drawable = drawable;
            this.listener = listener;
            this.imageKey = imageKey;
        }

        protected Void buildFrames(Void... arg0) {
            if (drawable != null) {
                drawable.splitFrames();
            }
            return null;

        }

        protected void notifyFinished(Void arg0) {
            super.onPostExecute(arg0);
            if (listener != null)
                listener.onFinish(imageKey, drawable);
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            return buildFrames((Void[]) arg0);
        }

        @Override
        protected void onPostExecute(Object arg0) {
            notifyFinished((Void) arg0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onStart(imageKey);
        }

    }

    /**
     * onStart is only called on the multi-frame path, while onFinish is called on both paths.
     */
    public interface DisplayListener {
        void onStart(String key);

        void onFinish(String key, Drawable drawable);
    }
}
