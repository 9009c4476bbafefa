/*
 * Shrinks and fades pages as they move away from the center. A page at position 0 is full size and
 * opaque; a page one or more positions away is at 85% scale and 60% alpha.
 */
package cn.lannedor.flygift.emoji.widget.coverflow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画廊效果的ViewPager：当前页原大，两侧的页缩小变淡
 */
public class CoverFlowViewPager extends ViewPager {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    public CoverFlowViewPager(Context context) {
        this(context, null);
    }

    public CoverFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Values in between change linearly. For example, position -0.5 gives a scale of 1
                // - 0.15*0.5 = 0.925 and an alpha of 0.8.
                float offset = Math.min(1f, Math.abs(position));
                float scale = 1f - (1f - MIN_SCALE) * offset;
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
            }
        });
    }
}
