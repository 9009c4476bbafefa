/*
 * Shows a paged list of videos with like, unlike and share actions. initViews runs once, when the
 * root view is first inflated. It sets up the recycler view and a PageLoader whose onDataLoaded
 * feeds updateVideoList, which builds the adapter on the first non-empty page and later inserts or
 * replaces rows. A scroll listener releases playing videos once the playing row leaves the screen,
 * except in landscape, which onConfigurationChanged tracks. Likes go through likeListener to
 * requests run by the host activity, and share clicks fetch share data and open a dialog.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.VideoBaseAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.bean.ShareInfo;
import cn.lannedor.flygift.emoji.bean.VideoListInfo;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.JsonUtils;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.ui.dialog.ShareUrlDialog;
import cn.lannedor.flygift.emoji.widget.LikeBtnView;
import cn.lannedor.flygift.emoji.widget.ListSpacingDecoration;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The adapter registers this fragment as its share-click listener in updateVideoList.
 */
public class TopicListFragment extends BaseFragment implements VideoBaseAdapter.onShareClickListener {

    @Bind(R.id.pull_more_recycler_view)
    PullLoadMoreRecyclerView pullMoreRecyclerView;
    /**
     * Created in initViews. Its data list gives the row counts and the entries that share clicks
     * look up.
     */
    private PageLoader<VideoListInfo> loader = null;
    /**
     * Kept across view recreation, so inflation, binding and initViews happen only once.
     */
    private View rootView=null;
    private VideoBaseAdapter adapter;
    /**
     * Row count at the adapter's last update, used to tell an appended page apart from a reload.
     */
    private int itemCount;
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ShareUrlDialog shareDialog;

    /**
     * An empty page changes nothing, so the rows already shown stay.
     */
    private void updateVideoList(List<VideoListInfo> newVideoList)
    {
        if (newVideoList.size()>0) {
            if (adapter == null) {
                // The first non-empty page builds the adapter from that page's list, and the count
                // is then taken from the loader's full list.
                adapter = new VideoBaseAdapter(getContext(), newVideoList,getBaseActivity(),likeListener);
                recyclerView.setAdapter(adapter);
                adapter.setOnShareClickListener(this);
                itemCount = loader.getDataList().size();
            } else {
                // More loaded rows than last counted means a page was appended. Only that range is
                // inserted, starting at the old count. With itemCount 10 and a 10-row page,
                // positions 10 to 19 are inserted.
                if (itemCount < loader.getDataList().size()) {
                    adapter.notifyItemRangeInserted(itemCount, loader.getDataList().size() - itemCount);
                } else {
                    // With the same or fewer rows, only load types 0 and 1 swap in the new page
                    // and redraw everything; other load types leave the rows untouched.
                    if (loader.getLoadType() == 1 || loader.getLoadType() == 0) {
                        adapter.setItemDataList(newVideoList);
                        adapter.notifyDataSetChanged();
                    }
                }
                // This stores the loader total, so the next comparison and append range start
                // after every row loaded so far.
                itemCount = loader.getDataList().size();
            }
        }
    }
    private void initViews() {
        pullMoreRecyclerView.setLinearLayout();
        // The LinearLayoutManager cast on the next line relies on the linear layout set just
        // above.
        recyclerView = pullMoreRecyclerView.getRecyclerView();
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Spacing of 8 dp between rows, converted to pixels for the device density.
        recyclerView.addItemDecoration(new ListSpacingDecoration(DensityUtil.dipToPx(getContext(), 8), true));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int firstVisiblePos, lastVisiblePos;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The visible range is recomputed on every scroll event.
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                // A negative play position means nothing is playing, so no check is made.
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    int position = GSYVideoManager.instance().getPlayPosition();
                    if (GSYVideoManager.instance().getPlayTag().equals("RecyclerBaseAdapter")) {
                        // Example: with rows 3 to 6 visible and the playing item at position 8,
                        // every video is released; in landscape the method returns first and
                        // playback continues.
                        if ((position < firstVisiblePos || position > lastVisiblePos)) {
                            if (isLandscape) {
                                return;
                            }
                            GSYVideoPlayer.releaseAllVideos();
                        }
                    }
                }
            }
        });
        // The loader drives the pull view, and each loaded page reaches updateVideoList through
        // onDataLoaded.
        loader = new PageLoader<VideoListInfo>(getBaseActivity(), "http://api.sticker.example/index.php?m=vedio&a=getLists", pullMoreRecyclerView) {
            @Override
            public void onDataLoaded(List<VideoListInfo> data) {
                Log.e("xxxxx",data.toString());
                updateVideoList(data);
            }

            @Override
            public TypeToken<MultipleInfo<VideoListInfo>> getTypeToken() {
                // An anonymous subclass lets Gson keep the full generic type
                // MultipleInfo<VideoListInfo> when parsing.
                return new TypeToken<MultipleInfo<VideoListInfo>>() {
                };
            }
        };
    }
    /**
     * Given to the adapter. Each LikeBtnView carries its row's VideoListInfo as its tag.
     */
    LikeBtnView.LikeListener likeListener = new LikeBtnView.LikeListener() {
        @Override
        public boolean isLogin() {
            return getBaseActivity().isLogin();
        }

        @Override
        public void like(final LikeBtnView likeBtn) {
            // A button without a tag sends no request.
            final VideoListInfo info = (VideoListInfo) likeBtn.getTag();
            if (info != null) {
                likeVideo(info.id, info.islike, new BaseActivity.SingleOperationCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String json) {
                        // Local state changes only after the server replies; on error the button
                        // is set back without animation.
                        info.islike = 1;
                        info.likes+=1;
                    }

                    @Override
                    public void onError(String info) {
                        likeBtn.unLikeNoAnima();
                    }
                });
            }
        }

        @Override
        public void toLogin() {
            getBaseActivity().toLogin();
        }

        @Override
        public void unLike(final LikeBtnView likeBtn) {
            final VideoListInfo info = (VideoListInfo) likeBtn.getTag();
            if (info != null) {
                unlikeVideo(info.id, info.islike, new BaseActivity.SingleOperationCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String json) {
                        info.islike = 0;
                        // Drops the count by one, for example from 5 to 4.
                        info.likes = Integer.valueOf(info.likes) - 1;
                    }

                    @Override
                    public void onError(String info) {
                        likeBtn.likeNoAnima();
                    }
                });
            }
        }
    };
    /**
     * Sends the request only when logged in, otherwise opens login. blike is the opposite of
     * isLike: 0 sends "1", any other value sends "0". The callback may be null, and each hook
     * checks it.
     */
    public void likeVideo(int vid, int isLike, final BaseActivity.SingleOperationCallback callback) {
        if (getBaseActivity().isLogin()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("vid", String.valueOf(vid));
            map.put("blike", isLike == 0 ? String.valueOf(1) : String.valueOf(0));
            getBaseActivity().request(new BaseStringRequest(Request.Method.GET, "http://api.sticker.example/index.php?m=vedio&a=like", map) {

                // Reached through deliverResponse with the response cast to String.
                protected void handleResponse(String json) {
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
                }

                @Override
                protected void deliverResponse(Object response) {
                    handleResponse((String) response);
                }

                @Override
                protected void error(VolleyError error) {
                    if (callback != null) {
                        callback.onError(error.getMessage());
                    }
                }

                @Override
                protected void start() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });

        } else {
            getBaseActivity().toLogin();
        }
    }
    /**
     * Builds the same request as likeVideo: same endpoint, with blike derived from isLike in the
     * same way.
     */
    public void unlikeVideo(int vid, int isLike, final BaseActivity.SingleOperationCallback callback) {
        if (getBaseActivity().isLogin()) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("vid", String.valueOf(vid));
            map.put("blike", isLike == 0 ? String.valueOf(1) : String.valueOf(0));
            getBaseActivity().request(new BaseStringRequest(Request.Method.GET, "http://api.sticker.example/index.php?m=vedio&a=like", map) {

                protected void handleResponse(String json) {
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
                }

                @Override
                protected void deliverResponse(Object response) {
                    handleResponse((String) response);
                }

                @Override
                protected void error(VolleyError error) {
                    if (callback != null) {
                        callback.onError(error.getMessage());
                    }
                }

                @Override
                protected void start() {
                    if (callback != null) {
                        callback.onStart();
                    }
                }
            });

        } else {
            getBaseActivity().toLogin();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, including undefined, counts as not landscape.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = false;
        } else {
            isLandscape = true;
        }
    }

    /**
     * Read by the scroll listener to keep playback going in landscape.
     */
    boolean isLandscape = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused. On later calls it is removed from the given container
        // first, because a view that still has a parent cannot be added again.
        if(rootView==null){
            rootView=LayoutInflater.from(getBaseActivity()).inflate(R.layout.activity_topic,null);
            // Binding has to come before initViews, which uses pullMoreRecyclerView.
            ButterKnife.bind(TopicListFragment.this,rootView);
            initViews();
        }else{
            container.removeView(rootView);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases all videos through the shared player, not only those in this list.
        GSYVideoPlayer.releaseAllVideos();
    }
    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
        // Reloads on every resume; loader is set only after onCreateView has run.
        loader.refresh();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onShareClick(View view, int position) {
        // position is used as an index into the loader's data list.
        final int videoId = loader.getDataList().get(position).id;
        String imgUrl = loader.getDataList().get(position).v_pic;
        HashMap<String,String> map = new HashMap<>();
        map.put("vid", String.valueOf(videoId));
        getBaseActivity().request(new BaseStringRequest(Request.Method.GET, "http://api.sticker.example/index.php?m=vedio&a=share", map) {
            @Override
            public TypeToken getToken() {
                // The body is kept as a raw string and parsed by hand in handleResponse.
                return new TypeToken<String>(){};
            }

            protected void handleResponse(String json) {
                Map map = null;
                try {
                    // Reads url, title, img and desc from the JSON object; a missing key leaves
                    // that field null, and a parse failure is only printed.
                    map = JsonUtils.jsonToMap(json.toString());
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.url = (String) map.get("url");
                    shareInfo.sharetitle = (String) map.get("title");
                    shareInfo.shareimg = (String) map.get("img");
                    shareInfo.shareinfo = (String) map.get("desc");
                    // Closes an open share dialog before the new one replaces it, so only one is
                    // shown.
                    if (shareDialog !=null && shareDialog.isShowing()){
                        shareDialog.dismiss();
                    }
                    shareDialog = new ShareUrlDialog(getActivity(), shareInfo, true, videoId, getBaseActivity());
                    shareDialog.show();
                    Log.e("VIDEO_SHAREURL", shareInfo.url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void deliverResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            protected void error(VolleyError error) {
                error.toString();
                Log.i("xxx",error.toString());

            }

            @Override
            protected void start() {

            }
        });
    }
}
