/*
 * Video list fragment whose view creation falls through to BaseFragment, which logs and returns
 * the Fragment default. Nothing here inflates a layout or binds views, so the list field, loader
 * and root view stay unset.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.VideoListInfo;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

public class VideoFragment extends BaseFragment {

    @Bind(R.id.pull_more_recycler_view)
    PullLoadMoreRecyclerView pullMoreRecyclerView;
    private PageLoader<VideoListInfo> loader = null;
    private View rootView=null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default returns null, so this fragment has no view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
