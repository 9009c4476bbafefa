/*
 * Wraps ObjectAnimator.ofFloat for a View's alpha, scaleX, scaleY, translationX and translationY.
 * Each call returns an animator that has not been started, so callers set the duration and start
 * or combine them.
 */
package cn.lannedor.flygift.emoji.tools;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 透明度、缩放、位移动画
 */
public class AlphaScaleAnimators {

    /**
     * The property is named as a string and animated from the first value to the second, e.g.
     * alpha(v, 0f, 1f) fades v in once started.
     */
    public static ValueAnimator alpha(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "alpha", from, to);
    }

    public static ValueAnimator scaleX(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "scaleX", from, to);
    }

    public static ValueAnimator scaleY(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "scaleY", from, to);
    }

    public static ValueAnimator translationX(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "translationX", from, to);
    }

    public static ValueAnimator translationY(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "translationY", from, to);
    }
}
