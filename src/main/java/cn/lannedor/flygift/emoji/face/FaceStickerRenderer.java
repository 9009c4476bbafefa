/*
 * Places sticker bitmaps on the faces in a batch of photos. Photos in sourceBitmaps are sent one
 * at a time as JPEG through faceRequest. Each reply reaches faceListener, whose processedCount
 * pairs it with its photo; a photo with a successful reply is copied, has stickers drawn on each
 * parsed face and is added to resultBitmaps. After the reply for the last photo, callback gets
 * either the drawn list or word that nothing was drawn. Per face, computeRollAngle derives a
 * rotation from landmarks 0 and 5, and each part type in themeInfo picks a draw method that sizes,
 * offsets and rotates its bitmap from landmark distances.
 */
package cn.lannedor.flygift.emoji.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.lannedor.flygift.emoji.bean.ThemeInfo;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.ui.activity.CameraActivity;

import com.iflytek.cloud.FaceRequest;
import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceStickerRenderer {


    // 人脸渲染回调
    public interface FaceCallback {
        /**
         * Receives resultBitmaps itself, the same list this class appends to.
         */
        void onFacesDrawn(List<Bitmap> bitmapList);
        /**
         * Called when the last reply has arrived and no photo produced a result bitmap.
         */
        void onNoFaces();
    }


    //计算人脸倾斜角度
    public static int computeRollAngle(Point[] points, boolean mirrored) {
        // Measures the slope from points[5] to points[0] in degrees, positive when points[0] is
        // lower on screen, folds it into 0..359 and reflects it unless mirrored. Example:
        // points[0]=(200,200) and points[5]=(100,200) give angle 0, then 0 after folding, so 180
        // unmirrored. Swapping the two points gives angle 180 and a result of 360 unmirrored or
        // 180 mirrored.
        int tempRoll=0;
        double p2py = points[0].y - points[5].y;
        double p2px = points[0].x - points[5].x;//两眼位置点Y坐标	和	X坐标之差
        double Pi = Math.PI;

//		 Math.acos方法会返回一个用弧度表示的角度值（0.0 到 3.141592653589793）.
//		 Math.sqrt 用于求平方根的算术方法。   Math.pow 用于求乘幂的方法。

        double p1p2 = Math.sqrt(Math.pow(p2px, 2) + Math.pow(p2py, 2));
        double cos = p2px / p1p2;
        double radina = Math.acos(cos);
        // This is radina * 180 / PI, the acos result in degrees (0..180); the sign comes from the
        // y difference. If the two points coincide, p1p2 is 0 and angle is NaN, so no branch below
        // matches and tempRoll starts from 0, ending at 270.
        double angle = 180 / (Pi / radina);//计算倾斜角度、荧幕水平线顺时针方向为正
        if (p2py < 0) {
            angle = -angle;
        } else if (p2py == 0) {
            if (p2px < 0) {
                angle = 180.0f;
            }
        }

        // Every branch yields 90 - angle, plus 360 when angle exceeds 90. After the subtraction of
        // 90 and the wrap below, tempRoll is -angle folded into 0..359; for example, angle 30
        // gives 60, then -30, then 330.
        if ((angle >= 0) && (angle <= 90)) {
            tempRoll = (int) (90 - angle);
        } else if ((angle > 90) && (angle <= 180)) {
            tempRoll = (int) (180 - angle) + 270;
        } else if ((angle > -180) && (angle <= -90)) {
            tempRoll = (int) (180 + (-90 - angle));
        } else if ((angle > -90) && (angle < 0)) {
            tempRoll = (int) (90 - angle);
        }
        tempRoll = tempRoll - 90;
        if (tempRoll < 0) {
            tempRoll += 360;
        }
        // Unmirrored, r becomes 180 - r below 180 and 540 - r otherwise. Unmirrored results
        // therefore lie in 1..360 (0 maps to 180, 180 maps to 360); mirrored ones stay in 0..359.
        if (!mirrored) {
            if ((tempRoll >= 0) && (tempRoll < 180)) {
                tempRoll = 180 - tempRoll;
            } else if ((tempRoll >= 180) && (tempRoll < 360)) {
                tempRoll = 540 - tempRoll;
            }
        }

        return tempRoll;
    }


    //旋转点
    public static Point rotatePoint(Point point, int angle, int pictureHeight) {

        // The angle argument is not used. This always maps (x, y) to (pictureHeight - y, x), a
        // quarter turn for an image pictureHeight tall, writes the result into the passed Point
        // and returns that same Point. With height 640, (10, 20) becomes (620, 10).
        int tempy = point.x;
        int tempx = pictureHeight - point.y;
        point.x = tempx;
        point.y = tempy;
        return point;
    }

    //旋转区域
    public static Rect rotateRect(Rect rect, int angle, int pictureHeight) {

        // Applies the same quarter turn as rotatePoint to the rect's edges, in place and with
        // angle unused. With height 640, left 10, top 20, right 110, bottom 220 becomes left 420,
        // top 10, right 620, bottom 110, so width and height swap.
        int tempTop = rect.left;
        int tempRight = pictureHeight - rect.top;
        int tempBottom = rect.right;
        int tempLeft = pictureHeight - rect.bottom;

        rect.left = tempLeft;
        rect.bottom = tempBottom;
        rect.right = tempRight;
        rect.top = tempTop;
        return rect;
    }


    /**
     * Photos to process; processedCount pairs each reply with the photo at this list's position.
     */
    static List<Bitmap> sourceBitmaps;   //原图
    /**
     * Gets one bitmap per photo whose reply succeeded, so its indices need not match
     * sourceBitmaps.
     */
    static List<Bitmap> resultBitmaps;   //绘制后的图片
    /**
     * Part scale and offsets are in thousandths. A scale of "1500" gives a factor of 1.5; an
     * offset of "250" gives a quarter of the landmark distance.
     */
    static float scaleBase = 1000;  //表情包scale除以1000为缩放因子


    /**
     * 检查人脸信息
     */
    public static void detectFace(Bitmap bitmap) {
        // Compresses at JPEG quality 80 and hands the bytes to faceRequest; the reply arrives
        // later through faceListener, not as a return value.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        faceRequest.sendRequest(baos.toByteArray(), faceListener);
    }


    /**
     * Centers the sticker by reflecting the mouth midpoint (landmarks 10 and 12) through the
     * midpoint of landmarks 1 and 4, and sizes it as wide as the distance between landmarks 0 and
     * 5. Example without mirror or offsets: a 1/4 midpoint y of 300 and a mouth y of 450 give a
     * center y of 2*300 - 450 = 150.
     */
    private static void drawForeheadSticker(Canvas canvas, FrameRegion frameRegion, ThemeInfo.PartsBean partsBean, boolean mirror, int rotate, Bitmap stickerBitmap) {

        // The sums are ints, so halving truncates before the float conversion: x values 101 and
        // 200 give 150, not 150.5.
        float cx = (frameRegion.cornerPoints[1].x + frameRegion.cornerPoints[4].x) / 2;
        // In mirror mode each y becomes 640 - y, which is why the sum is subtracted from 1280.
        // Every mirror branch in this class assumes that same 640 height.
        float cy = mirror ? (1280 - frameRegion.cornerPoints[1].y - frameRegion.cornerPoints[4].y) / 2 : (frameRegion.cornerPoints[1].y + frameRegion.cornerPoints[4].y) / 2;

        // Mirroring only flips the y difference's sign, which abs removes. The next line combines
        // it with the x difference into the straight-line distance between landmarks 0 and 5.
        float eyeDis = Math.abs(mirror ? ((640 - frameRegion.cornerPoints[0].y) - (640 - frameRegion.cornerPoints[5].y)) : (frameRegion.cornerPoints[0].y - frameRegion.cornerPoints[5].y));
        eyeDis = (float) Math.sqrt((float) (Math.pow((float) Math.abs(frameRegion.cornerPoints[0].x - frameRegion.cornerPoints[5].x), 2) + Math.pow(eyeDis, 2)));
        // This height keeps the bitmap's aspect ratio once its width equals eyeDis.
        float stickerHeight = ((float) (stickerBitmap.getHeight()) / stickerBitmap.getWidth()) * eyeDis;
        Log.i("offset", (stickerHeight * Math.sin((Math.PI * (rotate)) / 180)) / (2) + "<---->" + (stickerHeight * Math.cos((Math.PI * (rotate)) / 180)) / (2));

        float scale = 0;
        float offsetx = 0;
        float offsety = 0;
        if (partsBean != null) {
            // Unlike the offsets, scale has no empty-string default, so it must be a numeric
            // string. The offsets are derived from eyeDis before scaling, so scale changes the
            // size but not the shift.
            scale = (Float.valueOf(partsBean.getScale())) / scaleBase;
            offsetx = (Float.valueOf(TextUtils.isEmpty(partsBean.getOffset_x()) ? "0" : partsBean.getOffset_x())) / scaleBase * (eyeDis);
            offsety = (Float.valueOf(TextUtils.isEmpty(partsBean.getOffset_y()) ? "0" : partsBean.getOffset_y())) / scaleBase * (eyeDis);
            // A scale of zero or less leaves the landmark-derived size unchanged.
            if (scale > 0) {
                stickerHeight *= scale;
                eyeDis *= scale;
            }
        }
        float mouthcx = (frameRegion.cornerPoints[12].x + frameRegion.cornerPoints[10].x) / 2;
        float mouthcy = mirror ? (1280 - frameRegion.cornerPoints[12].y - frameRegion.cornerPoints[10].y) / 2 : (frameRegion.cornerPoints[12].y + frameRegion.cornerPoints[10].y) / 2;
        // The vector (offsetx, -offsety) is rotated by rotate degrees and added to the center.
        // With rotate 0, a positive offset_y therefore moves the sticker up on screen and a
        // positive offset_x moves it right.
        float centerX = (float) (2 * cx - mouthcx + offsety * Math.sin((rotate * Math.PI) / 180) + offsetx * (Math.cos(rotate * Math.PI / 180)));
        float centerY = (float) (offsetx * Math.sin((rotate * Math.PI) / 180) + (2 * cy - mouthcy - offsety * (Math.cos(rotate * Math.PI / 180))));

        Log.i("centerXY", "centerAfter:" + centerX + "<---->" + centerY);

        Matrix matrix = new Matrix();
        // Because sX is eyeDis over the width and stickerHeight uses the same ratio, width * sX
        // equals eyeDis and height * sX equals stickerHeight. The final translate therefore
        // reduces to (centerX, centerY).
        float sX = eyeDis / stickerBitmap.getWidth();

        // The order matters: scale, move the bitmap's center to the origin, rotate about it, then
        // move it to the target. Rotating before centering would swing the bitmap around its
        // top-left corner.
        matrix.postScale(sX, sX);// 长和宽放大缩小的比例
        matrix.postTranslate(-stickerBitmap.getWidth() * sX / 2, -stickerBitmap.getHeight() * sX / 2);//trans(project)a bitmap to center
        matrix.postRotate(rotate);//旋转角度
        matrix.postTranslate(centerX - eyeDis / 2 + stickerBitmap.getWidth() * sX / 2, centerY - stickerHeight / 2 + sX * stickerBitmap.getHeight() / 2);

        // All placement is computed either way; CameraActivity.showSticker alone decides whether
        // anything is drawn.
        if (stickerBitmap != null && CameraActivity.showSticker) {
            canvas.drawBitmap(stickerBitmap, matrix, null);
        }
    }

    /**
     * Uses the same placement scheme as the forehead sticker, but both width and center come from
     * landmarks 10 and 12, with no reflection.
     */
    private static void drawJawSticker(Canvas canvas, FrameRegion frameRegion, ThemeInfo.PartsBean partsBean, boolean mirror, int rotate, Bitmap stickerBitmap) {
        float mouthDis = Math.abs(mirror ? ((640 - frameRegion.cornerPoints[10].y) - (640 - frameRegion.cornerPoints[12].y)) : (frameRegion.cornerPoints[10].y - frameRegion.cornerPoints[12].y));
        mouthDis = (float) Math.sqrt((float) (Math.pow((float) Math.abs(frameRegion.cornerPoints[10].x - frameRegion.cornerPoints[12].x), 2) + Math.pow(mouthDis, 2)));
        float stickerHeight = ((float) (stickerBitmap.getHeight()) / stickerBitmap.getWidth()) * mouthDis;
        float scale = 0;
        float offsetx = 0;
        float offsety = 0;
        if (partsBean != null) {
            scale = Float.valueOf(partsBean.getScale()) / scaleBase;
            offsetx = (Float.valueOf(TextUtils.isEmpty(partsBean.getOffset_x()) ? "0" : partsBean.getOffset_x())) / scaleBase * mouthDis;
            offsety = (Float.valueOf(TextUtils.isEmpty(partsBean.getOffset_y()) ? "0" : partsBean.getOffset_y())) / scaleBase * mouthDis;
            if (scale > 0) {
                stickerHeight *= scale;
                mouthDis *= scale;
            }
        }

        float cx = (frameRegion.cornerPoints[12].x + frameRegion.cornerPoints[10].x) / 2;
        float cy = mirror ? (1280 - frameRegion.cornerPoints[12].y - frameRegion.cornerPoints[10].y) / 2 : (frameRegion.cornerPoints[12].y + frameRegion.cornerPoints[10].y) / 2;
        float centerX = (float) (cx + offsety * Math.sin((rotate * Math.PI) / 180) + offsetx * (Math.cos(rotate * Math.PI / 180)));
        float centerY = (float) (offsetx * Math.sin((rotate * Math.PI) / 180) + (cy - offsety * (Math.cos(rotate * Math.PI / 180))));

        Matrix matrix = new Matrix();
        float sX = mouthDis / stickerBitmap.getWidth();

        matrix.postScale(sX, sX);// 长和宽放大缩小的比例
        matrix.postTranslate(-stickerBitmap.getWidth() * sX / 2, -stickerBitmap.getHeight() * sX / 2);//trans(project)a bitmap to center
        matrix.postRotate(rotate);//旋转角度
        matrix.postTranslate(centerX - mouthDis / 2 + stickerBitmap.getWidth() * sX / 2, centerY - stickerHeight / 2 + sX * stickerBitmap.getHeight() / 2);

        if (stickerBitmap != null && CameraActivity.showSticker) {
            canvas.drawBitmap(stickerBitmap, matrix, null);
        }
    }

    /**
     * Width is the distance between landmarks 19 and 20, and the center is landmark 14, so
     * cornerPoints needs at least 21 entries.
     */
    private static void drawNoseSticker(Canvas canvas, FrameRegion frameRegion, ThemeInfo.PartsBean partsBean, boolean mirror, int rotate, Bitmap stickerBitmap) {
        float eyeDis = Math.abs(mirror ? ((640 - frameRegion.cornerPoints[19].y) - (640 - frameRegion.cornerPoints[20].y)) : (frameRegion.cornerPoints[19].y - frameRegion.cornerPoints[20].y));
        eyeDis = (float) Math.sqrt((float) (Math.pow((float) Math.abs(frameRegion.cornerPoints[19].x - frameRegion.cornerPoints[20].x), 2) + Math.pow(eyeDis, 2)));
        float stickerHeight = ((float) (stickerBitmap.getHeight()) / stickerBitmap.getWidth()) * eyeDis;
        float scale = 0;
        float offsetx = 0;
        float offsety = 0;
        if (partsBean != null) {
            scale = Float.valueOf(partsBean.getScale()) / scaleBase;
            offsetx = (Float.valueOf(TextUtils.isEmpty(partsBean.getOffset_x()) ? "0" : partsBean.getOffset_x())) / scaleBase * eyeDis;
            offsety = (Float.valueOf(TextUtils.isEmpty(partsBean.getOffset_y()) ? "0" : partsBean.getOffset_y())) / scaleBase * eyeDis;
            if (scale > 0) {
                stickerHeight *= scale;
                eyeDis *= scale;
            }
        }
        // The center is a single point, so the mirror flip is 640 - y rather than a halved sum
        // taken from 1280.
        float cx = frameRegion.cornerPoints[14].x;
        float cy = (mirror ? (640 - frameRegion.cornerPoints[14].y) : frameRegion.cornerPoints[14].y);
        float centerX = (float) (cx + offsety * Math.sin((rotate * Math.PI) / 180) + offsetx * (Math.cos(rotate * Math.PI / 180)));
        float centerY = (float) (offsetx * Math.sin((rotate * Math.PI) / 180) + (cy - offsety * (Math.cos(rotate * Math.PI / 180))));

        Matrix matrix = new Matrix();
        float sX = eyeDis / stickerBitmap.getWidth();

        matrix.postScale(sX, sX);// 长和宽放大缩小的比例
        matrix.postTranslate(-stickerBitmap.getWidth() * sX / 2, -stickerBitmap.getHeight() * sX / 2);//trans(project)a bitmap to center
        matrix.postRotate(rotate);//旋转角度
        matrix.postTranslate(centerX - eyeDis / 2 + stickerBitmap.getWidth() * sX / 2, centerY - stickerHeight / 2 + sX * stickerBitmap.getHeight() / 2);

        if (stickerBitmap != null && CameraActivity.showSticker) {
            canvas.drawBitmap(stickerBitmap, matrix, null);
        }
    }

    /**
     * Width and center both come from landmarks 0 and 5, the same pair computeRollAngle uses.
     */
    private static void drawLeftCheekSticker(Canvas canvas, FrameRegion frameRegion, ThemeInfo.PartsBean partsBean, boolean mirror, int rotate, Bitmap stickerBitmap) {
        float eyeDis = Math.abs(mirror ? ((640 - frameRegion.cornerPoints[0].y) - (640 - frameRegion.cornerPoints[5].y)) : (frameRegion.cornerPoints[0].y - frameRegion.cornerPoints[5].y));
        eyeDis = (float) Math.sqrt((float) (Math.pow((float) Math.abs(frameRegion.cornerPoints[0].x - frameRegion.cornerPoints[5].x), 2) + Math.pow(eyeDis, 2)));
        float stickerHeight = ((float) (stickerBitmap.getHeight()) / stickerBitmap.getWidth()) * eyeDis;

        float scale = 0;
        float offsetx = 0;
        float offsety = 0;
        if (partsBean != null) {
            scale = (Float.valueOf(partsBean.getScale())) / scaleBase;
            offsetx = (Float.valueOf(TextUtils.isEmpty(partsBean.getOffset_x()) ? "0" : partsBean.getOffset_x())) / scaleBase * eyeDis;
            offsety = (Float.valueOf(TextUtils.isEmpty(partsBean.getOffset_y()) ? "0" : partsBean.getOffset_y())) / scaleBase * eyeDis;
            if (scale > 0) {
                stickerHeight *= scale;
                eyeDis *= scale;
            }
        }

        float cx = (frameRegion.cornerPoints[0].x + frameRegion.cornerPoints[5].x) / 2;
        float cy = mirror ? (1280 - frameRegion.cornerPoints[0].y - frameRegion.cornerPoints[5].y) / 2 : (frameRegion.cornerPoints[0].y + frameRegion.cornerPoints[5].y) / 2;
        float centerX = (float) (cx + offsety * Math.sin((rotate * Math.PI) / 180) + offsetx * (Math.cos(rotate * Math.PI / 180)));
        float centerY = (float) (offsetx * Math.sin((rotate * Math.PI) / 180) + (cy - offsety * (Math.cos(rotate * Math.PI / 180))));

        Matrix matrix = new Matrix();
        float sX = eyeDis / stickerBitmap.getWidth();

        matrix.postScale(sX, sX);// 长和宽放大缩小的比例
        matrix.postTranslate(-stickerBitmap.getWidth() * sX / 2, -stickerBitmap.getHeight() * sX / 2);//trans(project)a bitmap to center
        matrix.postRotate(rotate);//旋转角度
        matrix.postTranslate(centerX - eyeDis / 2 + stickerBitmap.getWidth() * sX / 2, centerY - stickerHeight / 2 + sX * stickerBitmap.getHeight() / 2);

        if (stickerBitmap != null && CameraActivity.showSticker) {
            canvas.drawBitmap(stickerBitmap, matrix, null);
        }
    }

    /**
     * Width and center both come from landmarks 6 and 9.
     */
    private static void drawRightCheekSticker(Canvas canvas, FrameRegion frameRegion, ThemeInfo.PartsBean partsBean, boolean mirror, int rotate, Bitmap stickerBitmap) {
        float eyeDis = Math.abs(mirror ? ((640 - frameRegion.cornerPoints[6].y) - (640 - frameRegion.cornerPoints[9].y)) : (frameRegion.cornerPoints[6].y - frameRegion.cornerPoints[9].y));
        eyeDis = (float) Math.sqrt((float) (Math.pow((float) Math.abs(frameRegion.cornerPoints[6].x - frameRegion.cornerPoints[9].x), 2) + Math.pow(eyeDis, 2)));
        float stickerHeight = ((float) (stickerBitmap.getHeight()) / stickerBitmap.getWidth()) * eyeDis;
        float scale = 0;
        float offsetx = 0;
        float offsety = 0;
        if (partsBean != null) {
            scale = (Float.valueOf(partsBean.getScale())) / scaleBase;
            offsetx = (Float.valueOf(TextUtils.isEmpty(partsBean.getOffset_x()) ? "0" : partsBean.getOffset_x())) / scaleBase * eyeDis;
            offsety = (Float.valueOf(TextUtils.isEmpty(partsBean.getOffset_y()) ? "0" : partsBean.getOffset_y())) / scaleBase * eyeDis;
            if (scale > 0) {
                stickerHeight *= scale;
                eyeDis *= scale;
            }
        }

        float cx = (frameRegion.cornerPoints[6].x + frameRegion.cornerPoints[9].x) / 2;
        float cy = mirror ? (1280 - frameRegion.cornerPoints[6].y - frameRegion.cornerPoints[9].y) / 2 : (frameRegion.cornerPoints[6].y + frameRegion.cornerPoints[9].y) / 2;
        float centerX = (float) (cx + offsety * Math.sin((rotate * Math.PI) / 180) + offsetx * (Math.cos(rotate * Math.PI / 180)));
        float centerY = (float) (offsetx * Math.sin((rotate * Math.PI) / 180) + (cy - offsety * (Math.cos(rotate * Math.PI / 180))));

        Matrix matrix = new Matrix();
        float sX = eyeDis / stickerBitmap.getWidth();

        matrix.postScale(sX, sX);// 长和宽放大缩小的比例
        matrix.postTranslate(-stickerBitmap.getWidth() * sX / 2, -stickerBitmap.getHeight() * sX / 2);//trans(project)a bitmap to center
        matrix.postRotate(rotate);//旋转角度
        matrix.postTranslate(centerX - eyeDis / 2 + stickerBitmap.getWidth() * sX / 2, centerY - stickerHeight / 2 + sX * stickerBitmap.getHeight() / 2);

        if (stickerBitmap != null && CameraActivity.showSticker) {
            canvas.drawBitmap(stickerBitmap, matrix, null);
        }
    }


    /**
     * 绘制表情包
     */
    public static boolean drawFaceStickers(Canvas canvas, FrameRegion frame, ThemeInfo themeInfo, Map<String, Bitmap> bitmapMap, boolean mirror) {
        // Returns false for a null canvas, true for a null frame, false when the frame has no
        // landmark points, and otherwise whatever drawPartsByType reports. Because a null frame
        // returns true, null slots left by parseLandmarks pass through without error.
        if (canvas == null) {
            return false;
        }
        Paint paint = new Paint();
        // 自定义的一些相对尺寸
        paint.setColor(Color.rgb(255, 203, 15));

        if (frame == null) {
            return true;
        }

        // One eighth of the box height, by integer division. A box 120 tall gives 15, and the
        // stroke width falls back to 2 because 15 / 8 is 1.
        int norminalUnitSize = (frame.boundingBox.bottom - frame.boundingBox.top) / 8;
        if (norminalUnitSize / 8 >= 2) {
            paint.setStrokeWidth(norminalUnitSize / 8);
        } else {
            paint.setStrokeWidth(2);
        }
        Rect rect = frame.boundingBox;

        // rect is the frame's own boundingBox, so this flip changes the caller's FrameRegion. Top
        // 100 and bottom 300 become top 340 and bottom 540, and a second call on the same frame
        // flips them back.
        if(mirror){
            int tempTop=rect.top;
            rect.top=640-rect.bottom;
            rect.bottom=640-tempTop;
        }
        int frameRegionLeft = rect.left - norminalUnitSize;
        int frameRegionRight = rect.right + norminalUnitSize;
        int frameRegionTop = rect.top - norminalUnitSize;
        int frameRegionBottom = rect.bottom + norminalUnitSize;

        // 标记点位置
        if (frame.cornerPoints != null) {
            Log.i("face.point：", frame.cornerPoints.length + "");
            paint.setTextAlign(Paint.Align.CENTER);

            Log.i("end", "-------------------------------------");

            boolean isValidTheme = drawPartsByType(canvas, frame, bitmapMap, themeInfo, mirror);

            return isValidTheme;

        }
        return false;

    }


    /**
     * The roll angle is computed before the theme check, so cornerPoints needs at least six
     * entries even when nothing is drawn. Each part type "1" to "5" picks both a draw method and
     * the bitmapMap key with the same string. Other types are skipped, a type listed twice is
     * drawn twice, and a part with no bitmap is skipped. Returns true whenever the theme has
     * parts, whether or not anything was drawn.
     */
    private static boolean drawPartsByType(Canvas canvas, FrameRegion frame, Map<String, Bitmap> bitmapMap, ThemeInfo themeInfo, boolean mirror) {

        int rotate = computeRollAngle(frame.cornerPoints, mirror);

        if (themeInfo == null || themeInfo.parts == null || themeInfo.parts.size() <= 0) {
            return false;
        }

        for (int i = 0; i < themeInfo.parts.size(); i++) {
            switch (themeInfo.parts.get(i).getType()) {
                case "1":   //前额
                    ThemeInfo.PartsBean partsBean = themeInfo.parts.get(i);
                    if (bitmapMap.get("1") != null) {
                        drawForeheadSticker(canvas, frame, partsBean, mirror, rotate, bitmapMap.get("1"));
                    }
                    break;
                case "2":   //左脸
                    partsBean = themeInfo.parts.get(i);
                    if (bitmapMap.get("2") != null) {
                        drawLeftCheekSticker(canvas, frame, partsBean, mirror, rotate, bitmapMap.get("2"));
                    }
                    break;
                case "3":   //右脸
                    partsBean = themeInfo.parts.get(i);
                    if (bitmapMap.get("3") != null) {
                        drawRightCheekSticker(canvas, frame, partsBean, mirror, rotate, bitmapMap.get("3"));
                    }
                    break;
                case "4":   //下巴
                    partsBean = themeInfo.parts.get(i);
                    if (bitmapMap.get("4") != null) {
                        drawJawSticker(canvas, frame, partsBean, mirror, rotate, bitmapMap.get("4"));
                    }
                    break;
                case "5":   //鼻子
                    partsBean = themeInfo.parts.get(i);
                    if (bitmapMap.get("5") != null) {
                        drawNoseSticker(canvas, frame, partsBean, mirror, rotate, bitmapMap.get("5"));
                    }
                    break;
            }
        }

        return true;
    }

    static int processedCount = 0;
    /**
     * Results arrive one image at a time. processedCount counts the images answered so far, so the
     * result is paired with the image just sent. onCompleted then sends the image at the current
     * count.
     */
    static RequestListener faceListener = new RequestListener() {
        @Override
        public void onEvent(int eventType, Bundle arg1) {
            Logger.info("face image:onEvent");
        }

        // Each buffer is decoded as one UTF-8 JSON reply. Only an "sst" of "align" goes on to
        // sticker drawing; any other stage still counts toward the total, so the final callback
        // can still fire.
        @Override
        public void onBufferReceived(byte[] buffer) {
            Logger.info("face image:onEvent" + processedCount);
            // The count is incremented before the reply is handled, so processedCount n means
            // index n - 1 is the photo being answered.
            processedCount++;
            String result;
            try {
                result = new String(buffer, "utf-8");
                Log.d("FaceDemo", result);
                // A reply that is not valid JSON throws here. The count has already advanced, but
                // neither handleDetectResult nor notifyIfAllProcessed runs for that reply.
                JSONObject object = new JSONObject(result);
                String sst = object.optString("sst");
                if ("align".equals(sst)) {
                    handleDetectResult(object, sourceBitmaps.get(processedCount - 1));

                } else {
                    notifyIfAllProcessed();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
            }
        }

        @Override
        public void onCompleted(SpeechError error) {
            // The chain stops once processedCount reaches the list size. Reaching that point is
            // also what fires the callback in notifyIfAllProcessed.
            if (processedCount < sourceBitmaps.size()) {
                detectFace(sourceBitmaps.get(processedCount));
            }
        }
    };
    private static FaceRequest faceRequest;

    /**
     * Draws only when "ret" is 0 and "rst" is "success"; a missing key throws JSONException, which
     * onBufferReceived swallows. The photo is drawn into a new ARGB_8888 bitmap so the source is
     * left unchanged, and each parsed face gets stickers from the static themeInfo and
     * partBitmaps. The copy is kept even when no face is drawn on, and notifyIfAllProcessed runs
     * whether or not drawing happened.
     */
    private static void handleDetectResult(JSONObject object, Bitmap bitmap) throws JSONException {
        if (object.getInt("ret") == 0) {
            if ("success".equals(object.get("rst"))) {
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(Math.max(bitmap.getWidth(), bitmap.getHeight()) / (float) 100);
                Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                canvas.drawBitmap(bitmap, new Matrix(), null);
                FrameRegion[] angleArray = FaceJsonParser.parseLandmarks(object.getJSONArray("result"));
                if (null != angleArray) {
                    for (FrameRegion frame : angleArray) {
                        // mirror is false here, so the 640-height flips in the draw methods never
                        // apply to these photos.
                        drawFaceStickers(canvas, frame, themeInfo, partBitmaps, false);
                    }
                }

                resultBitmaps.add(resultBitmap);
            }
        }
        notifyIfAllProcessed();
    }

    /**
     * Runs after every handled reply but acts only when processedCount equals the photo count.
     * With three photos and one success, the callback gets onFacesDrawn with a one-bitmap list;
     * with three failures it gets onNoFaces. Without a callback, nothing happens.
     */
    private static void notifyIfAllProcessed() {
        Logger.info("face image:faceNum" + processedCount);
        if (processedCount == sourceBitmaps.size()) {
            if (resultBitmaps != null && resultBitmaps.size() > 0 && callback != null) {
                callback.onFacesDrawn(resultBitmaps);
            } else if (callback != null) {
                callback.onNoFaces();
            }
        }
    }

    /**
     * Read when the last reply is handled, not when the batch starts.
     */
    static FaceCallback callback;
    /**
     * Keyed by the part type strings "1" to "5", which drawPartsByType uses for lookup.
     */
    static Map<String, Bitmap> partBitmaps;
    /**
     * Supplies the parts drawn on every face in the batch; it is read each time a reply is
     * handled.
     */
    static ThemeInfo themeInfo;
}
