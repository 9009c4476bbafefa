/*
 * Shows a video cropped to a square window that the user can drag and fling across. When a URI is
 * set, the video's size is read from its metadata, with width and height swapped for a 90 or 270
 * degree rotation. Measuring then sizes the inner video view so its shorter side fills the square,
 * and schedules a one-time centering scroll. Touch moves scroll the container within the overflow
 * range. On release, the velocity tracker feeds a Scroller whose positions computeScroll applies
 * frame by frame, and the inner view's prepared callback is passed on to whatever listener is set
 * at that moment.
 */
package cn.lannedor.flygift.emoji.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.VideoView;

import cn.lannedor.flygift.emoji.tools.Logger;

/**
 * 预览视频
 */
public class VideoContainer extends FrameLayout {

	private static final String TAG = "videoContainer";
	/** 视频播放view */
	private SquareVideoView mVideoView = null;
	/** 自身的宽度 */
	private int mWidth = 0;
	/** 视频宽度 */
	private int mVideoWidth;
	/** 视频高度 */
	private int mVideoHeight;
	/** 用户滑动的最小速度 */
	private int mMinVelocity = 0;
	/** 用户滑动的最大速度 */
	private int mMaxVelocity = 0;
	/** 追踪用户的滑动 */
	private VelocityTracker mVelocityTracker = null;
	/** 惯性滚动 */
	private Scroller mScroller = null;
	/** 是否已经滚动到视频中心位置 */
	private boolean hasScroll2Center = false;
	/** 开始x */
	private int mStartX = 0;
	/** 开始Y */
	private int mStartY = 0;
	/** 上一次的x */
	private int mLastX = 0;
	/** 上一次的Y */
	private int mLastY = 0;
	/** 手指ID */
	private int mPotionId = 0;
	/** 视频准备监听 */
	private MediaPlayer.OnPreparedListener mPreparedListener = null;
	
	public VideoContainer(Context context) {
		this(context, null);
	}
	
	public VideoContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * All constructors end here, so initView runs once per instance, before any measure or touch.
	 */
	public VideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	/** 初始化 */
	private void initView() {
		// Fling thresholds come from the system configuration scaled for this display's density;
		// onTouchEvent compares against the minimum and caps at the maximum.
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
		mMinVelocity = configuration.getScaledMinimumFlingVelocity();
		
		mVideoView = new SquareVideoView(getContext());
		// The wrapper reads mPreparedListener only when preparation completes, so a listener set
		// later, even after setVideoUrl, still receives the callback.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				if(mPreparedListener != null) {
					mPreparedListener.onPrepared(mp);
				}
			}
		});
		mScroller = new Scroller(getContext());
		// WRAP_CONTENT holds only until onMeasure replaces these params with the computed video
		// size, once both video dimensions are known.
		addView(mVideoView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
	
	/** 延时滚动到中心点 */
	private void scroll2Center() {
		// Waits 500 ms so the video view has been laid out with the size set in onMeasure; if any
		// size is still zero the attempt is dropped, and a later measure pass posts another.
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Once a centering scroll has been applied, later posted runnables return here, so
				// the user's scroll position is kept.
				if(hasScroll2Center)
					return;
				if(mWidth <= 0 || mVideoView.getWidth() <= 0 || mVideoView.getHeight() <= 0)
					return;
				
				int offsetX = 0, offsetY = 0;
				// This is the overflow of the video view beyond the square on each axis, and half
				// of it centers the view. Example: a 1920-wide view in a 1080 square gives diffX
				// 840 and offsetX 420.
				int diffX = mVideoView.getWidth() - mWidth;
				int diffY = mVideoView.getHeight()- mWidth;
				if(diffX > 0) {
					offsetX = diffX / 2;
				}
				if(diffY > 0) {
					offsetY = diffY / 2;
				}
				Logger.info("scroll2Center:" + offsetX + "/" + offsetY);
				scrollTo(offsetX, offsetY);
				hasScroll2Center = true;
			}
		}, 500);
	}
	
	/** 滚动视频View */
	private void scrollVideoView(int offsetX, int offsetY) {
		if(mVideoView != null) {
			int moveX = offsetX, moveY = offsetY;
			// The allowed scroll range on each axis is 0..diff, and an axis that does not overflow
			// is locked at zero movement.
			int diffX = mVideoView.getWidth() - mWidth;
			int diffY = mVideoView.getHeight() - mWidth;
			if(diffX > 0) {
				//判断是否越界
				int endScroll = getScrollX() + offsetX;
				// The move is clamped so the end position lands exactly on the bound. Example:
				// diffX 840, scrollX 800 and offset +100 give endScroll 900, so moveX becomes 40;
				// scrollX 30 with offset -50 gives endScroll -20, so moveX becomes -30.
				if(endScroll > 0 && endScroll > diffX) {
					moveX = Math.max(diffX - getScrollX(), 0);
				}else if(endScroll < 0) {
					moveX = Math.min(-getScrollX(), 0);
				}
			}else {
				moveX = 0;
			}
			if(diffY > 0) {
				//判断是否越界
				int endScroll = getScrollY() + offsetY;
				if(endScroll > 0 && endScroll > diffY) {
					moveY = Math.max(diffY - getScrollY(), 0);
				}else if(endScroll < 0) {
					moveY = Math.min(-getScrollY(), 0);
				}
			}else {
				moveY = 0;
			}
			scrollBy(moveX, moveY);
		}
	}
	
	@Override
	public void computeScroll() {
		// Drives the fling started on ACTION_UP or ACTION_CANCEL; each frame moves to the scroller
		// position and asks for another frame until it finishes.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
	
	public int getVideoHeight() {
		return mVideoHeight;
	}
	
	public VideoView getVideoView() {
		return mVideoView;
	}
	
	public int getVideoWidth() {
		return mVideoWidth;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The square's side comes from the width spec alone; the height spec never sizes the
		// container itself.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		Logger.verbose(TAG, "onMeasure...." + mWidth);
		// Until setVideoUrl or the setters supply both video dimensions, the video view keeps its
		// current params and no centering is scheduled.
		if(mWidth > 0 && mVideoHeight > 0 && mVideoWidth > 0) {
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int videoWidth = mVideoWidth;
			int videoHeight = mVideoHeight;
			// The video is scaled so its shorter side equals the square side and the longer side
			// overflows. Example: width 1080 and a 1920x1080 video give scale 0.5625, height 1080
			// and width 1920; a 720x1280 video keeps width 1080 and gets height 1920.
			if(videoWidth > videoHeight) {
				float scale = (videoHeight/(videoWidth * 1.0f));
				height = width;
				width = (int) (width/scale);
			}else {
				float scale = (videoWidth / (videoHeight * 1.0f));
				height = (int) (width/scale);
			}
			mVideoView.setLayoutParams(new LayoutParams(width, height));
			// This is posted on every qualifying measure pass, but the hasScroll2Center flag lets
			// only the first successful run scroll.
			scroll2Center();
		}
		// 以宽度作为高度，保持正方形
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		action &= event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mPotionId = event.getActionIndex();
			mStartX = (int) event.getX(event.findPointerIndex(mPotionId));
			mStartY = (int) event.getY(event.findPointerIndex(mPotionId));
			// Touching down stops a running fling, so the finger takes over at the current scroll
			// position.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			//获取VelocityTracker实例
			if(mVelocityTracker == null)
				mVelocityTracker = VelocityTracker.obtain();
			else
				mVelocityTracker.clear();
			mVelocityTracker.addMovement(event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			//多点触摸
			break;
		case MotionEvent.ACTION_MOVE:
			if(mPotionId != MotionEvent.INVALID_POINTER_ID && event.findPointerIndex(mPotionId) >= 0) {
				mLastX = (int) event.getX(event.findPointerIndex(mPotionId));
				mLastY = (int) event.getY(event.findPointerIndex(mPotionId));
				
				// The scroll moves opposite to the finger: dragging right by 30 pixels passes -30,
				// revealing content further left. The start point is then advanced so each move
				// applies only its own delta.
				scrollVideoView(-(mLastX - mStartX), - (mLastY - mStartY));
				
				mStartX = mLastX;
				mStartY = mLastY;
				
				mVelocityTracker.addMovement(event);
			}
			break;
		case MotionEvent.ACTION_UP:
			int top = getLeft();
			int buttom = getRight();
			Rect localRect = new Rect();
			mVideoView.getLocalVisibleRect(localRect);
			
			Logger.info("localRect" + localRect);
			Logger.info("left:" + top + " right:" + buttom);
			// fall through: UP also starts the fling and releases the tracker
		case MotionEvent.ACTION_CANCEL:
			// Fling and tracker release happen on UP and CANCEL.
			if(mPotionId != MotionEvent.INVALID_POINTER_ID) {
				//滑动惯性
				mVelocityTracker.addMovement(event);
				// Velocity is in pixels per second, capped at the system's maximum fling speed.
				mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
				int xVelocity = (int) mVelocityTracker.getXVelocity(mPotionId);
				int yVelocity = (int) mVelocityTracker.getYVelocity(mPotionId);
				
				// Either velocity above the minimum in any direction starts a scroll.
				if(Math.abs(xVelocity) > mMinVelocity || Math.abs(yVelocity) > mMinVelocity) {
					// The fling bounds are the same 0..overflow range that scrollVideoView
					// enforces, clamped to zero on axes that do not overflow.
					int maxW = mVideoView.getWidth() - mWidth;
					int maxH = mVideoView.getHeight() - mWidth;
					maxW = maxW < 0 ? 0 : maxW;
					maxH = maxH < 0 ? 0 : maxH;
					// Velocities are negated for the same reason as the drag deltas, and
					// invalidate starts the computeScroll loop.
					mScroller.fling(getScrollX(), getScrollY(), -xVelocity, -yVelocity, 0, maxW, 0, maxH);
					invalidate();
				}
				// The tracker is recycled after each gesture, and ACTION_DOWN obtains a new one.
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			break;
		default:
			break;
		}
		// Returning true consumes every event, ACTION_DOWN included, so this view keeps receiving
		// the rest of the gesture.
		return true;
	}
	
	/** 设置视频准备监听 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener mPreparedListener) {
		this.mPreparedListener = mPreparedListener;
	}
	
	public void setVideoHeight(int mVideoHeight) {
		this.mVideoHeight = mVideoHeight;
	}
	
	public void setVideoUrl(Uri uri) {
		try {
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(getContext(), uri);
			// If reading the metadata throws, for example when Integer.valueOf gets a missing
			// value, the error is logged, the earlier dimensions remain, and the URI is still
			// handed to the video view.
			mVideoWidth = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));// 宽
			mVideoHeight = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));// 高
			int videoRotation = Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));// 旋转角度
			// For a rotated recording the stored size describes the upright frame, so 1920x1080
			// with rotation 90 becomes 1080x1920.
			if(videoRotation == 90 || videoRotation == 270) {
				//对调高度宽度
				int tempW = mVideoWidth;
				mVideoWidth = mVideoHeight;
				mVideoHeight = tempW;
			}
			mediaMetadataRetriever.release();
		} catch (Exception e) {
			Logger.error(TAG, "can't get video size!");
		}
		// Setting the URI starts loading, and the forwarded prepared callback fires when the
		// player is ready.
		mVideoView.setVideoURI(uri);
	}
	
	public void setVideoWidth(int mVideoWidth) {
		this.mVideoWidth = mVideoWidth;
	}
}
