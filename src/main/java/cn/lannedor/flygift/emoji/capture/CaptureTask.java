/*
 * Turns one photo on disk into a processed, square JPEG inside a pool task. The constructor
 * prepares a GPUImage renderer with ImageFilter, and setOutputDir must then fix the output path
 * from fileIndex before call runs. call goes through saveImage, which loads the source photo
 * through PhotoRotator with the orientation, crops it, filters it, adds either the overlay bitmap
 * or a text watermark, and writes the result. Each intermediate bitmap is recycled as soon as the
 * next one exists.
 */
package cn.lannedor.flygift.emoji.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.lannedor.flygift.emoji.camera.PhotoRotator;
import cn.lannedor.flygift.emoji.tools.ImageUtils;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.filter.ImageFilter;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public class CaptureTask implements Callable {

    private byte[] imageData = null;
    private String filePath = null;
    private int fileIndex = -1;
    private Bitmap overlayBitmap = null;
    private String watermarkText = null;
    private int width = 0;
    private int height = 0;
    private int orientation = 0;
    private Typeface typeface = null;
    private Context context = null;
    GPUImage gpuImage = null;
    private String sourcePath;


    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public CaptureTask(Context context, byte[] imageData, int width, int height, int orientation,
                       int fileIndex, Bitmap overlayBitmap, String sourcePath) {
        Logger.info("captureTask", "savetime3-----" + System.currentTimeMillis());
        this.imageData = imageData;
        this.context = context;
        this.fileIndex = fileIndex;
        this.overlayBitmap = overlayBitmap;
        this.width = width;
        this.height = height;
        this.sourcePath = sourcePath;
        this.orientation = orientation;

        this.gpuImage = new GPUImage(this.context);
        this.gpuImage.setFilter(new ImageFilter(context));
    }

    /**
     * Returns the bitmap to save. An overlay that is present and not recycled takes precedence: it
     * is stretched to the base size and blended in, and base is recycled, so callers must only use
     * the returned bitmap. Otherwise a non-empty watermark is drawn directly into base.
     */
    private Bitmap applyOverlay(Bitmap base, Bitmap overlay, String watermark) {
        if (overlay != null && !overlay.isRecycled()){
            Bitmap newBitmap = Bitmap.createScaledBitmap(overlay, base.getWidth(), base.getHeight(), false);
            Bitmap temp = ImageUtils.blendBitmapsCompat(base, newBitmap, 0);
            base.recycle();
            base = temp;
        }else if (!TextUtils.isEmpty(watermark)){
            Canvas canvas = new Canvas(base);
            drawWatermark(canvas, watermark);
        }
        return base;
    }

    private void drawWatermark(Canvas canvas, String watermark) {
        // The watermark sits in a band over the bottom 22% of the canvas, with text half the
        // band's height. For a canvas 1000 px tall the band is 220 and the text size is 110; with
        // bounds 80 high the baseline is 780 + 70 + 80 = 930, which centres the text in the band.
        float textHeight = canvas.getHeight()*0.22f;
        TextPaint textPaint = new TextPaint((Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DEV_KERN_TEXT_FLAG));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textHeight*0.5f);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.SQUARE);
        textPaint.setStrokeWidth(10);
        textPaint.setTypeface(typeface);
        Rect bound = new Rect();
        textPaint.getTextBounds(watermark, 0, watermark.length(), bound);

        int xPosition = (int)(0.5f*(canvas.getWidth()-bound.width()));
        int yPasition = (int)((canvas.getHeight()-textHeight)+ 0.5f*(textHeight-bound.height())+bound.height());
        // A black stroke pass followed by a white fill at the same spot gives white text with a
        // dark outline.
        textPaint.setStyle(Paint.Style.STROKE);
        canvas.drawText(watermark, 0, watermark.length(), xPosition, yPasition, textPaint);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(watermark, 0, watermark.length(), xPosition, yPasition, textPaint);
        canvas.save();
    }

    public String saveImage() {
        Bitmap rotatedBitmap = PhotoRotator.loadRotatedBitmap(sourcePath, orientation);
        // Nothing is written when the source cannot be loaded, and the caller still gets the
        // planned path.
        if (rotatedBitmap == null) {
            Logger.info("captureTask", "source photo could not be loaded: " + sourcePath);
            return filePath;
        }
        // Crops from the top-left corner to a square whose side is the rotated bitmap's width.
        Bitmap after = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getWidth());
        rotatedBitmap.recycle();
        Bitmap newBitmap = gpuImage.getBitmapWithFilterApplied(after);
        after.recycle();
        Bitmap finalBitmap = applyOverlay(newBitmap, overlayBitmap, watermarkText);
        Logger.info("captureTask", "savetime4-----" + System.currentTimeMillis());
        // An IOException is only printed and filePath is returned either way, so a returned path
        // does not prove that the file exists.
        try {
            File file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            ImageUtils.saveBitmapAsJpeg(finalBitmap, file, 100);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    public void setOutputDir(String outputDir) {
        // Zero-pads the index to four digits, so index 7 becomes 0007.jpg inside outputDir.
        filePath = new File(outputDir, String.format("%04d", fileIndex) + ".jpg").getPath();
    }
    public String getFilePath(){

        return filePath;
    }

    @Override
    public Object call() {

        return saveImage();
    }
}
