/*
 * Gives callers this class's own PageTransformer and OnPageChangeListener types. Each setter wraps
 * the given object in an anonymous ViewPager implementation that forwards every call unchanged.
 * Only one listener set this way is active at a time: its wrapper is kept so the next call can
 * remove it. Listeners added directly through addOnPageChangeListener are left untouched.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 支持页面切换动画与页面监听的ViewPager（这两个接口取代ViewPager的同名接口）
 */
public class ViewPagerCompat extends ViewPager {

    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * The wrapper around the listener passed to setOnPageChangeListener, or null; it is held only
     * so it can be removed later.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = null;

    public ViewPagerCompat(Context context) {
        super(context);
    }

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        // A null transformer is passed on as null rather than as a wrapper around null.
        super.setPageTransformer(reverseDrawingOrder, transformer == null ? null : new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transformer.transformPage(page, position);
            }
        });
    }

    /**
     * 只保留一个监听，新的替换旧的
     */
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        // Passing null just removes the current listener and adds none.
        if (mPageChangeListener != null) {
            removeOnPageChangeListener(mPageChangeListener);
            mPageChangeListener = null;
        }
        if (listener != null) {
            mPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    listener.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    listener.onPageScrollStateChanged(state);
                }
            };
            addOnPageChangeListener(mPageChangeListener);
        }
    }
}
