/*
 * Shows a two-column paged grid of emoji items for one topic and tab, fetched by a PageLoader
 * whose data list also backs a HomeAdapter. Each loaded page reaches onDataLoaded, which forwards
 * the new slice to the detail screen if that screen is resumed, then tells the adapter what
 * changed, with loadedCount tracking progress. A receiver registered in onCreate and unregistered
 * in onDestroy edits the same list for item changes, removals, login changes, scroll and load-more
 * requests. Taps open the detail screen with the whole list; the like button updates an item's
 * count and like list once the server call succeeds.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.HomeAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.CareUserInfo;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.widget.LikeBtnView;
import cn.lannedor.flygift.emoji.widget.ListSpacingDecoration;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicEmojiFragment extends BaseFragment {

    /**
     * Kept across view recreations, so onCreateView returns the same inflated layout instead of
     * inflating it again.
     */
    private View            rootView = null;
    @Bind(R.id.swipe_refresh_layout)
    PullLoadMoreRecyclerView swipeRefreshLayout;

    /**
     * Read from the arguments in onCreate and sent as the tabid and aid request parameters in
     * initLoader.
     */
    private int             tabId    = 0;
    private String          topicId  = null;
    private PageLoader<EmojiInfo> loader = null;
    private HomeAdapter     adapter  = null;

    /**
     * Number of list items the adapter has already been told about: refreshAdapter compares it
     * with the list size to choose a notify call, broadcastMoreEmojis uses it as the start of the
     * new slice, and resetPage and resetList set it back to 0.
     */
    private int loadedCount = 0;

    /**
     * Receives app-wide events that edit the shared loader list in place. Single-item edits are
     * notified to the adapter here; other changes are picked up on the next refreshAdapter.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            EmojiInfo info = null;
            int type = -1;
            int position = -1;
            // Without extras, info stays null and type and position stay -1, so only the login and
            // logout cases can act.
            if (bundle != null) {
                info = bundle.getParcelable("data");
                type = bundle.getInt("emoji_detail:type");
                position = bundle.getInt("emoji_detail:position", -1);
            }
            switch (action) {
                case "cn.lannedor.flygift.emoji.item_change":
                    if (info != null && loader != null && loader.getDataList() != null) {
                        // Rows are matched by eid rather than by object identity, so a parcelled
                        // copy sent from another screen still finds its row.
                        int index = indexOfEmoji(info);
                        if (index != -1) {
                            loader.getDataList().set(index, info);
                            // Redraws only the replaced item.
                            if (adapter != null) {
                                adapter.notifyItemChanged(index);
                            }
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.emoji_like":
                case "cn.lannedor.flygift.emoji.delete":
                    if (info != null && loader != null && loader.getDataList() != null) {
                        int index = indexOfEmoji(info);
                        if (index != -1) {
                            // loadedCount is lowered together with the notify so that a later
                            // refreshAdapter compares against the list's new size.
                            loader.getDataList().remove(index);
                            if (adapter != null) {
                                adapter.notifyItemRemoved(index);
                                loadedCount--;
                            }
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.load_more":
                    // Only requests tagged type 4 (this screen's) are handled; other screens
                    // share the same action.
                    if (type > -1 && type == 4) {
                        loadMoreIfAvailable();
                    }
                    break;
                case "cn.lannedor.flygift.emoji.position":
                    if (type > -1 && type == 4) {
                        // position must be above 0, so position 0 and the -1 default leave the
                        // grid where it is.
                        if (position > 0) {
                            swipeRefreshLayout.getRecyclerView().smoothScrollToPosition(position);
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.action_login":
                case "cn.lannedor.flygift.emoji.weixin.logout":
                    // A login state change restarts paging at page 0 with an empty list; dropping
                    // the adapter makes the next refreshAdapter build and attach a new one.
                    if (loader != null && loader.getDataList() != null) {
                        loader.setPage(0);
                        loader.getDataList().clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        adapter = null;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Type and id go into the arguments bundle, which Android keeps when the fragment is
     * recreated, and onCreate reads them back.
     */
    public static TopicEmojiFragment newInstance(int type, String id) {
        TopicEmojiFragment fragment = new TopicEmojiFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("topic_emoji:type", type);
        bundle.putString("topic_emoji:id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabId = bundle.getInt("topic_emoji:type", 0);
            topicId = bundle.getString("topic_emoji:id");
            Logger.info("type:" + tabId + "aid:" + topicId);
        }
        // Registered here and removed in onDestroy, so the receiver stays active across every view
        // created and destroyed in between.
        getBaseActivity().registerEventReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only the first call inflates, binds and creates the loader; later calls reuse rootView
        // and remove it from container before returning it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.swipe_refresh_with_list_view, null);
            ButterKnife.bind(this, rootView);
            initLoader();
        }
        else {
            container.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getBaseActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter makes the next refreshAdapter create a new one over the same loader
        // list; unbind sets swipeRefreshLayout to null, which refreshAdapter checks before doing
        // anything.
        adapter = null;
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on initLoader having run in onCreateView, which Android calls before onResume, so
        // loader is set here.
        loader.load();
    }

    /**
     * Linear scan comparing eid with equals; returns the first matching index, or -1 when nothing
     * matches or the loader or its list is absent.
     */
    private int indexOfEmoji(EmojiInfo info) {
        if (info != null && loader != null && loader.getDataList() != null) {
            for (int i = 0; i < loader.getDataList().size(); i++) {
                if (loader.getDataList().get(i).eid.equals(info.eid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Given to every HomeAdapter this fragment creates; login checks and redirects go to the base
     * activity, and like and unlike change the item only after the server call succeeds.
     */
    LikeBtnView.LikeListener likeListener = new LikeBtnView.LikeListener() {

        @Override
        public boolean isLogin() {
            return getBaseActivity().isLogin();
        }

        @Override
        public void toLogin() {
            getBaseActivity().toLogin();
        }

        @Override
        public void like(final LikeBtnView btn) {
            // The button's tag carries the EmojiInfo of its row; with no tag nothing is sent.
            EmojiInfo emoji = (EmojiInfo) btn.getTag();
            if (emoji != null) {
                Logger.info("like:" + emoji.title);
                final EmojiInfo info = emoji;
                getBaseActivity().addEmojiLike(emoji.eid, new BaseActivity.SingleOperationCallback() {

                    @Override
                    public void onSuccess(String data) {
                        info.islike = "1";
                        // likes is held as text, so it is parsed, incremented and turned back into
                        // a string, e.g. "12" becomes "13".
                        info.likes = "" + (Integer.valueOf(info.likes) + 1);
                        addLikeToInfo(info);
                    }

                    @Override
                    public void onError(String data) {
                        // On failure the button is set back to unliked without animation.
                        btn.unLikeNoAnima();
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }
        }

        @Override
        public void unLike(final LikeBtnView btn) {
            EmojiInfo emoji = (EmojiInfo) btn.getTag();
            if (emoji != null) {
                Logger.info("unlike:" + emoji.title);
                final EmojiInfo info = emoji;
                getBaseActivity().cacelEmojiLike(emoji.eid, new BaseActivity.SingleOperationCallback() {

                    @Override
                    public void onSuccess(String data) {
                        info.islike = "0";
                        // Same text round trip as for a like, e.g. "13" becomes "12".
                        info.likes = "" + (Integer.valueOf(info.likes) - 1);
                        removeLikeFromInfo(info);
                    }

                    @Override
                    public void onError(String data) {
                        btn.likeNoAnima();
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }
        }
    };

    /**
     * Removes the first likelist entry whose uid equals the current user's id; entries with an
     * empty uid never match, and nothing changes when no entry matches.
     */
    private void removeLikeFromInfo(EmojiInfo info) {
        if (getBaseActivity() == null || info.likelist == null) {
            return;
        }
        String uid = getBaseActivity().getCurrentUserId();
        int index = -1;
        for (int i = 0; i < info.likelist.size(); i++) {
            CareUserInfo likeinfo = info.likelist.get(i);
            if (!TextUtils.isEmpty(likeinfo.uid) && likeinfo.uid.equals(uid)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            info.likelist.remove(index);
        }
    }

    /**
     * Puts the current user at the front of the item's like list.
     */
    private void addLikeToInfo(EmojiInfo info) {
        if (getBaseActivity() == null) {
            return;
        }
        // A null or empty list becomes a one-entry list; that entry is added even when
        // getCurrentUser returns null, in which case its fields keep their defaults.
        if (info.likelist == null || info.likelist.size() <= 0) {
            info.likelist = new ArrayList<>();
            CareUserInfo likeinfo = new CareUserInfo();
            UserInfo user = getBaseActivity().getCurrentUser();
            if (user != null) {
                likeinfo.uid = user.id;
                likeinfo.avatar = user.avatar;
                likeinfo.avatar_thumb = user.avatar;
            }
            info.likelist.add(likeinfo);
            return;
        }
        String uid = getBaseActivity().getCurrentUserId();
        int index = -1;
        for (int i = 0; i < info.likelist.size(); i++) {
            CareUserInfo likeInfo = info.likelist.get(i);
            if (!TextUtils.isEmpty(likeInfo.uid) && likeInfo.uid.equals(uid)) {
                index = i;
                break;
            }
        }
        CareUserInfo likeInfo = new CareUserInfo();
        UserInfo user = getBaseActivity().getCurrentUser();
        // With no existing entry a new one for the current user goes to index 0, or nothing is
        // added when there is no user; an existing entry is moved to the front rather than
        // duplicated, e.g. [a, me, b] becomes [me, a, b].
        if (index == -1) {
            if (user != null) {
                likeInfo.uid = user.id;
                likeInfo.avatar = user.avatar;
                likeInfo.avatar_thumb = user.avatar;
                info.likelist.add(0, likeInfo);
            }
        }
        else {
            likeInfo = info.likelist.get(index);
            info.likelist.remove(index);
            info.likelist.add(0, likeInfo);
        }
    }

    /**
     * Only while the detail screen is resumed, sends the items from loadedCount onward, capped at
     * 50 and tagged type 4; e.g. loadedCount 40 with 100 items sends indices 40 to 89. When
     * nothing is new, an empty list is still sent.
     */
    private void broadcastMoreEmojis(List<EmojiInfo> list) {
        if (NewEmojiDetailActivity.isResumed) {
            Bundle bundle = new Bundle();
            ArrayList<EmojiInfo> pageList = new ArrayList<>();
            // hand at most 50 of the newly loaded items to the detail screen
            if (loadedCount < list.size()) {
                if (list.size() - loadedCount > 50) {
                    pageList.addAll(list.subList(loadedCount,
                            loadedCount + 50));
                }
                else {
                    pageList.addAll(list.subList(loadedCount, list.size()));
                }
            }
            bundle.putParcelableArrayList("emoji_detail:list", pageList);
            bundle.putInt("emoji_detail:type", 4);
            getBaseActivity().sendActionBroadcast("cn.lannedor.flygift.emoji.load_more_done", bundle);
        }
    }

    private void initLoader() {
        // The overrides adapt the generic loader to this screen: the TypeToken gives the response
        // type, resetPage also zeroes loadedCount, and each loaded page triggers the broadcast and
        // then the adapter refresh.
        loader = new PageLoader<EmojiInfo>(getBaseActivity(),
                "http://api.example/index.php?m=emoji_activity&a=emoji_list",
                swipeRefreshLayout) {

            @Override
            public TypeToken<MultipleInfo<EmojiInfo>> getTypeToken() {
                // The anonymous subclass keeps the full generic type MultipleInfo of EmojiInfo at
                // runtime, which Gson needs and a plain class literal cannot carry.
                TypeToken<MultipleInfo<EmojiInfo>> type = new TypeToken<MultipleInfo<EmojiInfo>>() {
                };
                return type;
            }

            @Override
            public void resetPage() {
                super.resetPage();
                // With loadedCount at 0, the next refreshAdapter redraws the whole grid instead of
                // inserting a range.
                loadedCount = 0;
            }

            @Override
            public void onDataLoaded(List<EmojiInfo> list) {
                // Must run before refreshAdapter, which moves loadedCount up to the list size and
                // would leave the broadcast slice empty.
                broadcastMoreEmojis(list);
                refreshAdapter();
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("aid", topicId);
        params.put("tabid", tabId + "");
        loader.setParams(params);
        swipeRefreshLayout.setGridLayout(2);
        // 4dp converted to pixels by the screen density, e.g. density 3.0 gives 12px between
        // items.
        int space = (int) (4 * getResources().getDisplayMetrics().density);
        swipeRefreshLayout.getRecyclerView().addItemDecoration(
                new ListSpacingDecoration(space, true));
    }

    /**
     * Picks the notify call that matches how the list changed since the last call, with
     * loadedCount standing for the previous size.
     */
    private void refreshAdapter() {
        if (swipeRefreshLayout == null) {
            return;
        }
        // First call after creation, destroyed view, login change or reset: build the adapter over
        // the loader's list and count every item as shown.
        if (adapter == null) {
            adapter = new HomeAdapter(getBaseActivity(), loader.getDataList(), itemClickListener,
                    likeListener);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setAdapter(adapter);
            }
            loadedCount = loader.getDataList().size();
        }
        else {
            if (loadedCount == 0) {
                // After a page reset every row is new, so the whole grid is redrawn.
                adapter.notifyDataSetChanged();
            }
            else if (loadedCount < loader.getDataList().size()) {
                // Growth means rows were appended, e.g. loadedCount 20 with 30 items inserts 10
                // rows starting at 20.
                adapter.notifyItemRangeInserted(loadedCount,
                        loader.getDataList().size() - loadedCount);
            }
            else if (loadedCount != loader.getDataList().size()) {
                adapter.notifyDataSetChanged();
            }
            loadedCount = loader.getDataList().size();
        }
    }

    /**
     * set whether pull to refresh is enabled. 设置是否允许下拉刷新
     */
    @Override
    public void setPullRefreshEnabled(boolean bool) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setPullRefreshEnable(bool);
        }
    }

    /**
     * 如果有下一页就加载
     */
    public void loadMoreIfAvailable() {
        // Called from the receiver's load_more case; it only asks the list to load more while the
        // list reports further pages.
        if (swipeRefreshLayout.isHasMore()) {
            swipeRefreshLayout.loadMore();
        }
    }

    /**
     * 重置列表
     */
    public void resetList() {
        // Same clearing as the login and logout case, plus loadedCount back to 0; the next
        // refreshAdapter creates a new adapter.
        if (loader != null) {
            loader.setPage(0);
            loader.getDataList().clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            adapter = null;
            loadedCount = 0;
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row's tag carries its EmojiInfo; the detail screen receives the whole loaded
            // list, the tapped item's index found by eid, and type 4, which its later load-more
            // and position broadcasts carry back.
            EmojiInfo emojiInfo = (EmojiInfo) v.getTag();
            if (emojiInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("emoji_detail:type", 4);
                bundle.putInt("emoji_detail:position",
                        indexOfEmoji(emojiInfo));
                bundle.putParcelableArrayList(
                        "emoji_detail:list",
                        (ArrayList<? extends Parcelable>) loader.getDataList());
                // On Lollipop and later the tapped item's image view is passed to open with the
                // bundle; earlier versions start the detail activity through toActivity with the
                // bundle only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SquareGifDraweeView image = (SquareGifDraweeView) v
                            .findViewById(R.id.iv_square_item_img1);
                    NewEmojiDetailActivity.open(getBaseActivity(), image, bundle);
                }
                else {
                    getBaseActivity().toActivity(NewEmojiDetailActivity.class, bundle);
                }
            }
        }
    };
}
