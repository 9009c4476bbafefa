/*
 * Shows the folders that hold videos and opens the video screen for the folder the user taps.
 * onCreate binds the views and sets up a vertical list and an empty view. It then loads the
 * folders once at once and again after a media scan of external storage. Each load sends a message
 * to the handler, which shows the empty view when there are no folders and otherwise builds or
 * refreshes the list's adapter. The fields videoDirectories and adapter are shared by these steps,
 * and a null adapter makes the next refresh build a new one. A broadcast with the app's event
 * action closes the activity.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.VideoDirectoryAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.VideoDirectoryInfo;
import cn.lannedor.flygift.emoji.tools.VideoDirectoryLoader;
import cn.lannedor.flygift.emoji.widget.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDirectoryActivity extends BaseActivity{
    @Bind(R.id.rv_video_directory)
    RecyclerView rvVideoDirectory;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.fl_show_container)
    FrameLayout flShowContainer;
    /**
     * Built in initViews and shown by the handler whenever the folder map is null or empty.
     */
    private EmptyView emptyView = null;
    /**
     * Replaced as a whole by the scan callback, never edited in place.
     */
    private HashMap<Integer,VideoDirectoryInfo> videoDirectories = null;
    /**
     * Null means the next refreshDirectoryList builds a new adapter from the current map.
     */
    private VideoDirectoryAdapter adapter = null;
    /**
     * 初始化
     */
    private void initViews(){
        addToolbarSupport();
        setTitle(getString(R.string.import_video));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideoDirectory.setLayoutManager(linearLayoutManager);
        rvVideoDirectory.setHasFixedSize(true);

        // Places the empty state inside flShowContainer with the load-empty text and icon.
        emptyView = new EmptyView(getActivity(),flShowContainer,getString(R.string.load_empty), R.drawable.ic_load_empty,null);
    }
    /**
     * 加载文件夹资源
     */
    private void loadVideoDirectories(){
        // The first load runs on the calling thread, so the list can appear before the scan
        // finishes.
        videoDirectories = VideoDirectoryLoader.load(getActivity());
        handler.sendEmptyMessage(0);
        try{
            // Scans the external storage root for video/mp4 files and loads the folders again when
            // the scan reports completion.
            MediaScannerConnection.scanFile
                    (
                            this,
                            new String[]
                                    {
                                            Environment.getExternalStorageDirectory().getPath()
                                    },
                            new String[]{"video/mp4"}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            HashMap<Integer, VideoDirectoryInfo> videoDirectories = VideoDirectoryLoader.load(getActivity());
                            if(videoDirectories!=null){
                                // Keeps the old map unless the new one has more folders. For
                                // example, if the first load found 3 folders, a rescan with 5
                                // replaces the map, while a rescan with 3 or 2 keeps the old one.
                                if(VideoDirectoryActivity.this.videoDirectories==null||videoDirectories.size()>VideoDirectoryActivity.this.videoDirectories.size()){
                                    // The new folders replace the list, and the adapter is rebuilt from them.
                                    VideoDirectoryActivity.this.videoDirectories = videoDirectories;
                                    // The old adapter was given a list built from the old map, so
                                    // it is dropped so that the handler rebuilds it.
                                    adapter = null;
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }
                    });
        }catch (Exception e){
            // A failure to start the scan is only printed, and the folders from the first load
            // stay on screen.
            e.printStackTrace();
        }
    }
    public void refreshDirectoryList(){
        // An existing adapter only gets notifyDataSetChanged, and its list is not refilled from
        // the map here.
        if(adapter==null){
            List<VideoDirectoryInfo> infos = new ArrayList<VideoDirectoryInfo>();
            if(videoDirectories!=null){
                // Rows follow the map's iteration order, not the order of its keys.
                for (Map.Entry<Integer,VideoDirectoryInfo> infoEntry:videoDirectories.entrySet())
                    infos.add(infoEntry.getValue());
            }
            adapter = new VideoDirectoryAdapter(this,infos);
            adapter.setOnItemClickListener(new VideoDirectoryAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view,VideoDirectoryInfo videoDirectoryInfo) {
                    // Passes on the extras this activity was started with, plus the tapped folder
                    // under "videoinfo:data".
                    Bundle bundle = getIntent().getExtras();
                    if(bundle==null)
                        bundle = new Bundle();
                    bundle.putParcelable("videoinfo:data",videoDirectoryInfo);
                    toActivity(VideoActivity.class,bundle);
                }
            });
            rvVideoDirectory.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Created on the thread that builds the activity, so UI updates requested from the scan
     * callback run there; the message code is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(videoDirectories==null||videoDirectories.size()==0){
                emptyView.showEmpty();
            }else{
                refreshDirectoryList();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_directory);
        // Must come before initViews, which uses rvVideoDirectory and flShowContainer.
        ButterKnife.bind(this);
        initViews();
        loadVideoDirectories();
        registerEventReceiver(finishReceiver);
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("cn.lannedor.flygift.emoji.event"))
                finish();
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Any exception while unregistering is ignored so the activity can still be torn down.
            unregisterReceiver(finishReceiver);
        }catch (Exception e){
        }
    }
}
