/*
 * Measures a MATCH_PARENT scrolling child under an AppBarLayout. Its height covers the app bar's
 * collapsible range plus the space left below the bar, so it can fill the area once the bar
 * scrolls away. It measures only when the first AppBarLayout among the child's dependencies is
 * already laid out. Otherwise it returns false, and CoordinatorLayout measures the child itself.
 */
package cn.lannedor.flygift.emoji.tools;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import java.util.List;

public class PatchedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public PatchedScrollingViewBehavior() {
        super();
    }

    public PatchedScrollingViewBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onMeasureChild(final CoordinatorLayout parent, final View child,
                                  final int parentWidthMeasureSpec, final int widthUsed,
                                  final int parentHeightMeasureSpec, final int heightUsed) {
        if (child.getLayoutParams().height == CoordinatorLayout.LayoutParams.MATCH_PARENT) {
            final List<View> dependencies = parent.getDependencies(child);
            if (!dependencies.isEmpty()) {
                final AppBarLayout appBarLayout = findAppBarLayout(dependencies);
                if (appBarLayout != null && ViewCompat.isLaidOut(appBarLayout)) {
                    if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                        // The child copies the app bar's fitsSystemWindows setting, so both handle
                        // window insets alike.
                        ViewCompat.setFitsSystemWindows(child, true);
                    }
                    final int scrollingHeight = MeasureSpec.getSize(parentHeightMeasureSpec)
                            - appBarLayout.getMeasuredHeight();
                    // Example: parent height 1920 and an app bar measured at 400 with scroll range
                    // 250 give 1520 + 250 = 1770, passed as an AT_MOST limit.
                    final int height = appBarLayout.getTotalScrollRange() + scrollingHeight;
                    parent.onMeasureChild(child, parentWidthMeasureSpec,
                            widthUsed,
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST),
                            heightUsed);

                    // true tells CoordinatorLayout the child is already measured, so its default
                    // measurement is skipped.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first AppBarLayout in the list, or null when none is present.
     */
    private static AppBarLayout findAppBarLayout(final List<View> views) {
        AppBarLayout result = null;
        int i = 0;
        final int size = views.size();
        while (i < size) {
            final View view = views.get(i);
            if (view instanceof AppBarLayout) {
                result = (AppBarLayout) view;
                break;
            }
            i++;
        }

        return result;
    }

}
