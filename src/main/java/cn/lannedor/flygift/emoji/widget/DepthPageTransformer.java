package cn.lannedor.flygift.emoji.widget;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * ViewPager滑动动画
 */
public class DepthPageTransformer implements ViewPagerCompat.PageTransformer {
    private static final float MIN_SCALE = 0.65f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        // Pages fully off-screen are hidden rather than moved.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            ViewHelper.setAlpha(view, 0);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left progressively, so don't do any extra transformations.
            ViewHelper.setAlpha(view, 1);
            // Resets values the (0,1] branch may have left on a recycled page.
            ViewHelper.setTranslationX(view, 0);
            ViewHelper.setScaleX(view, 1);
            ViewHelper.setScaleY(view, 1);

        } else if (position <= 1) { // (0,1]
            // Fade the page out.
            ViewHelper.setAlpha(view, 1 - position);

            // Partly counteract the default slide transition (factor between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - position);
            // Shifts the page left by width*position*(1-scale), pulling it back toward centre as
            // it fades. Example: position 0.5 gives scale 0.825 and, at width 400, translation
            // -35.
            ViewHelper.setTranslationX(view, pageWidth * -position - pageWidth * -position * scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            ViewHelper.setAlpha(view, 1);
        }
    }
}
