/*
 * Horizontal video trimming strip. It reads a local video file's duration and frame size, lays out
 * a scrollable row of thumbnails starting at the view's horizontal center, and lets the user drag
 * two handles to choose a capture range. A fixed center cursor marks the current playback point,
 * and scrolling the strip moves time under it. Each content x maps to milliseconds through
 * mCaptureUnit, with content x mWidth/2 as time zero. setVideoUrl triggers a layout pass, and
 * onMeasure then calls setData, which computes the scale in caculatStepLength and starts a
 * background thread whose decoded frames are posted to a main-thread Handler that appends
 * ImageViews; range and seek changes go out in milliseconds through VideoCaptureListener.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Content coordinates run from 0 to mViewWidth: mWidth/2 pixels of empty lead-in so time zero can
 * sit under the center cursor, then mRealWidth pixels of thumbnails, then another mWidth/2; scroll
 * X ranges from 0 to mMaxScrollLength.
 */
public class VideoCaptureView extends ViewGroup  {

    private static final int INVALID_POINTER_ID = -1;
    private Scroller mScroller = null;
    private LinearLayout mIndicator = null;
    private int mSeekBarHeight = 0;
    private int mSeekBarPadding = 0;
    /**
     * Duration in milliseconds from the file's metadata; zero means not yet loaded, which makes
     * onMeasure call setData.
     */
    public long mVideoLength = 0;
    /**
     * Milliseconds covered by one thumbnail, mThumbWidth times mCaptureUnit; also handed to the
     * loader as the time step between frames.
     */
    private float mStepLength = 0;
    /**
     * Capture limits in milliseconds; caculatStepLength lowers the maximum to the video length
     * when the video is shorter.
     */
    private long mMaxCaptureLength = 5 * 1000;
    private long mMinCaptureLength =  300;
    /**
     * The same limits converted to pixels of content width, set in caculatStepLength.
     */
    private int mMaxCaptureSize = 0;
    private int mMinCaptureSize = 0;
    /**
     * Milliseconds per content pixel; every conversion between positions and times multiplies or
     * divides by this.
     */
    private float mCaptureUnit = 0;
    /**
     * Derived by caculatFrameTimeLenght from the video length and view width; it only feeds the
     * mCaptureUnit formula.
     */
    private long mFrameTimeLength = 1000 * 8;
    private int mThumbWidth = 0;
    private int mCount = 0;
    /**
     * Measured size from onMeasure; mWidth/2 is both the cursor's screen x and the content x of
     * time zero.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Strip width, mThumbWidth * mCount; it can run slightly past the video end because mCount is
     * rounded up.
     */
    private int mRealWidth = 0;
    private int mViewWidth = 0;
    private String mUrl = null;
    private ArrayList<Bitmap> mThumbList = new ArrayList<Bitmap>();
    private LoadImageAsync mLoadImagesAsync = null;
    private int mCursorWidth = 0;
    private int mCaptureViewWidth = 0;

    /**
     * PLAYING hides the capture icon; CAPTURE_START, CAPTUER_END and SCROLL select what
     * ACTION_MOVE does.
     */
    private Status mStatus = Status.NORMAL;
    //视频滑动时最大的偏移位置
    private long mMaxScrollLength = 0;
    //0的显示位置
    private int mZeroPosition = 0;
    private int mTouchSlop = 0;
    private int mMinimumVelocity = 0;
    private int mMaximumVelocity = 0;
    private VelocityTracker mTracker = null;
    /**
     * Handle positions in content coordinates, so they move with the thumbnails when the view
     * scrolls.
     */
    private float mCaptureStartX = 0;
    private float mCaptureEndX = 0;
    //截取按钮的X坐标
    private int mCursorX = 0;
    //0点的游标
    private Drawable mCursorDraw = null;
    //截取按钮游标
    private Drawable mCursorIconDraw = null;
    private Drawable mCaptureDraw = null;
    /**
     * Translucent black mask painted over the strip outside the capture range.
     */
    private int mForgroundColor = 0X4C000000;
    private VideoCaptureListener mListener = null;
    private boolean isLoadBmpCancel = false;
    /**
     * Thumbnail width-to-height ratio, replaced by the video's display aspect in setData.
     */
    private float mAspect = 3 / 4.0F;
    /**
     * When false, onTouchEvent returns false at once so touches go to the parent.
     */
    private boolean isTouchAble = true;

    public VideoCaptureView(Context context) {
        this(context, null);
    }

    public VideoCaptureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCaptureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        setWillNotDraw(false);
    }

    /**
     * Converts the fixed dp sizes to pixels, loads the three drawables, and adds the thumbnail
     * LinearLayout as the only child, one seek bar high.
     */
    private void init() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mSeekBarHeight = DensityUtil.dipToPx(getContext(), 63.0F);
        mSeekBarPadding = DensityUtil.dipToPx(getContext(), 2.0F);
        mCursorWidth = DensityUtil.dipToPx(getContext(), 22.0F);
        mCaptureViewWidth = DensityUtil.dipToPx(getContext(), 16.0F);
        mCursorDraw = getResources().getDrawable(R.drawable.icon_midline);
        mCursorIconDraw = getResources().getDrawable(R.drawable.btn_cut);
        mCaptureDraw = getResources().getDrawable(R.drawable.btn_seekbar);
        mScroller = new Scroller(getContext());
        mIndicator = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mSeekBarHeight);
        // Forces left-to-right order so thumbnail i sits i thumb widths from time zero even in
        // right-to-left locales.
        params.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        mIndicator.setLayoutParams(params);
        addView(mIndicator);
    }

    public static enum Status {
        NORMAL, SCROLL, PLAYING, CAPTURE_START, CAPTUER_END
    }

    public void setVideoCaptureListener(VideoCaptureListener l) {
        mListener = l;
    }

    /**
     * Example: a 10000 ms video in a 1080 px view gives round(9.26) = 9 frames and 10000 / 9 =
     * 1111 ms. Results are floored at 600 ms and capped at ten minutes, and a video whose length
     * in ms is below the view width uses its own length.
     */
    private void caculatFrameTimeLenght() {
        if (mVideoLength < mWidth) {
            mFrameTimeLength = mVideoLength;
        } else {
            int count = Math.max(Math.round(mVideoLength / (mWidth * 1.0f)), 1);
            mFrameTimeLength = Math.max(mVideoLength / count, 600);
            if (mFrameTimeLength > 1000 * 60 * 10) {
                mFrameTimeLength = 1000 * 60 * 10;
            }
        }
    }

    /**
     * Returns early until onMeasure has supplied a width, since every size here is relative to it.
     */
    private void caculatStepLength() {
        if (mWidth == 0) {
            return;
        }
        if (mMaxCaptureLength > mVideoLength) {
            mMaxCaptureLength = mVideoLength;
        }
        caculatFrameTimeLenght();
        // The nested min and max on the next line always resolve to max, so mCaptureUnit is 5 ms
        // per pixel when the capture limit exceeds two seconds and 1 otherwise; mFrameTimeLength
        // does not change the result.
        int max = mMaxCaptureLength > 2 * 1000 ? 5 : 1;
        mCaptureUnit = Math.max(Math.min(mFrameTimeLength / (mWidth * 1.0f), max), max);
        // Thumb height is the seek bar height minus top and bottom padding, and scaling by mAspect
        // keeps the video's proportions; 180 px tall at aspect 0.75 gives 135 px.
        mThumbWidth = (int) ((mSeekBarHeight - mSeekBarPadding * 2) * mAspect);
        Logger.info("ThumbWidth:" + mThumbWidth);
        Logger.info("CaptureUnit:" + mCaptureUnit);
        // With 135 px thumbs at 5 ms per pixel each thumbnail covers 675 ms, so a 10000 ms video
        // needs ceil(14.8) = 15 thumbnails and a 2025 px strip.
        mStepLength = mThumbWidth * mCaptureUnit;
        Logger.info("stepLength:" + mStepLength);
        mCount = (int) (Math.ceil(mVideoLength / mStepLength));
        Logger.info("mCount:" + mCount);
        mRealWidth = mThumbWidth * mCount;
        mViewWidth = mWidth + mRealWidth;
        Logger.info("readWidth:" + mRealWidth);
        // Time zero sits at the center because onLayout places the strip starting at mWidth/2.
        mZeroPosition = mWidth / 2;

        // Continuing the example, the minimum is max(300 / 5, 15) = 60 px and the maximum is
        // min(ceil(5000 / 5), mViewWidth - mWidth/2) = 1000 px.
        mMinCaptureSize = Math.max((int) (mMinCaptureLength / mCaptureUnit), (int) max * 3);
        mMaxCaptureSize = (int) Math.min(Math.ceil(mMaxCaptureLength / mCaptureUnit), mViewWidth - mWidth / 2);

        // The initial selection starts at time zero and spans two thirds of the maximum, 666 px or
        // 3330 ms in the example, and both ends are reported at once.
        mCaptureStartX = mZeroPosition;
        mCursorX = mWidth / 2;
        mCaptureEndX = mCaptureStartX + mMaxCaptureSize * 2 / 3;
        // mViewWidth - mWidth equals mRealWidth, so at maximum scroll the strip's end lines up
        // with the center cursor.
        mMaxScrollLength = mViewWidth - mWidth;
        if (mListener != null) {
            mListener.captureStart(position2Progress((int) mCaptureStartX));
        }
        if (mListener != null) {
            mListener.captureEnd(position2Progress((int) mCaptureEndX));
        }

    }

    /**
     * Draws the handle centered on mCaptureStartX, from the top padding to the view's full height;
     * drawEndCapture does the same for mCaptureEndX.
     */
    private void drawStartCapture(Canvas canvas) {
        if (mCaptureDraw == null) {
            return;
        }
        int capWidth = mCaptureDraw.getIntrinsicWidth();
        int top = mSeekBarPadding;
        int left = (int) mCaptureStartX - capWidth / 2;
        int right = left + capWidth;
        int bottom = mHeight;
        mCaptureDraw.setBounds(left, top, right, bottom);
        mCaptureDraw.draw(canvas);
    }

    private void drawEndCapture(Canvas canvas) {
        if (mCaptureDraw == null) {
            return;
        }
        int capWidth = mCaptureDraw.getIntrinsicWidth();
        int top = mSeekBarPadding;
        int left = (int) mCaptureEndX - capWidth / 2;
        int right = left + capWidth;
        int bottom = mHeight;
        mCaptureDraw.setBounds(left, top, right, bottom);
        mCaptureDraw.draw(canvas);
    }

    /**
     * Both rectangles are in content coordinates, from the content's left edge to the start handle
     * and from the end handle to the content's right edge, so they scroll with the thumbnails.
     */
    private void drawForground(Canvas canvas) {
        int top = mSeekBarPadding;
        Rect startRect = new Rect(0, top, (int) mCaptureStartX, mSeekBarHeight - mSeekBarPadding);
        Rect endRect = new Rect((int) mCaptureEndX, top, mViewWidth, mSeekBarHeight - mSeekBarPadding);
        Paint amaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        amaskPaint.setColor(mForgroundColor);
        canvas.drawRect(startRect, amaskPaint);
        canvas.drawRect(endRect, amaskPaint);
    }

    ;

    /**
     * Each scroll change, whether from dragging, fling, smoothScrollBy or seekTo, is reported as a
     * playback time of scroll X times ms per pixel, since scroll 0 puts time zero under the
     * cursor.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onSeekTo((int) (l * mCaptureUnit));
        }
    }

    /**
     * Moves the selection to the cursor when the capture icon is tapped. The room left is
     * mRealWidth - scrollX, the pixels from the cursor to the strip's end. If the current width
     * fits, the start jumps to the cursor and the width is kept; if only the minimum fits, the end
     * is clamped to the strip's end; if not even that fits, the end goes to the cursor. When the
     * room equals mMinCaptureSize exactly, no branch applies.
     */
    private void changeCapturePosition() {
        int captureRecadingSize = (int) (mCaptureEndX - mCaptureStartX);
        if (captureRecadingSize < mRealWidth - getScrollX()) {
            mCaptureStartX = mCursorX + getScrollX();
            mCaptureEndX = captureRecadingSize + mCaptureStartX;
        } else if (captureRecadingSize >= mRealWidth - getScrollX() && mMinCaptureSize < mRealWidth - getScrollX()) {
            mCaptureStartX = mCursorX + getScrollX();
            mCaptureEndX = mCaptureStartX + (mRealWidth - getScrollX());
        } else if (mMinCaptureSize > mRealWidth - getScrollX()) {
            mCaptureEndX = mCursorX + getScrollX();
            mCaptureStartX = mCaptureEndX - captureRecadingSize;
        }
        invalidate();
        if (mListener != null) {
            mListener.captureStart(position2Progress((int) mCaptureStartX));
            mListener.captureEnd(position2Progress((int) mCaptureEndX));
        }
    }

    /**
     * Hit test in screen coordinates: the icon is a square of its intrinsic width, centered
     * vertically at the cursor's x, which does not scroll, so touch x needs no scroll adjustment.
     */
    private boolean isClickCapture(float x, float y) {
        boolean isInthislocation = false;
        int iconWidth = mCursorIconDraw.getIntrinsicWidth();
        int top = (mSeekBarHeight - iconWidth) / 2;
        int left = mCursorX - iconWidth / 2;
        int right = left + iconWidth;
        int bottom = top + iconWidth;

        Rect iconDrawItem = new Rect(left, top, right, bottom);
        if (iconDrawItem.contains((int) x, (int) y)) {
            isInthislocation = true;
        }
        return isInthislocation;
    }

    /**
     * 前景色应该覆盖到view的最上层
     *
     * @param canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Thumbnails draw first, then the mask, cursor, icon and both handles in that order, each
        // covering the ones before.
        super.dispatchDraw(canvas);
        drawForground(canvas);
        drawCursor(canvas);
        drawCaptureIcon(canvas);
        drawStartCapture(canvas);
        drawEndCapture(canvas);
    }

    //绘制截取的icon
    private void drawCaptureIcon(Canvas canvas) {
        if (mCursorIconDraw != null) {
            int iconHeight = mCursorIconDraw.getIntrinsicWidth();
            int top = (mSeekBarHeight - iconHeight) / 2;
            // Adding scroll X cancels the canvas's scroll translation, keeping the icon fixed at
            // the cursor on screen.
            int left = mCursorX - iconHeight / 2 + getScrollX();
            int right = left + iconHeight;
            int bottom = top + iconHeight;
            mCursorIconDraw.setBounds(left, top, right, bottom);
            // When hidden it is still drawn, at alpha 1 of 255.
            mCursorIconDraw.setAlpha(isShowCaptureIcon() ? 0XFF : 0X01);
            mCursorIconDraw.draw(canvas);
        }
    }

    //绘制中线游标
    private void drawCursor(Canvas canvas) {
        if (mCursorDraw != null) {
            int iconWidth = mCursorDraw.getIntrinsicWidth();
            // Same scroll compensation as the icon, so the midline stays fixed while the strip
            // moves under it.
            int left = mCursorX - iconWidth / 2 + getScrollX();
            int right = left + iconWidth;
            mCursorDraw.setBounds(left, 0, right, mSeekBarHeight);
            mCursorDraw.draw(canvas);
        }
    }

    //获取截取出的时间
    private int position2Progress(int position) {
        // Subtracts the time-zero offset before scaling; content x 640 with mWidth 1080 and 5
        // ms/px gives (640 - 540) * 5 = 500 ms.
        int progress = (int) ((position - mWidth / 2) * mCaptureUnit);
        return progress;
    }

    //是否显示截取按钮:播放时或游标位于截取范围内时不显示
    private boolean isShowCaptureIcon() {
        // The cursor's content x must lie outside the selection by more than mCaptureUnit pixels;
        // with the selection at 540 to 1206 and scroll 0, a cursor at 540 is inside, so the icon
        // is hidden.
        int nowCursorX = mCursorX + getScrollX();
        return mStatus != Status.PLAYING && (mCaptureStartX > nowCursorX + mCaptureUnit || nowCursorX > (mCaptureEndX + mCaptureUnit));
    }

    /**
     * 判断触摸点是否落在子view内
     *
     * @param child        子view
     * @param isOnlyHeight 为true时只比较纵向位置
     * @return
     */
    private boolean isContain(View child, float x, float y, boolean isOnlyHeight) {
        if (child == null) {
            return false;
        }
        boolean isContain = true;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        Rect childDrawItem = new Rect();
        child.getDrawingRect(childDrawItem);
        // The child's left edge is shifted by scroll X into screen coordinates; with isOnlyHeight
        // only the vertical band counts, so a touch anywhere at the strip's height starts a
        // scroll.
        left = child.getLeft() - getScrollX();
        top = child.getTop();
        right = left + childDrawItem.width();
        bottom = top + childDrawItem.height();
        if (isOnlyHeight) {
            isContain = y > child.getTop() && y < bottom;
        } else {
            isContain = x > left && x < right && y > child.getTop() && y < bottom;
        }
        return isContain;
    }

    /**
     * Screen hit test for a handle at content x position; the range starts at the handle's x and
     * extends one drawable width right, both ends excluded.
     */
    private boolean isContain(int position, float x) {
        boolean isContainl = false;
        if (mCaptureDraw != null) {
            int capWidth = mCaptureDraw.getIntrinsicWidth();
            int x1 = position - getScrollX();
            int x2 = position - getScrollX() + capWidth;
            if (x > x1 && x < x2) {
                isContainl = true;
            }

        }
        return isContainl;
    }


    /**
     * The drag applies only if the new start stays at or after time zero, at least mMinCaptureSize
     * before the end and within mMaxCaptureSize of it; otherwise the whole step is dropped, not
     * clamped. With start 540, end 1206 and a 60 px minimum, a +700 step is refused.
     */
    private void movieCaptureStar(float deltX) {
        if ((mCaptureStartX + deltX) >= mZeroPosition && (mCaptureStartX + deltX) <= mCaptureEndX - mMinCaptureSize && (mCaptureStartX + deltX) >= (mCaptureEndX - mMaxCaptureSize)) {
            mCaptureStartX = mCaptureStartX + deltX;
            invalidate();
            if (mListener != null) {
                mListener.captureStart(position2Progress((int) mCaptureStartX));
            }
        }
    }

    /**
     * Same rule for the end: it may not pass the strip's end at mRealWidth + mWidth/2, and the
     * width must stay between mMinCaptureSize and mMaxCaptureSize.
     */
    private void movieCaptureEnd(float deltX) {
        if ((mCaptureEndX + deltX) <= mRealWidth + mWidth / 2
                && (mCaptureEndX + deltX - mCaptureStartX) <= mMaxCaptureSize
                && ((mCaptureEndX + deltX) - mCaptureStartX) >= mMinCaptureSize) {
            mCaptureEndX = mCaptureEndX + deltX;
            invalidate();
            if (mListener != null) {
                mListener.captureEnd(position2Progress((int) mCaptureEndX));
            }
        }
    }

    /**
     * A leftward finger gives a negative delta and raises scroll X toward mMaxScrollLength; a
     * rightward one lowers it.
     */
    private void scrollPreview(float deltX) {
        int currentDeltx = (int) Math.abs(getScrollX() + deltX);
        if (deltX < 0) {//向左滑
            if (Math.abs(getScrollX()) == mMaxScrollLength) {
                return;
            } else {
                if (getScrollX() <= mMaxScrollLength && currentDeltx <= mMaxScrollLength) {
                    scrollBy((int) -deltX, 0);
                } else {
                    // When the bounds check fails, the scroll jumps straight to the maximum.
                    scrollTo((int) (mMaxScrollLength), 0);
                }
            }
        } else if (deltX > 0) {
            // Scrolls back by the finger distance but never below zero; at scroll 30 a delta of 50
            // scrolls back by 30.
            int wantScrollWidth = (int) (getScrollX() >= deltX ? deltX : Math.max(getScrollX(), 0));
            scrollBy(-wantScrollWidth, 0);
            return;
        }
    }

    /**
     * Starts from the scroller's final position, so a call made mid-animation continues from the
     * previous target; the 600 ms animation is advanced by computeScroll.
     */
    public void smoothScrollBy(int vax, int val) {
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), vax,
                val, 600);
        invalidate();
    }

    /**
     * Each draw step applies the scroller's current position and requests another frame until the
     * animation or fling ends.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * Returns true for every action while touch is enabled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchAble) {
            return false;
        }
        boolean isHandle = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isHandle = true;
                // A new touch stops a running fling or smooth scroll.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                // A tap on the visible capture icon relocates the selection and returns at once,
                // setting up no drag state or tracker.
                if (isClickCapture(event.getX(), event.getY()) && isShowCaptureIcon()) {
                    changeCapturePosition();
                    return true;
                }
                //判断是否点中了截取按钮
                if (isContain((int) mCaptureStartX, event.getX())) {
                    // The start handle is checked first, so it wins where both handles overlap; a
                    // touch that hits nothing leaves mStatus as it was.
                    mStatus = Status.CAPTURE_START;
                } else if (isContain((int) mCaptureEndX, event.getX())) {
                    mStatus = Status.CAPTUER_END;
                } else if (isContain(mIndicator, event.getX(), event.getY(), true)) {
                    mStatus = Status.SCROLL;
                }
                mPointerId = event.getActionIndex();
                mStartX = event.getX(event.findPointerIndex(mPointerId));
                mStarY = event.getY(event.findPointerIndex(mPointerId));
                if (mTracker == null) {
                    mTracker = VelocityTracker.obtain();
                } else {
                    mTracker.clear();
                }
                mTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                isHandle = true;
                if (mPointerId != INVALID_POINTER_ID) {
                    mLastX = event.getX(event.findPointerIndex(mPointerId));
                    mLastY = event.getY(event.findPointerIndex(mPointerId));
                    // mStartX becomes the latest x after each move, so deltX is the change since
                    // the previous event, not since touch down.
                    float deltX = mLastX - mStartX;
                    if (mStatus == Status.CAPTURE_START) {
                        movieCaptureStar(deltX);
                    } else if (mStatus == Status.CAPTUER_END) {
                        movieCaptureEnd(deltX);
                    } else if (mStatus == Status.SCROLL) {
                        scrollPreview(deltX);
                    }
                    if (mTracker != null) {
                        mTracker.addMovement(event);
                    }
                    mStartX = mLastX;
                    mStarY = mLastY;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                isHandle = true;
                if (mStatus == Status.SCROLL) {
                    if (mPointerId != INVALID_POINTER_ID && mTracker != null) {
                        mTracker.addMovement(event);
                        // Velocity in pixels per second, capped at the system maximum; it is
                        // negated because a leftward finger must raise scroll X, and the fling
                        // stays within 0 to mMaxScrollLength.
                        mTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        int initialVelocity = (int) mTracker.getXVelocity();
                        if ((Math.abs(initialVelocity) > mMinimumVelocity) && getChildCount() > 0) {
                            if (!mScroller.isFinished()) {
                                mScroller.abortAnimation();
                            }
                            if (Math.abs(getScrollX()) < mMaxScrollLength) {
                                mScroller.fling(getScrollX(), 0, -initialVelocity, 0, 0, (int) (mMaxScrollLength), 0, 0);
                                invalidate();
                            }
                        }
                    }
                    // The tracker is released only in this branch, after a scroll gesture.
                    mTracker.recycle();
                    mTracker = null;
                    mPointerId = INVALID_POINTER_ID;
                }
                // Each release, even after seekTo set PLAYING, returns the state to NORMAL, so the
                // capture icon can show again.
                mStatus = Status.NORMAL;
                mPointerId = INVALID_POINTER_ID;
                break;
            default:
                isHandle = true;
                break;
        }
        return isHandle;
    }

    /**
     * 加载缩略图
     *
     */
    class LoadImageAsync extends Thread {

        /**
         * mWidth and mHeight here shadow the outer fields and hold the thumbnail size, not the
         * view size.
         */
        private String mVideoUrl = null;
        private int mWidth = 0;
        private int mHeight = 0;
        /**
         * 每张缩略图对应的时间长度
         */
        private float mUnitTime = 0;

        public LoadImageAsync(String videoUrl, int width, int height, float unitTime) {
            mVideoUrl = videoUrl;
            mWidth = width;
            mHeight = height;
            mUnitTime = unitTime;
        }

        /**
         * Decodes mCount frames, read from the outer view, scales each to the thumbnail size,
         * stores it in mThumbList under its lock and posts it to mHandler; exceptions are only
         * printed.
         */
        @Override
        public void run() {
            super.run();
            String path = mVideoUrl;
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                FileInputStream fis = new FileInputStream(path);
                retriever.setDataSource(fis.getFD());
                synchronized (mThumbList) {
                    mThumbList.clear();
                }
                for (int i = 0; i < mCount; i++) {
                    // Cancellation is checked only between frames, so a frame already being
                    // decoded still completes.
                    if (isLoadBmpCancel) {
                        return;
                    }
                    // Frame i is taken at i * mUnitTime ms, the time at thumbnail i's left edge
                    // (0, 675, 1350 for 675 ms steps); getFrameAtTime takes microseconds, hence
                    // the conversion.
                    long time = (long) (i * mUnitTime);
                    Logger.info("bitmap time :" + time);
                    Bitmap tmpBitmap = retriever.getFrameAtTime(TimeUnit.MICROSECONDS.convert(time, TimeUnit.MILLISECONDS), MediaMetadataRetriever.OPTION_CLOSEST);
                    if (tmpBitmap != null) {
                        Bitmap dstBitmap = Bitmap.createScaledBitmap(tmpBitmap, mWidth, mHeight, false);
                        tmpBitmap.recycle();
                        synchronized (mThumbList) {
                            mThumbList.add(dstBitmap);
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(0, 0, 0, dstBitmap));
                    }
                }
                retriever.release();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Runs on the main looper so views are added on the UI thread; bitmaps arrive in decode order,
     * so thumbnails append left to right.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mIndicator != null) {
                Bitmap bmp = (Bitmap) msg.obj;
                // Skips a bitmap that recyclerBmp recycled before this message ran.
                if (bmp != null && !bmp.isRecycled()) {
                    ImageView img = new ImageView(getContext());
                    // Each ImageView matches the size the loader scaled to, with the padding as
                    // top and bottom margins.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mThumbWidth, mSeekBarHeight - mSeekBarPadding * 2);
                    param.topMargin = mSeekBarPadding;
                    param.bottomMargin = mSeekBarPadding;
                    img.setLayoutParams(param);
                    img.setImageBitmap(bmp);
                    img.setBackgroundResource(R.color.while_05);
                    mIndicator.addView(img);
                }
            }
        }

        ;
    };

    /**
     * Clears the old thumbnails and signals the previous loader before starting a new one whose
     * frame step is mStepLength.
     */
    private void addThumbImgs() {
        recyclerBmp();
        isLoadBmpCancel = false;
        mLoadImagesAsync = new LoadImageAsync(mUrl, mThumbWidth, mSeekBarHeight - mSeekBarPadding * 2, mStepLength);
        mLoadImagesAsync.start();
    }

    /**
     * Reads metadata on the calling thread, which is the layout pass; only frame decoding moves to
     * LoadImageAsync.
     */
    private void setData() {
        if (mUrl != null) {
            try {
                File file = new File(mUrl);
                FileInputStream fis = new FileInputStream(file);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(fis.getFD());//为后面视频截取获取一些信息
                String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//录制长度
                String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                Logger.info("video height:" + heightStr + " width:" + widthStr + " rotation:" + rotationStr);
                retriever.release();
                fis.close();
                // Once this is nonzero, onMeasure no longer calls setData.
                mVideoLength = Long.valueOf(length);
                Logger.info("videoLength:" + mVideoLength);
                int width = Integer.valueOf(widthStr);
                int height = Integer.valueOf(heightStr);
                int rotation = Integer.valueOf(rotationStr);
                // A rotation of 90 or 270 swaps the stored dimensions; 1920 by 1080 rotated 90
                // gives 1080 / 1920 = 0.5625.
                mAspect = rotation == 90 || rotation == 270 ? height / (width * 1.0F) : width / (height * 1.0F);
                caculatStepLength();
                addThumbImgs();
            } catch (Exception e) {
                // Any failure, such as missing metadata that makes a parse throw, is logged and
                // leaves the scale and thumbnails uncomputed.
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * Detaching recycles the thumbnails, so reattaching zeroes mVideoLength and requests layout,
     * making onMeasure reload the file.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mUrl != null) {
            mVideoLength = 0;
            requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recyclerBmp();
    }

    /**
     * Signals any loader to stop, recycles each decoded bitmap under the list lock and removes the
     * thumbnail views; mThumbList itself is emptied only when a loader next runs.
     */
    public void recyclerBmp() {
        if (mLoadImagesAsync != null) {
            isLoadBmpCancel = true;
        }
        if (mThumbList != null) {
            synchronized (mThumbList) {
                for (int i = 0; i < mThumbList.size(); i++) {
                    Bitmap bmp = mThumbList.get(i);
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
        }
        if (mIndicator != null) {
            mIndicator.removeAllViews();
        }
    }


    /**
     * Records the size before setData because caculatStepLength needs mWidth, so the first pass
     * after a URL is set also loads metadata and starts thumbnail loading.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (mUrl != null && mVideoLength == 0) {
            setData();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView == mIndicator) {
                measureChild(mIndicator, MeasureSpec.makeMeasureSpec(mRealWidth - mWidth / 2, MeasureSpec.EXACTLY), heightMeasureSpec);
            } else {
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Places the strip from mWidth/2 to mRealWidth + mWidth/2, which makes content x mWidth/2 time
     * zero; children other than mIndicator are not positioned.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            if (childView == mIndicator) {
                mIndicator.layout(mWidth / 2, 0, mRealWidth + mWidth / 2, mSeekBarHeight);
            }
        }
    }

    /**
     * Each value is milliseconds from the video start, derived from positions through
     * mCaptureUnit.
     */
    public interface VideoCaptureListener {
        public void captureStart(int startTime);

        public void captureEnd(int endTime);

        public void onSeekTo(int time);
    }

    public long getVideoLength() {
        return mVideoLength;
    }

    public long getMaxCaptureLength() {
        return mMaxCaptureLength;
    }

    public int getThumbWidth() {
        return mThumbWidth;
    }

    /**
     * Zeroing mVideoLength and requesting layout defers loading to the next onMeasure, where the
     * view width is known.
     */
    public void setVideoUrl(String url) {
        mUrl = url;
        mVideoLength = 0;
        Logger.info("setVideoUrl:" + url);
        requestLayout();
    }

    /**
     * Scrolls so the given time sits under the cursor and sets PLAYING to hide the capture icon;
     * 2500 ms at 5 ms per pixel scrolls to 500 px. Past the end it clamps to mMaxScrollLength and
     * drops back to NORMAL, and the scroll also fires onSeekTo.
     */
    public void seekTo(long time) {
        mStatus = Status.PLAYING;
        long position = (long) ((time / mCaptureUnit));
        if (position > mMaxScrollLength) {
            position = (long) mMaxScrollLength;
            mStatus = Status.NORMAL;
        }
        scrollTo((int) (position), 0);
        postInvalidate();
    }


    /**
     * Last position of the tracked pointer, replaced after each move so every ACTION_MOVE uses an
     * incremental delta.
     */
    private float mStartX = 0.0f;
    private float mStarY = 0.0f;
    private float mLastX = 0.0f;
    private float mLastY = 0.0f;
    /**
     * Set on ACTION_DOWN and reset to INVALID_POINTER_ID on release; moves are ignored while it is
     * invalid.
     */
    private int mPointerId = 0;

    public String getUrl() {
        return mUrl;
    }

    public void setTouchEnable(boolean isEnable) {
        isTouchAble = isEnable;
    }

}
