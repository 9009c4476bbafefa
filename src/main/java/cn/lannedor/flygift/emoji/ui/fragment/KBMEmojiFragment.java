/*
 * Shows the current user's emoji as a paged keyboard of grids and fetches them from the server
 * twenty at a time. loadEmojis requests one server page and stores or appends the results in
 * emojiList, then calls refreshPages. refreshPages has buildPages cut the list into slices of
 * eight in pageItems and installs a new EmojiPagerAdapter, which turns each slice into a
 * four-column GridView. Selecting a page near the end of the loaded data requests the next server
 * page, and the two registered broadcasts reset all loaded state. Taps go to the keyboard
 * listener: the "-9988" placeholder opens the camera, and any other item selects its emoji id.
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KBMEmojiFragment extends BaseFragment {

    @Bind(R.id.view_page)
    ViewPager viewPage;
    @Bind(R.id.tv_keyboard_emoji_index)
    TextView tvKeyboardEmojiIndex;
    @Bind(R.id.rl_keyboard_emoji)
    RelativeLayout rlKeyboardEmoji;

    private View rootView = null;

    /**
     * Every emoji loaded so far, in display order. null means nothing is loaded or the list was
     * reset. After buildPages runs with showCustomItem set, the list holds the "-9988" placeholder
     * at index 0.
     */
    private List<EmojiInfo> emojiList = null;

    /**
     * 当前页 从 1 开始
     */
    private int page = 1;

    private int pageSize = 20;

    /**
     * totalCount is the server's item count. pageCount is the number of keyboard pages computed
     * from it in onSuccess, and only the index text uses it.
     */
    private int totalCount = 0;
    private int pageCount = 0;

    /**
     * Eight items in four columns give two rows per keyboard page.
     */
    private int itemsPerPage = 8;
    private boolean hasNextPage = false;
    /**
     * When true, buildPages keeps one "-9988" entry at the front of the list, and onSuccess counts
     * it as one extra item in pageCount.
     */
    private boolean showCustomItem = true;

    private int padding = 10;

    /**
     * True from the request's start() until onSuccess or error runs, so onPageSelected cannot
     * start a second load-more while one is pending.
     */
    private boolean loading = false;

    private EmojiPagerAdapter pagerAdapter = null;

    private EmojiKeyboard.EmojiSelectListener keyboardListener = null;

    /**
     * Caches one grid adapter per pager position. buildPages refills the same ArrayList for each
     * page, so a cached adapter sees the new items once instantiateItem calls notifyDataSetChanged
     * on it.
     */
    private HashMap<Integer, KBEmojiAdapter> gridAdapters = new HashMap<Integer, KBEmojiAdapter>();
    /**
     * The last selected pager position. refreshPages restores it after it installs a new adapter.
     */
    private int currentPage = 0;

    private EmptyView emptyView = null;


    /**
     * For either registered action, drops all loaded data, the page slices and the cached
     * adapters, and starts again from server page 1. With emojiList null, the next onResume runs a
     * full loadEmojis(true). notifyDataSetChanged runs after pageItems is cleared, so the current
     * pager sees zero pages.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("cn.lannedor.flygift.emoji.action_login") || action.equals("cn.lannedor.flygift.emoji.weixin.logout")) {
                page = 1;
                emojiList = null;
                pageItems.clear();
                gridAdapters.clear();
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
                pagerAdapter = null;
            }
        }
    };

    /**
     * 每页显示的内容
     */
    private TreeMap<Integer, ArrayList<EmojiInfo>> pageItems = new TreeMap<Integer, ArrayList<EmojiInfo>>();


    /**
     * Shows a 1-based position, so index 0 with pageCount 3 gives "1/3".
     */
    private void updateIndexText(int index){
        this.tvKeyboardEmojiIndex.setText((index+1)+"/"+pageCount);
    }


    /**
     * isRefresh true replaces emojiList, and false appends to it. The caller sets page first:
     * onPageSelected increments it before a load-more, and error decrements it again so the same
     * page is requested next time.
     */
    private void loadEmojis(boolean isRefresh) {

        final boolean refresh = isRefresh;
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("limit", pageSize + "");
        params.put("type", "1");
        params.put("uid", getBaseActivity().getCurrentUserId());

        getBaseActivity().request(new BaseRequest<MultipleInfo<EmojiInfo>>(Request.Method.GET, "http://api.example/index.php?m=emoji&a=get_myemoji", params) {

            @Override
            protected void onSuccess(MultipleInfo<EmojiInfo> object) {
                loading = false;
                // A load-more answer that arrives after the list was reset belongs to the old list.
                if (!refresh && emojiList == null) {
                    return;
                }
                if (object != null) {
                    // Uses the server count rather than emojiList.size(), so the index text can
                    // show pages that have not been fetched yet.
                    totalCount = object.count;
                    Logger.info("DataCount:" + totalCount);
                    // Takes the ceiling of (count + placeholder) / itemsPerPage. The float
                    // division is truncated by the cast, and one more page is added for a
                    // remainder. For totalCount 15: 16 / 8 = 2.0 gives 2, remainder 0, so 2 pages.
                    // For 17: 18 / 8 = 2.25 gives 2, remainder 2, so 3 pages.
                    pageCount = (int) ((totalCount + (showCustomItem ? 1 : 0)) / (1.0f * itemsPerPage)) + (((totalCount + (showCustomItem ? 1 : 0)) % itemsPerPage) > 0 ? 1 : 0);
                    hasNextPage = object.nextpage == 1;
                    if (refresh) {
                        if (emojiList == null) {
                            emojiList = new ArrayList<EmojiInfo>();
                        } else {
                            emojiList.clear();
                        }
                    }

                    // Pages are rebuilt only when the response carried data. A response without
                    // data still updates the counts and hasNextPage.
                    if (object.data != null) {
                        for (EmojiInfo info : object.data) {
                            Logger.error("info:" + info.title);
                            emojiList.add(info);
                        }
                        refreshPages();
                    }
                }
            }

            @Override
            protected void error(VolleyError error) {
                loading = false;
                if (!refresh) {
                    page--;
                }
            }

            @Override
            protected void start() {
                loading = true;
            }

            @Override
            public TypeToken<MultipleInfo<EmojiInfo>> getToken() {
                return new TypeToken<MultipleInfo<EmojiInfo>>() {
                };
            }
        });
    }

    /**
     * Called from onCreateView and paired with unregisterLoginReceiver in onDestroyView.
     */
    private void registerLoginReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.lannedor.flygift.emoji.action_login");
        filter.addAction("cn.lannedor.flygift.emoji.weixin.logout");
        getBaseActivity().registerReceiver(loginReceiver, filter);
    }

    private void unregisterLoginReceiver(){
        try {
            // Android throws if the receiver is not registered. The exception is caught and
            // printed so the fragment's teardown does not fail.
            getBaseActivity().unregisterReceiver(loginReceiver);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 刷新显示页面
     */
    private void refreshPages() {
        // viewPage is null before the view is bound or after unbind. The data stays in emojiList,
        // and onResume shows it later.
        if(this.viewPage == null) {
            return;
        }
        buildPages();
        // Uses a fresh adapter and setAdapter so the pager rebuilds every page, then moves back to
        // the page that was selected before.
        pagerAdapter = new EmojiPagerAdapter();
        viewPage.setAdapter(pagerAdapter);
        viewPage.setCurrentItem(currentPage);
        updateIndexText(currentPage);
    }

    /**
     * 构建页面
     */
    private void buildPages() {
        // With nothing loaded, pageItems is left unchanged.
        if (emojiList == null || emojiList.size() <= 0) {
            return;
        }
        Logger.error("data size:" + emojiList.size());
        // Removes the first placeholder found, wherever it sits, before one is put back at the
        // front. Without this step, items appended or added at index 0 would push an old
        // placeholder out of first place and leave two of them.
        for (int i = 0; i < emojiList.size(); i++) {
            if (emojiList.get(i).id.equals("-9988")) {
                Logger.error("remove custome item :" + i);
                emojiList.remove(i);
                break;
            }
        }

        if (showCustomItem && !emojiList.get(0).id.equals("-9988")) {
            EmojiInfo customeInfo = new EmojiInfo();
            customeInfo.id = "-9988";
            Logger.error("add custome item :");
            emojiList.add(0, customeInfo);
        }

        // This local pageCount hides the field and counts the list as it is, placeholder included.
        // For 9 entries, 9 / 8 = 1.125 gives 1, and the remainder 1 adds a page, for 2.
        int pageCount = (int) (emojiList.size() / (1.0f * itemsPerPage));
        Logger.error("count:" + pageCount);
        if (emojiList.size() % (1.0f * itemsPerPage) > 0) {
            pageCount++;
        }
        // Refills an existing ArrayList for a page instead of replacing it, so cached grid
        // adapters keep pointing at the right list.
        for (int i = 0; i < pageCount; i++) {
            ArrayList<EmojiInfo> showList;
            if (!pageItems.containsKey(i)) {
                showList = new ArrayList<EmojiInfo>();
                // A page takes itemsPerPage entries unless it is the last one, which takes what
                // remains. With 10 entries, page 1 checks 16 < 10, which is false, so it takes 10
                // - 8 = 2 entries, indices 8 and 9.
                for (int k = 0; k < (((i + 1) * itemsPerPage < emojiList.size()) ? itemsPerPage : (emojiList.size() - i * itemsPerPage)); k++) {
                    Logger.error("showNum:" + i + "/" + emojiList.get(i * itemsPerPage + k).id);
                    showList.add(emojiList.get(i * itemsPerPage + k));
                }
                pageItems.put(i, showList);
            } else {
                showList = pageItems.get(i);
                showList.clear();
                for (int k = 0; k < (((i + 1) * itemsPerPage < emojiList.size()) ? itemsPerPage : (emojiList.size() - i * itemsPerPage)); k++) {
                    Logger.error("showNum:" + i + "/" + emojiList.get(i * itemsPerPage + k).id);
                    showList.add(emojiList.get(i * itemsPerPage + k));
                }
                pageItems.put(i, showList);
            }
        }
    }

    /**
     * Puts a new emoji first and redraws the pages. It works even before any load has run. Because
     * the placeholder is removed here and buildPages puts it back at index 0, the new emoji ends
     * up second when showCustomItem is set.
     */
    public void addEmoji(EmojiInfo info) {
        if(info == null) {
            return;
        }
        if (emojiList == null) {
            emojiList = new ArrayList<EmojiInfo>();
        }
        for (int i = 0; i < emojiList.size(); i++) {
            if (emojiList.get(i).id.equals("-9988")) {
                Logger.error("remove custome item :" + i);
                emojiList.remove(i);
                break;
            }
        }
        emojiList.add(0,info);
        refreshPages();
    }


    public void setKeyboardListener(EmojiKeyboard.EmojiSelectListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's lifetime. A later call removes it from
        // container before returning it again.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_keyboard_emoji, null);
            ButterKnife.bind(this, rootView);
            padding = DensityUtil.dipToPx(getContext(), 10);

            // Keeps one page built on each side of the visible page.
            viewPage.setOffscreenPageLimit(1);
            viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    updateIndexText(position);
                    // Loads more once the page after the selected one would not be full. With 16
                    // entries and 8 per page, position 0 gives 2 * 8 = 16, which is not more than
                    // 16. Position 1 gives 24 > 16 and triggers a load when the server reported a
                    // next page.
                    if (emojiList != null && (position + 2) * itemsPerPage > emojiList.size()) {
                        if (hasNextPage && !loading) {
                            page++;
                            loadEmojis(false);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } else {
            container.removeView(rootView);
        }

        // Registered on every view creation, and onDestroyView unregisters it each time.
        registerLoginReceiver();

        // Runs on both branches, so fields cleared by ButterKnife.unbind are bound again when the
        // cached rootView is reused.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterLoginReceiver();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only while this is the visible page and a user is logged in. With no data it
        // fetches page one, and otherwise it rebuilds the pages from memory.
        if (getUserVisibleHint() && getBaseActivity().isLogin()) {
            if (emojiList == null || emojiList.size() == 0) {
                loadEmojis(true);
            } else {
                refreshPages();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can resume a fragment before showing it, so becoming visible after resume
        // re-runs the onResume loading logic.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            EmojiInfo info = (EmojiInfo) adapterView.getAdapter().getItem(index);
            if (info != null) {
                // The placeholder entry opens the camera. Every other entry is passed on by id.
                if (info.id.equals("-9988")) {
                    Logger.info("takePicture");
                    if (keyboardListener != null) {
                        keyboardListener.openCamera();
                    }
                } else {
                    Logger.info("selection item " + info.title);
                    if (keyboardListener != null) {
                        keyboardListener.selectEmoji(info.id);
                    }
                }
            }
        }
    };

    /**
     * Gives one page per pageItems entry. Each page is a GridView inflated anew and used as its
     * own key object, which is why isViewFromObject compares by identity.
     */
    class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            KBEmojiAdapter adapter;
            // A cached adapter is reused and notified, because its list may have been refilled.
            // Otherwise a new adapter wraps this page's list from pageItems and is cached.
            if(gridAdapters.containsKey(position)) {
                adapter = gridAdapters.get(position);
                adapter.notifyDataSetChanged();
            } else {
                adapter = new KBEmojiAdapter(getContext(), pageItems.get(position));
                gridAdapters.remove(position);
                gridAdapters.put(position, adapter);
            }
            Logger.info(position + "/" + adapter.getCount());

            GridView gridView = (GridView) LayoutInflater.from(getContext()).inflate(R.layout.layout_emoji_keyborad_page, null);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setNumColumns(4);

            container.addView(gridView);
            return gridView;
        }

    }

}
