/*
 * Image view that ignores the parent's measure specs and always sizes itself to half the screen
 * width and half the screen height minus 12dp.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class MainBGItemView extends ImageView {

	public MainBGItemView(Context context) {
		this(context, null);
	}

	public MainBGItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainBGItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The spec parameters are reused to hold pixel sizes. On a 1080x1920 screen at density 3
		// this gives 540 wide and 960 - 36 = 924 high.
		widthMeasureSpec = getResources().getDisplayMetrics().widthPixels / 2;
		heightMeasureSpec = (int) (getResources().getDisplayMetrics().heightPixels / 2 - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

}
