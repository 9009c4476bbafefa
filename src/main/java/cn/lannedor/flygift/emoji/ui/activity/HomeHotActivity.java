/*
 * Lists hot topics in a pull-to-load-more list. onCreate binds the views, sets the toolbar title
 * and builds a PageLoader in setupList. Every onResume calls loader.refresh, and each finished
 * load calls showTopics. The adapter is created once over the loader's data list, so later loads
 * only notify it.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.TopicAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.bean.TopicInfo;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.widget.ListSpacingDecoration;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HomeHotActivity extends BaseActivity {

    @Bind(R.id.pull_more_recycler_view)
    PullLoadMoreRecyclerView pullMoreRecyclerView;

    private PageLoader<TopicInfo> loader = null;
    private TopicAdapter topicAdapter = null;

    private View rootView = null;

    private void setupList() {
        pullMoreRecyclerView.setLinearLayout();
        // The 12 dp gap is converted to pixels for the screen density before it goes to the
        // decoration.
        pullMoreRecyclerView.getRecyclerView().addItemDecoration(new ListSpacingDecoration(DensityUtil.dipToPx(this, 12), true));
        // The loader owns the topic list. onDataLoaded runs after each load, and the adapter reads
        // loader.getDataList() directly.
        loader = new PageLoader<TopicInfo>(this, "http://emoji.example/index.php?m=emoji_activity&a=activity_list", pullMoreRecyclerView) {
            @Override
            public void onDataLoaded(List<TopicInfo> list) {
                showTopics();
            }

            @Override
            public TypeToken<MultipleInfo<TopicInfo>> getTypeToken() {
                return new TypeToken<MultipleInfo<TopicInfo>>() {};
            }
        };
    }

    private void showTopics() {
        // The first load creates the adapter over the list object returned by getDataList. Later
        // loads only call notify, so they show changes made to that same list object.
        if(null == topicAdapter) {
            topicAdapter = new TopicAdapter(this, loader.getDataList());
            pullMoreRecyclerView.getRecyclerView().setAdapter(topicAdapter);
        } else {
            topicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_hot);
        ButterKnife.bind(this);
        addToolbarSupport();
        setTitle("热门活动");
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loader is built in onCreate, which runs before onResume, so it is set here. The list
        // reloads each time the screen comes back to the front.
        loader.refresh();
    }
}
