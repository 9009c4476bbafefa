/*
 * A grid that lays out every row at full height and does not scroll from its own drag gestures,
 * for use inside another scrolling container.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class ScrollbleGridView extends GridView {

	private boolean scrollble = false;

	public ScrollbleGridView(Context context) {
		super(context);
	}

	public ScrollbleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollbleGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// scrollble is false and nothing here changes it, so each move event is reported as
		// handled without reaching the grid. Down and up events still pass through, so item taps
		// keep working.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return !scrollble;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the grid measure all its rows. The value is shifted right
		// by two because a MeasureSpec keeps its mode in the top two bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
