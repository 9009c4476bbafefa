/*
 * Like button with a count. A normal image and a pressed image are stacked and cross-faded by
 * alpha to show the liked state, and a text view shows the number. A tap asks the LikeListener
 * whether the user is logged in. It then runs a two-stage animation, hiding for 200 ms and then
 * showing for 250 ms, that flips isLike, changes the count by one and reports like or unLike to
 * the listener. isPlaying blocks a second toggle while an animation runs, and the NoAnima methods
 * set the state directly.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.AlphaScaleAnimators;
import cn.lannedor.flygift.emoji.tools.LoggingAnimatorListener;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

public class LikeBtnView extends FrameLayout {
    private final static long SHOW_TIME = 250;
    private final static long HIDE_TIME = 200;

    @Bind(R.id.iv_like_btns_normal)    ImageView ivLikeBtnsNormal;
    @Bind(R.id.iv_like_btns_pressed)   ImageView ivLikeBtnsPressed;
    @Bind(R.id.tv_likes_num)           TextView  tvLikesNum;


    /**
     * Container inside the inflated layout. hideText replaces its layout params with match-parent
     * ones.
     */
    FrameLayout mLayout = null;

    private LikeListener mListener = null;

    /**
     * isLike is the state shown by the images. isPlaying is set when the hide stage starts and
     * cleared when the show stage ends, and while it is set like and unLike do nothing.
     */
    private boolean isLike = false;
    private boolean isPlaying = false;

    /**
     * Count mirrored in tvLikesNum; every method that changes it also rewrites the label.
     */
    private int mCurrentNum = 0;

    private View.OnClickListener mClickListener = null;

    public LikeBtnView(Context context) {
        this(context, null);
    }

    public LikeBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private String getNumText(int mNum) {
        return "" + mNum;
    }

    private void initView() {
        // Inflated with a null parent and then added as a child, so the click listener sits on the
        // inflated root rather than on this FrameLayout. getLikeClickListener hands the same
        // listener out for use elsewhere.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_like_btns, null);
        ivLikeBtnsNormal = (ImageView) v.findViewById(R.id.iv_like_btns_normal);
        ivLikeBtnsPressed = (ImageView) v.findViewById(R.id.iv_like_btns_pressed);
        tvLikesNum = (TextView) v.findViewById(R.id.tv_likes_num);
        mLayout = (FrameLayout) v.findViewById(R.id.frame_layout_like);
        // The pressed image starts transparent, matching the default of isLike being false.
        ivLikeBtnsPressed.setAlpha(0f);
        mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing. When the user is not logged in, it only
                // calls toLogin and leaves the state unchanged.
                if(mListener != null) {
                    if(mListener.isLogin()) {
                        if(isLike) {
                            unLike();
                        } else {
                            like();
                        }
                    } else {
                        mListener.toLogin();
                    }
                }
            }
        };
        v.setOnClickListener(mClickListener);
        addView(v);
    }



    public void hideText() {
        tvLikesNum.setVisibility(GONE);
        if (mLayout != null) {
            mLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setLikeListener(LikeListener mListener) {
        this.mListener = mListener;
    }

    public void setLikeBtnBackground(int normal_res, int pressed_res) {
        ivLikeBtnsNormal.setImageResource(normal_res);
        ivLikeBtnsPressed.setImageResource(pressed_res);
    }

    /**
     * Sets the count and the state together without animation. The liked state shows the pressed
     * image at full alpha and the normal image transparent; the not-liked state does the reverse.
     */
    public void setLikeNum(int mNum, boolean isLike) {
        this.mCurrentNum = mNum;
        tvLikesNum.setText(getNumText(mNum));
        this.isLike = isLike;
        if (isLike) {
            tvLikesNum.setTextColor(Color.parseColor("#F4385F"));
            ivLikeBtnsPressed.setAlpha(1.0f);
            ivLikeBtnsNormal.setAlpha(0f);
        } else {
            tvLikesNum.setTextColor(Color.parseColor("#7A7C84"));
            ivLikeBtnsPressed.setAlpha(0f);
            ivLikeBtnsNormal.setAlpha(1.0f);
        }
    }

    /**
     * Same image switch as the other overload, but it hides the count and leaves mCurrentNum as it
     * was.
     */
    public void setLikeNum(boolean isLike) {
        tvLikesNum.setVisibility(GONE);
        this.isLike = isLike;
        if (isLike) {
            tvLikesNum.setTextColor(Color.parseColor("#F4385F"));
            ivLikeBtnsPressed.setAlpha(1.0f);
            ivLikeBtnsNormal.setAlpha(0f);
        } else {
            tvLikesNum.setTextColor(Color.parseColor("#7A7C84"));
            ivLikeBtnsPressed.setAlpha(0f);
            ivLikeBtnsNormal.setAlpha(1.0f);
        }
    }

    public void unLike() {
        // isLike is cleared before the animation starts. like(), by contrast, sets it only when
        // the show stage ends.
        if (isLike && !isPlaying) {
            isLike = false;
            playUnLikeAnima(ivLikeBtnsPressed, ivLikeBtnsNormal);
        }
    }

    public void like() {
        if (!isLike && !isPlaying) {
            playLikeAnima(ivLikeBtnsNormal, ivLikeBtnsPressed);
        }
    }

    private void unLikeFail() {
        // The failed like had already added one: the label and the field go back together.
        tvLikesNum.setText(getNumText(--mCurrentNum));
        tvLikesNum.setTextColor(Color.parseColor("#F4385F"));
    }

    /**
     * Adds one to the count and uses the not-liked text colour, the same colour setLikeNum uses
     * for the not-liked state. For example, a count of 5 becomes 6.
     */
    private void likeFail() {
        tvLikesNum.setText(getNumText(++mCurrentNum));
        tvLikesNum.setTextColor(Color.parseColor("#7A7C84"));
    }

    /**
     * Shows the liked images at once and adds one to the count through likeFail. The listener is
     * not called.
     */
    public void likeNoAnima() {
        isLike = true;
        ivLikeBtnsPressed.setAlpha(1.0f);
        ivLikeBtnsNormal.setAlpha(0f);
        likeFail();
    }

    /**
     * Shows the not-liked images at once and takes one off the count through unLikeFail. The
     * listener is not called.
     */
    public void unLikeNoAnima() {
        isLike = false;
        ivLikeBtnsNormal.setAlpha(1.0f);
        ivLikeBtnsPressed.setAlpha(0f);
        unLikeFail();
    }

    /**
     * addNum and reduceNum run at the end of the show stage. With a count of 10, a completed like
     * shows 11 in the liked colour, and a completed unLike from 11 shows 10 in the not-liked
     * colour.
     */
    public void addNum() {
        tvLikesNum.setText(getNumText(++mCurrentNum));
        tvLikesNum.setTextColor(Color.parseColor("#F4385F"));
    }

    public void reduceNum() {
        tvLikesNum.setText(getNumText(--mCurrentNum));
        tvLikesNum.setTextColor(Color.parseColor("#7A7C84"));
    }

    public int getLikeNum() {
        return mCurrentNum;
    }

    public OnClickListener getLikeClickListener() {
        return mClickListener;
    }

    /**
     * The hide set fades the first view out while lifting it by 50 and shrinking it to half size,
     * and it fades the label out. Its end listener then starts the show set, which fades the
     * second view and the label in and returns the first view's position and scale. Only the show
     * set's end commits isLike, the count and the listener call.
     */
    private void playLikeAnima(View hide_v, final View show_v) {

        AnimatorSet hideAnimaSet = new AnimatorSet();
        ValueAnimator aniAlphaHide = AlphaScaleAnimators.alpha(hide_v, 1f, 0f);
        ValueAnimator aniHide = AlphaScaleAnimators.translationY(hide_v, 0f, -50);
        ValueAnimator aniXHide = AlphaScaleAnimators.scaleX(hide_v, 1f, 0.5f);
        ValueAnimator aniYHide = AlphaScaleAnimators.scaleY(hide_v, 1f, 0.5f);
        final AnimatorSet showAnimaSet = new AnimatorSet();
        ValueAnimator aniAlphaShow = AlphaScaleAnimators.alpha(show_v, 0f, 1f);
        ValueAnimator aniShow = AlphaScaleAnimators.translationY(hide_v, -50, 0f);
        ValueAnimator aniXShow = AlphaScaleAnimators.scaleX(hide_v, 0.5f, 1f);
        ValueAnimator aniYShow = AlphaScaleAnimators.scaleY(hide_v, 0.5f, 1f);
        ValueAnimator aniFloatHide = AlphaScaleAnimators.alpha(tvLikesNum, 1f, 0f);
        ValueAnimator aniFloatShow = AlphaScaleAnimators.alpha(tvLikesNum, 0f, 1f);
        showAnimaSet.setDuration(SHOW_TIME);
        showAnimaSet.playTogether(aniAlphaShow, aniShow, aniXShow, aniYShow, aniFloatShow);
        hideAnimaSet.playTogether(aniAlphaHide, aniHide, aniXHide, aniYHide, aniFloatHide);
        hideAnimaSet.setDuration(HIDE_TIME);
        hideAnimaSet.addListener(new LoggingAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                showAnimaSet.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The view being revealed is forced to alpha 0 first, so it fades in from zero
                // whatever alpha it had before.
                show_v.setAlpha(0f);
                isPlaying = true;
            }
        });
        showAnimaSet.addListener(new LoggingAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // State and count change only after the full 450 ms sequence (200 plus 250), so
                // getLikeNum reports the old value while the animation runs.
                isLike = true;
                isPlaying = false;
                addNum();
                if (mListener != null) {
                    mListener.like(LikeBtnView.this);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                tvLikesNum.setTextColor(Color.parseColor("#F4385F"));
            }
        });
        hideAnimaSet.start();
    }

    /**
     * Same two-stage sequence as playLikeAnima but without the vertical movement. The listener's
     * unLike is called after the show stage, once the count has been reduced.
     */
    private void playUnLikeAnima(View hide_v, final View show_v) {
        AnimatorSet hideAnimaSet = new AnimatorSet();
        ValueAnimator aniAlphaHide = AlphaScaleAnimators.alpha(hide_v, 1f, 0f);
        ValueAnimator aniXHide = AlphaScaleAnimators.scaleX(hide_v, 1f, 0.5f);
        ValueAnimator aniYHide = AlphaScaleAnimators.scaleY(hide_v, 1f, 0.5f);
        final AnimatorSet showAnimaSet = new AnimatorSet();
        ValueAnimator aniAlphaShow = AlphaScaleAnimators.alpha(show_v, 0f, 1f);
        ValueAnimator aniXShow = AlphaScaleAnimators.scaleX(hide_v, 0.5f, 1f);
        ValueAnimator aniYShow = AlphaScaleAnimators.scaleY(hide_v, 0.5f, 1f);
        ValueAnimator aniFloatHide = AlphaScaleAnimators.alpha(tvLikesNum, 1f, 0f);
        ValueAnimator aniFloatShow = AlphaScaleAnimators.alpha(tvLikesNum, 0f, 1f);
        showAnimaSet.setDuration(SHOW_TIME);
        showAnimaSet.playTogether(aniAlphaShow, aniXShow, aniYShow, aniFloatShow);
        hideAnimaSet.playTogether(aniAlphaHide, aniXHide, aniYHide, aniFloatHide);
        hideAnimaSet.setDuration(HIDE_TIME);
        hideAnimaSet.addListener(new LoggingAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                showAnimaSet.start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                isPlaying = true;
                show_v.setAlpha(0f);
                // Resets the rotation of the view being revealed before it fades in.
                show_v.setRotation(0f);

            }
        });
        showAnimaSet.addListener(new LoggingAnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                isPlaying = false;
                isLike = false;
                reduceNum();
                if (mListener != null) {
                    mListener.unLike(LikeBtnView.this);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                tvLikesNum.setTextColor(Color.parseColor("#7A7C84"));
            }
        });
        hideAnimaSet.start();
    }

    /**
     * Callbacks the button relies on. isLogin is checked on every tap, and toLogin is called
     * instead of toggling when it returns false. like and unLike report a finished animation along
     * with this view.
     */
    public interface LikeListener {
        public boolean isLogin();

        public void toLogin();

        public void like(LikeBtnView view);

        public void unLike(LikeBtnView view);
    }
}
