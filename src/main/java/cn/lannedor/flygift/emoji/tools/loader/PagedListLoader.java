/*
 * Same paging for a plain ListView: it requests page mPage+1 with 20 items, replaces the list on
 * page 1, appends later pages and hands the whole list to onDataLoaded. Scrolling to the end loads
 * the next page, while a SwipeRefreshLayout pull, or resume with no items, restarts from page 1.
 * isLoading keeps one request in flight, and with no request numbering, a pull made during a load
 * is not started.
 */
package cn.lannedor.flygift.emoji.tools.loader;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListView;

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

/**
 * ListView 的分页加载器：第一页替换、之后追加；滑到底部加载下一页，下拉（有刷新布局时）重新加载
 */
public abstract class PagedListLoader<T> {

    private static final int PAGE_LIMIT = 20;

    private BaseActivity mActivity = null;
    private String mUrl = null;
    private SwipeRefreshLayout mRefreshLayout = null;
    private EmptyView mEmptyView = null;
    private Map<String, String> mParams = new HashMap<String, String>();
    private final List<T> mItems = new ArrayList<T>();
    private int mPage = 0;
    /**
     * Starts true and follows the server's nextpage flag; error code 1 sets it false.
     */
    private boolean hasMore = true;
    private boolean isLoading = false;

    public PagedListLoader(BaseActivity activity, String url, SwipeRefreshLayout refreshLayout, ListView listView) {
        this.mActivity = activity;
        this.mUrl = url;
        this.mRefreshLayout = refreshLayout;
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Resetting the page makes the next request page 1, which replaces the list.
                    mPage = 0;
                    load();
                }
            });
        }
        // listView is used unconditionally, so unlike refreshLayout it must not be null.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Requires page 1 to be loaded first, so the first page comes only from resume or
                // a pull. With items 10 to 19 visible of 20, 10 + 10 >= 20 triggers the next page;
                // isLoading stops repeats while scrolling continues.
                if (mPage > 0 && hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    load();
                }
            }
        });
    }

    public abstract TypeToken<MultipleInfo<T>> getTypeReference();

    /**
     * 一页数据到达，items 是累计的列表（即 getItems()）
     */
    public abstract void onDataLoaded(List<T> items);

    public void setParams(Map<String, String> params) {
        this.mParams = params == null ? new HashMap<String, String>() : params;
    }

    public void setEmptyView(EmptyView emptyView) {
        this.mEmptyView = emptyView;
    }

    public List<T> getItems() {
        return mItems;
    }

    /**
     * 界面回到前台：还没有数据时加载第一页
     */
    public void resume() {
        // Does nothing once items exist, so returning to the screen keeps the list as it is.
        if (mItems.isEmpty()) {
            mPage = 0;
            load();
        }
    }

    private void load() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        final int page = mPage + 1;
        Map<String, String> params = new HashMap<String, String>(mParams);
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(PAGE_LIMIT));
        mActivity.request(new BaseRequest<MultipleInfo<T>>(Request.Method.GET, mUrl, params) {
            @Override
            protected void start() {
                // Only page 1 shows the blocking loading dialog.
                if (page == 1) {
                    mActivity.showLoading();
                }
            }

            @Override
            protected void onSuccess(MultipleInfo<T> info) {
                // Clears isLoading before updating, so a scroll caused by the new data can load
                // the following page.
                finish();
                if (page == 1) {
                    mItems.clear();
                }
                mPage = page;
                if (info.data != null) {
                    mItems.addAll(info.data);
                }
                hasMore = info.nextpage == 1;
                if (mEmptyView != null) {
                    if (mItems.isEmpty()) {
                        mEmptyView.showEmpty();
                    } else {
                        mEmptyView.dimiss();
                    }
                }
                onDataLoaded(mItems);
            }

            @Override
            protected void error(VolleyError error) {
                finish();
                // Error code 1 means no more data; for page 1 the list is emptied and the subclass
                // told.
                if (error instanceof ApiException && ((ApiException) error).getErrorCode() == 1) {
                    hasMore = false;
                    if (page == 1) {
                        mItems.clear();
                        if (mEmptyView != null) {
                            mEmptyView.showEmpty();
                        }
                        onDataLoaded(mItems);
                    }
                } else if (page == 1 && mEmptyView != null) {
                    mEmptyView.showError();
                } else {
                    DialogUtils.showToast(mActivity, R.string.network_error);
                }
            }

            @Override
            public TypeToken<MultipleInfo<T>> getToken() {
                return getTypeReference();
            }
        });
    }

    /**
     * Shared by both outcomes: it allows the next load, hides the dialog and stops the pull
     * spinner.
     */
    private void finish() {
        isLoading = false;
        mActivity.hideLoading();
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }
}
