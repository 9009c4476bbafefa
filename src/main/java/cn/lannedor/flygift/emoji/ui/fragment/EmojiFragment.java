/*
 * Shows the emoji made by the user whose id is passed in, as a two-column pull-to-load grid filled
 * page by page by a PageLoader. The view is built and the first load started only once; later
 * onCreateView calls return the cached view. Each loaded page toggles between the empty area and
 * the list, then refreshes the adapter. It also hides the optional share entry when the list is
 * empty and reports the total count to the listener.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.adapter.EmojiAdapter;
import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户做的表情
 */
public class EmojiFragment extends BaseFragment {
    PullLoadMoreRecyclerView pullRecyclerView;
    NestedScrollView mEmptyAreaScrollView;

    /**
     * Stays empty unless the arguments carry usercare_fragment:uid. It is sent as uid to the
     * server and compared with the current user id.
     */
    private String mUid = "";
    private View mRootView = null;
    private TextView mShareView = null;
    private PageLoader<EmojiInfo> mLoader = null;
    private EmojiAdapter mAdapter = null;

    public static EmojiFragment newInstance(String uid) {
        EmojiFragment fragment = new EmojiFragment();
        Bundle args = new Bundle();
        args.putString("usercare_fragment:uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 分享相册的入口，没有表情时隐藏
     */
    public void setShareView(TextView shareView) {
        mShareView = shareView;
    }

    /**
     * The first call builds the adapter over the loader's list. Later calls only notify it and
     * never pass a new list.
     */
    private void updateAdapter() {
        if (mAdapter == null) {
            // isSelf is true only when the shown uid equals the current user's id, and it is
            // handed to EmojiAdapter.
            boolean isSelf = mUid.equals(getBaseActivity().getCurrentUserId());
            mAdapter = new EmojiAdapter(mLoader.getDataList(), new EmojiAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("emoji_detail:position", position);
                    // The whole loaded list goes to the detail screen along with the tapped
                    // position, so the detail screen receives the same items.
                    bundle.putParcelableArrayList("emoji_detail:list", (ArrayList<? extends Parcelable>) mLoader.getDataList());
                    getBaseActivity().toActivity(NewEmojiDetailActivity.class, bundle);
                }
            }, pullRecyclerView.getRecyclerView(), isSelf);
            pullRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The share entry is only ever hidden here, once the loaded list is empty; this code never
        // shows it again.
        if (mShareView != null && mLoader.getDataList().isEmpty()) {
            mShareView.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onCountChanged(this, mLoader.getTotalCount());
        }
    }

    @Override
    public void setPullRefreshEnabled(boolean enabled) {
        if (pullRecyclerView != null) {
            pullRecyclerView.setPullRefreshEnable(enabled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUid = getArguments().getString("usercare_fragment:uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per fragment instance, so the loader and the first request are created only
        // on the first call.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.layout_recyclerview_with_refresh, null);
            pullRecyclerView = (PullLoadMoreRecyclerView) mRootView.findViewById(R.id.pull_recycler_view);
            mEmptyAreaScrollView = (NestedScrollView) mRootView.findViewById(R.id.empty_area);
            pullRecyclerView.setGridLayout(2);
            mLoader = new PageLoader<EmojiInfo>(getBaseActivity(), "http://api.example/index.php?m=emoji&a=get_myemoji", pullRecyclerView) {
                @Override
                public void onDataLoaded(List<EmojiInfo> data) {
                    // A null page leaves visibility as it was but still refreshes the adapter and
                    // the count.
                    if (data != null) {
                        mEmptyAreaScrollView.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
                        pullRecyclerView.setVisibility(data.size() > 0 ? View.VISIBLE : View.GONE);
                    }
                    updateAdapter();
                }

                @Override
                public TypeToken<MultipleInfo<EmojiInfo>> getTypeToken() {
                    return new TypeToken<MultipleInfo<EmojiInfo>>() {
                    };
                }
            };
            // Until the first response arrives, the empty area is shown and the list is hidden.
            mEmptyAreaScrollView.setVisibility(View.VISIBLE);
            pullRecyclerView.setVisibility(View.GONE);
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", mUid);
            mLoader.load(params);
        } else {
            container.removeView(mRootView);
        }
        return mRootView;
    }
}
