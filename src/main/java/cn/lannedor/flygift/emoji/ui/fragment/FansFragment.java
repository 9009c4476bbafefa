/*
 * Lists, in a pull-to-load linear list, the users who follow the user whose id is passed in,
 * loaded page by page by a PageLoader. The view is built and the first request sent only once per
 * fragment; later onCreateView calls return the cached view. Each page switches between the empty
 * area and the list, refreshes the adapter and reports the total count to the listener.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.UsersAdapter;
import cn.lannedor.flygift.emoji.bean.CareUserInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 粉丝列表：关注了参数里这个用户的人
 */
public class FansFragment extends BaseFragment {
    PullLoadMoreRecyclerView pullRecyclerView;
    NestedScrollView mEmptyAreaScrollView;

    /**
     * Read from usercare_fragment:uid in onCreate and sent as uid with the first request; it stays
     * empty without arguments.
     */
    private String userId = "";
    private View rootView = null;
    private PageLoader<CareUserInfo> loader = null;
    private UsersAdapter adapter = null;

    public static FansFragment newInstance(String uid) {
        FansFragment fragment = new FansFragment();
        Bundle args = new Bundle();
        args.putString("usercare_fragment:uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The first call wraps the loader's list in a UsersAdapter. Later calls only notify it and
     * never pass a new list.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new UsersAdapter(getBaseActivity(), loader.getDataList());
            pullRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (listener != null) {
            // The listener receives getTotalCount from the loader, not the size of the loaded
            // list.
            listener.onCountChanged(this, loader.getTotalCount());
        }
    }

    @Override
    public void setPullRefreshEnabled(boolean enabled) {
        // Ignored while the view has not been built yet.
        if (pullRecyclerView != null) {
            pullRecyclerView.setPullRefreshEnable(enabled);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("usercare_fragment:uid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the view and starts loading; later calls reuse the same
        // view and loader.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_recyclerview_with_refresh, null);
            pullRecyclerView = (PullLoadMoreRecyclerView) rootView.findViewById(R.id.pull_recycler_view);
            mEmptyAreaScrollView = (NestedScrollView) rootView.findViewById(R.id.empty_area);
            pullRecyclerView.setLinearLayout();
            loader = new PageLoader<CareUserInfo>(getBaseActivity(), "http://api.example/index.php?m=follow&a=get_fansListByUid", pullRecyclerView) {
                @Override
                public void onDataLoaded(List<CareUserInfo> data) {
                    // A null page keeps the current visibility but still refreshes the adapter and
                    // the count.
                    if (data != null) {
                        mEmptyAreaScrollView.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
                        pullRecyclerView.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                    refreshAdapter();
                }

                @Override
                public TypeToken<MultipleInfo<CareUserInfo>> getTypeToken() {
                    return new TypeToken<MultipleInfo<CareUserInfo>>() {
                    };
                }
            };
            // The empty area shows until the first response decides which view is visible.
            mEmptyAreaScrollView.setVisibility(View.VISIBLE);
            pullRecyclerView.setVisibility(View.GONE);
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", userId);
            loader.load(params);
        } else {
            container.removeView(rootView);
        }
        return rootView;
    }
}
