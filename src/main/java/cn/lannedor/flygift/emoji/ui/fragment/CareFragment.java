/*
 * Shows a paged feed of followed users' emoji posts in a pull-to-load list. A PageLoader fetches
 * pages into its data list, and onDataLoaded calls refreshList. refreshList either creates the
 * adapter or notifies it only about the rows that changed, tracked through lastItemCount.
 * onRawResponse reads data.isContact from the raw JSON to decide whether the adapter shows its
 * header. A broadcast receiver resets the list on login or logout and swaps edited emoji items in
 * place. Every onResume triggers a load, starting again from page 0 when
 * BaseActivity.isFollowStateChanged is set.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.MainCareAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.IFollow;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.bean.NewCareInfo;
import cn.lannedor.flygift.emoji.tools.DoubleTapScroller;
import cn.lannedor.flygift.emoji.tools.ImageScrollListener;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.ui.activity.MainActivity;
import cn.lannedor.flygift.emoji.widget.EmptyView;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CareFragment extends BaseFragment {

    @Bind(R.id.recycler_main)
    PullLoadMoreRecyclerView recyclerMain;
    @Bind(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;

    private View rootView = null;

    private PageLoader<NewCareInfo> listLoader = null;

    private MainCareAdapter adapter = null;

    private EmptyView emptyView = null;

    @Bind(R.id.iv_takepicture)
    ImageView ivTakepicture;
    /**
     * Size of the loader's data list at the last refresh; refreshList compares it with the current
     * size to pick the notification.
     */
    private int lastItemCount = 0;

    /**
     * Set from isContact in the raw response and applied to the adapter header at the end of every
     * refreshList.
     */
    private boolean headerVisible = true;

    private DoubleTapScroller exposureTracker = null;

    /**
     * Reads the optional "data" emoji and "follow" extras first; only the item_change branch uses
     * the emoji.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            EmojiInfo info = null;
            IFollow follow = null;
            Bundle extra = intent.getExtras();
            if (extra != null) {
                info = extra.getParcelable("data");
                follow = extra.getParcelable("follow");
            }
            switch (action) {
                case "cn.lannedor.flygift.emoji.weixin.logout":
                case "cn.lannedor.flygift.emoji.action_login":
                    // Going back to page 0 and clearing the list shrinks it, so refreshList falls
                    // into its full notifyDataSetChanged branch. Example: 20 items before and 0
                    // now gives a full refresh.
                    if (listLoader != null && listLoader.getDataList() != null) {
                        listLoader.setPage(0);
                        listLoader.getDataList().clear();
                    }
                    refreshList();
                    break;
                case "cn.lannedor.flygift.emoji.item_change":
                    // The adapter is redrawn in full because any number of rows may hold the
                    // changed emoji.
                    if (info != null && listLoader != null && listLoader.getDataList() != null) {
                        updateEmojiInfo(info);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Scans every care entry and replaces every emoji whose id equals info.id with the new object.
     * It does not stop at the first match, so the same emoji appearing under several entries is
     * updated in each.
     */
    private int updateEmojiInfo(EmojiInfo info) {
        if (info != null && listLoader != null && listLoader.getDataList() != null) {
            for (int i = 0; i < listLoader.getDataList().size(); i++) {
                NewCareInfo care = listLoader.getDataList().get(i);
                List<EmojiInfo> emojis = care.emojis;
                for (int j = 0; j < emojis.size(); j++) {
                    if (emojis.get(j).id.equals(info.id)) {
                        care.emojis.set(j, info);
                        listLoader.getDataList().set(i, care);
                    }
                }
            }
        }
        return -1;
    }


    private void refreshList() {
        if (adapter == null) {
            Logger.info("CareFragment:new adapter");
            // The adapter is built over the loader's own data list, and lastItemCount starts from
            // its current size.
            adapter = new MainCareAdapter(getBaseActivity(), listLoader.getDataList());
            if(recyclerMain!=null){
                recyclerMain.setAdapter(adapter);
            }
            lastItemCount = listLoader.getDataList().size();

        } else {
            // Grown list: notify the appended range, after the header row when it shows. Example:
            // 10 items before and 20 now, with the header, gives notifyItemRangeInserted(11, 10).
            if (lastItemCount < listLoader.getDataList().size()) {
                Logger.info("CareFragment:notifyItemRangeInserted");
                adapter.notifyItemRangeInserted(adapter.isShowHead() ? lastItemCount + 1 : lastItemCount, listLoader.getDataList().size() - lastItemCount);
            } else if (lastItemCount != listLoader.getDataList().size()) {
                Logger.info("CareFragment:notifyDataSetChanged");
                adapter.notifyDataSetChanged();
            }
            lastItemCount = listLoader.getDataList().size();
        }
        // The header state is applied after every refresh, so a change to headerVisible from
        // onRawResponse takes effect on the next data load.
        if (headerVisible) {
            adapter.showHeader();
        } else {
            adapter.hideHeader();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_care, null);
            ButterKnife.bind(this, rootView);

            recyclerMain.setLinearLayout();
            // Item count changes with every page, so the RecyclerView must not treat its size as
            // fixed.
            recyclerMain.getRecyclerView().setHasFixedSize(false);
            //内容加载器
            listLoader = new PageLoader<NewCareInfo>(getBaseActivity(), "http://emoji.app.example/index.php?m=follow&a=get_emojiByFollowNew", recyclerMain) {
                @Override
                public TypeToken<MultipleInfo<NewCareInfo>> getTypeToken() {
                    return new TypeToken<MultipleInfo<NewCareInfo>>() {
                    };
                }

                @Override
                public void onDataLoaded(List<NewCareInfo> newCareInfos) {
                    // The cast requires the host activity to be MainActivity; after the list
                    // updates, it is asked to check for new tips.
                    refreshList();
                    ((MainActivity) CareFragment.this.getActivity()).checkNewTips();
                }

                @Override
                public void onRawResponse(String s) {
                    // An empty body is ignored. An isContact of 1 shows the header, any other
                    // integer hides it, and a missing key leaves the previous value unchanged.
                    // JSON errors are printed and otherwise skipped.
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject root = null;
                        try {
                            root = new JSONObject(s);
                            if (root.has("data")) {
                                JSONObject jsonObject = root.getJSONObject("data");
                                if (jsonObject != null) {
                                    //关注隐藏表情提示
                                    if (jsonObject.has("isContact")) {
                                        int isContact = jsonObject.getInt("isContact");
                                        if (isContact == 1) {
                                            //通讯录授权
                                            headerVisible = true;
                                        } else {
                                            headerVisible = false;
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            };

            // The empty view's retry runs the loader again. setEmptyView hands the view to the
            // loader, which decides when to show it.
            emptyView = new EmptyView(getActivity(),
                    recyclerMain,
                    getString(R.string.load_empty),
                    R.drawable.ic_load_empty,
                    new EmptyView.onRetryListener() {
                        @Override
                        public void onRetry() {
                            listLoader.load();
                        }
                    });
            emptyView.setEmptyBtn(getString(R.string.add_care_user));
            emptyView.setOnEmptyClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            listLoader.setEmptyView(emptyView);

            ivTakepicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().toCameraActivity(ivTakepicture);
                }
            });

            // Adds the image loader's scroll listener, built from the shared ImageLoader instance,
            // to the list.
            recyclerMain.getRecyclerView().addOnScrollListener(new ImageScrollListener(ImageLoader.getInstance(), true, true));
        } else {
            //复用rootView前先从原父布局中移除
            container.removeView(rootView);
        }
        // The receiver is registered on every call, including when a cached view is reused.
        getBaseActivity().registerEventReceiver(actionReceiver);
        // The reuse path skips the first bind, so binding again here keeps the @Bind fields
        // pointing at rootView's children.
        ButterKnife.bind(this, rootView);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter makes the next refreshList build a new one, set it on the list and
        // reset lastItemCount.
        recyclerMain.getRecyclerView().removeAllViews();
        adapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (exposureTracker != null) {
            // Double tap on the top bar is turned off while the fragment is paused; onResume
            // builds a new tracker.
            exposureTracker.disableDoubleTap();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast again requires MainActivity. The tracker links its top bar button to this
        // list's RecyclerView.
        exposureTracker = new DoubleTapScroller(((MainActivity) getBaseActivity()).getTopbarButton(), recyclerMain.getRecyclerView());


        // The static flag is consumed once: the list is reset to page 0 and the flag is cleared,
        // so later resumes keep the pages already loaded.
        if (BaseActivity.isFollowStateChanged) {
            listLoader.setPage(0);
            listLoader.getDataList().clear();
            BaseActivity.isFollowStateChanged = false;
        }
        // Loads on every resume, whether or not the list was reset.
        listLoader.load();
    }


}
