/*
 * Plays a list of bitmaps as a looping frame animation inside an image view. setGifResource builds
 * an AnimationDrawable that gives every frame the same delay, then starts it. start and stop act
 * on that same drawable, and detaching from the window stops it. recycleAnim frees the frame
 * bitmaps and clears the image.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.List;

public class GifView extends ImageView {

	private AnimationDrawable animDrawable;

	private int mDelay = 0;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}

	/**
	 * Recycles the bitmap of every BitmapDrawable frame, so the bitmaps passed to setGifResource
	 * must not be drawn again afterwards. The image is cleared even when no animation was ever
	 * set.
	 */
	public void recycleAnim() {
		if (animDrawable != null) {
			for (int i = 0; i < animDrawable.getNumberOfFrames(); i++) {
				Drawable frame = animDrawable.getFrame(i);
				if (frame instanceof BitmapDrawable) {
					((BitmapDrawable) frame).getBitmap().recycle();
				}
			}
			animDrawable = null;
		}
		setImageBitmap(null);
	}

	public void setGifResource(List<Bitmap> bitmaps, int delay) {

		if (animDrawable != null) {
			animDrawable.stop();
		}
		animDrawable = new AnimationDrawable();
		mDelay = delay;
		for (int i = 0; i < bitmaps.size(); i++) {
			animDrawable.addFrame(new BitmapDrawable(bitmaps.get(i)), delay);
		}

		// With an empty bitmap list no frame is added, so the view keeps whatever image it already
		// showed.
		if (animDrawable != null && animDrawable.getNumberOfFrames() > 0) {
			animDrawable.setOneShot(false);
			setImageDrawable(animDrawable);
			start();
		}
	}

	public void start() {
		setImageBitmap(null);
		setImageDrawable(animDrawable);
		if (animDrawable != null) {
			animDrawable.setOneShot(false);
			animDrawable.start();
		}
	}

	public void stop() {
		if (animDrawable != null) {
			animDrawable.stop();
		}
	}

}
