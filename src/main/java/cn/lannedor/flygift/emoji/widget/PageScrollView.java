/*
 * Horizontal pager. Every child is measured to the container's full size and laid out side by
 * side. scrollToNext and scrollToLast animate by one child width over 600 ms through the Scroller,
 * which computeScroll advances each frame. mCurrentPage holds the target page, not the position
 * mid-scroll.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

public class PageScrollView extends ViewGroup {
	private Scroller mScroller = null;
	private int mCurrentPage = 0;
	private int mWidth = 0;
	private int mHeight = 0;

	public PageScrollView(Context context) {
		this(context, null);
	}

	public PageScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PageScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
	}

	@Override
	public void computeScroll() {
		// 判断Scroller是否执行完毕：
		if (mScroller.computeScrollOffset()) {
			// 通知视图更新。视图会在draw()方法被调用前再次调用computeScroll()方法。
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children sit at i times their width. Because onMeasure forces each child to the
			// container width, page 2 of a 1080 px view starts at x = 2160.
			int left = i * child.getMeasuredWidth();
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(mWidth, mHeight);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * A positive direction moves forward. Moves past the first or last child are ignored and leave
	 * mCurrentPage unchanged.
	 */
	private void toPage(int direction) {
		if (direction > 0) {
			if (mCurrentPage + 1 < getChildCount()) {
				smoothScrollBy(getChildAt(mCurrentPage + 1).getWidth(), 0);
				mCurrentPage++;
			}
		} else {
			if (mCurrentPage - 1 >= 0) {
				smoothScrollBy(-getChildAt(mCurrentPage).getWidth(), 0);
				mCurrentPage--;
			}
		}
	}

	public void scrollToLast() {
		toPage(-1);
	}

	public void scrollToNext() {
		toPage(1);
	}

	/**
	 * Starting from the scroller's final X rather than the current scroll makes quick repeated
	 * calls add up: two fast forward moves from page 0 on a 1080 px view end at 2160.
	 */
	public void smoothScrollBy(int dx, int dy) {
		// 调用startScroll方法来设置一些滚动的参数，我们在computeScroll()方法中调用scrollTo来滚动item。
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, 600);
		invalidate();// 这里必须调用invalidate()才能保证computeScroll()会被调用，否则不一定会刷新界面，看不到滚动效果
	}

	public void addPage(View v) {
		addView(v);
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * Only records the index without scrolling, so later page moves count from this value.
	 */
	public void setCurrentPage(int currentPage) {
		this.mCurrentPage = currentPage;
	}
}
