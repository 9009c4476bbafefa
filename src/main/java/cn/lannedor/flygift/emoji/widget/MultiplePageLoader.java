/*
 * Paged list loader. load() sends page and limit through the activity's request method; subclasses
 * supply the Gson type of the response and receive the accumulated items in setAdapter. The load
 * type decides the outcome: FIRST shows the activity's loading indicator and the empty or error
 * view, REFERSH replaces the list, and LOADMORE appends and steps the page back on error. A scroll
 * listener installed on the list starts LOADMORE near the end while more pages exist and no load
 * runs; reset() returns to FIRST on page 1.
 */
package cn.lannedor.flygift.emoji.widget;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullToListViewFooter;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多页数据加载器
 *
 * @param <T> bean
 */
public abstract class MultiplePageLoader<T extends MultipleInfo> {
    public enum Type {
        REFERSH, FIRST, LOADMORE
    }

    private Type mLoadType = Type.FIRST;
    private HashMap<String, String> mParams = null;
    private EmptyView mEmptyView = null;
    private SwipeRefreshLayout mRefreshLayout = null;
    private AbsListView mAbsListView = null;
    private RecyclerView mRecyclerView = null;
    private ArrayList<T> mData = null;
    /**
     * Set from the last successful response's nextpage flag; the scroll listener loads more only
     * while it is true.
     */
    private Boolean hasNext = false;
    /**
     * True from a scroll-triggered request until its response or error, so an idle scroll during
     * that load starts no second request.
     */
    private boolean isLoadingMore = false;
    /**
     * Page number sent as the page parameter. It is raised before a LOADMORE request and lowered
     * again if that request fails.
     */
    private int mPage = 1;
    private int mMethod = 0;
    private boolean isGetRequest = true;
    private String mAPI = null;
    private BaseActivity mAcitvity = null;
    private AbsListView.OnScrollListener mScrollListener = null;
    private PullToListViewFooter mFooter = null;
    /**
     * Pull to refresh restarts from page 1 and hides the footer; the response then replaces the
     * list instead of appending to it.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mFooter.hide();
            mPage = 1;
            mLoadType = Type.REFERSH;
            load();
        }
    };
    /**
     * 0 means the default of 20 rows per request.
     */
    private int mPageLimit = 0;

    public MultiplePageLoader(int method, BaseActivity activity, String api, SwipeRefreshLayout pullToRefreshLayout, ListView absListView) {
        this.mAPI = api;
        this.mMethod = method;
        this.mRefreshLayout = pullToRefreshLayout;
        this.mAcitvity = activity;
        this.mAbsListView = absListView;
        // The loader takes the list's scroll listener; outside listeners go through
        // setOnScrollListener and are forwarded to.
        mAbsListView.setOnScrollListener(new LoadOnScrollListener());
        mFooter = new PullToListViewFooter(activity);
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(refreshListener);
        }
        mParams = new HashMap<>();
        // The empty view attaches to the refresh layout when there is one, else to the list. Retry
        // reruns load() with the current page and type.
        if (mRefreshLayout != null) {
            mEmptyView = new EmptyView(activity, mRefreshLayout, null, 0, new EmptyView.onRetryListener() {
                @Override
                public void onRetry() {
                    load();
                }
            });
        } else {
            mEmptyView = new EmptyView(activity, absListView, null, 0, new EmptyView.onRetryListener() {
                @Override
                public void onRetry() {
                    load();
                }
            });
        }
    }

    public ArrayList<T> getData() {
        return this.mData;
    }

    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    public abstract java.lang.reflect.Type getTypeToken();

    public void load() {
        if (mAcitvity == null || TextUtils.isEmpty(mAPI)) {
            return;
        }

        // The keys are written into the current parameter map, so a map passed to setParams gains
        // page and limit too.
        this.mParams.put("page", mPage + "");
        mParams.put("limit", (mPageLimit == 0 ? 20 : mPageLimit) + "");
        mAcitvity.request(new BaseRequest<MultipleInfo<T>>(mMethod, mAPI, mParams) {
            @Override
            protected void deliverResponse(MultipleInfo<T> response) {
                isLoadingMore = false;
                if (response != null) {
                    // An empty or missing data list leaves mData untouched; only a FIRST load then
                    // shows the empty view.
                    if (response.data != null && response.data.size() > 0) {
                        if (mData == null) {
                            mData = new ArrayList<>();
                        }
                        // After a refresh returns 20 rows, mData holds those 20; a following
                        // LOADMORE page of 20 makes it 40.
                        if (mLoadType != Type.LOADMORE) {
                            mData.clear();
                        }
                        for (T item : response.data) {
                            mData.add(item);
                        }
                        setAdapter(mData);
                        // After a successful first load, the type switches to REFERSH and load()
                        // runs once more with the same page, and that result replaces mData. The
                        // second call does not repeat because the type is no longer FIRST.
                        if (mLoadType == Type.FIRST) {
                            mLoadType = Type.REFERSH;
                            load();
                        }
                    } else {
                        if (mLoadType == Type.FIRST) {
                            mEmptyView.showEmpty();
                        }
                    }
                    if (mRefreshLayout != null) {
                        mRefreshLayout.setRefreshing(false);
                    }
                    mFooter.normal();
                    // A nextpage of 1 means more pages exist; any other value hides the footer, so
                    // scrolling loads nothing more.
                    hasNext = response.nextpage == 1;
                    if (!hasNext) {
                        mFooter.hide();
                    }
                }
            }

            @Override
            protected void error(VolleyError arg0) {
                isLoadingMore = false;
                // A failed LOADMORE steps the page back, so the next scroll retries the same page.
                if (mLoadType == Type.LOADMORE) {
                    mPage--;
                    DialogUtils.showToast(mAcitvity, R.string.network_error);
                    mFooter.hide();
                }
                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                }
                // Only a failed FIRST load shows the error view with its retry action.
                if (mLoadType == Type.FIRST) {
                    mEmptyView.showError();
                }
                mAcitvity.hideLoading();
            }

            @Override
            protected void start() {
                // The full-screen indicator is shown only for FIRST; the empty view is hidden
                // before every request.
                if (mLoadType == Type.FIRST) {
                    mAcitvity.showLoading();
                }
                mEmptyView.dimiss();
            }

            @Override
            public TypeToken<MultipleInfo<T>> getToken() {
                // The cast holds only if the subclass's getTypeToken describes MultipleInfo<T>.
                return (TypeToken<MultipleInfo<T>>) TypeToken.get(getTypeToken());
            }
        });
    }

    /**
     * Starts no request; the caller runs load() afterwards to fetch page 1 as FIRST.
     */
    public void reset() {
        mLoadType = Type.FIRST;
        mPage = 1;
        mFooter.hide();
        if (mData != null) {
            mData.clear();
        }
    }

    public abstract void setAdapter(ArrayList<T> data);

    public void setEmptyIcon(int res) {
        if (mEmptyView != null) {
            mEmptyView.setEmptyIcon(res);
        }
    }

    public void setEmptyText(CharSequence text) {
        if (mEmptyView != null) {
            mEmptyView.setEmptyText(text);
        }
    }

    public void setGetRequest(boolean isGetRequest) {
        this.isGetRequest = isGetRequest;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.mScrollListener = listener;
    }

    public void setPageLimit(int limit) {
        this.mPageLimit = limit;
    }

    public void setParams(HashMap<String, String> params) {
        this.mParams = params;
    }

    class LoadOnScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mScrollListener != null) {
                mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mScrollListener != null) {
                mScrollListener.onScrollStateChanged(view, scrollState);
            }
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // 滚动到底部
                    int lastItem = view.getLastVisiblePosition();
                    // Goes on only when the last visible position is within three of the end. With
                    // 20 items, position 17 passes and 16 returns.
                    if (view.getAdapter() == null || lastItem < view.getAdapter().getCount() - 3) {
                        return;
                    }
                    if (hasNext && !isLoadingMore) {
                        if (view instanceof ListView) {
                            // The footer is added only when the list has no footer of any kind
                            // yet.
                            if (((ListView) mAbsListView).getFooterViewsCount() == 0) {
                                ((ListView) mAbsListView).addFooterView(mFooter);
                            }
                        }
                        mFooter.show();
                        mFooter.loading();
                        mLoadType = Type.LOADMORE;
                        mPage++;
                        isLoadingMore = true;
                        load();
                    }
                    break;
            }
        }
    }
}
