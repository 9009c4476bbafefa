/*
 * Lets this pager keep horizontal swipes while it sits inside another pager and a pull-to-refresh
 * layout. setNestedpParent must be given the outer views first. On touch down it tells the outer
 * pager not to intercept and disables refreshing. On up or cancel it undoes both, putting back the
 * refresh layout's earlier enabled state.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在另一个ViewPager和下拉刷新里的ViewPager：手指在它上面时，外层不拦截滑动、不触发刷新
 */
public class DecoratorViewPager extends ViewPagerCompat {

    private ViewPager mNestedParent = null;
    private SwipeRefreshLayout mRefreshLayout = null;
    /**
     * The refresh layout's enabled state, saved at touch down and restored when the gesture ends,
     * so a layout that was already disabled stays disabled.
     */
    private boolean mRefreshEnabled = true;

    public DecoratorViewPager(Context context) {
        super(context);
    }

    public DecoratorViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestedpParent(ViewPager parent, SwipeRefreshLayout refreshLayout) {
        this.mNestedParent = parent;
        this.mRefreshLayout = refreshLayout;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mNestedParent != null) {
                    mNestedParent.requestDisallowInterceptTouchEvent(true);
                }
                if (mRefreshLayout != null) {
                    mRefreshEnabled = mRefreshLayout.isEnabled();
                    mRefreshLayout.setEnabled(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mNestedParent != null) {
                    mNestedParent.requestDisallowInterceptTouchEvent(false);
                }
                if (mRefreshLayout != null) {
                    mRefreshLayout.setEnabled(mRefreshEnabled);
                }
                break;
        }
        // Events always continue through the normal dispatch; the switch only adjusts the outer
        // views.
        return super.dispatchTouchEvent(ev);
    }
}
