/*
 * Shows the user's liked emojis as a swipeable keyboard of 4-column grid pages, fetched batch by
 * batch from a server. loadEmojis appends results to emojiList, buildPageData slices that list
 * into pageMap pages of pageSize items, and EmojiPagerAdapter turns each page into a GridView
 * whose taps go to the listener set with setOnEmojiSelectListener. Swiping near the end requests
 * the next server page, with the loading flag keeping swipes from starting a second request while
 * one runs. Data is loaded lazily in onResume only while the fragment is visible, and a login or
 * logout broadcast drops all cached pages.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.KBEmojiAdapter;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.ui.activity.EmojiKeyboard;
import cn.lannedor.flygift.emoji.widget.EmptyView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class KBLEmojiFragment extends BaseFragment {
    @Bind(R.id.view_page)
    ViewPager viewPage;
    @Bind(R.id.tv_keyboard_emoji_index)
    TextView tvKeyboardEmojiIndex;
    @Bind(R.id.rl_keyboard_emoji)
    RelativeLayout rlKeyboardEmoji;
    private View rootView = null;
    private List<EmojiInfo> emojiList = null;
    /**
     * 1-based server page index sent as "page"; incremented before each load-more request and
     * reset to 1 on login or logout.
     */
    private int pageNumber = 1;
    /**
     * Items asked of the server per request, sent as "limit".
     */
    private int pageLimit = 20;
    private int dataCount = 0;
    /**
     * Grid page count shown by the indicator, derived from the server's total count in
     * handleResponse.
     */
    private int pageCount = 0;
    /**
     * Emojis per grid page; with 4 columns this gives two rows.
     */
    private int pageSize = 8;

    private boolean hasNextPage = false;
    private boolean hasCustomItem = false;
    private int itemSpacing = 10;
    /**
     * True from request start until its response or error is handled; checked before a swipe
     * triggers another load.
     */
    private boolean loading = false;
    /**
     * Last selected pager position, restored whenever showPages installs a new adapter.
     */
    private int currentPage = 0;
    private EmojiPagerAdapter pagerAdapter = null;
    private EmojiKeyboard.EmojiSelectListener emojiKeyboardListener = null;
    private EmptyView emptyView = null;
    /**
     * Grid adapters kept by page position so pages recreated by the pager reuse them.
     */
    private HashMap<Integer, KBEmojiAdapter> adapterCache = new HashMap<>();
    /**
     * Resets paging to the first server page and drops the list, pages and adapters; with
     * emojiList null, the next onResume while visible reloads from scratch.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cn.lannedor.flygift.emoji.action_login") ||
                    action.equals("cn.lannedor.flygift.emoji.weixin.logout")) {
                pageNumber = 1;
                emojiList = null;
                viewPage.setAdapter(null);
                pagerAdapter = null;
                pageMap.clear();
                adapterCache.clear();

            }
        }
    };
    /**
     * Maps grid page index to the emojis it shows, sorted by index; its size is the pager's page
     * count.
     */
    private TreeMap<Integer, ArrayList<EmojiInfo>> pageMap = new TreeMap<>();
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The entry with id "-9988" is the camera item inserted by buildPageData; it opens the
            // camera instead of selecting an emoji.
            EmojiInfo info = (EmojiInfo) adapterView.getAdapter().getItem(i);
            if (info != null) {
                if (info.id.equals("-9988")) {
                    Logger.info("takePicture");
                    if (emojiKeyboardListener != null) {
                        emojiKeyboardListener.openCamera();
                    }

                } else {
                    Logger.info("selection item " + info.title);
                    if (emojiKeyboardListener != null) {
                        emojiKeyboardListener.selectEmoji(info.eid);
                    }

                }
            }
        }
    };

    private void updateIndicator(int index) {
        // Shows a 1-based position, e.g. index 0 with pageCount 3 gives "1/3".
        tvKeyboardEmojiIndex.setText((index + 1) + "/" + pageCount);
    }

    /**
     * Sends page, limit and the current user id; refresh true replaces emojiList with the
     * response, false appends it.
     */
    private void loadEmojis(final boolean refresh) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + pageNumber);
        params.put("limit", "" + pageLimit);
        params.put("uid", getBaseActivity().getCurrentUserId());
        BaseRequest<MultipleInfo<EmojiInfo>> request = new BaseRequest<MultipleInfo<EmojiInfo>>(0, "http://api.example/index.php?m=like&a=get_likeList", params) {
            @Override
            protected void start() {
                // Set here so onPageSelected won't start another load while this one is running.
                loading = true;
            }

            @Override
            public TypeToken<MultipleInfo<EmojiInfo>> getToken() {
                return new TypeToken<MultipleInfo<EmojiInfo>>() {
                };
            }

            protected void handleResponse(MultipleInfo<EmojiInfo> response) {
                // A load-more answer that arrives after the list was reset belongs to the old list.
                if (!refresh && emojiList == null) {
                    loading = false;
                    return;
                }
                if (response != null) {
                    dataCount = response.count;
                    Logger.info("DataCount:" + dataCount);
                    // Ceiling of items / pageSize, counting the camera item when hasCustomItem is
                    // set: dataCount 17 with no camera item gives 17/8.0 = 2.125, truncated to 2,
                    // plus 1 for the remainder 1, so 3 pages.
                    pageCount = (int) ((dataCount + (hasCustomItem ? 1 : 0)) / (pageSize * 1.0f)) + ((dataCount + (hasCustomItem ? 1 : 0)) % pageSize > 0 ? 1 : 0);
                    hasNextPage = response.nextpage == 1;
                    // A refresh starts the list over; a load-more keeps existing items and
                    // appends.
                    if (refresh) {
                        if (emojiList == null)
                            emojiList = new ArrayList<>();
                        else
                            emojiList.clear();
                    }
                    if (response.data != null && response.data.size() > 0) {
                        for (EmojiInfo info : response.data) {
                            Logger.error("info:" + info.title);
                            emojiList.add(info);
                        }
                        // Pages are rebuilt over the whole list after each batch so appended items
                        // reach the last page.
                        showPages();
                    } else {
                        // An empty load-more leaves the current pages unchanged; only an empty
                        // refresh shows the empty view.
                        if (refresh && emptyView != null) {
                            emptyView.showEmpty();
                        }
                    }
                }
                loading = false;
            }

            @Override
            protected void deliverResponse(MultipleInfo<EmojiInfo> response) {
                // Routes the parsed result into handleResponse.
                handleResponse(response);
            }

            @Override
            protected void error(VolleyError error) {
                loading = false;
                // a failed "load more" request must be retried for the same page
                if (!refresh)
                    pageNumber--;
            }
        };
        getBaseActivity().request(request);
    }


    private void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.lannedor.flygift.emoji.action_login");
        intentFilter.addAction("cn.lannedor.flygift.emoji.weixin.logout");
        getBaseActivity().registerReceiver(loginReceiver, intentFilter);
    }

    private void unregisterLoginReceiver() {
        try {
            // Wrapped because unregistering a receiver that is not registered throws.
            getBaseActivity().unregisterReceiver(loginReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPages() {
        // A fresh adapter is set each time so the pager picks up the new page count.
        buildPageData();
        pagerAdapter = new EmojiPagerAdapter();
        viewPage.setAdapter(pagerAdapter);
        viewPage.setCurrentItem(currentPage);
        updateIndicator(currentPage);
    }

    private void buildPageData() {
        if (emojiList != null && emojiList.size() > 0) {
            Logger.error("data size:" + emojiList.size());
            // "-9988" marks the camera entry placed in front of the list
            for (int i = 0; i < emojiList.size(); i++) {
                // Only the first camera entry is removed, then re-inserted at index 0 below, so
                // rebuilding after appended data neither duplicates it nor leaves it mid-list.
                if (emojiList.get(i).id.equals("-9988")) {
                    Logger.error("remove custome item :" + i);
                    emojiList.remove(i);
                    break;
                }
            }
            if (hasCustomItem) {
                if (!emojiList.get(0).id.equals("-9988")) {
                    EmojiInfo customItem = new EmojiInfo();
                    customItem.id = "-9988";
                    Logger.error("add custome item :");
                    emojiList.add(0, customItem);
                }
            }
            // Ceiling of size / pageSize: 20 items give 2.5, truncated to 2, and the remainder 4
            // adds a third page.
            int count = (int) (emojiList.size() / (pageSize * 1.0f));
            Logger.error("count:" + count);
            if (emojiList.size() % (pageSize * 1.0f) > 0)
                count++;

            for (int i = 0; i < count; i++) {
                // Existing page lists are cleared and refilled in place rather than replaced, so
                // the list object handed to a cached grid adapter stays the one in pageMap.
                if (!pageMap.containsKey(i)) {
                    ArrayList<EmojiInfo> list = new ArrayList<EmojiInfo>();
                    // Page i takes pageSize items starting at i*pageSize, or the remainder on the
                    // last page: with 20 items, page 2 gets 20 - 16 = 4.
                    for (int j = 0; j < ((i + 1) * pageSize < emojiList.size() ? pageSize : emojiList.size() - pageSize * i); j++) {
                        Logger.error("showNum:" + i + "/" + emojiList.get(i * pageSize + j).id);
                        list.add(emojiList.get(i * pageSize + j));
                    }
                    pageMap.put(i, list);
                } else {
                    ArrayList<EmojiInfo> list = pageMap.get(i);
                    list.clear();
                    for (int j = 0; j < ((i + 1) * pageSize < emojiList.size() ? pageSize : emojiList.size() - pageSize * i); j++) {
                        Logger.error("showNum:" + i + "/" + emojiList.get(i * pageSize + j).id);
                        list.add(emojiList.get(i * pageSize + j));
                    }
                }
            }
        }
    }

    class EmojiPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageMap.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the GridView itself as the page key.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            KBEmojiAdapter adapter = null;
            // A cached adapter is refreshed since its page list may have been refilled by
            // buildPageData.
            if (adapterCache.containsKey(position)) {
                adapter = adapterCache.get(position);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new KBEmojiAdapter(getContext(), pageMap.get(position));
                adapterCache.remove(position);
                adapterCache.put(position, adapter);
            }
            Logger.info(position + "/" + adapter.getCount());
            // A new grid view is inflated on every instantiation; only the adapter is reused.
            GridView gridView = (GridView) LayoutInflater.from(getContext()).inflate(R.layout.layout_emoji_keyborad_page, null);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setNumColumns(4);
            container.addView(gridView);
            return gridView;
        }

    }

    public void setOnEmojiSelectListener(EmojiKeyboard.EmojiSelectListener listener) {
        this.emojiKeyboardListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation; later calls reuse it and its listeners
        // instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_keyboard_emoji, null);
            ButterKnife.bind(this, rootView);
            itemSpacing = DensityUtil.dipToPx(getContext(), 10);
            viewPage.setOffscreenPageLimit(1);
            viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    updateIndicator(position);
                    // load the next page of data when approaching the end
                    if ((position + 2) * pageSize > emojiList.size() && hasNextPage && !loading) {
                        pageNumber++;
                        loadEmojis(false);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Retry reloads from the start as a refresh.
            emptyView = new EmptyView(getContext(), rlKeyboardEmoji, getString(R.string.empty_like_emoji), -1, new EmptyView.onRetryListener() {
                @Override
                public void onRetry() {
                    loadEmojis(true);
                }
            });
            emptyView.setEmptyBtnVisibility(false);
        } else {
            // Removes the reused root from the container before it is returned again, since a view
            // can be attached to only one parent.
            container.removeView(rootView);
        }
        registerLoginReceiver();
        // Rebinding is needed on reuse because onDestroyView unbinds, which nulls the bound view
        // fields.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration done in each onCreateView.
        unregisterLoginReceiver();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only for the visible fragment; with data already present, pages are rebuilt
        // instead of fetched.
        if (getUserVisibleHint()) {
            if (emojiList == null || emojiList.size() == 0)
                loadEmojis(true);
            else
                showPages();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible after resume runs the same load-or-show path that onResume skipped
        // while hidden.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }
}
