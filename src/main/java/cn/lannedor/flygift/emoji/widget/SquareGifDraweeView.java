/*
 * A GifDraweeView kept square, with its height set to its width.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SquareGifDraweeView extends GifDraweeView {

	public SquareGifDraweeView(Context context) {
		this(context, null);
	}

	public SquareGifDraweeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SquareGifDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Whatever height the superclass measured is replaced by the width spec's size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(size, size);
	}
}
