/*
 * Loads a server list page by page into one accumulated list and drives a pull-to-load
 * RecyclerView and an optional EmptyView from the results. Each load asks for page mPage+1 with 20
 * items. Page 1 replaces the list and later pages append; subclasses get the whole list through
 * onDataLoaded plus optional hooks. mLoadType, isLoading and mRequestSeq coordinate the list's
 * pull and scroll callbacks with refresh, so one load is tracked at a time and a superseded reply
 * is dropped.
 */
package cn.lannedor.flygift.emoji.tools.loader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.net.ApiException;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.widget.EmptyView;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

/**
 * 分页加载器：按 page/limit 请求 MultipleInfo，第一页替换、之后的页追加到同一个列表，
 * 列表下拉时刷新、滑到底部时加载下一页。
 */
public abstract class PageLoader<T> {

    /** 首次加载 */
    public static final int LOAD_FIRST = 0;
    /** 下拉刷新（重新加载第一页） */
    public static final int LOAD_REFRESH = 1;
    /** 加载下一页 */
    public static final int LOAD_MORE = 2;

    private static final int PAGE_LIMIT = 20;

    private BaseActivity mActivity = null;
    private String mUrl = null;
    private PullLoadMoreRecyclerView mListView = null;
    private EmptyView mEmptyView = null;
    private Map<String, String> mParams = new HashMap<String, String>();
    private final List<T> mData = new ArrayList<T>();
    /** 已加载到的页，0 表示还没有加载 */
    private int mPage = 0;
    /**
     * Taken from the latest successful reply; it does not limit which pages are requested.
     */
    private int mTotalCount = 0;
    /**
     * Picks the feedback: LOAD_FIRST shows the activity's loading dialog and LOAD_MORE toasts on
     * failure. It becomes LOAD_MORE after every handled reply.
     */
    private int mLoadType = LOAD_FIRST;
    private boolean isLoading = false;
    /** 最近一次发出的请求序号，旧请求的回复会被忽略 */
    private int mRequestSeq = 0;

    public PageLoader(BaseActivity activity, String url, PullLoadMoreRecyclerView listView) {
        this.mActivity = activity;
        this.mUrl = url;
        this.mListView = listView;
        if (listView != null) {
            // Pull-down goes through the overridable onRefresh; reaching the bottom marks the load
            // as LOAD_MORE and asks for the next page.
            listView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
                @Override
                public void onRefresh() {
                    PageLoader.this.onRefresh();
                }

                @Override
                public void onLoadMore() {
                    mLoadType = LOAD_MORE;
                    load();
                }
            });
        }
    }

    /**
     * 解析分页数据用的类型
     */
    public abstract TypeToken<MultipleInfo<T>> getTypeToken();

    /**
     * 一页数据到达，data 是累计的列表
     */
    public abstract void onDataLoaded(List<T> data);

    public void onLoadStart() {
        // Reads the field when the request starts, so a refresh or next-page load shows no dialog.
        if (mLoadType == LOAD_FIRST) {
            mActivity.showLoading();
        }
    }

    /**
     * 一次请求结束（成功或失败）
     */
    public void onLoadFinish() {
    }

    public void onLoadError() {
    }

    /**
     * 有内容显示（空提示已隐藏）
     */
    public void onContentShown() {
    }

    /**
     * 成功加载了一页非空数据
     */
    public void onPageLoaded() {
    }

    /**
     * 服务器返回的原始文本（在 onDataLoaded 之前）
     */
    public void onRawResponse(String response) {
    }

    /**
     * 列表下拉
     */
    public void onRefresh() {
        refresh();
    }

    /**
     * 回到第一页
     */
    public void resetPage() {
        mPage = 0;
    }

    /**
     * 重新加载第一页，成功后替换列表
     */
    public void refresh() {
        resetPage();
        mLoadType = LOAD_REFRESH;
        // Clearing the flag lets a refresh start while another load is in flight; the new sequence
        // number makes the older reply be ignored.
        isLoading = false;
        load();
    }

    public void load(Map<String, String> params) {
        setParams(params);
        load();
    }

    /**
     * 加载下一页（第 getPage()+1 页）
     */
    public void load() {
        if (isLoading || mActivity == null) {
            return;
        }
        // A scroll before anything has loaded is treated as the first load, so it still shows the
        // dialog.
        if (mPage == 0 && mLoadType == LOAD_MORE) {
            mLoadType = LOAD_FIRST;
        }
        isLoading = true;
        // Page and type are captured now, because the fields may change before the reply. With
        // mPage 2, this requests page 3 with limit 20.
        final int page = mPage + 1;
        final int loadType = mLoadType;
        final int seq = ++mRequestSeq;
        // Copied so page and limit never end up in the caller's map.
        Map<String, String> params = new HashMap<String, String>(mParams);
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(PAGE_LIMIT));
        mActivity.request(new BaseRequest<MultipleInfo<T>>(Request.Method.GET, mUrl, params) {

            // Filled in parser, which runs before onSuccess, so onRawResponse can see the text.
            private String raw = null;

            @Override
            protected void start() {
                onLoadStart();
            }

            @Override
            protected MultipleInfo<T> parser(String resultStr) throws ApiException {
                raw = resultStr;
                return super.parser(resultStr);
            }

            @Override
            protected void onSuccess(MultipleInfo<T> info) {
                // A superseded reply changes nothing, not even isLoading, which now belongs to the
                // newer request.
                if (seq != mRequestSeq) {
                    return;
                }
                isLoading = false;
                onRawResponse(raw);
                if (page == 1) {
                    mData.clear();
                }
                mPage = page;
                mTotalCount = info.count;
                if (info.data != null) {
                    mData.addAll(info.data);
                }
                // Only a nextpage of exactly 1 keeps load-more enabled.
                setHasMore(info.nextpage == 1);
                finishLoad();
                if (mData.isEmpty()) {
                    showEmpty();
                } else {
                    if (mEmptyView != null) {
                        mEmptyView.dimiss();
                    }
                    onContentShown();
                }
                onDataLoaded(mData);
                onPageLoaded();
                mLoadType = LOAD_MORE;
            }

            @Override
            protected void error(VolleyError error) {
                if (seq != mRequestSeq) {
                    return;
                }
                isLoading = false;
                finishLoad();
                // Error code 1 stops load-more. If it was page 1, the list, page and count are
                // reset, the empty view is shown and the subclass gets the empty list.
                if (error instanceof ApiException && ((ApiException) error).getErrorCode() == 1) {
                    // 没有（更多）数据
                    setHasMore(false);
                    if (page == 1) {
                        mPage = 0;
                        mTotalCount = 0;
                        mData.clear();
                        showEmpty();
                        onDataLoaded(mData);
                    }
                    mLoadType = LOAD_MORE;
                    return;
                }
                // A failure on a later page keeps the list and toasts. A failed first load or
                // refresh shows the error view only when nothing is displayed.
                if (loadType == LOAD_MORE) {
                    DialogUtils.showToast(mActivity, R.string.network_error);
                } else if (mEmptyView != null && mData.isEmpty()) {
                    mEmptyView.showError();
                }
                onLoadError();
                mLoadType = LOAD_MORE;
            }

            @Override
            public TypeToken<MultipleInfo<T>> getToken() {
                return getTypeToken();
            }
        });
    }

    private void finishLoad() {
        mActivity.hideLoading();
        if (mListView != null) {
            mListView.setPullLoadMoreCompleted();
        }
        onLoadFinish();
    }

    private void setHasMore(boolean hasMore) {
        if (mListView != null) {
            mListView.setHasMore(hasMore);
        }
    }

    private void showEmpty() {
        if (mEmptyView != null) {
            mEmptyView.showEmpty();
        }
    }

    public void setParams(Map<String, String> params) {
        this.mParams = params == null ? new HashMap<String, String>() : params;
    }

    /**
     * 已加载的全部数据（同一个列表对象，可直接修改）
     */
    public List<T> getDataList() {
        // Changes made through it alter what later pages append to and what onDataLoaded receives.
        return mData;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int page) {
        // The next load requests this value plus one.
        this.mPage = page;
    }

    /**
     * 当前这次加载的类型：LOAD_FIRST、LOAD_REFRESH 或 LOAD_MORE
     */
    public int getLoadType() {
        return mLoadType;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }

    public void setEmptyView(EmptyView emptyView) {
        this.mEmptyView = emptyView;
    }
}
