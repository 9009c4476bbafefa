/*
 * Shows the users that a given user follows, as a paged list with an empty-state view. newInstance
 * puts the uid in the arguments. onCreate reads the uid, decides whether the list is the current
 * user's own, and registers followReceiver. onCreateView builds the view and a PageLoader once and
 * loads the first page, whose result switches the empty view and reaches the adapter through
 * refreshAdapter. Follow and unfollow broadcasts update the matching row in place, or clear and
 * reload the list when that user is not in it, and they report total changes to the listener.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.CareUserAdapter;
import cn.lannedor.flygift.emoji.bean.CareUserInfo;
import cn.lannedor.flygift.emoji.bean.IFollow;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class UserCareFragment extends BaseFragment {
    @Bind(R.id.pull_recycler_view)
    PullLoadMoreRecyclerView pullRecyclerView;
    @Bind(R.id.empty_area)
    NestedScrollView mEmptyAreaScrollView;

    /**
     * Stays empty when no arguments were set.
     */
    private String userId = "";
    private View rootView = null;

    private PageLoader<CareUserInfo> loader = null;
    private CareUserAdapter adapter = null;

    /**
     * When true, follow changes adjust the total count and an unfollow removes the row.
     */
    private boolean isSelf = false;

    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The string switch below throws NullPointerException if the intent has no action.
            String action = intent.getAction();
            Logger.info("UserCareFragment action:" + action);
            IFollow follow = null;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Without extras, follow stays null and neither branch acts.
                follow = extras.getParcelable("follow");
            }
            switch (action){
                case "cn.lannedor.flygift.emoji.add_care":
                    if (follow != null){
                        // Example: if the followed id is at index 2, row 2 is marked "1" and
                        // redrawn.
                        int index = indexOfFollow(follow);
                        if (index != -1){
                            CareUserInfo info = loader.getDataList().get(index);
                            if (info != null) {
                                info.isfollow = "1";
                                loader.getDataList().set(index,info);
                                if (adapter != null){
                                    adapter.notifyItemChanged(index);
                                }
                                // On the user's own list the follow count is raised by one.
                                if (isSelf){
                                    loader.setTotalCount(loader.getTotalCount() + 1);
                                    if (listener != null){
                                        listener.onCountChanged(UserCareFragment.this,loader.getTotalCount());
                                    }
                                }
                            }
                        }else {
                            //当前listView没有该Follow
                            if(loader != null) {
                                // Paging restarts at 0 and old rows are cleared before the
                                // refresh, so the reloaded list holds no stale entries.
                                loader.setPage(0);
                                if (loader.getDataList() != null) {
                                    loader.getDataList().clear();
                                }
                                loader.refresh();
                            }
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.cancel_care":
                    if (follow != null){
                        int index = indexOfFollow(follow);
                        if (index != -1){
                            // As in the add branch, the refresh branch checks loader. Before
                            // onCreateView, indexOfFollow returns -1 and the refresh branch is
                            // taken, where loader is still null.
                            CareUserInfo info = loader.getDataList().get(index);
                            if (info != null) {
                                info.isfollow = "0";
                                // On the user's own list an unfollowed user leaves the list; for
                                // example, a total of 10 becomes 9 and the row is removed. On
                                // anyone else's list the row stays and is only marked "0".
                                if (isSelf){
                                    loader.getDataList().remove(index);
                                    if (adapter != null) {
                                        adapter.notifyItemRemoved(index);
                                    }
                                    loader.setTotalCount(loader.getTotalCount() - 1);
                                    if (listener != null){
                                        listener.onCountChanged(UserCareFragment.this, loader.getTotalCount());
                                    }
                                }else {
                                    loader.getDataList().set(index,info);
                                    if (adapter != null) {
                                        adapter.notifyItemChanged(index);
                                    }
                                }
                            }
                        }else {
                            if (loader != null) {
                                loader.setPage(0);
                                if (loader.getDataList() != null) {
                                    loader.getDataList().clear();
                                }
                                loader.refresh();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Linear search comparing ids with equals. Returns the first match, or -1 when the loader or
     * its list is missing or no id matches.
     */
    private int indexOfFollow(IFollow follow){
        int index = -1;
        if (loader != null && loader.getDataList() != null) {
            for (int i = 0; i < loader.getDataList().size(); i++) {
                if (loader.getDataList().get(i).id.equals(follow.id)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * The uid goes into the arguments, which survive fragment recreation, and onCreate reads it
     * back from there.
     */
    public static UserCareFragment newInstance(String uid) {
        UserCareFragment fragment = new UserCareFragment();
        Bundle args = new Bundle();
        args.putString("usercare_fragment:uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing before the view is bound. The first call creates the adapter and later calls
     * redraw everything; either way the listener, if set, gets the loader's total.
     */
    private void refreshAdapter(){
        if (pullRecyclerView != null){
            if (adapter == null) {
                // The adapter wraps the loader's own list, so in-place edits to that list show
                // after notify calls.
                adapter = new CareUserAdapter(getBaseActivity(), loader.getDataList());
                pullRecyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            if (listener != null) {
                listener.onCountChanged(UserCareFragment.this , loader.getTotalCount());
            }
        }
    }

    @Override
    public void setPullRefreshEnabled(boolean enabled) {
        if (pullRecyclerView != null){
            pullRecyclerView.setPullRefreshEnable(enabled);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Registered in onCreate, so broadcasts can arrive before the view and loader exist;
        // unregistered in onDestroy.
        getBaseActivity().registerEventReceiver(followReceiver);
        if (args != null){
            userId = args.getString("usercare_fragment:uid");
            // isSelf is true only when the uid matches the logged-in user's id.
            isSelf = userId.equals(getBaseActivity().getCurrentUserId());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Runs only once, and later calls reuse rootView.
            rootView = inflater.inflate(R.layout.layout_recyclerview_with_refresh, null);
            ButterKnife.bind(UserCareFragment.this , rootView);
            pullRecyclerView.setLinearLayout();
            loader = new PageLoader<CareUserInfo>(getBaseActivity(), "http://api.sticker.example/index.php?m=follow&a=get_followListByUid" , UserCareFragment.this.pullRecyclerView) {
                @Override
                public void onDataLoaded(List<CareUserInfo> data) {
                    // A null page leaves visibility unchanged but still refreshes the adapter.
                    if (data != null){
                        if (data.size() > 0){
                            mEmptyAreaScrollView.setVisibility(View.GONE);
                            pullRecyclerView.setVisibility(View.VISIBLE);
                        }else {
                            mEmptyAreaScrollView.setVisibility(View.VISIBLE);
                            pullRecyclerView.setVisibility(View.GONE);
                        }
                    }
                    refreshAdapter();
                }

                @Override
                public TypeToken<MultipleInfo<CareUserInfo>> getTypeToken() {

                    return new TypeToken<MultipleInfo<CareUserInfo>>(){};
                }
            };

            // The empty view shows until the first non-empty page arrives.
            mEmptyAreaScrollView.setVisibility(View.VISIBLE);
            pullRecyclerView.setVisibility(View.GONE);

            HashMap<String ,String> params = new HashMap<>();
            // The loader asks for the follow list of this uid.
            params.put("uid" , userId);
            loader.load(params);
        }else {
            container.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration made in onCreate.
        getBaseActivity().unregisterReceiver(followReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, including the first one right after the initial load in
        // onCreateView.
        loader.refresh();
    }
}
