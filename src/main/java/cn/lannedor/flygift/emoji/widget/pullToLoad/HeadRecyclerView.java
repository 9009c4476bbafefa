/*
 * Puts a collapsing head above the list. attachContent runs from the superclass constructor and
 * nests an AppBarLayout (holding the inflated layout_home_head) plus the RecyclerView inside a
 * CoordinatorLayout, so the head scrolls away as the list moves up. Once attachTo is called, the
 * app bar offset is tracked and decides whether pull-to-refresh may start. scroll2Top and
 * scroll2Position move the list and the head together without animation.
 */
package cn.lannedor.flygift.emoji.widget.pullToLoad;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lannedor.flygift.emoji.R;

/**
 * 带头部（banner 与分类入口，layout_home_head）的下拉刷新列表：头部随列表上滑收起
 */
public class HeadRecyclerView extends PullLoadMoreRecyclerView {

    /**
     * Assigned inside attachContent while the superclass constructor runs. This field must stay
     * without an initializer, because an initializer would run afterward and overwrite it.
     */
    private AppBarLayout mAppBarLayout;
    /**
     * The app bar's last vertical offset: 0 when the head is fully shown, negative as it
     * collapses. It stays 0 until attachTo registers the listener.
     */
    private int mAppBarOffset = 0;

    public HeadRecyclerView(Context context) {
        super(context);
    }

    public HeadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void attachContent(SwipeRefreshLayout refreshLayout, final RecyclerView recyclerView) {
        Context context = getContext();
        CoordinatorLayout coordinator = new CoordinatorLayout(context);
        mAppBarLayout = new AppBarLayout(context);
        mAppBarLayout.setBackgroundColor(0);
        View head = LayoutInflater.from(context).inflate(R.layout.layout_home_head, mAppBarLayout, false);
        AppBarLayout.LayoutParams headParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With SCROLL alone, the head only comes back once the list is scrolled back to its top.
        headParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        mAppBarLayout.addView(head, headParams);
        coordinator.addView(mAppBarLayout, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CoordinatorLayout.LayoutParams listParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The behavior places the list below the app bar and passes the list's nested scrolls to
        // it.
        listParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        coordinator.addView(recyclerView, listParams);
        refreshLayout.addView(coordinator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 头部完全展开且列表在顶部时才允许下拉刷新
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // Reports that the child can scroll up whenever the head is even partly collapsed.
                // Refresh can therefore start only with the head fully open and the list at its
                // top.
                return mAppBarOffset != 0 || recyclerView.canScrollVertically(-1);
            }
        });
    }

    /**
     * 记录头部的收起位置（在 findViewById 取得头部控件之后调用）
     */
    public void attachTo() {
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                mAppBarOffset = verticalOffset;
            }
        });
    }

    /**
     * 回到顶部并展开头部
     */
    public void scroll2Top() {
        getRecyclerView().scrollToPosition(0);
        mAppBarLayout.setExpanded(true, false);
    }

    /**
     * 滚到第 position 项并收起头部
     */
    public void scroll2Position(int position) {
        mAppBarLayout.setExpanded(false, false);
        getRecyclerView().scrollToPosition(position);
    }
}
