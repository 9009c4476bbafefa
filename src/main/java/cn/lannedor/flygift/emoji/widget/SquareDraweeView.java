/*
 * An image view kept square, with its height set to its width.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareDraweeView extends ImageView {

	public SquareDraweeView(Context context) {
		this(context, null);
	}

	public SquareDraweeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SquareDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass measures first, then the width spec's size is used for both sides,
		// replacing the height it chose.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(size, size);
	}
}
