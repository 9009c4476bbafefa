/*
 * Static bitmap helpers for decoding, downsampling, square cropping with EXIF rotation, blending
 * two layers and writing PNG or JPEG files. decodeSampledBitmap reads the image bounds first and
 * asks calculateInSampleSize for a reduction factor. cropSquareBitmap decodes at full size through
 * decodeBitmap before scaling its crop box. Several methods recycle bitmaps they were given or
 * made, so callers must follow each method's ownership rule before reusing an argument.
 */
package cn.lannedor.flygift.emoji.tools;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class ImageUtils {

    /**
     * 获取当前手机的总内存（meminfo中的kB值除以1024*1024后向上取整）
     */
    public static int getTotalMemoryMb() {
        String memTotalKb = null;
        // The first line of /proc/meminfo holds the MemTotal label, a number and kB; after
        // splitting on whitespace, the number is fields[1].
        String meminfoPath = "/proc/meminfo";// 系统内存信息文件
        int mTotal = 0;

        try {
            FileReader fileReader = new FileReader(meminfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            // 读取meminfo第一行，取系统总内存大小
            String[] fields = reader.readLine().split("\\s+");
            memTotalKb = fields[1];
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (memTotalKb != null) {
            // Dividing kB by 1024*1024 gives whole units of 1024*1024 kB: 3915776 kB becomes about
            // 3.73 and ceil gives 4. Any read or parse failure leaves memTotalKb null, so the
            // result is 0.
            float f = Float.valueOf(memTotalKb).floatValue() / (1024 * 1024);
            mTotal = (int) Math.ceil(f);
        }

        return mTotal;
    }

    /**
     * 用来截取合适图片的精度值
     */
    public static int calculateInSampleSize(int reqWidth, int reqHeight, Options options) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Takes the smaller of the two rounded ratios, so the tighter side is not sampled far
        // below its target. A 4000x3000 image asked for 1000x1000 gives widthRatio 4 and
        // heightRatio 3, result 3. Images within both limits keep 1.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = Math.min(heightRatio, widthRatio);
        }

        return inSampleSize;
    }

    /**
     * 混合贴图，完成后回收overlay
     */
    public static Bitmap blendBitmaps(Bitmap color, Bitmap overlay, int alpha) {
        Bitmap blendBitmap = null;
        if ((color == null) || (overlay == null)) {
            return blendBitmap;
        }
        // The result takes color's size in ARGB_8888; overlay is drawn at the origin, so any part
        // beyond color's bounds is clipped.
        blendBitmap = Bitmap.createBitmap(color.getWidth(), color.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blendBitmap);
        canvas.drawBitmap(color, 0f, 0f, null);
        // 6 | 1 sets the filter-bitmap, dither and anti-alias flags.
        Paint paint = new Paint(6 | 1);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // alpha 0 leaves the paint at its default full opacity rather than hiding the overlay; 1
        // to 255 fade it.
        if (alpha != 0) {
            paint.setAlpha(alpha);
        }

        canvas.drawBitmap(overlay, 0f, 0f, paint);
        canvas.save(31);
        canvas.restore();
        // overlay must not be used after this call; color stays with the caller.
        overlay.recycle();

        return blendBitmap;
    }

    /**
     * 将drawable 转化为Bitmap对象
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        // Drawables without an intrinsic size report -1 here, so the drawable needs positive
        // intrinsic dimensions for createBitmap to succeed.
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        // A drawable that is not opaque keeps an alpha channel through ARGB_8888; an opaque one
        // uses the smaller RGB_565.
        final Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                : Config.RGB_565;
        bitmap = Bitmap.createBitmap(width, height, config);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 获取高精度的位图
     */
    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 获取精度适合的位图
     *
     * @param argbFlag 是否采用RGB_565
     */
    public static Bitmap decodeSampledBitmap(final String path, final int reqWidth,
                                             final int reqHeight, final boolean argbFlag) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels; the second
        // pass decodes with the computed inSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(reqWidth, reqHeight, options);
        options.inJustDecodeBounds = false;
        // argbFlag true selects RGB_565 with purgeable, shareable input; false decodes full
        // ARGB_8888.
        if (argbFlag) {
            options.inPreferredConfig = Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
        } else {
            options.inPreferredConfig = Config.ARGB_8888;
        }

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 按指定坐标及宽度裁剪方形位图
     *
     * @param rotaFlag 为true时按EXIF方向旋转；有方向信息时只旋转不裁剪，否则旋转90度后再裁剪
     * @param dp 坐标所基于的显示宽度
     */
    public static Bitmap cropSquareBitmap(String filename, boolean rotaFlag, int x, int y, int dp) {
        Bitmap croppedImage;
        if (!rotaFlag) {
            Bitmap srcBitmap = decodeBitmap(filename);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(filename);
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            if (exif != null) {
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
            }

            float scale;

            // scale maps display coordinates onto source pixels through the shorter side. A
            // 3000x4000 source with dp 1080 gives a scale of about 2.78, so x 100 and y 200 become
            // 277 and 555, and the square side is about 3000 pixels.
            if (srcBitmap.getWidth() > srcBitmap.getHeight()) {
                scale = srcBitmap.getHeight() / (dp * 1.0f);
            } else {
                scale = srcBitmap.getWidth() / (dp * 1.0f);
            }
            croppedImage = Bitmap.createBitmap(srcBitmap, (int) (x * scale), (int) (y * scale),
                    (int) (dp * scale), (int) (dp * scale));
            // createBitmap can return the source itself when the crop covers it unchanged, so the
            // source is recycled only when a new bitmap came back.
            if (croppedImage != srcBitmap) {
                srcBitmap.recycle();
            }
        } else {
            Bitmap srcBitmap = decodeBitmap(filename);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(filename);
            } catch (IOException e) {
                e.printStackTrace();
            }

            int orientation = 0;
            if (exif != null) {
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
            }

            // Orientations other than 90, 180 and 270, including normal, undefined or a failed
            // EXIF read, leave degrees at 0 and take the rotate-then-crop branch.
            int degrees = 0;
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;

            default:
                break;
            }

            if (degrees != 0) {
                // 旋转图片
                Matrix m = new Matrix();
                m.postRotate(degrees);
                croppedImage = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                        srcBitmap.getHeight(), m, true);
                srcBitmap.recycle();
            } else {
                Matrix m = new Matrix();
                m.postRotate(90);
                // Filtering is off for this exact quarter turn, and the crop box is then measured
                // against the rotated dimensions.
                Bitmap rotatedBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                        srcBitmap.getHeight(), m, false);
                float scale;
                if (rotatedBitmap.getWidth() > rotatedBitmap.getHeight()) {
                    scale = rotatedBitmap.getHeight() / (dp * 1.0f);
                } else {
                    scale = rotatedBitmap.getWidth() / (dp * 1.0f);
                }
                int endX = (int) (x * scale);
                int endY = (int) (y * scale);
                int width = (int) (scale * dp);
                // A box reaching past the rotated bitmap makes createBitmap throw; the message is
                // logged, null is returned and the rotated copy is still recycled.
                try {
                    croppedImage = Bitmap.createBitmap(rotatedBitmap, endX, endY, width, width);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                    croppedImage = null;
                }
                rotatedBitmap.recycle();
            }

        }
        return croppedImage;
    }

    public static Uri saveBitmapToExternal(Bitmap bitmap, String appName) {
        // Writes to the fixed name avator.png in one folder under the external storage root, so
        // each call overwrites the last file; mkdir creates only that final folder level.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + appName);
        Uri path = null;
        if (!file.exists()) {
            file.mkdir();
        }
        File avator = new File(file.getAbsolutePath() + "/" + "avator.png");
        try {
            FileOutputStream fos = new FileOutputStream(avator);
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
            fos.close();
            // The Uri is set only after the stream closes without error; any failure returns null.
            path = Uri.fromFile(avator);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 混合贴图，不回收overlay
     */
    public static Bitmap blendBitmapsCompat(Bitmap color, Bitmap overlay, int alpha) {
        Bitmap blendBitmap = null;
        if ((color == null) || (overlay == null)) {
            return blendBitmap;
        }

        // Uses the same drawing steps as blendBitmaps, including alpha 0 meaning full opacity;
        // getTotalMemoryMb rereads /proc/meminfo on each call.
        int width = color.getWidth();
        int height = color.getHeight();
        if (getTotalMemoryMb() < 4) {
            blendBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        } else {
            // 否则采用ARGB_8888
            blendBitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(blendBitmap);
        canvas.drawBitmap(color, 0f, 0f, null);
        Paint paint = new Paint(6 | 1);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (alpha != 0) {
            paint.setAlpha(alpha);
        }

        canvas.drawBitmap(overlay, 0f, 0f, paint);
        canvas.save(31);
        canvas.restore();

        return blendBitmap;
    }

    /**
     * 保存jpg到磁盘文件，完成后回收bitmap
     */
    public static String saveBitmapAsJpeg(Bitmap bitmap, File file, int quality) {
        // A null bitmap or file returns the empty string without recycling anything, so with a
        // null file the bitmap stays usable and owned by the caller.
        if (bitmap == null || file == null) {
            return "";
        }
        String filepath = "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // The whole JPEG is compressed into memory first and then written with one call; quality
        // runs from 0 to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        try {
            FileOutputStream fs = new FileOutputStream(file);
            fs.write(bos.toByteArray());
            fs.flush();
            fs.close();
            filepath = file.getPath();
            Logger.info("TAG", "savetime5-----" + System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block recycles bitmap whether or not the write succeeded; on failure
            // filepath stays empty.
            bitmap.recycle();
        }

        return filepath;
    }
}
