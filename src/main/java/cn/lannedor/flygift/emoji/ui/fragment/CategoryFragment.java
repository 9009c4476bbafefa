/*
 * Shows one category's emojis as a two-column paged grid fed by a PageLoader that queries by the
 * category id. Each loaded list goes to broadcastLoadedPage and then to showEmojiList. Those two
 * and the broadcast receiver share the loader's list and loadedCount, the number of items the
 * adapter was last told about, so inserts, removals and full redraws stay in step. Clicking an
 * item opens the detail screen with a slice of the list, and the receiver answers that screen's
 * load-more and position requests when the category id matches. Loading starts in onResume, only
 * while the fragment is user-visible and its list is empty.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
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
import cn.lannedor.flygift.emoji.bean.CategoryInfo;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.tools.SharedElementPairs;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.ImageScrollListener;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.widget.EmptyView;
import cn.lannedor.flygift.emoji.widget.LikeBtnView;
import cn.lannedor.flygift.emoji.widget.ListSpacingDecoration;
import cn.lannedor.flygift.emoji.widget.LoadDialog;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import com.google.gson.reflect.TypeToken;
import com.pending.operation.OperationHost;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryFragment extends BaseFragment {

    @Bind(R.id.swipe_refresh_layout)
    PullLoadMoreRecyclerView swipeRefreshLayout;

    /**
     * Cached inflated layout that onCreateView reuses while it is non-null. releaseAdapter clears
     * it whenever an adapter existed, which forces a fresh inflate the next time.
     */
    private View rootView = null;
    private PageLoader<EmojiInfo> listLoader = null;
    private HomeAdapter adapter = null;
    /**
     * Set from the arguments in onCreate. Its id is the tid query value and is also the key that
     * incoming broadcasts are matched against.
     */
    public CategoryInfo category = null;
    private OperationHost pendingOperation = null;
    /**
     * Number of list items the adapter has been notified of. showEmojiList compares it with the
     * list size to choose between a range insert and a full redraw, and broadcastLoadedPage uses
     * it as the start of the newly loaded slice.
     */
    private int loadedCount = 0;
    private EmptyView emptyView = null;
    private LoadDialog loadDialog = null;
    private Handler handler = new Handler();
    /**
     * Adapter position saved by releaseAdapter when the view is torn down. showEmojiList scrolls
     * to it once after the next load and then resets it to 0, so position 0 is never restored
     * explicitly.
     */
    private int selectedPosition = 0;

    /**
     * Linear search of the loader's list that compares ids with equals and returns the first
     * match. It returns -1 when the emoji, loader or list is null or no id matches, and each
     * stored item needs a non-null id.
     */
    private int indexOfEmoji(EmojiInfo info) {
        if (info != null && listLoader != null && listLoader.getDataList() != null) {
            for (int i = 0; i < listLoader.getDataList().size(); i++) {
                if (listLoader.getDataList().get(i).id.equals(info.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same id search as indexOfEmoji, but over the given list; it gives an item's position inside
     * a sliced list.
     */
    private int indexOfEmojiIn(ArrayList<EmojiInfo> list, EmojiInfo info) {
        if (info != null && list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(info.id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Stores the category under "category_info", which onCreate reads back into category. The
     * category must be non-null by onCreateView, because the loader params and the broadcasts use
     * category.id.
     */
    public static CategoryFragment newInstance(CategoryInfo info) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("category_info", info);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sends the detail screen the items added since the last showEmojiList call, capped at 50, and
     * only while NewEmojiDetailActivity reports itself resumed. It must run before showEmojiList
     * advances loadedCount. With loadedCount 20, a list of 40 sends items 20 to 39 and a list of
     * 100 sends 20 to 69. If loadedCount is not below the size, an empty list is still sent.
     */
    private void broadcastLoadedPage(List<EmojiInfo> elist) {
        if (NewEmojiDetailActivity.isResumed) {
            Bundle bundle = new Bundle();
            ArrayList<EmojiInfo> list = new ArrayList<>();
            if (loadedCount < elist.size()) {
                if (elist.size() - loadedCount > 50) {
                    list.addAll(elist.subList(loadedCount, loadedCount + 50));
                } else {
                    list.addAll(elist.subList(loadedCount, elist.size()));
                }
            }
            bundle.putParcelableArrayList("emoji_detail:list", list);
            bundle.putInt("emoji_detail:type", 3);
            // Type 3 and the category id let the receiver tell which list the page belongs to;
            // they are the same values this fragment's receiver checks on load_more and position.
            bundle.putString("emoji_detail:category", category.id);
            if (!getActivity().isFinishing()) {
                getBaseActivity().sendActionBroadcast("cn.lannedor.flygift.emoji.load_more_done", bundle);
            }
        }
    }

    /**
     * Removes the first likelist entry whose non-empty uid equals the current user id. Nothing
     * changes when likelist is null or nothing matches, and the method returns early without an
     * activity.
     */
    private void removeCurrentUserLike(EmojiInfo info) {
        if (getBaseActivity() == null) return;
        if (info.likelist != null) {
            String userId = getBaseActivity().getCurrentUserId();
            int idx = -1;
            for (int i = 0; i < info.likelist.size(); i++) {
                CareUserInfo user = info.likelist.get(i);
                if (!TextUtils.isEmpty(user.uid) && user.uid.equals(userId)) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) {
                info.likelist.remove(idx);
            }
        }
    }

    /**
     * Handles the app event broadcasts registered in onCreate. Extras carry the emoji under "data"
     * plus the type, category and position keys; without extras, emoji and tid stay null and type
     * and position stay -1.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            EmojiInfo emoji = null;
            int type = -1;
            String tid = null;
            int position = -1;
            if (bundle != null) {
                emoji = bundle.getParcelable("data");
                type = bundle.getInt("emoji_detail:type");
                tid = bundle.getString("emoji_detail:category");
                position = bundle.getInt("emoji_detail:position", -1);
            }
            switch (action) {
                case "cn.lannedor.flygift.emoji.action_login":
                case "cn.lannedor.flygift.emoji.weixin.logout":
                    // A login or logout empties the list, resets the page to 0 and redraws. It
                    // does not start a load itself; the next onResume of a visible fragment loads
                    // because the list is then empty.
                    if (listLoader != null && listLoader.getDataList() != null) {
                        listLoader.setPage(0);
                        listLoader.getDataList().clear();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.delete":
                case "cn.lannedor.flygift.emoji.emoji_like":
                    // A delete or like event removes the matching emoji from the shared list.
                    // loadedCount drops together with notifyItemRemoved, so the next showEmojiList
                    // still treats only new items as inserts.
                    if (null != emoji && listLoader != null && listLoader.getDataList() != null) {
                        int index = indexOfEmoji(emoji);
                        if (index != -1) {
                            listLoader.getDataList().remove(index);
                            if (null != adapter) {
                                adapter.notifyItemRemoved(index);
                                loadedCount--;
                            }
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.item_change":
                    if (null != emoji && listLoader != null && listLoader.getDataList() != null) {
                        int index = indexOfEmoji(emoji);
                        if (index != -1) {
                            // Replaces the stored item with the received copy, so the like state
                            // and counts shown by the adapter match the detail screen.
                            listLoader.getDataList().set(index, emoji);
                        }
                        if (null != adapter) {
                            adapter.notifyItemChanged(index);
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.load_more":
                    // Only type 3 requests for this category are honoured. loadNextPage starts the
                    // widget's own load-more, and its result comes back through onDataLoaded,
                    // which broadcasts the new slice.
                    if (type > -1 && type == 3 && null != tid && tid.equals(category.id)) {
                        loadNextPage();
                    }
                    break;
                case "cn.lannedor.flygift.emoji.position":
                    // Scrolls the grid to the position sent by the detail screen for this
                    // category. A position of 0 or the -1 default is ignored.
                    if (type > -1 && type == 3
                            && null != tid && tid.equals(category.id)
                            && position > 0) {
                        swipeRefreshLayout.scrollToPosition(position);
                    }
                    break;
            }
        }
    };

    /**
     * Resets the grid to the top each time the fragment is reported visible.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.getRecyclerView().scrollToPosition(0);
        }
    }

    /**
     * Opens the detail screen for the clicked item, whose EmojiInfo is the view's tag. Lists of 50
     * or fewer items are passed whole with the item's own index. Larger lists are sliced. With 100
     * items, index 10 gives items 0 to 33 at position 10, and index 60 gives items 35 to 83 at
     * position 25. Index 90 gives the last 50, items 50 to 99, at position 40.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EmojiInfo emojiInfo = (EmojiInfo) v.getTag();
            if (emojiInfo != null) {
                Bundle bundle = new Bundle();
                int idx = indexOfEmoji(emojiInfo);
                ArrayList<EmojiInfo> list = null;
                // Large lists are cut down to about 50 items around the clicked one
                if (listLoader.getDataList().size() > 50) {
                    list = new ArrayList<>();
                    if (listLoader.getDataList().size() - idx > 25) {
                        list.addAll(listLoader.getDataList().subList(Math.max(0, idx - 25), idx + 24));
                    } else {
                        list.addAll(listLoader.getDataList().subList(listLoader.getDataList().size() - 50, listLoader.getDataList().size()));
                    }
                }
                bundle.putInt("emoji_detail:type", 3);
                bundle.putInt("emoji_detail:position", (null != list && list.size() > 0) ? indexOfEmojiIn(list, emojiInfo) : indexOfEmoji(emojiInfo));
                bundle.putString("emoji_detail:category", category.id);
                bundle.putParcelableArrayList("emoji_detail:list", (null != list && list.size() > 0) ? list : (ArrayList<EmojiInfo>) listLoader.getDataList());
                // On Lollipop and later, the item's image is passed as a shared element under the
                // emoji_detail string; older versions start the activity plainly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SquareGifDraweeView gifView = (SquareGifDraweeView) v.findViewById(R.id.iv_square_item_img1);
                    Pair<View, String>[] pairs = SharedElementPairs.getSharedElementPairs(getBaseActivity(),
                            false, new Pair<View, String>(gifView, getBaseActivity().getString(R.string.emoji_detail)));
                    getBaseActivity().startActivity(NewEmojiDetailActivity.class, pairs, bundle);
                } else {
                    getBaseActivity().toActivity(NewEmojiDetailActivity.class, bundle);
                }
            }
        }
    };

    /**
     * Asks the widget for more only while it reports further pages, so repeated requests at the
     * end do nothing.
     */
    public void loadNextPage() {
        if (swipeRefreshLayout.isHasMore()) {
            swipeRefreshLayout.loadMore();
        }
    }

    /**
     * Like-button callbacks. Each reads the EmojiInfo from the button's tag and changes it only
     * after the server call succeeds. On error the button is reverted without animation.
     */
    LikeBtnView.LikeListener likeListener = new LikeBtnView.LikeListener() {
        @Override
        public boolean isLogin() {
            return getBaseActivity().isLogin();
        }

        @Override
        public void like(final LikeBtnView b) {
            final EmojiInfo emojiInfo = (EmojiInfo) b.getTag();
            if (emojiInfo != null) {
                Logger.info("like:" + emojiInfo.title);
                getBaseActivity().addEmojiLike(emojiInfo.id, new BaseActivity.SingleOperationCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String data) {
                        emojiInfo.islike = "1";
                        // likes is kept as a decimal string, so it is parsed, incremented and
                        // stored back; for example "7" becomes "8". A non-numeric value makes
                        // Integer.valueOf throw NumberFormatException.
                        emojiInfo.likes = String.valueOf(Integer.valueOf(emojiInfo.likes) + 1);
                        // Puts the current user at the front of likelist to match the new like.
                        markCurrentUserLiked(emojiInfo);
                    }

                    @Override
                    public void onError(String err) {
                        b.unLikeNoAnima();
                    }
                });
            }
        }

        @Override
        public void toLogin() {
            getBaseActivity().toLogin();
        }

        @Override
        public void unLike(final LikeBtnView b) {
            final EmojiInfo emojiInfo = (EmojiInfo) b.getTag();
            if (emojiInfo != null) {
                Logger.info("unlike:" + emojiInfo.title);
                getBaseActivity().cacelEmojiLike(emojiInfo.id, new BaseActivity.SingleOperationCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String data) {
                        emojiInfo.islike = "0";
                        // Same string count as in like, decremented, so "8" becomes "7". The
                        // current user's entry is then dropped from likelist.
                        emojiInfo.likes = String.valueOf(Integer.valueOf(emojiInfo.likes) - 1);
                        removeCurrentUserLike(emojiInfo);
                    }

                    @Override
                    public void onError(String err) {
                        b.likeNoAnima();
                    }
                });
            }
        }
    };

    /**
     * Pushes a loaded list into the grid. The first call builds the adapter on elist and records
     * its size. Later calls compare the new size with loadedCount: a bigger list gets
     * notifyItemRangeInserted from loadedCount, so 20 shown and 40 loaded inserts 20 items at
     * position 20. A list that did not grow gets its data reset and a full redraw only when the
     * loader is on page 0 or 1; otherwise nothing changes.
     */
    private void showEmojiList(List<EmojiInfo> elist) {
        if (swipeRefreshLayout != null) {
            if (adapter == null) {
                adapter = new HomeAdapter(getBaseActivity(), elist, itemClickListener, likeListener);
                swipeRefreshLayout.setAdapter(adapter);
                loadedCount = elist.size();
            } else {
                if (loadedCount < elist.size()) {
                    adapter.notifyItemRangeInserted(loadedCount, elist.size() - loadedCount);
                } else {
                    if (listLoader.getPage() == 1
                            || listLoader.getPage() == 0) {
                        adapter.setmData(elist);
                        adapter.notifyDataSetChanged();
                    }
                }
                loadedCount = elist.size();
            }
        } else {
            Logger.error("swipeRefreshLayout null!");
        }
        // Restores the position saved by releaseAdapter once the rebuilt grid has data, then
        // clears it so later loads do not jump back.
        if (selectedPosition != 0) {
            swipeRefreshLayout.scrollToPosition(selectedPosition);
            selectedPosition = 0;
        }
    }

    /**
     * Moves the current user's entry to the front of likelist. If no entry matches and a current
     * user is known, it adds a new entry at the front built from that user's id and avatar. A null
     * or empty likelist is replaced by a single-entry list, and that entry is added even without a
     * current user, with its fields left unset.
     */
    private void markCurrentUserLiked(EmojiInfo emojiInfo) {
        if (getBaseActivity() == null) return;
        if (null != emojiInfo.likelist && emojiInfo.likelist.size() > 0) {
            int index = -1;
            String userId = getBaseActivity().getCurrentUserId();
            for (int j = 0; j < emojiInfo.likelist.size(); j++) {
                CareUserInfo user = emojiInfo.likelist.get(j);
                if (!TextUtils.isEmpty(user.uid) && user.uid.equals(userId)) {
                    index = j;
                    break;
                }
            }
            CareUserInfo user = new CareUserInfo();
            UserInfo userInfo = getBaseActivity().getCurrentUser();
            if (index == -1) {
                if (null != userInfo) {
                    user.uid = userInfo.id;
                    user.avatar = userInfo.avatar;
                    user.avatar_thumb = userInfo.avatar;
                    emojiInfo.likelist.add(0, user);
                }
            } else {
                CareUserInfo temp = emojiInfo.likelist.get(index);
                emojiInfo.likelist.remove(index);
                emojiInfo.likelist.add(0, temp);
            }
        } else {
            emojiInfo.likelist = new ArrayList<>();
            CareUserInfo user = new CareUserInfo();
            UserInfo userInfo = getBaseActivity().getCurrentUser();
            if (null != userInfo) {
                user.uid = userInfo.id;
                user.avatar = userInfo.avatar;
                user.avatar_thumb = userInfo.avatar;
            }
            emojiInfo.likelist.add(user);
        }
    }

    /**
     * Reads the category passed to newInstance and registers eventReceiver for the fragment's
     * whole lifetime; onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            category = bundle.getParcelable("category_info");
        }
        getBaseActivity().registerEventReceiver(eventReceiver);
        if (null != category) {
            Logger.error(category.typename + "onCreate");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.info("Category Fragment onCreatView...");
        if (null != category) {
            Logger.error(category.typename + "onCreateView");
        }
        // The layout, loader, empty view and grid setup are built only when no cached rootView
        // exists. Otherwise the cached view is removed from the container and the fields are
        // rebound to it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.swipe_refresh_with_list_view, null);
            ButterKnife.bind(this, rootView);
            loadDialog = new LoadDialog(getBaseActivity());
            // The loader is given tid set to category.id. Each loaded list reaches onDataLoaded,
            // which broadcasts the new slice before showEmojiList advances loadedCount.
            listLoader = new PageLoader<EmojiInfo>(getBaseActivity(),
                    "http://api.example/index.php?m=emoji&a=getEmojibyTpye", swipeRefreshLayout) {

                @Override
                public void onLoadStart() {
                    super.onLoadStart();
                }

                @Override
                public void onLoadFinish() {
                    super.onLoadFinish();
                }

                @Override
                public TypeToken<MultipleInfo<EmojiInfo>> getTypeToken() {
                    return new TypeToken<MultipleInfo<EmojiInfo>>() {
                    };
                }

                @Override
                public void onContentShown() {
                    emptyView.dimiss();
                }

                @Override
                public void onDataLoaded(List<EmojiInfo> elist) {
                    broadcastLoadedPage(elist);
                    showEmojiList(elist);
                }

                @Override
                public void onPageLoaded() {
                }

            };
            HashMap<String, String> params = new HashMap<>();
            params.put("tid", category.id);
            listLoader.setParams(params);
            swipeRefreshLayout.setGridLayout(2);
            // Item spacing is 4dp converted to pixels with the display density, for example 8
            // pixels at density 2.0.
            swipeRefreshLayout.getRecyclerView().addItemDecoration(new ListSpacingDecoration((int) (4 * getResources().getDisplayMetrics().density), true));
            // Shown when the loader has nothing to display; its retry action reruns
            // listLoader.load().
            emptyView = new EmptyView(getContext(), swipeRefreshLayout, getString(R.string.empty), R.drawable.ic_load_empty, new EmptyView.onRetryListener() {
                @Override
                public void onRetry() {
                    listLoader.load();
                }
            });
            listLoader.setEmptyView(emptyView);

            swipeRefreshLayout.getRecyclerView().addOnScrollListener(new ImageScrollListener(ImageLoader.getInstance(), true, true));

        } else {
            container.removeView(rootView);
            ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    /**
     * Frees the grid when the view is destroyed. It saves the adapter's selected position for
     * showEmojiList to restore, and clears and recycles the GIF view of each holder the
     * RecyclerView can still find. It then drops rootView and the adapter and resets loadedCount
     * to 0, so the next showEmojiList builds a fresh adapter. Nothing happens when no adapter was
     * ever created.
     */
    private void releaseAdapter() {

        if (null != adapter) {
            Logger.error("当前item:" + adapter.getSelected());
            selectedPosition = adapter.getSelected();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                HomeAdapter.ViewHolder holder = (HomeAdapter.ViewHolder) swipeRefreshLayout.getRecyclerView().findViewHolderForAdapterPosition(i);
                if (null != holder && null != holder.ivSquareItemImg) {
                    Logger.error("页面销毁 释放gif");
                    holder.ivSquareItemImg.setImageDrawable(null);
                    holder.ivSquareItemImg.recycle();
                    holder.ivSquareItemImg.recycleLoading();
                    holder.ivSquareItemImg = null;
                }
            }
            swipeRefreshLayout.getRecyclerView().removeAllViews();
            rootView = null;
            adapter = null;
            loadedCount = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (category != null) {
            Logger.error(category.typename + "OnDestroy");
        }
        // Pairs with the registration made in onCreate.
        getBaseActivity().unregisterReceiver(eventReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != category) {
            Logger.error(category.typename + "onDestroyView");
        }
        Logger.info("Category Fragment onDestroyView...");
        releaseAdapter();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (null != category) {
            Logger.error(category.typename + "onDetach");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads only when the fragment is user-visible and the loader holds no items, which leaves
     * hidden fragments and filled lists alone. System.gc is requested just before that load.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            if (listLoader.getDataList() == null || listLoader.getDataList().size() == 0) {
                System.gc();
                listLoader.load();
            }
            if (null != category) {
                Logger.error(category.typename + "onResume");
            }
        }
    }

    /**
     * Reruns onResume when the fragment becomes visible while already resumed, so a fragment
     * resumed while hidden still gets its first load once shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }
}
