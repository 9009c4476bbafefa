/*
 * Loads a camera photo from a file path and turns it upright. Back-camera images are rotated 90
 * degrees and other facings 270 degrees, and front-camera images are then mirrored horizontally.
 * Each intermediate bitmap is recycled once the next is made, and any exception is logged and
 * yields null.
 */
package cn.lannedor.flygift.emoji.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import cn.lannedor.flygift.emoji.tools.Logger;

import java.io.File;

public class PhotoRotator {

	public static Bitmap loadRotatedBitmap(String path, int facingType) {
		Bitmap dstBitmap = null;
		Bitmap source = null;
		try {
			source = BitmapFactory.decodeFile(new File(path).getAbsolutePath());
			/*
			 * 因为传过来的图片原来已经是偏个角度的，所以要转正
			 */
			int rotation = 0;
			if (facingType == Camera.CameraInfo.CAMERA_FACING_BACK) {
				rotation = 90;// 后置的偏转90，前置的偏转270
			} else {
				rotation = 270;
			}
			// create new matrix object
			Matrix matrix = new Matrix();
			// Rotating by 90 or 270 swaps the dimensions, so a 640x480 source becomes 480x640.
			matrix.setRotate(rotation);

			// create rotated bitmap image
			Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
			source.recycle();

			/*
			 * 前置摄像头拍的图片还要进行镜像翻转
			 */
			Matrix matrixMirror = new Matrix();
			if (facingType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				{
					matrixMirror.postScale(-1, 1); // 镜像翻转
				}
			}
			// For anything but the front camera matrixMirror is the identity, so this is a plain
			// copy.
			Bitmap resizedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrixMirror, false);
			rotatedBitmap.recycle();
			
			dstBitmap = resizedBitmap;
			
			
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return dstBitmap;
	}
	
}
