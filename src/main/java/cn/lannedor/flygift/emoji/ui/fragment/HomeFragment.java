/*
 * Shows one category's emoji grid under a rotating banner, paging the list through a PageLoader
 * whose tid comes from the fragment arguments. Loader callbacks feed showEmojis, which builds the
 * HomeAdapter once and afterwards inserts only appended ranges or does a full refresh, using
 * loadedCount to remember how many items the adapter already knows. Starting a load or a refresh
 * also fetches banners, and the banner handler then advances the pager every 4 seconds while
 * onResume has set bannerRunning and onPause has not cleared it. A broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, keeps the loader's list in step with login changes,
 * edits, deletions and paging requests from the detail screen. The detail screen gets slices of
 * the list back through its own broadcasts.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.BannerAdapter;
import cn.lannedor.flygift.emoji.adapter.HomeAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.bean.BannerInfo;
import cn.lannedor.flygift.emoji.bean.CareUserInfo;
import cn.lannedor.flygift.emoji.bean.CategoryInfo;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.ImageScrollListener;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.ui.activity.EmojiListByTypeActivity;
import cn.lannedor.flygift.emoji.ui.activity.HomeHotActivity;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.widget.EmptyView;
import cn.lannedor.flygift.emoji.widget.LikeBtnView;
import cn.lannedor.flygift.emoji.widget.ListSpacingDecoration;
import cn.lannedor.flygift.emoji.widget.LoadDialog;
import cn.lannedor.flygift.emoji.widget.PicIndexView;
import cn.lannedor.flygift.emoji.widget.ReplyViewPagerCompat;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;
import cn.lannedor.flygift.emoji.widget.ViewPagerCompat;
import cn.lannedor.flygift.emoji.widget.pullToLoad.HeadRecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shared.core.OperationHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment {
    // 存放LIST的adapter
    private HomeAdapter adapter = null;
    // 根布局
    private View rootView = null;
    // banner
    ReplyViewPagerCompat bannerPager;
    // pic_index_view
    PicIndexView picIndexView;
    /**
     * Created in onCreateView; its data list is what the receiver, indexOfEmoji and the item click
     * handler read and edit.
     */
    private PageLoader<EmojiInfo> listLoader = null;
    // banner广告
    private List<BannerInfo> banners = null;
    // 上次轮播的时间戳
    private long lastBannerTime = 0L;
    // 记录当前fragment的类型
    public CategoryInfo category = null;
    public OperationHost operationHost = null;
    // view Page
    private ViewPager viewPager = null;

    // swipeRefreshLayout
    @Bind(R.id.head_recycler_view)
    HeadRecyclerView swipeRefreshLayout;
    /**
     * Built over the list view in onCreateView; its retry calls listLoader.load(), and onLoadStart
     * hides it again.
     */
    private EmptyView emptyView = null;

    /**
     * Shown when each load starts and dismissed when the load finishes or fails.
     */
    private LoadDialog loadDialog = null;

    // banner广告运行状态
    private boolean bannerRunning = false;
    // 最小滑动距离
    private int touchSlop = 0;
    // 滑动的最大速度
    private int maxFlingVelocity = 0;
    // 滑动的最小速度
    private int minFlingVelocity = 0;
    private float downX = 0.0f;
    private float downY = 0.0f;
    private float lastX = 0.0f;
    private int scrollState = 0;
    // 速度记录器
    private VelocityTracker velocityTracker = null;

    // banner handler
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Rotation only advances while the fragment is resumed and at least 4000 ms
                    // have passed since the last page change, so a manual swipe restarts the
                    // 4-second wait. Once this check fails, no new message is posted, and rotation
                    // stays stopped until showEmojis, showBanners or onResume posts again.
                    if (bannerPager != null && bannerRunning == true && System.currentTimeMillis() - lastBannerTime >= 4000) {
                        if (bannerPager.getChildCount() > 0) {
                            // Example: with 3 banners on page 2, position becomes 3 and 3 % 3
                            // wraps the pager back to page 0.
                            int position = bannerPager.getCurrentItem();
                            position++;
                            bannerPager.setCurrentItem(position % banners.size());
                            Logger.error("banner position:" + position);
                        }
                        // Posted again even when the pager has no pages yet, so rotation keeps
                        // polling until pages appear.
                        bannerHandler.sendEmptyMessageDelayed(0, 4000L);
                    }
                    break;
            }
        }
    };

    /**
     * Keeps the shared list in step with app-wide actions; the extras carry the changed emoji
     * under data, the sender's list type, and a position that defaults to -1.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // get change data
            Bundle bundle = intent.getExtras();
            int type = -1;
            int position = -1;
            EmojiInfo info = null;
            if (bundle != null) {
                info = bundle.getParcelable("data");
                // Without the key, getInt returns 0, which never matches the type 2 checks below.
                type = bundle.getInt("emoji_detail:type");
                position = bundle.getInt("emoji_detail:position", -1);
            }
            switch (action) {
                case "cn.lannedor.flygift.emoji.weixin.logout":
                case "cn.lannedor.flygift.emoji.action_login":
                    // Resets paging to the first page and empties the list; dropping the adapter
                    // makes the next showEmojis build a new HomeAdapter and take loadedCount from
                    // the new list.
                    if (listLoader != null && listLoader.getDataList() != null) {
                        listLoader.setPage(0);
                        listLoader.getDataList().clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        adapter = null;
                    }
                    break;
                case "cn.lannedor.flygift.emoji.item_change":
                    if (info != null && listLoader != null && listLoader.getDataList() != null) {
                        // The emoji arrives parceled inside the broadcast, not as the instance in
                        // the list, so the entry is found by id.
                        int index = indexOfEmoji(info);
                        if (index != -1) {
                            // The received copy replaces the stored entry, so later clicks and
                            // detail slices pass its updated fields.
                            listLoader.getDataList().set(index, info);
                            if (adapter != null) {
                                adapter.notifyItemChanged(index);
                            }
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.delete":
                case "cn.lannedor.flygift.emoji.emoji_like":
                    // Both a deletion and a like action take the matching emoji out of this grid.
                    if (info != null && listLoader != null && listLoader.getDataList() != null) {
                        int index = indexOfEmoji(info);
                        if (index != -1) {
                            listLoader.getDataList().remove(index);
                            if (adapter != null) {
                                adapter.notifyItemRemoved(index);
                                // loadedCount shrinks with the list so the next showEmojis
                                // compares against the real size; with 20 items, one removal
                                // leaves 19, and a next page of 10 then inserts the range 19 to
                                // 28. The count is lowered only while an adapter exists.
                                loadedCount--;
                            }
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.position":
                    // Type 2 marks broadcasts aimed at this list; the detail screen's position is
                    // passed on to scroll the grid, and position 0 is ignored.
                    if (type > -1 && type == 2 && position > 0) {
                        swipeRefreshLayout.scroll2Position(position);
                    }
                    break;
                case "cn.lannedor.flygift.emoji.load_more":
                    // The detail screen asks for the next page; the result comes back through
                    // onDataLoaded and notifyLoadMoreDone.
                    if (type > -1 && type == 2) {
                        loadMore();
                    }
                    break;
            }
        }
    };

    /**
     * Linear search by id over the loader's list, returning -1 when the emoji, loader or list is
     * missing or nothing matches. Every stored entry needs a non-null id, since equals is called
     * on it.
     */
    private int indexOfEmoji(EmojiInfo emoji) {
        if (emoji != null && listLoader != null && listLoader.getDataList() != null) {
            for (int i = 0; i < listLoader.getDataList().size(); i++) {
                EmojiInfo e = listLoader.getDataList().get(i);
                if (e.id.equals(emoji.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same id search as indexOfEmoji but over a slice built for the detail screen, so the returned
     * position is relative to that slice.
     */
    private int indexOfEmojiInList(ArrayList<EmojiInfo> list, EmojiInfo emoji) {
        if (emoji != null && list != null) {
            for (int i = 0; i < list.size(); i++) {
                EmojiInfo e = list.get(i);
                if (e.id.equals(emoji.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The category is stored under category_info so onCreate can read it back when the fragment is
     * re-created; onCreateView reads category.id, so it must not be null.
     */
    public static HomeFragment newInstance(CategoryInfo info) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putParcelable("category_info", info);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends an open detail screen at most 50 items from the newly loaded page, starting at
     * loadedCount. Example: loadedCount 40 and 120 items give items 40 to 89; 60 items give 40 to
     * 59. When nothing is new, an empty list is still sent.
     */
    private void notifyLoadMoreDone(List<EmojiInfo> list) {
        if (NewEmojiDetailActivity.isResumed) {
            Bundle bundle = new Bundle();
            ArrayList<EmojiInfo> l = new ArrayList<EmojiInfo>();
            if (loadedCount < list.size()) {
                if (list.size() - loadedCount > 50) {
                    l.addAll(list.subList(loadedCount, loadedCount + 50));
                } else {
                    l.addAll(list.subList(loadedCount, list.size()));
                }
            }
            bundle.putParcelableArrayList("emoji_detail:list", l);
            bundle.putInt("emoji_detail:type", 2);
            // No broadcast is sent while the host activity is finishing.
            if (!getActivity().isFinishing()) {
                getBaseActivity().sendActionBroadcast("cn.lannedor.flygift.emoji.load_more_done", bundle);
            }
        }
    }

    /**
     * Count of items the adapter has been told about; showEmojis compares it with the list size to
     * tell appends from reloads, and clearAdapter resets it to 0.
     */
    private int loadedCount = 0;

    /**
     * Must be called before onCreateView builds the view, because only then is the banner pager
     * nested into this outer pager.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.scroll2Top();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get category info
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getParcelable("category_info");
        }

        // register event receiver
        getBaseActivity().registerEventReceiver(eventReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cached across view re-creation; only the first pass builds the
        // loader, grid and listeners, later passes remove the cached root from container and
        // rebind the field.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, null);
            loadDialog = new LoadDialog(getContext());
            // Binding must come before the loader is created, because the loader is handed
            // swipeRefreshLayout.
            ButterKnife.bind(this, rootView);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
            minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
            // Loading itself starts later, from onResume or from the empty view's retry; results
            // and states come back through the callbacks below.
            listLoader = new PageLoader<EmojiInfo>(getBaseActivity(), "http://api.example/index.php?m=emoji&a=getEmojibyTpye", swipeRefreshLayout) {

                @Override
                public TypeToken<MultipleInfo<EmojiInfo>> getTypeToken() {
                    return new TypeToken<MultipleInfo<EmojiInfo>>() {
                    };
                }

                @Override
                public void onDataLoaded(List<EmojiInfo> emojis) {
                    // Must run before showEmojis, which overwrites loadedCount, the value
                    // notifyLoadMoreDone uses as the start of the new page.
                    notifyLoadMoreDone(emojis);

                    showEmojis(emojis);
                }

                @Override
                public void onLoadStart() {
                    // show loading
                    emptyView.dimiss();
                    loadDialog.show();

                    //加载banner
                    loadBanners(false);
                }

                @Override
                public void onRefresh() {
                    super.onRefresh();
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.scroll2Top();
                    }
                    // Refresh passes true, so the banner request chains no follow-up.
                    loadBanners(true);
                }

                @Override
                public void onLoadError() {
                    // Only the dialog is closed here; the empty view and list stay as they are.
                    loadDialog.dismiss();
                }

                @Override
                public void onLoadFinish() {
                    super.onLoadFinish();
                    loadDialog.dismiss();
                }
            };
            HashMap<String, String> params = new HashMap<String, String>();
            // The category read in onCreate is required here for the tid parameter.
            params.put("tid", category.id);

            listLoader.setParams(params);

            // add 列表布局
            // 设置两列的网格
            swipeRefreshLayout.setGridLayout(2);

            // 4 dp of spacing converted to pixels: at density 3.0 this is 12 px.
            swipeRefreshLayout.getRecyclerView().addItemDecoration(new ListSpacingDecoration((int) (4 * getResources().getDisplayMetrics().density), true));

            // 获取页面索引
            picIndexView = (PicIndexView) swipeRefreshLayout.findViewById(R.id.pic_index_view);
            bannerPager = (ReplyViewPagerCompat) swipeRefreshLayout.findViewById(R.id.view_page_banner);
            emptyView = new EmptyView(getContext(), swipeRefreshLayout, getString(R.string.empty), R.drawable.ic_load_empty, new EmptyView.onRetryListener() {
                @Override
                public void onRetry() {
                    // 继续加载数据
                    listLoader.load();
                }
            });

            ImageView ivCategoryNew = (ImageView) swipeRefreshLayout.findViewById(R.id.iv_category_new);
            ImageView ivCategoryStart = (ImageView) swipeRefreshLayout.findViewById(R.id.iv_category_start);
            ivCategoryNew.setOnClickListener(categoryClickListener);
            ivCategoryStart.setOnClickListener(categoryClickListener);

            listLoader.setEmptyView(emptyView);
            // Skipped when setViewPager has not run before this view was built, leaving the banner
            // pager without an outer pager.
            if (viewPager != null) {
                if (viewPager != null && bannerPager != null) {
                    bannerPager.setNestedpParent(viewPager, swipeRefreshLayout.getSwipeRefreshLayout());
                }
            }
            if (swipeRefreshLayout != null){
                swipeRefreshLayout.attachTo();
            }

            swipeRefreshLayout.getRecyclerView().addOnScrollListener(new ImageScrollListener(ImageLoader.getInstance(), true, true));

        } else {
            // The cached root is removed from container before it is returned again.
            container.removeView(rootView);
            ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getBaseActivity().unregisterReceiver(eventReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Logger.info("onDestroyView...");
        // Drops the adapter so the next showEmojis attaches a new one; the loader's list is left
        // as it is.
        clearAdapter();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both steps are needed: clearing the flag stops a message already being handled from
        // posting again, and removeMessages drops the one still queued.
        bannerRunning = false;
        bannerHandler.removeMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page the user sees runs the banner and loads data, and data is loaded only
        // while the list is empty, so coming back keeps what was already loaded.
        if (getUserVisibleHint() == true) {
            bannerRunning = true;
            bannerHandler.sendEmptyMessageDelayed(0, 4000L);
            if (listLoader.getDataList() == null || listLoader.getDataList().size() == 0) {
                System.gc();
                listLoader.load();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager page can resume while hidden, so becoming visible afterwards replays onResume to
        // start the banner and the first load.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Applies a loaded list to the grid, choosing between a first bind, an append and a full
     * refresh by comparing the list size with loadedCount.
     */
    private void showEmojis(List<EmojiInfo> list) {
        Logger.info("setEmojiAdapter...");
        if (swipeRefreshLayout != null) {

            // create & set adapter
            if (adapter == null) {
                adapter = new HomeAdapter(getBaseActivity(), list, itemClickListener, likeListener);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setAdapter(adapter);
                }
                // First call: the adapter gets the list directly, so loadedCount starts at its
                // size.
                loadedCount = list.size();
            } else {
                if (loadedCount < list.size()) {
                    // Growth means a page was appended, so only the tail range is inserted
                    // instead of refreshing the whole grid.
                    adapter.notifyItemRangeInserted(loadedCount, list.size() - loadedCount);
                } else {
                    // Same or smaller size: only load types 0 and 1 get a full refresh, other
                    // types leave the adapter untouched. Example: loadedCount 30 and a reloaded
                    // list of 20 refresh the grid and set loadedCount to 20.
                    if (listLoader.getLoadType() == 1 || listLoader.getLoadType() == 0) {
                        adapter.setmData(list);
                        adapter.notifyDataSetChanged();
                    }
                }
                loadedCount = list.size();
            }
        }

        // 开始banner轮播
        bannerHandler.sendEmptyMessageDelayed(0, 0L);

    }

    /**
     * Acts only when both the adapter and the list view exist; with loadedCount at 0 the next
     * showEmojis starts over.
     */
    private void clearAdapter() {
        if (adapter != null && swipeRefreshLayout != null) {
            swipeRefreshLayout.getRecyclerView().removeAllViews();
            adapter = null;
            loadedCount = 0;
        }
    }

    /**
     * Requests page 1 with a limit of 5 banners and refills banners in place, keeping the same
     * list object that showBanners passed to BannerAdapter.
     */
    private void loadBanners(final boolean isListen) {
        // The request is skipped when there is no host activity.
        if (getBaseActivity() != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("page", "1");
            params.put("limit", "5");

            BaseRequest<ArrayList<BannerInfo>> request = new BaseRequest<ArrayList<BannerInfo>>(Request.Method.GET, "http://api.example/index.php?m=Socket&a=getAdList", params, isListen) {
                @Override
                protected void start() {

                }

                @Override
                protected void error(VolleyError error) {
                    Logger.error("getADList:" + error.getMessage());
                }

                @Override
                protected void deliverResponse(ArrayList<BannerInfo> bannerInfos) {
                    Logger.verbose("deliverResponse:" + bannerInfos);
                    // A null response leaves the current banners as they are.
                    if (bannerInfos != null) {
                        if (banners == null) {
                            banners = new ArrayList<BannerInfo>();
                        } else {
                            banners.clear();
                        }
                        for (int i = 0; i < bannerInfos.size(); i++) {
                            banners.add(bannerInfos.get(i));
                        }

                        showBanners();
                    }
                    // With isListen false, a delivery chains one more request with true; that
                    // second call does not chain again.
                    if (!isListen) {
                        loadBanners(true);
                    }
                }

                @Override
                public TypeToken<ArrayList<BannerInfo>> getToken() {
                    return new TypeToken<ArrayList<BannerInfo>>() {
                    };
                }
            };

            getBaseActivity().request(request);

        }

    }

    //加载下一页
    private void loadMore() {
        // Asks for the next page only when the list view reports more pages; otherwise the detail
        // screen's request is dropped.
        if (swipeRefreshLayout.isHasMore()) {
            swipeRefreshLayout.loadMore();
        }
    }

    /**
     * Removes the first like entry whose uid equals the current user id; entries with an empty uid
     * are skipped, and nothing changes when likelist is null or no entry matches.
     */
    private void removeSelfFromLikes(EmojiInfo emojiInfo) {
        if (getBaseActivity() != null) {
            if (emojiInfo.likelist != null) {
                String uid = getBaseActivity().getCurrentUserId();
                int index = -1;
                for (int i = 0; i < emojiInfo.likelist.size(); i++) {
                    CareUserInfo info = emojiInfo.likelist.get(i);
                    if (!TextUtils.isEmpty(info.uid) && info.uid.equals(uid)) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    emojiInfo.likelist.remove(index);
                }
            }
        }
    }

    /**
     * Puts the current user's like first: an existing entry moves to index 0, for example [A, me,
     * B] becomes [me, A, B]; when none exists, a new entry with the user's id and avatar, also
     * used as the thumbnail, is inserted at 0.
     */
    private void moveSelfLikeToTop(EmojiInfo emojiInfo) {
        if (getBaseActivity() != null) {
            if (emojiInfo.likelist != null && emojiInfo.likelist.size() > 0) {
                String uid = getBaseActivity().getCurrentUserId();
                int index = -1;
                for (int i = 0; i < emojiInfo.likelist.size(); i++) {
                    CareUserInfo info = emojiInfo.likelist.get(i);
                    if (!TextUtils.isEmpty(info.uid) && info.uid.equals(uid)) {
                        index = i;
                        break;
                    }
                }
                CareUserInfo likeInfo = new CareUserInfo();
                UserInfo user = getBaseActivity().getCurrentUser();
                if (index == -1) {
                    if (user != null) {
                        likeInfo.uid = user.id;
                        likeInfo.avatar = user.avatar;
                        likeInfo.avatar_thumb = user.avatar;
                        emojiInfo.likelist.add(0, likeInfo);
                    }
                } else {
                    likeInfo = emojiInfo.likelist.get(index);
                    emojiInfo.likelist.remove(index);
                    emojiInfo.likelist.add(0, likeInfo);
                }
            } else {
                // With a null or empty list, a new list gets one entry, which stays without uid
                // and avatar when there is no current user.
                emojiInfo.likelist = new ArrayList<>();
                CareUserInfo likeInfo = new CareUserInfo();
                UserInfo user = getBaseActivity().getCurrentUser();
                if (user != null) {
                    likeInfo.uid = user.id;
                    likeInfo.avatar = user.avatar;
                    likeInfo.avatar_thumb = user.avatar;
                }
                emojiInfo.likelist.add(likeInfo);
            }
        }
    }

    /**
     * The emoji is read from the like button's tag.
     */
    LikeBtnView.LikeListener likeListener = new LikeBtnView.LikeListener() {
        @Override
        public void like(final LikeBtnView view) {
            final EmojiInfo emoji = (EmojiInfo) view.getTag();
            if (emoji != null) {
                Logger.info("like:" + emoji.title);
                getBaseActivity().addEmojiLike(emoji.id, new BaseActivity.SingleOperationCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        // The flag and counter change only after the server call succeeds; likes
                        // must hold an integer string, so "12" becomes "13".
                        emoji.islike = "1";
                        emoji.likes = "" + (Integer.valueOf(emoji.likes) + 1);

                        moveSelfLikeToTop(emoji);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // On failure the button is set back to unliked without animation.
                        view.unLikeNoAnima();
                    }
                });
            }
        }

        @Override
        public void unLike(final LikeBtnView view) {
            final EmojiInfo emoji = (EmojiInfo) view.getTag();
            if (emoji != null) {
                Logger.info("unlike:" + emoji.title);
                getBaseActivity().cacelEmojiLike(emoji.id, new BaseActivity.SingleOperationCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        emoji.islike = "0";
                        // Same rule as for a like: "12" becomes "11".
                        emoji.likes = "" + (Integer.valueOf(emoji.likes) - 1);

                        removeSelfFromLikes(emoji);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // On failure the button is set back to liked without animation.
                        view.likeNoAnima();
                    }
                });
            }
        }

        @Override
        public boolean isLogin() {
            return getBaseActivity().isLogin();
        }

        @Override
        public void toLogin() {
            getBaseActivity().toLogin();
        }
    };
    // item onClick
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EmojiInfo info = (EmojiInfo) v.getTag();
            if (info != null) {
                Bundle data = new Bundle();
                int index = indexOfEmoji(info);
                ArrayList<EmojiInfo> list = null;
                // Example with 100 items: index 10 gives start 0 and items 0 to 48, index 60 gives
                // start 35 and items 35 to 83, and index 90 has only 10 items after it, so the
                // last 50, items 50 to 99, are taken.
                if (listLoader.getDataList().size() > 50) {
                    list = new ArrayList<EmojiInfo>();
                    if (listLoader.getDataList().size() - index > 25) {
                        // 以点击项为中心截取，靠近开头时从0开始
                        int start = Math.max(0, index - 25);
                        list.addAll(listLoader.getDataList().subList(start, start + 49));
                    } else {
                        list.addAll(listLoader.getDataList().subList(listLoader.getDataList().size() - 50, listLoader.getDataList().size()));
                    }
                }
                data.putInt("emoji_detail:type", 2);
                // The position is recomputed inside the slice, so in the last example index 90
                // becomes 40.
                data.putInt("emoji_detail:position", list != null && list.size() > 0 ? indexOfEmojiInList(list, info) : indexOfEmoji(info));
                // Lists of 50 or fewer go whole, which relies on getDataList returning an
                // ArrayList for the cast.
                data.putParcelableArrayList("emoji_detail:list", list != null && list.size() > 0 ? list : (ArrayList) listLoader.getDataList());
                // From Lollipop on, the item's thumbnail view is passed to
                // NewEmojiDetailActivity.open; older versions start the activity with the bundle
                // only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SquareGifDraweeView thumbView = (SquareGifDraweeView) v.findViewById(R.id.iv_square_item_img1);
                    NewEmojiDetailActivity.open(getBaseActivity(), thumbView, data);
                } else {
                    getBaseActivity().toActivity(NewEmojiDetailActivity.class, data);
                }
            }
        }
    };

    /**
     * Created on the first showBanners; later deliveries only notify it.
     */
    private BannerAdapter bannerAdapter = null;

    // 显示banner并开始轮播
    private void showBanners() {
        if (bannerPager != null) {
            if (bannerAdapter == null) {
                bannerAdapter = new BannerAdapter(getBaseActivity(), banners);
                bannerPager.setAdapter(bannerAdapter);
                bannerPager.setOnPageChangeListener(new ViewPagerCompat.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {
                        // Any page change, automatic or by hand, restarts the 4000 ms wait that
                        // the handler checks.
                        lastBannerTime = System.currentTimeMillis();
                        // Pager positions are mapped back with modulo, e.g. page 7 with 5 banners
                        // marks index 2.
                        picIndexView.setCurrentPage(arg0 % banners.size());
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });
            } else {
                bannerAdapter.notifyDataSetChanged();
                bannerPager.notifyDataSet();
            }
            picIndexView.setTotalPage(banners.size());
            // Each call posts another delayed rotation message.
            bannerHandler.sendEmptyMessageDelayed(0, 4000L);
        }
    }

    View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.info("categoryListener....");
            switch (v.getId()) {
                case R.id.iv_category_new:
                    getBaseActivity().toActivity(HomeHotActivity.class, null);
                    break;
                case R.id.iv_category_start:
                    // The second entry opens a list for a fixed category built here, titled from
                    // the category_start string.
                    CategoryInfo start = new CategoryInfo();
                    start.id = "7";
                    start.typename = getString(R.string.category_start);
                    if (start != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("EmojiListByType:title", start);
                        getBaseActivity().toActivity(EmojiListByTypeActivity.class, bundle);
                    }
                    break;
            }
        }
    };

}
