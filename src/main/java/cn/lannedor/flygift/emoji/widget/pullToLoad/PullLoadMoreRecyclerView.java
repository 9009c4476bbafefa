/*
 * Stacks a SwipeRefreshLayout holding the RecyclerView above a footer TextView that shows the
 * loading text. Pulling down calls the listener's onRefresh. Scrolling down until the last item is
 * visible calls loadMore, which shows the footer and calls onLoadMore. The caller must end every
 * refresh or page load with setPullLoadMoreCompleted, and should call setHasMore(false) once no
 * pages remain.
 */
package cn.lannedor.flygift.emoji.widget.pullToLoad;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;

/**
 * 下拉刷新、滑到底部加载更多的列表：SwipeRefreshLayout 包着 RecyclerView，底部一行“加载中”
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    /**
     * 下拉刷新与加载更多的回调
     */
    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerView mRecyclerView = null;
    private TextView mFooterView = null;
    private PullLoadMoreListener mListener = null;
    /**
     * Only setHasMore changes this; while it is false, loadMore does nothing.
     */
    private boolean hasMore = true;
    /**
     * True from loadMore until setPullLoadMoreCompleted. While it is set, further scrolling starts
     * no second load.
     */
    private boolean isLoadingMore = false;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh();
                } else {
                    // With no listener, nothing would ever stop the spinner, so it is turned off
                    // at once.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // Height 0 with weight 1 gives the refresh layout all the height the footer leaves over.
        addView(mSwipeRefreshLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) count, so scrolling back up near the end does not
                // trigger a load.
                if (dy > 0 && isNearBottom()) {
                    loadMore();
                }
            }
        });
        // This runs during construction, before a subclass's constructor body and field
        // initializers. An override must not rely on its own class's fields being set yet.
        attachContent(mSwipeRefreshLayout, mRecyclerView);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setText(R.string.loading_more);
        mFooterView.setPadding(0, 16, 0, 16);
        mFooterView.setVisibility(GONE);
        addView(mFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 把列表放进下拉刷新布局；带头部的子类在这里放入头部
     */
    protected void attachContent(SwipeRefreshLayout refreshLayout, RecyclerView recyclerView) {
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * GridLayoutManager is a LinearLayoutManager, so grids are checked too. With 20 items this
     * becomes true once position 19 is visible; an empty list is never near the bottom.
     */
    private boolean isNearBottom() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager && lm.getItemCount() > 0) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= lm.getItemCount() - 1;
        }
        return false;
    }

    public void setLinearLayout() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public void setGridLayout(int spanCount) {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void scrollToPosition(int position) {
        mRecyclerView.scrollToPosition(position);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.mListener = listener;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * 加载下一页（没有更多、正在加载或正在刷新时不加载）
     */
    public void loadMore() {
        // Refresh and load-more never overlap: no load starts while the refresh spinner is
        // showing.
        if (mListener != null && hasMore && !isLoadingMore && !mSwipeRefreshLayout.isRefreshing()) {
            isLoadingMore = true;
            mFooterView.setVisibility(VISIBLE);
            mListener.onLoadMore();
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        mSwipeRefreshLayout.setEnabled(enable);
    }

    public void setRefreshing(boolean refreshing) {
        mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * 一次刷新或加载结束
     */
    public void setPullLoadMoreCompleted() {
        // Ends both a refresh and a page load, so the same call serves both.
        isLoadingMore = false;
        mSwipeRefreshLayout.setRefreshing(false);
        mFooterView.setVisibility(GONE);
    }
}
