/*
 * Lists the videos of one folder, passed as videoinfo:data, in a three-column grid and opens
 * VideoDetailActivity for the tapped video. It also closes itself when a broadcast with action
 * cn.lannedor.flygift.emoji.event arrives. The receiver is registered at the end of onCreate and
 * unregistered in onDestroy.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.VideoAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.VideoDirectoryInfo;
import cn.lannedor.flygift.emoji.bean.VideoInfo;

/**
 * 一个文件夹里的视频, 点一个进入 VideoDetailActivity 截取片段
 */
public class VideoActivity extends BaseActivity {

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action that reaches this receiver is ignored.
            if ("cn.lannedor.flygift.emoji.event".equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        addToolbarSupport();
        // Expects both the extras and the folder to be present; the folder supplies the title and
        // the list for the adapter.
        VideoDirectoryInfo directory = getIntent().getExtras().getParcelable("videoinfo:data");
        setTitle(directory.display_name);
        RecyclerView rvVideo = (RecyclerView) findViewById(R.id.rv_video);
        rvVideo.setLayoutManager(new GridLayoutManager(this, 3));
        VideoAdapter adapter = new VideoAdapter(this, directory.list);
        adapter.setOnItemClickListener(new VideoAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, VideoInfo data) {
                // 相机页传来的参数(活动 id、是否回调)一并带给下一页
                Bundle bundle = new Bundle(getIntent().getExtras());
                // The folder is dropped from the copied extras and the tapped video is added. The
                // next page therefore gets every other launching extra unchanged, but not the
                // whole folder.
                bundle.remove("videoinfo:data");
                bundle.putParcelable("videoDetailActivity:data", data);
                toActivity(VideoDetailActivity.class, bundle);
            }
        });
        rvVideo.setAdapter(adapter);
        registerEventReceiver(finishReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            // 未注册
        }
    }
}
