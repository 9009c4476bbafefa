/*
 * Feeds a RecyclerView of video rows, each with a cover image, tag, hit count, title, like button
 * and a player whose height is 0.57 of the screen width. onCreateViewHolder inflates a row and
 * remembers it as the latest holder. onBindViewHolder tags the row with its position and passes
 * the VideoListInfo to the holder's onBind. onBind sets up the player with the item's play URL or
 * a fixed fallback. A tap on the load overlay asks the server for the play URL by item id and
 * starts playback. Share taps go to the registered share listener, and the like view gets the
 * listener given to the constructor.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.VideoListInfo;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.tools.EmptyVideoCallback;
import cn.lannedor.flygift.emoji.widget.LikeBtnView;
import cn.lannedor.flygift.emoji.widget.NormalGSYVideoPlayer;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.ListVideoUtil;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoBaseAdapter extends RecyclerView.Adapter<VideoBaseAdapter.VideoBaseHolder> {
    /**
     * Serves both as the log tag and as the play tag set on each row's player in onBind.
     */
    public static final String TAG = "RecyclerBaseAdapter";
    private List<VideoListInfo> itemDataList = null;
    public Context context = null;
    private onShareClickListener mOnShareClickListener = null;
    private LikeBtnView.LikeListener mLikeListener = null;
    private onLoadUrlListener mOnLoadUrlListener = null;
    private BaseActivity mBaseActivity;
    private ListVideoUtil listVideoUtil;

    /**
     * Holder most recently made by onCreateViewHolder. RecyclerView creates several holders and
     * reuses them, so this need not be the row on screen or the one playing.
     */
    private VideoBaseHolder mHolder;
    public VideoBaseHolder getHolder(){
        return mHolder;
    }
    /**
     * context is used to inflate rows, read the screen width and load covers. mBaseActivity sends
     * the play-URL request. likeListener is handed to every row's like view.
     */
    public VideoBaseAdapter(Context context, List<VideoListInfo> itemDataList,BaseActivity mBaseActivity,LikeBtnView.LikeListener likeListener){
        this.mBaseActivity = mBaseActivity;
        this.itemDataList = itemDataList;
        this.context = context;
        this.mLikeListener = likeListener;
    }
    @Override
    public int getItemCount() {
        // itemDataList must be non-null by the time the RecyclerView asks for a count, because the
        // constructor and setItemDataList store it as given.
        return itemDataList.size();
    }

    @Override
    public void onBindViewHolder(final VideoBaseHolder holder, int position) {
        VideoListInfo item = itemDataList.get(position);
        // When a pending play-URL answer arrives, it compares this position tag with its own
        // position to check that the row still shows the same item.
        holder.itemView.setTag(position);
        holder.onBind(position,item);
    }

    @Override
    public VideoBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_base_item,parent,false);
        VideoBaseHolder holder = new VideoBaseHolder(view);
        mHolder = holder;
        return holder;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter before the RecyclerView rebinds
     * rows.
     */
    public void setItemDataList(List<VideoListInfo> itemDataList) {
        this.itemDataList = itemDataList;
    }

    /**
     * Holds one row's views, binds a VideoListInfo into them and handles share taps in onClick.
     */
    public class VideoBaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        @Bind(R.id.video_item_player)
        NormalGSYVideoPlayer gsyVideoPlayer;
        @Bind(R.id.item_video_iv_cover)
        ImageView imageView;
        @Bind(R.id.video_item_tag)
        TextView mTvTag;
        @Bind(R.id.video_tv_play_number)
        TextView mTvNumder;
        @Bind(R.id.video_item_title)
        TextView mTvTitle;
        @Bind(R.id.video_item_share)
        ImageView mIvShare;
        @Bind(R.id.video_item_like)
        LikeBtnView mIvike;
        @Bind(R.id.video_top)
        RelativeLayout mTop;
        @Bind(R.id.video_rl_layout)
        RelativeLayout mRl;
        @Bind(R.id.video_fl_layout)
        FrameLayout mFl;
        @Bind(R.id.fl_video_player)
        RelativeLayout mLoadUrl;
        /**
         * Set in onBind to the fixed fallback URL, and replaced by the server's answer once the
         * load overlay is tapped.
         */
        private String mVideoUrl;

        public VideoBaseHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mIvShare.setOnClickListener(this);

            // Row height comes from the screen width, not from the parent: on a 1080-pixel-wide
            // screen it is (int)(1080 * 0.57) = 615.
            int width = context.getResources().getDisplayMetrics().widthPixels;

            // mFl sits in a LinearLayout, mRl in a FrameLayout and the player in a RelativeLayout.
            // Each cast must match the row layout's real parent type or it throws
            // ClassCastException.
            LinearLayout.LayoutParams fparam = (LinearLayout.LayoutParams) mFl.getLayoutParams();
            fparam.height = (int) (width * 0.57);
            mFl.setLayoutParams(fparam);

            FrameLayout.LayoutParams lparam = (FrameLayout.LayoutParams) mRl.getLayoutParams();
            mRl.setLayoutParams(lparam);
            lparam.height = (int) (width * 0.57);
            mRl.setLayoutParams(lparam);

            RelativeLayout.LayoutParams paramsOne = (RelativeLayout.LayoutParams) gsyVideoPlayer.getLayoutParams();
            paramsOne.height = (int) (width * 0.57);

            gsyVideoPlayer.setLayoutParams(paramsOne);
            // The cover shares the player's params object, so both get the same height.
            imageView.setLayoutParams(paramsOne);
        }

        private void resolveFullBtn(final StandardGSYVideoPlayer standardGSYVideoPlayer) {
            standardGSYVideoPlayer.startWindowFullscreen(context, true, true);
        }

        public NormalGSYVideoPlayer getGsyVideoPlayer() {
            return gsyVideoPlayer;
        }
        public TextView getTvNumder() {
            return mTvNumder;
        }
        /**
         * Kept across binds, so when an item has no v_title the row shows the title left over from
         * the previous item bound to this holder.
         */
        String title = "";
        public void onBind(final int position, VideoListInfo item) {
            // Alpha runs on a 0 to 255 scale, so 100 makes the top bar background about 39 percent
            // opaque.
            mTop.getBackground().setAlpha(100);
            if (item == null){
                return;
            }

            String thumbPath = item.v_pic;
            if (!TextUtils.isEmpty(thumbPath)){
                Picasso.with(context).load(thumbPath).into(imageView);
            }

            // An Android view can have only one parent, so the cover is detached from wherever it
            // sits before it is handed to the player as its thumbnail.
            if (imageView.getParent() != null) {
                ViewGroup parent = (ViewGroup) imageView.getParent();
                parent.removeView(imageView);
            }
            gsyVideoPlayer.setThumbImageView(imageView);

            // When getNetLayout() is null, none of the text, like state or URL is bound and the row only
            // logs an error.
            if (gsyVideoPlayer.getNetLayout()!=null){
                if (gsyVideoPlayer.getNetLayout().getVisibility()==View.VISIBLE){
                    gsyVideoPlayer.getNetLayout().setVisibility(View.GONE);
                }
                if (imageView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) imageView.getParent();
                    parent.removeView(imageView);
                }
                gsyVideoPlayer.setThumbImageView(imageView);
                if (null != gsyVideoPlayer.getNetLayout() && gsyVideoPlayer.getNetLayout().getVisibility() == View.VISIBLE) {
                    gsyVideoPlayer.getNetLayout().setVisibility(View.GONE);
                }

                String tag = item.v_tags;
                if (!TextUtils.isEmpty(tag)) {
                    mTvTag.setText(tag);
                }

                final int hits = item.hits;
                // Shows the hit count followed by a fixed suffix, so 41 shows as "41" and the
                // suffix.
                mTvNumder.setText(hits + "播放");

                final int id = item.id;
                title = item.v_title != null ? item.v_title : title;
                if (!TextUtils.isEmpty(title)) {
                    mTvTitle.setText(title);
                }
                // The like view counts as liked only when the string form of islike is exactly
                // "1". The item itself is stored as the view's tag.
                mIvike.setLikeNum(Integer.valueOf(item.likes), "1".equals(String.valueOf(item.islike)));
                mIvike.setTag(item);
                mIvike.setLikeListener(mLikeListener);
                mVideoUrl = "http://baobab.wdjcdn.com/14564977406580.mp4";
                // item.play is used unless it is null or empty; in that case the fallback in
                // mVideoUrl is used. The title goes to the player as its extra object.
                gsyVideoPlayer.setUp(TextUtils.isEmpty(item.play)? mVideoUrl :item.play, true, null, new Object[]{title});

                //进入页面视频加载
                if (mLoadUrl.getVisibility() == View.GONE) {
                    mLoadUrl.setVisibility(View.VISIBLE);
                }
                // The overlay is made visible on every bind and is the only way to fetch the
                // server-side URL. A tap hides it, sends a GET with the item's id through the
                // activity, and plays what comes back.
                mLoadUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoadUrl.setVisibility(View.GONE);
                        Map<String, String> map = new HashMap<>();
                        map.put("id", String.valueOf(id));
                        mBaseActivity.request(new BaseStringRequest(Request.Method.GET, "http://api.example/index.php?m=vedio&a=vedio", map) {
                            @Override
                            protected void start() {
                            }

                            @Override
                            protected void deliverResponse(String response) {
                                // position and itemView are captured at bind time. If the holder
                                // was recycled for another row before the answer came, its tag
                                // differs and the answer is dropped, so it cannot start another
                                // row's player.
                                if (!Integer.valueOf(position).equals(itemView.getTag())) {
                                    return;
                                }
                                try {
                                    // BaseStringRequest already hands over the answer's data,
                                    // which is the play URL.
                                    mVideoUrl = response;
                                    gsyVideoPlayer.setUp(mVideoUrl, true, null, new Object[]{title});
                                    gsyVideoPlayer.startPlayLogic();
                                    //点击重新播放，添加播放量
                                    mTvNumder.setText(hits + 1 + "播放");
                                    if (gsyVideoPlayer.getCurrentState() == 6) {
                                        mLoadUrl.setVisibility(View.VISIBLE);
                                    } else {
                                        mLoadUrl.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs even if setup threw, and logs whatever mVideoUrl holds at
                                // that point.
                                Log.e("VIDEO_URL", mVideoUrl);
                            }

                            @Override
                            protected void error(VolleyError error) {
                                error.toString();
                                Log.i("xxx", error.toString());
                            }

                            @Override
                            public TypeToken getToken() {
                                return new TypeToken<String>() {
                                };
                            }
                        });
                    }
                });

                // Title and back button are hidden in the list row; the title still reaches the
                // player through setUp.
                gsyVideoPlayer.getTitleTextView().setVisibility(View.GONE);
                //设置返回键
                gsyVideoPlayer.getBackButton().setVisibility(View.GONE);



                //设置全屏按键功能
                gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resolveFullBtn(gsyVideoPlayer);
                    }
                });

                // These player settings are applied again on every bind, so a recycled row gets
                // the same behavior as a new one.
                gsyVideoPlayer.setRotateViewAuto(true);
                gsyVideoPlayer.setLockLand(true);
                //设置tag
                gsyVideoPlayer.setPlayTag(TAG);
                gsyVideoPlayer.setShowFullAnimation(true);
                gsyVideoPlayer.setNeedLockFull(true);
                //设置播放位置防止错位置
                gsyVideoPlayer.setPlayPosition(position);

                // Sound is switched on when a row becomes prepared outside full screen, and again
                // when it enters or leaves full screen.
                gsyVideoPlayer.setStandardVideoAllCallBack(new EmptyVideoCallback() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        Debuger.printfLog("onPrepared");
                        if (!gsyVideoPlayer.isIfCurrentIsFullscreen())
                            GSYVideoManager.instance().setNeedMute(false);
                    }
                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        //全屏不静音
                        GSYVideoManager.instance().setNeedMute(false);
                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        //列表返回非静音
                        GSYVideoManager.instance().setNeedMute(false);
                    }
                });
            }else {
                Log.e(TAG, "空数据：position:" + position);
            }
        }

        /**
         * The constructor registers only the share icon with this listener, so only its id is
         * handled. A tap does nothing when no share listener is set.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_item_share:
                    if (mOnShareClickListener != null) {
                        // getPosition gives the holder's adapter position at tap time, not the
                        // position captured in onBind.
                        mOnShareClickListener.onShareClick(v, getPosition());
                    }
                    break;
                default:

                    break;
            }
        }


    }

    /**
     * Receives the tapped share view and the row's position.
     */
    public interface onShareClickListener {
        void onShareClick(View v, int position);
    }
    public interface onLoadUrlListener {
        void onLoadUrl(View v, int position);
    }

    public void setOnShareClickListener(onShareClickListener onShareClickListener) {
        mOnShareClickListener = onShareClickListener;
    }

    public void setOnLoadUrlListener(onLoadUrlListener onLoadUrlListener) {
        mOnLoadUrlListener = onLoadUrlListener;
    }
}
