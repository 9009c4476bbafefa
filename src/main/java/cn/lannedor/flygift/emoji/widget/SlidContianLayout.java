/*
 * Turns a horizontal fling across this layout into a previous-page or next-page call on its
 * OnSlidListener. A down event records the start point and obtains or resets a VelocityTracker,
 * and move events update the last point and feed the tracker. An up or cancel event checks speed
 * and direction and then releases the tracker. Every touch event that reaches this layout is
 * consumed.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidContianLayout extends FrameLayout {
	private int mTouchSlop = 0;
	private int mMinVelocity = 0;
	private int mMaxVelocity = 0;
	private VelocityTracker mVelocityTracker = null;
	private OnSlidListener mSlidListener = null;
	private int mPointId = 0;
	private int mStartX = 0;
	private int mStartY = 0;
	private int mLastX = 0;
	private int mLastY = 0;


	public SlidContianLayout(Context context) {
		this(context, null);
	}

	public SlidContianLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidContianLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinVelocity = vc.getScaledMinimumFlingVelocity();
		mMaxVelocity = vc.getScaledMaximumFlingVelocity();
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed for both dimensions, so the height is measured against the same
		// constraint as the width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			int xoffset = 0;

			switch (event.getAction() & event.getActionMasked()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				
				if (mVelocityTracker != null) {
					// Direction comes from the last move position against the start. Start 200 and
					// last 80 give -120, a leftward swipe, which calls onNextpage.
					xoffset = mLastX - mStartX;
					
					// Velocity is in pixels per second, capped at the system maximum fling speed;
					// only speeds above the minimum fling speed cause a page change.
					mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
					mVelocityTracker.addMovement(event);
					
					if (Math.abs(mVelocityTracker.getXVelocity()) > mMinVelocity && mSlidListener != null) {
						if (xoffset > 0) {
							mSlidListener.onPrepage();
						} else {
							mSlidListener.onNextpage();
						}
					}
					mStartX = mLastX;
					mStartY = mLastY;

					mVelocityTracker.recycle();
					mVelocityTracker.clear();
					mVelocityTracker = null;
				}

				break;
			case MotionEvent.ACTION_DOWN:
				mPointId = event.getActionIndex();
				if (mPointId != -1) {
					mStartX = (int) event.getX(event.findPointerIndex(mPointId));
					mStartY = (int) event.getY(event.findPointerIndex(mPointId));
					if (mVelocityTracker == null) {
						mVelocityTracker = VelocityTracker.obtain();
					} else {
						mVelocityTracker.clear();
					}
					mVelocityTracker.addMovement(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mPointId != -1) {
					mLastX = (int) event.getX(event.findPointerIndex(mPointId));
					mLastY = (int) event.getY(event.findPointerIndex(mPointId));
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(event);
					}
				}
				break;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		// Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
		return true;
		
	}
	
	
	
	public void setOnSlidListener(OnSlidListener listener) {
		mSlidListener = listener;
	}

	public interface OnSlidListener {
		void onNextpage();

		void onPrepage();
	}


}
