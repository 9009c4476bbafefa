// Stand-in for GSYVideoPlayer's GSYVideoPlayer (not served by any registry): a player view over
// Android's own MediaPlayer (through GSYVideoManager), drawing into a TextureView. Its views come
// from the layout that getLayoutId() names, found by id name: surface_container (ViewGroup for
// the video), thumb (ViewGroup for the thumb image view), start, title, back, fullscreen; any of
// them that the layout lacks (all of them when getLayoutId() is 0) is made here. States: normal,
// preparing, playing, paused, completed, error; the start button starts, pauses and resumes.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

import java.io.File;
import java.lang.reflect.Constructor;

public abstract class GSYVideoPlayer extends FrameLayout implements View.OnClickListener,
        TextureView.SurfaceTextureListener {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    /**
     * Nothing here ever enters this state, because no MediaPlayer info events are listened for;
     * GSYVideoPlayer enters it when its player reports that buffering starts.
     */
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final int FULLSCREEN_ID = View.generateViewId();

    protected Context mContext;
    protected int mCurrentState = -1;
    protected String mUrl;
    protected Object[] mObjects;
    protected View mStartButton;
    protected ViewGroup mTextureViewGroup;
    protected ViewGroup mThumbImageViewLayout;
    protected View mThumbImageView;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected TextureView mTextureView;
    protected StandardVideoAllCallBack mVideoAllCallBack;
    protected boolean mIfCurrentIsFullscreen;
    protected boolean mRotateViewAuto = true;
    protected boolean mLockLand;
    protected boolean mShowFullAnimation = true;
    protected boolean mNeedLockFull;
    protected String mPlayTag = "";
    protected int mPlayPosition = -1;
    /** The list player that a full-screen player stands in for. */
    private GSYVideoPlayer smallPlayer;

    public GSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag != null && fullFlag;
        init(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        mContext = getContext();
        if (getLayoutId() != 0) {
            LayoutInflater.from(mContext).inflate(getLayoutId(), this);
        }
        mTextureViewGroup = (ViewGroup) find("surface_container");
        if (mTextureViewGroup == null) {
            mTextureViewGroup = new FrameLayout(mContext);
            addView(mTextureViewGroup, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mThumbImageViewLayout = (ViewGroup) find("thumb");
        if (mThumbImageViewLayout == null) {
            mThumbImageViewLayout = new FrameLayout(mContext);
            addView(mThumbImageViewLayout, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mStartButton = find("start");
        if (mStartButton == null) {
            mStartButton = new ImageView(mContext);
            addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mTitleTextView = (TextView) find("title");
        if (mTitleTextView == null) {
            mTitleTextView = new TextView(mContext);
            addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        mBackButton = (ImageView) find("back");
        if (mBackButton == null) {
            mBackButton = new ImageView(mContext);
            mBackButton.setImageResource(android.R.drawable.ic_menu_revert);
            addView(mBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        mFullscreenButton = (ImageView) find("fullscreen");
        if (mFullscreenButton == null) {
            mFullscreenButton = new ImageView(mContext);
            mFullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
            addView(mFullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }
        // The fullscreen button gets no click listener here, so tapping it does nothing unless the
        // app sets one; in GSYVideoPlayer that button enters or leaves full screen.
        mStartButton.setOnClickListener(this);
        mThumbImageViewLayout.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    private View find(String idName) {
        int id = getResources().getIdentifier(idName, "id", mContext.getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /** Sets the URL (and the objects handed to the callbacks; a first String is the title). */
    public boolean setUp(String url, boolean cacheWithPlay, File cachePath, Object... objects) {
        // cacheWithPlay and cachePath are ignored, so the URL always plays straight from its
        // source; GSYVideoPlayer can cache it through a local proxy while it plays.
        if (isCurrentMediaListener() && url != null && url.equals(mUrl)
                && mCurrentState != CURRENT_STATE_NORMAL && mCurrentState != CURRENT_STATE_ERROR) {
            return false;
        }
        if (isCurrentMediaListener()) {
            releaseAllVideos();
        }
        mUrl = url;
        mObjects = objects;
        if (objects != null && objects.length > 0 && objects[0] instanceof String) {
            mTitleTextView.setText((String) objects[0]);
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** Starts preparing and playing the URL set with setUp. */
    public void startPlayLogic() {
        if (mUrl == null || mUrl.length() == 0) {
            setStateAndUi(CURRENT_STATE_ERROR);
            return;
        }
        GSYVideoManager manager = GSYVideoManager.instance();
        if (manager.listener() != null && manager.listener() != this) {
            manager.releaseAll();
        }
        manager.setPlayTag(mPlayTag);
        manager.setPlayPosition(mPlayPosition);
        addTextureView();
        setStateAndUi(CURRENT_STATE_PREPAREING);
        manager.prepare(this, mUrl);
    }

    /** Asks before playing on a mobile network; this default plays at once. */
    public void showWifiDialog() {
        startPlayLogic();
    }

    @Override
    public void onClick(View v) {
        if (v == mBackButton) {
            if (mIfCurrentIsFullscreen) {
                backFromWindowFull(getContext());
            }
            return;
        }
        if (mUrl == null || mUrl.length() == 0) {
            return;
        }
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
            case CURRENT_STATE_ERROR:
            case CURRENT_STATE_AUTO_COMPLETE:
                if (mVideoAllCallBack != null) {
                    if (v == mThumbImageViewLayout) {
                        mVideoAllCallBack.onClickStartThumb(mUrl, mObjects);
                    } else if (mCurrentState == CURRENT_STATE_ERROR) {
                        mVideoAllCallBack.onClickStartError(mUrl, mObjects);
                    } else {
                        mVideoAllCallBack.onClickStartIcon(mUrl, mObjects);
                    }
                }
                if (!mUrl.startsWith("file") && !CommonUtil.isWifiConnected(mContext)) {
                    showWifiDialog();
                } else {
                    startPlayLogic();
                }
                break;
            case CURRENT_STATE_PLAYING:
                if (v == mStartButton) {
                    if (mVideoAllCallBack != null) {
                        if (mIfCurrentIsFullscreen) {
                            mVideoAllCallBack.onClickStopFullscreen(mUrl, mObjects);
                        } else {
                            mVideoAllCallBack.onClickStop(mUrl, mObjects);
                        }
                    }
                    onVideoPause();
                }
                break;
            case CURRENT_STATE_PAUSE:
                if (v == mStartButton) {
                    if (mVideoAllCallBack != null) {
                        if (mIfCurrentIsFullscreen) {
                            mVideoAllCallBack.onClickResumeFullscreen(mUrl, mObjects);
                        } else {
                            mVideoAllCallBack.onClickResume(mUrl, mObjects);
                        }
                    }
                    onVideoResume();
                }
                break;
            default:
                break;
        }
    }

    public void onVideoPause() {
        if (isCurrentMediaListener() && GSYVideoManager.instance().getMediaPlayer() != null
                && mCurrentState == CURRENT_STATE_PLAYING) {
            GSYVideoManager.instance().getMediaPlayer().pause();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        if (isCurrentMediaListener() && GSYVideoManager.instance().getMediaPlayer() != null
                && mCurrentState == CURRENT_STATE_PAUSE) {
            GSYVideoManager.instance().getMediaPlayer().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    void onPrepared() {
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mObjects);
        }
    }

    void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        removeTextureView();
        GSYVideoManager.instance().setPlayPosition(-1);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mObjects);
        }
    }

    void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
        removeTextureView();
    }

    void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
        removeTextureView();
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mObjects);
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        boolean showThumb = state == CURRENT_STATE_NORMAL || state == CURRENT_STATE_AUTO_COMPLETE
                || state == CURRENT_STATE_ERROR;
        mThumbImageViewLayout.setVisibility(showThumb ? VISIBLE : INVISIBLE);
        updateStartImage();
    }

    /** Shows play or pause on the start button for the current state. */
    protected void updateStartImage() {
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    private void addTextureView() {
        removeTextureView();
        mTextureView = new TextureView(mContext);
        mTextureView.setSurfaceTextureListener(this);
        mTextureViewGroup.addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void removeTextureView() {
        if (mTextureView != null) {
            mTextureViewGroup.removeView(mTextureView);
            mTextureView = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (isCurrentMediaListener()) {
            GSYVideoManager.instance().setDisplay(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (isCurrentMediaListener()) {
            GSYVideoManager.instance().setDisplay(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    protected boolean isCurrentMediaListener() {
        return GSYVideoManager.instance().listener() == this;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageView = view;
        mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag == null ? "" : playTag;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    /**
     * This setter and the three after it only store flags that nothing here reads, so full screen
     * never rotates with the device, never locks landscape and never animates; GSYVideoPlayer acts
     * on these flags.
     */
    public void setRotateViewAuto(boolean rotateViewAuto) {
        mRotateViewAuto = rotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        mLockLand = lockLand;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    /**
     * Shows this video full screen: a player of the same class, over the whole activity content,
     * takes over the playing video until backFromWindowFull.
     */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // actionBar and statusBar are ignored, so both bars stay as they are and the screen keeps
        // its orientation; GSYVideoPlayer hides the bars these flags name.
        Activity activity = activity(context);
        if (activity == null) {
            return null;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View old = content.findViewById(FULLSCREEN_ID);
        if (old != null) {
            content.removeView(old);
        }
        GSYVideoPlayer full;
        try {
            Constructor<? extends GSYVideoPlayer> c = getClass().getConstructor(Context.class, Boolean.class);
            full = c.newInstance(activity, Boolean.TRUE);
        } catch (Exception e) {
            throw new IllegalStateException(getClass().getName() + " needs a (Context, Boolean) constructor", e);
        }
        full.setId(FULLSCREEN_ID);
        full.setBackgroundColor(0xff000000);
        full.smallPlayer = this;
        full.mUrl = mUrl;
        full.mObjects = mObjects;
        full.mPlayTag = mPlayTag;
        full.mPlayPosition = mPlayPosition;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mTitleTextView.setText(mTitleTextView.getText());
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (isCurrentMediaListener()) {
            GSYVideoManager.instance().setListener(full);
            full.addTextureView();
            removeTextureView();
        }
        full.setStateAndUi(mCurrentState);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mObjects);
        }
        return full;
    }

    /** Leaves full screen if a full-screen player is showing; true if it was. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = activity(context);
        if (activity == null) {
            return false;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View view = content == null ? null : content.findViewById(FULLSCREEN_ID);
        if (!(view instanceof GSYVideoPlayer)) {
            return false;
        }
        GSYVideoPlayer full = (GSYVideoPlayer) view;
        GSYVideoPlayer small = full.smallPlayer;
        content.removeView(full);
        if (small != null) {
            if (full.isCurrentMediaListener()) {
                GSYVideoManager.instance().setListener(small);
                small.addTextureView();
            }
            small.setStateAndUi(full.mCurrentState);
            if (small.mVideoAllCallBack != null) {
                small.mVideoAllCallBack.onQuitFullscreen(small.mUrl, small.mObjects);
            }
        }
        return true;
    }

    /** Stops whatever plays and releases the media player. */
    public static void releaseAllVideos() {
        GSYVideoManager.instance().releaseAll();
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
