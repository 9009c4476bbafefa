/*
 * Sizes a GLSurfaceView so that its height follows from its width and a width-to-height ratio,
 * which is 0.75 by default; setAspectRatio stores a new ratio and requests a layout, and onMeasure
 * applies it.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import cn.lannedor.flygift.emoji.tools.Logger;

/**
 * 按宽高比调整高度的GLSurfaceView
 * 
 */
public class AutoFitGLSurfaceView extends GLSurfaceView {

	private static final String TAG = "AutoFitGLSurfaceView";
	private float mAspectRatio = 0.75f;// 宽度与高度比

	public AutoFitGLSurfaceView(Context context) {
		super(context);
	}

	public AutoFitGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// A zero size in either spec falls back to the default measurement.
		if (width > 0 && height > 0) {
			if (0 == mAspectRatio) {
				setMeasuredDimension(width, height);
			} else {
				int newWidth = width;
				// With width 480 and ratio 0.75 the height becomes 640; the height offered by the
				// parent spec is ignored, so the measured height can be larger than it.
				int newHeight = (int) (newWidth / mAspectRatio);
				Logger.info(TAG, width + "/" + newHeight + "/" + mAspectRatio);
				setMeasuredDimension(newWidth, newHeight);
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setAspectRatio(float aspectRatio) {
		if (aspectRatio == 0) {
			throw new IllegalArgumentException("Size cannot be negative.");
		}
		mAspectRatio = aspectRatio;
		requestLayout();
	}

}
