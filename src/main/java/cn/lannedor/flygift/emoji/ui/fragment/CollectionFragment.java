/*
 * Shows one user's collection of emoji in a two-column pull-to-load grid whose pages come from a
 * PageLoader. onCreate reads the uid and registers a broadcast receiver. onCreateView inflates the
 * root once and runs initRecyclerView, which builds the loader and starts the first load, and
 * onResume refreshes it. Each batch of loaded data passes through onDataLoaded, then
 * sendLoadMoreDone, then updateAdapter. updateAdapter uses mLastCount, the size the adapter last
 * saw, to choose between range inserts and full refreshes. The receiver keeps the loader's list in
 * step with login, logout, like, delete and paging events that carry this fragment's type tag 3
 * and uid.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.Pair;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.EmojiAdapter;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.ImageScrollListener;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.SharedElementPairs;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.widget.ListSpacingDecoration;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionFragment extends BaseFragment {

    @Bind(R.id.pull_recycler_view)
    PullLoadMoreRecyclerView pullRecyclerView;
    @Bind(R.id.empty_area)
    NestedScrollView mEmptyAreaScrollView;
    /**
     * Starts empty and is replaced in onCreate by the uid argument. load_more and position
     * broadcasts act only when their uid equals it.
     */
    private String mUid = "";
    /**
     * Cached so that a recreated view reuses the same inflated hierarchy, loader and list.
     */
    private View mRootView = null;
    private PageLoader<EmojiInfo> mLoader = null;
    private EmojiAdapter mAdapter = null;
    /**
     * The list size the adapter was last told about. updateAdapter and sendLoadMoreDone both
     * measure new items from it.
     */
    private int mLastCount = 0;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            EmojiInfo info = null;
            // These defaults stay when the intent has no extras, so the type and position checks
            // below fail.
            int type = -1;
            int position = -1;
            String uid = null;
            if (null != bundle) {
                info = bundle.getParcelable("data");
                type = bundle.getInt("emoji_detail:type");
                position = bundle.getInt("emoji_detail:position", -1);
                uid = bundle.getString("emoji_detail:uid");
            }
            switch (action) {
                case "cn.lannedor.flygift.emoji.action_login":
                case "cn.lannedor.flygift.emoji.weixin.logout":
                    // Login and logout reset paging to page 0 and empty the loader's list.
                    if (null != mLoader && null != mLoader.getDataList()) {
                        mLoader.setPage(0);
                        mLoader.getDataList().clear();
                        if (null != mAdapter)
                            mAdapter.notifyDataSetChanged();
                    }
                    break;
                case "cn.lannedor.flygift.emoji.item_change":
                case "cn.lannedor.flygift.emoji.emoji_change":
                    if (null != info && null != mLoader && null != mLoader.getDataList()) {
                        int index = indexOfEmoji(info);
                        if (index != -1) {
                            // An item counts as gone when either flag is "0". After removal the
                            // total count drops by one, and updateAdapter lowers mLastCount to the
                            // new size (for example 10 to 9) before listeners receive the count.
                            if ("0".equals(info.islike) || "0".equals(info.open)) {
                                mLoader.getDataList().remove(index);
                                if (null != mAdapter)
                                    mAdapter.notifyDataSetChanged();
                                mLoader.setTotalCount(mLoader.getTotalCount() - 1);
                                updateAdapter();
                                if (listener != null) {
                                    listener.onCountChanged(CollectionFragment.this, mLoader.getTotalCount());
                                }
                            }
                        } else {
                            // Not in the current list: reload from the first page
                            mAdapter = null;
                            // With mAdapter cleared, the next updateAdapter call builds a new
                            // adapter and resets mLastCount.
                            mLoader.setPage(0);
                            mLoader.refresh();
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.delete":
                    if (null != info && null != mLoader && null != mLoader.getDataList()) {
                        int index = indexOfEmoji(info);
                        if (index != -1) {
                            mLoader.getDataList().remove(index);
                            if (null != mAdapter) {
                                mAdapter.notifyItemRemoved(index);
                                // Decrementing keeps mLastCount equal to the list size, so a later
                                // updateAdapter does not see the removal as a change. It is only
                                // adjusted when an adapter exists to be notified.
                                mLastCount--;
                            }
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.load_more":
                    if (null != uid && mUid.equals(uid)) {
                        if (type > -1) {
                            // Type 3 is the tag this fragment puts in its own detail bundles, so
                            // only requests aimed at this list trigger paging.
                            if (type == 3) {
                                loadMore();
                            }
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.position":
                    if (null != uid && mUid.equals(uid)) {
                        if (type > -1) {
                            // Position 0 is ignored because the grid is not scrolled for the first
                            // item.
                            if (type == 3 && position > 0) {
                                pullRecyclerView.scrollToPosition(position);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Compares each loaded item's eid with the argument's id and returns the first match, or -1.
     * onDataLoaded copies eid into id for loaded items, so both sides use the same key.
     */
    private int indexOfEmoji(EmojiInfo emojiInfo) {
        if (null == emojiInfo || null == mLoader || null == mLoader.getDataList())
            return -1;
        for (int index = 0; index < mLoader.getDataList().size(); index++) {
            if (mLoader.getDataList().get(index).eid.equals(emojiInfo.id))
                return index;
        }
        return -1;
    }

    public static CollectionFragment newInstance(String uid) {
        CollectionFragment fragment = new CollectionFragment();
        Bundle args = new Bundle();
        // Stored under the key that onCreate reads back into mUid.
        args.putString("usercare_fragment:uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    // Passes the newly loaded items (at most 50) to the open detail screen
    private void sendLoadMoreDone(List<EmojiInfo> data) {
        // Reads mLastCount before updateAdapter has moved it: onDataLoaded calls this first, so
        // the items beyond the count the adapter last saw are sent.
        if (NewEmojiDetailActivity.isResumed) {
            Bundle b = new Bundle();
            ArrayList<EmojiInfo> page = new ArrayList<>();
            // With mLastCount 20, a list of 90 sends items 20 to 69 (capped at 50), and a list of
            // 30 sends items 20 to 29. A list of 20 or fewer sends an empty list.
            if (mLastCount < data.size()) {
                if (data.size() - mLastCount > 50) {
                    page.addAll(data.subList(mLastCount, mLastCount + 50));
                } else {
                    page.addAll(data.subList(mLastCount, data.size()));
                }
            }
            b.putParcelableArrayList("emoji_detail:list", page);
            b.putInt("emoji_detail:type", 3);
            b.putString("emoji_detail:uid", mUid);
            // No broadcast is sent while the host activity is finishing.
            if (!getActivity().isFinishing())
                getBaseActivity().sendActionBroadcast("cn.lannedor.flygift.emoji.load_more_done", b);
        }
    }

    private void initRecyclerView() {
        pullRecyclerView.setGridLayout(2);
        // Sets 4dp spacing, converted to pixels for the current screen density.
        pullRecyclerView.getRecyclerView().addItemDecoration(new ListSpacingDecoration(DensityUtil.dipToPx(getContext(), 4), true));
        pullRecyclerView.getRecyclerView().addOnScrollListener(new ImageScrollListener(ImageLoader.getInstance(), true, true));
        // The loader posts the uid to this endpoint and delivers every parsed page to
        // onDataLoaded.
        mLoader = new PageLoader<EmojiInfo>(getBaseActivity(), "http://emoji.example/index.php?m=like&a=get_likeList", pullRecyclerView) {
            @Override
            public TypeToken<MultipleInfo<EmojiInfo>> getTypeToken() {
                return new TypeToken<MultipleInfo<EmojiInfo>>() {
                };
            }

            @Override
            public void onDataLoaded(List<EmojiInfo> data) {
                if (null != data) {
                    // An empty batch shows the empty area instead of the grid. A null batch leaves
                    // visibility unchanged.
                    if (data.size() > 0) {
                        mEmptyAreaScrollView.setVisibility(View.GONE);
                        pullRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyAreaScrollView.setVisibility(View.VISIBLE);
                        pullRecyclerView.setVisibility(View.GONE);
                    }
                    for (EmojiInfo info : data) {
                        // Marks each item as liked and copies eid into id, so broadcasts that
                        // identify an emoji by id can find it here.
                        info.id = info.eid;
                        info.islike = "1";
                    }
                }
                sendLoadMoreDone(data);
                updateAdapter();
            }
        };
        // The empty area stays visible until the first non-empty batch arrives.
        mEmptyAreaScrollView.setVisibility(View.VISIBLE);
        pullRecyclerView.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mUid);
        mLoader.load(params);
    }

    private void loadMore() {
        // Asks the widget for another page only while it reports more data.
        if (pullRecyclerView.isHasMore()) {
            pullRecyclerView.loadMore();
        }
    }

    private void updateAdapter() {
        // On the first call this builds the adapter, sets mLastCount and reports the total count.
        // On later calls, growth from 20 to 40 items gives notifyItemRangeInserted(20, 20). Any
        // shrink gives a full refresh, and an unchanged size sends no notification.
        if (null == mAdapter) {
            mAdapter = new EmojiAdapter(mLoader.getDataList(), new EmojiAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Logger.info("onItemClick : " + position);
                    // The clicked position indexes the loader's list directly.
                    EmojiInfo info = mLoader.getDataList().get(position);
                    if (null != info) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("emoji_detail:type", 3);
                        bundle.putInt("emoji_detail:position", indexOfEmoji(info));
                        bundle.putString("emoji_detail:uid", mUid);
                        // The whole loaded list is sent with type 3 and the uid, so the detail
                        // screen can send load_more and position broadcasts back to this fragment.
                        bundle.putParcelableArrayList("emoji_detail:list", (ArrayList<? extends Parcelable>) mLoader.getDataList());
                        // From Lollipop on, the clicked view is shared with the detail screen
                        // under the emoji_detail transition name. Older versions start the
                        // activity without a transition.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Pair<View, String>[] pairs = SharedElementPairs.getSharedElementPairs(getBaseActivity(), false, new Pair<>(view, getBaseActivity().getString(R.string.emoji_detail)));
                            getBaseActivity().startActivity(NewEmojiDetailActivity.class, pairs, bundle);
                        } else {
                            getBaseActivity().toActivity(NewEmojiDetailActivity.class, bundle);
                        }
                    }
                }
            }, pullRecyclerView.getRecyclerView(), false);
            pullRecyclerView.setAdapter(mAdapter);
            mLastCount = mLoader.getDataList().size();
            if (listener != null) {
                listener.onCountChanged(this, mLoader.getTotalCount());
            }
        } else {
            if (mLastCount < mLoader.getDataList().size()) {
                mAdapter.notifyItemRangeInserted(mLastCount, mLoader.getDataList().size() - mLastCount);
            } else if (mLastCount != mLoader.getDataList().size()) {
                mAdapter.notifyDataSetChanged();
            }
            mLastCount = mLoader.getDataList().size();
        }
    }

    @Override
    public void setPullRefreshEnabled(boolean enabled) {
        // The grid exists only after onCreateView has bound the views.
        if (null != pullRecyclerView) {
            pullRecyclerView.setPullRefreshEnable(enabled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            // Without arguments mUid keeps its empty default.
            mUid = args.getString("usercare_fragment:uid");
        }
        getBaseActivity().registerEventReceiver(mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first view creation inflates and initialises. Later creations reuse the cached root,
        // removing it from container first, and skip initRecyclerView, so the loader and its list
        // carry over.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.layout_recyclerview_with_refresh, null);
            ButterKnife.bind(this, mRootView);
            initRecyclerView();
        } else {
            container.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pullRecyclerView.getRecyclerView().removeAllViews();
        // Clearing the adapter makes the next updateAdapter build a fresh one and attach it to the
        // grid again.
        mAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loader is refreshed on every resume. This relies on onCreateView having already
        // created mLoader.
        mLoader.refresh();
    }
}
