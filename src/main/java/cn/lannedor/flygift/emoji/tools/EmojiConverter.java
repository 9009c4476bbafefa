/*
 * Turns a vertical strip of animation frames into files. The load methods fetch the strip with
 * ImageLoader, cut it into frames in an AsyncTask background task, save a JPEG thumbnail of the
 * first frame, and pass the frames to writeGif or writeWatermarkedGif. They report through
 * ConvertCallback, whose onComplete or onError runs from onPostExecute on the main thread. The GIF
 * writers cap output at 300 pixels per side, recycle each frame they encode and clear the list. A
 * GIF path that already exists counts as done. stitchAndSaveJpeg goes the other way, stacking
 * frames into one tall JPEG.
 */
package cn.lannedor.flygift.emoji.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.lannedor.flygift.emoji.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gif生成工具类
 */
public class EmojiConverter {
    /**
     * 生成合成图 background为背景 foreground为前
     */
    public static Bitmap overlayBitmap(Bitmap background, Bitmap foreground) {
        // The result takes the size of background, so any part of the foreground that lies outside it
        // is clipped.
        return overlayBitmapAt(background, foreground, 0, 0);
    }

    /**
     * A null background gives null. The result is RGB_565, so it has no alpha channel, and the
     * foreground is drawn second so it covers the background at (x, y).
     */
    private static Bitmap overlayBitmapAt(Bitmap background, Bitmap foreground, int x, int y) {
        Bitmap bmOverlay = null;
        if (background != null) {
            bmOverlay = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(background, 0, 0, null);
            canvas.drawBitmap(foreground, x, y, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }
        return bmOverlay;
    }

    /**
     * 合成多帧图片到一张bmp上 并把此bmp保存在文件中
     */
    public static File stitchAndSaveJpeg(String filePath, List<Bitmap> bitmapList, int quality) {
        // Stays null when validation fails. Every exception is only logged, so a later failure can
        // return a file that exists but was not fully written.
        File file = null;
        Bitmap bmp = null;
        try {
            if (TextUtils.isEmpty(filePath)) {
                throw new IllegalAccessException("filePath can't be empty!");
            }
            if (bitmapList == null || bitmapList.size() == 0) {
                throw new IllegalAccessException("bitmap list empty!");
            }
            file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // The canvas is as wide as the first frame and that width times the frame count tall.
            // Frame i is drawn at y = i × width, so three 200-wide frames make a 200×600 image.
            int x = bitmapList.get(0).getWidth();
            int y = bitmapList.get(0).getWidth() * bitmapList.size();
            bmp = Bitmap.createBitmap(x, y, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            FileOutputStream fos = new FileOutputStream(file);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            for (int i = 0; i < bitmapList.size(); i++) {
                canvas.drawBitmap(bitmapList.get(i), 0, i * x, paint);
            }
            canvas.save();
            // The JPEG is encoded fully in memory and written in one call; quality goes straight
            // to Bitmap.compress.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            Logger.info("compress bmp quality:" + quality);
            fos.write(baos.toByteArray());
            fos.close();
            baos.close();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        } finally {
            // Only the stitched bitmap is recycled; the frames in bitmapList are left alone.
            if (bmp != null) {
                bmp.recycle();
            }
        }
        return file;
    }

    /**
     * 加载竖排的多帧图片，拆帧后生成缩略图和带水印的 GIF
     */
    public static void loadAndMakeWatermarkedGif(final Context context, String url, final String gifUri, final String thumbUri, final int delay, final ConvertCallback callback) {
        // Asks for no scaling, so the frame arithmetic below works on the image's own pixel size.
        ImageLoader.getInstance().loadImage(url, ImageLoaderHelper.buildDisplayOptions(ImageScaleType.NONE), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // A null or recycled image fails at once, without starting the background task.
                if (loadedImage != null && !loadedImage.isRecycled()) {
                    new AsyncTask<Bitmap, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Bitmap... params) {
                            boolean result = false;
                            int h = params[0].getHeight();
                            int w = params[0].getWidth();
                            Logger.info("onLoadingComplete:" + h + "/" + w);
                            // Frame count is the long side over the short side, truncated, so
                            // 200×650 gives 3.
                            int frameCount = (int) (h > w ? h / (w * 1.0f) : w / (h * 1.0f));
                            // h / w is integer division done before the float conversion. For a
                            // 200×600 strip, min = 3 and frameHeight = 200, so each frame is a 200×200
                            // block starting at row i × 200. Frames of a tall strip are w×w squares,
                            // so the rows after the last whole square are ignored (200×650 uses 600).
                            float min = h > w ? h / w : w / h;
                            // For a wide strip, frameHeight is h / min, so 600×200 gives three
                            // full-width bands of 66 rows.
                            float frameHeight = h > w ? w : (int) (h / min);
                            int[] pix = new int[w * h];
                            // Copies all pixels once, so frames can be cut from the int array.
                            params[0].getPixels(pix, 0, w, 0, 0, w, h);
                            if (pix != null) {
                                List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                                for (int i = 0; i < frameCount; i++) {
                                    int[] framePixels = new int[(int) (w * frameHeight)];
                                    for (int x = 0; x < frameHeight; x++) {
                                        for (int j = 0; j < w; j++) {
                                            // The offset is the start of frame i (i × w ×
                                            // frameHeight), plus row x, plus column j.
                                            int index = (int) (i * w * frameHeight + x * w + j);
                                            framePixels[x * w + j] = pix[index];
                                        }
                                    }
                                    // Frames are RGB_565 and carry no alpha.
                                    Bitmap bmap = Bitmap.createBitmap(w, (int) (frameHeight), Bitmap.Config.RGB_565);
                                    bmap.setPixels(framePixels, 0, w, 0, 0, w, (int) (frameHeight));
                                    bitmapList.add(bmap);
                                }
                                try {
                                    // Thumbnail of the first frame with each side capped at 300
                                    // independently, so a 400×200 frame becomes 300×200.
                                    Bitmap thumb = Bitmap.createScaledBitmap(bitmapList.get(0), bitmapList.get(0).getWidth() > 300 ? 300 : bitmapList.get(0).getWidth(), bitmapList.get(0).getHeight() > 300 ? 300 : bitmapList.get(0).getHeight(), false);
                                    File thumbFile = new File(thumbUri);
                                    Log.e("aaaaaaaaa", "thumbUri:" + thumbUri);
                                    if (!thumbFile.getParentFile().exists()) {
                                        thumbFile.getParentFile().mkdirs();
                                    }
                                    if (!thumbFile.exists()) {
                                        thumbFile.createNewFile();
                                    }
                                    // Quality 50. An IOException anywhere in this block skips the
                                    // GIF and leaves result false.
                                    ImageUtils.saveBitmapAsJpeg(thumb, thumbFile, 50);
                                    result = writeWatermarkedGif(context, gifUri, bitmapList, delay);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            // callback must not be null here, as it is used without a check.
                            if (aBoolean) {
                                callback.onComplete(gifUri, thumbUri);
                            } else {
                                callback.onError();
                            }
                        }
                    }.execute(loadedImage);
                } else callback.onError();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // onStart fires when loading begins, before any decoding or writing.
                super.onLoadingStarted(imageUri, view);
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * 加载竖排的多帧图片，拆帧后生成缩略图和 GIF
     */
    public static void loadAndMakeGif(String url, final String gifUri, final String thumbUri, final int delay, final ConvertCallback callback) {
        ImageLoader.getInstance().loadImage(url, ImageLoaderHelper.buildDisplayOptions(ImageScaleType.NONE), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if (loadedImage != null && !loadedImage.isRecycled()) {
                    new AsyncTask<Bitmap, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Bitmap... params) {
                            boolean result = false;
                            int h = params[0].getHeight();
                            int w = params[0].getWidth();
                            Logger.info("onLoadingComplete:" + h + "/" + w);
                            int frameCount = (int) (h > w ? h / (w * 1.0f) : w / (h * 1.0f));
                            int[] pix = new int[w * h];
                            params[0].getPixels(pix, 0, w, 0, 0, w, h);
                            if (pix != null) {
                                List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                                for (int i = 0; i < frameCount; i++) {
                                    // Frames are always w×w squares at offset i × w × w, so a
                                    // 200×600 strip yields three 200×200 frames; this path expects
                                    // a tall strip.
                                    int[] framePixels = new int[w * w];
                                    for (int x = 0; x < w; x++) {
                                        for (int j = 0; j < w; j++) {
                                            int index = i * w * w + x * w + j;
                                            framePixels[x * w + j] = pix[index];
                                        }
                                    }
                                    Bitmap bmap = Bitmap.createBitmap(w, w, Bitmap.Config.RGB_565);
                                    bmap.setPixels(framePixels, 0, w, 0, 0, w, w);
                                    bitmapList.add(bmap);
                                }
                                try {
                                    Bitmap thumb = Bitmap.createScaledBitmap(bitmapList.get(0), bitmapList.get(0).getWidth() > 300 ? 300 : bitmapList.get(0).getWidth(), bitmapList.get(0).getHeight() > 300 ? 300 : bitmapList.get(0).getHeight(), false);
                                    File thumbFile = new File(thumbUri);
                                    if (!thumbFile.getParentFile().exists()) {
                                        thumbFile.getParentFile().mkdirs();
                                    }
                                    if (!thumbFile.exists()) {
                                        thumbFile.createNewFile();
                                    }
                                    ImageUtils.saveBitmapAsJpeg(thumb, thumbFile, 50);
                                    // Same thumbnail handling as above, but the GIF gets no
                                    // watermark.
                                    result = writeGif(gifUri, bitmapList, delay);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            if (aBoolean) {
                                callback.onComplete(gifUri, thumbUri);
                            } else {
                                callback.onError();
                            }
                        }
                    }.execute(loadedImage);
                } else callback.onError();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * 写入gif，宽高都大于300的帧缩放到300并加水印
     */
    public static boolean writeWatermarkedGif(Context context, String filePath, List<Bitmap> bitmapList, int delay) throws IOException {
        boolean result = false;
        File file;
        // An empty path or a null or empty list returns false without touching the disk.
        if (!TextUtils.isEmpty(filePath) && bitmapList != null && bitmapList.size() > 0) {
            file = new File(filePath);
        } else return false;
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // An existing file counts as success and is not rewritten; in that case the frames are
        // neither encoded nor recycled.
        if (!file.exists()) {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            GifEncoder encoder = new GifEncoder();
            encoder.setQuality(10);
            encoder.setDelay(delay);
            // Output size comes from the first frame, each side capped at 300.
            encoder.setSize(bitmapList.get(0).getWidth() > 300 ? 300 : bitmapList.get(0).getWidth(), bitmapList.get(0).getHeight() > 300 ? 300 : bitmapList.get(0).getHeight());
            encoder.start(fos);
            for (int i = 0; i < bitmapList.size(); i++) {
                Bitmap bitmap = bitmapList.get(i);
                // Only frames with both sides over 300 are scaled to exactly 300×300, with aspect
                // ratio not kept, and get the watermark drawn at the top-left. A frame over 300 on
                // one side only is added unscaled.
                if (bitmap.getWidth() > 300 && bitmap.getHeight() > 300) {
                    Bitmap watermarked = overlayBitmap(Bitmap.createScaledBitmap(bitmap, 300, 300, false), BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_watermark));
                    bitmap.recycle();
                    bitmap = watermarked;
                }
                encoder.addFrame(bitmap);
                // Each frame is recycled after encoding, and the list is cleared below, so the
                // caller's bitmaps cannot be reused.
                bitmap.recycle();
            }
            bitmapList.clear();
            // Success is whatever the encoder's finish reports.
            result = encoder.finish();
        } else result = true;
        return result;
    }


    /**
     * 写入gif
     */
    public static boolean writeGif(String filePath, List<Bitmap> bitmapList, int delay) throws IOException {
        boolean result = false;
        File file;
        if (!TextUtils.isEmpty(filePath) && bitmapList != null && bitmapList.size() > 0) {
            file = new File(filePath);
        } else return false;
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // As in writeWatermarkedGif, an existing file is left as is and reported as success.
        if (!file.exists()) {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            GifEncoder encoder = new GifEncoder();
            encoder.setQuality(10);
            encoder.setDelay(delay);
            encoder.setSize(bitmapList.get(0).getWidth() > 300 ? 300 : bitmapList.get(0).getWidth(), bitmapList.get(0).getHeight() > 300 ? 300 : bitmapList.get(0).getHeight());
            encoder.start(fos);
            for (int i = 0; i < bitmapList.size(); i++) {
                Bitmap bitmap = bitmapList.get(i);
                // Same 300-pixel rule as the watermarked writer, without the overlay.
                if (bitmap.getWidth() > 300 && bitmap.getHeight() > 300) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
                    bitmap.recycle();
                    bitmap = scaled;
                }
                encoder.addFrame(bitmap);
                bitmap.recycle();
            }
            bitmapList.clear();
            result = encoder.finish();
        } else result = true;
        return result;
    }

    /**
     * Reports progress of the load methods: onStart when loading begins, then onComplete with the
     * GIF and thumbnail paths, or onError if loading fails, the image is unusable, or writing
     * fails.
     */
    public interface ConvertCallback {
        void onComplete(String gifUri, String thumbUri);

        void onError();

        void onStart();
    }
}
