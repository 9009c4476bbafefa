/*
 * Shows a loaded grid of emojis, lets the user select some, and shares a link for the selection to
 * one of five targets. A PageLoader reloads the list on every onResume and hands each result to
 * setupAdapter. The adapter's callback enables the share buttons and updates the title. A button
 * click sends the comma-joined ids of the selection to the share-list endpoint. The reply is taken
 * as the target URL and routed by a type code to the WeChat, WeChat timeline, Weibo, QQ or Qzone
 * path, each using the first listed emoji's image, cropped square. onNewIntent and
 * onActivityResult pass data on to the Weibo and QQ API objects, and onDestroy releases the cached
 * thumbnail and the GIF views.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.ShareAblumAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.QQShareListener;
import cn.lannedor.flygift.emoji.tools.ShareHelper;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.tools.weibo.WeiboShareHelper;
import cn.lannedor.flygift.emoji.widget.GifDraweeView;
import cn.lannedor.flygift.emoji.widget.ListSpacingDecoration;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.e.a.b_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.m;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ShareAblumActivity extends BaseActivity implements e.a_2 {

    @Bind(R.id.recycler_view)
    PullLoadMoreRecyclerView recyclerView;
    /**
     * Created in onCreate. Its data list backs the adapter, and index 0 of that list supplies the
     * image used by every share path, whatever is selected.
     */
    private PageLoader<EmojiInfo> listLoader = null;
    /**
     * Built on the first load only. Share buttons are enabled only from its callback, so
     * getSelectedIds never runs while it is still null.
     */
    private ShareAblumAdapter adapter = null;

    @Bind(R.id.iv_share_type_circle)
    ImageView ivShareTypeCircle;
    @Bind(R.id.iv_share_type_sina)
    ImageView ivShareTypeSina;
    @Bind(R.id.iv_share_type_qzone)
    ImageView ivShareTypeQzone;
    @Bind(R.id.iv_share_type_weixin)
    ImageView ivShareTypeWeixin;
    @Bind(R.id.iv_share_type_qq)
    ImageView ivShareTypeQq;
    @Bind(R.id.ll_share_bottom)
    LinearLayout llShareBottom;

    /**
     * The three API objects are created once in onCreate from the app ids and then reused by the
     * share paths and the intent and result forwarding.
     */
    private f weiboApi = null;
    private IWXAPI wxApi = null;
    private com.tencent.tauth.c tencentApi = null;
    /**
     * Built once in onCreate from the current user's nickname, so a change made while this
     * activity lives is not reflected in later shares.
     */
    private String shareTitle = null;
    private String shareDesc = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_ablum);
        ButterKnife.bind(this);
        addToolbarSupport();
        setTitle(getString(R.string.choice_share_emoji));


        // onDataLoaded feeds every finished load into setupAdapter. The TypeToken makes the loader
        // parse the reply as a MultipleInfo of EmojiInfo.
        listLoader = new PageLoader<EmojiInfo>(this, "http://api.example/index.php?m=emoji&a=get_myemoji", recyclerView) {
            @Override
            public void onDataLoaded(List<EmojiInfo> lists) {
                setupAdapter();
            }

            @Override
            public com.google.gson.reflect.TypeToken<MultipleInfo<EmojiInfo>> getTypeToken() {
                return new com.google.gson.reflect.TypeToken<MultipleInfo<EmojiInfo>>() {
                };
            }
        };
        // Two equal columns of items.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
        // Converts 4 dp of spacing to pixels; at a density of 2.0 this gives 8 px.
        ListSpacingDecoration listSpacingDecoration = new ListSpacingDecoration((int) (4 * getResources().getDisplayMetrics().density));
        recyclerView.getRecyclerView().addItemDecoration(listSpacingDecoration);

        ivShareTypeCircle.setOnClickListener(clickListener);
        ivShareTypeQq.setOnClickListener(clickListener);
        ivShareTypeQzone.setOnClickListener(clickListener);
        ivShareTypeSina.setOnClickListener(clickListener);
        ivShareTypeWeixin.setOnClickListener(clickListener);

        // Nothing is selected yet, so all five buttons start disabled until the adapter callback
        // reports a value above 0.
        setShareEnabled(false);
        //微博分享
        weiboApi = m.a(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.a();
        // The launching intent is passed to weiboApi only when the activity is restored from saved
        // state; intents that arrive later go through onNewIntent.
        if (savedInstanceState != null) {
            weiboApi.a(getIntent(), this);
        }
        //微信分享
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        tencentApi = com.tencent.tauth.c.a("YOUR_QQ_APP_ID", getActivity());
        // With no current user, the title is formatted with an empty nickname instead of failing.
        UserInfo user = getCurrentUser();
        if (user != null) {
            shareTitle = String.format(getString(R.string.share_ablum_title), user.nickname);
        } else {
            shareTitle = String.format(getString(R.string.share_ablum_title), "");
        }
        shareDesc = getString(R.string.share_ablum_desc);
    }

    /**
     * Runs after every load. The first call wraps the loader's data list in a ShareAblumAdapter
     * and attaches it; later calls only notify the existing adapter.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new ShareAblumAdapter(recyclerView.getRecyclerView(), listLoader.getDataList(), new ShareAblumAdapter.Callback() {
                @Override
                public void onCallback(int position) {
                    // The value passed back is shown in the title as "N/9", so 3 becomes "3/9".
                    // Any value above 0 enables sharing, while 0 or less disables it and restores
                    // the prompt title.
                    if (position > 0) {
                        setShareEnabled(true);
                        setTitle(String.format(getString(R.string.has_choice_share_num), position + "/9"));
                    } else {
                        setTitle(getString(R.string.choice_share_emoji));
                        setShareEnabled(false);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches all five buttons together. A disabled view does not deliver clicks, so
     * clickListener only runs while sharing is enabled.
     */
    private void setShareEnabled(boolean enabled) {
        ivShareTypeWeixin.setEnabled(enabled);
        ivShareTypeSina.setEnabled(enabled);
        ivShareTypeQzone.setEnabled(enabled);
        ivShareTypeQq.setEnabled(enabled);
        ivShareTypeCircle.setEnabled(enabled);
    }

    /**
     * Joins the ids of the selected items with commas in the map's iteration order and removes the
     * trailing comma. Ids 5 and 9 give "5,9", and an empty selection gives "".
     */
    private String getSelectedIds() {
        StringBuilder ids = new StringBuilder();
        Map<String, EmojiInfo> selectItems = adapter.getSelectItems();
        for (Map.Entry<String, EmojiInfo> entry : selectItems.entrySet()) {
            ids.append(entry.getValue().id).append(",");
        }
        if (ids.length() > 0) {
            ids.deleteCharAt(ids.length() - 1);
        }
        return ids.toString();
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, including the first one after onCreate, so setupAdapter runs
        // again each time the activity returns.
        super.onResume();
        listLoader.refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to tencentApi, whatever its request code, once the API object
        // exists.
        if (tencentApi != null) {
            tencentApi.a(requestCode, resultCode, data);
        }
    }

    /**
     * 微信分享
     */
    private void shareToWeChat(final String targetUrl) {
        DisplayImageOptions.Builder imageBuilder = buildDisplayOptions();
        // The image is always index 0 of the loaded list. The loading indicator is shown when
        // loading starts and hidden on each of the three outcomes, and only success leads to a
        // share.
        ImageLoader.getInstance().loadImage(listLoader.getDataList().get(0).gif_jpg, imageBuilder.build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showLoading();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideLoading();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideLoading();
                // createThumb returns the cached thumbnail if one exists, so every WeChat share in
                // this activity uses the thumbnail made from the first loaded image.
                ShareHelper.shareWebpageToSession(wxApi, shareTitle, shareDesc, targetUrl, createThumb(loadedImage));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                hideLoading();
            }
        });
    }

    /**
     * 微信分享 朋友圈
     */
    private void shareToWeChatCircle(final String targetUrl) {
        DisplayImageOptions.Builder imageBuilder = buildDisplayOptions();
        // Follows the same flow as shareToWeChat and shares the same cached thumbnail. Only the
        // final helper call differs, sending the page to the timeline.
        ImageLoader.getInstance().loadImage(listLoader.getDataList().get(0).gif_jpg, imageBuilder.build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showLoading();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideLoading();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideLoading();
                ShareHelper.shareWebpageToTimeline(wxApi, shareTitle, shareDesc, targetUrl, createThumb(loadedImage));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                hideLoading();
            }
        });
    }

    /**
     * 微博分享
     *
     * @param targetUrl 分享的目标地址
     */
    private void shareToWeibo(final String targetUrl) {
        DisplayImageOptions.Builder imageBuilder = buildDisplayOptions();
        ImageLoader.getInstance().loadImage(listLoader.getDataList().get(0).gif_jpg, imageBuilder.build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showLoading();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideLoading();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideLoading();

                // Weibo gets a full-size square from cropToSquare, made fresh for each share,
                // rather than the cached 100x100 thumbnail.
                new WeiboShareHelper(getActivity(), weiboApi).share(shareTitle, shareDesc, targetUrl, cropToSquare(loadedImage));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                hideLoading();
            }
        });
    }

    /**
     * 分享到QQ或QQ空间
     *
     * @param shareUrl 图片链接
     */
    private void shareImage(final String shareUrl, final String targetUrl, final int type) {
        // Appends "?imageInfo" to the image URL and fetches the reply, which handleResult parses
        // as JSON.
        final String imageUrl = shareUrl + "?imageInfo";
        request(new BaseStringRequest(Request.Method.GET, imageUrl, null) {

            @Override
            protected String parser(String original) {
                // Passes the raw body through unchanged, so deliverResponse receives the unparsed
                // string.
                return original;
            }

            @Override
            protected void deliverResponse(Object response) {
                handleResult((String) response);
            }

            @Override
            protected void error(VolleyError volleyError) {
                hideLoading();
                DialogUtils.showToast(getActivity(), R.string.share_fail);
            }

            @Override
            protected void start() {
                showLoading();
            }

            protected void handleResult(String result) {
                hideLoading();
                try {
                    JSONObject jo = new JSONObject(result);
                    // If the reply has no width field, nothing is shared and no message is shown.
                    // With a width of 480, the crop URL becomes shareUrl +
                    // "?imageMogr2/crop/!480x480", a square of width by width.
                    if (jo.has("width")) {
                        int width = jo.getInt("width");
                        String cropImgUrl = shareUrl + "?imageMogr2/crop/!" + width + "x" + width;
                        Logger.info("imageUrl:" + cropImgUrl);

                        // Type 2 shares to QQ and type 3 to Qzone; any other value does nothing.
                        if (type == 2) {
                            ShareHelper.shareToQq(tencentApi, getActivity(), shareTitle, shareDesc, targetUrl, cropImgUrl, new QQShareListener());
                        } else if (type == 3) {
                            ShareHelper.shareToQzone(tencentApi, getActivity(), shareTitle, shareDesc,
                                    targetUrl, cropImgUrl, new QQShareListener());
                        }
                    }
                } catch (Exception e) {
                    // A JSON parse error and an exception from the share helpers both end in the
                    // same share-failed toast.
                    e.printStackTrace();
                    DialogUtils.showToast(getActivity(), R.string.share_fail);
                }
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button maps to the type code that requestShareList routes on: 1 WeChat, 2 QQ, 3
            // Qzone, 4 Weibo, 5 WeChat timeline. The selected ids are read at click time.
            switch (v.getId()) {
                case R.id.iv_share_type_sina:
                    requestShareList(4, getSelectedIds());
                    b_2.a(getActivity(), "shareWeibo");
                    break;
                case R.id.iv_share_type_qq:
                    requestShareList(2, getSelectedIds());
                    b_2.a(getActivity(), "shareQQ");
                    break;
                case R.id.iv_share_type_qzone:
                    requestShareList(3, getSelectedIds());
                    b_2.a(getActivity(), "shareQQS");
                    break;
                case R.id.iv_share_type_weixin:
                    requestShareList(1, getSelectedIds());
                    b_2.a(getActivity(), "shareWechat");
                    break;
                case R.id.iv_share_type_circle:
                    requestShareList(5, getSelectedIds());
                    b_2.a(getActivity(), "shareWFC");
                    break;
                default:

                    break;
            }

        }
    };

    /**
     * 请求分享列表
     *
     * @param type 分享类型
     * @param eid  要分享的表情id
     */
    private void requestShareList(final int type, String eid) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The comma-joined id string from getSelectedIds is the only parameter sent.
        params.put("eid", eid);
        request(new BaseStringRequest(Request.Method.GET, "http://api.example/index.php?m=emoji&a=shareEmojiList", params) {

            @Override
            protected void deliverResponse(Object response) {
                handleResult((String) response);
            }

            @Override
            protected void error(VolleyError volleyError) {
                hideLoading();
                DialogUtils.showToast(getActivity(), volleyError.getMessage());
            }

            @Override
            protected void start() {
                showLoading();
            }

            protected void handleResult(String result) {
                hideLoading();
                // The whole reply body is used as the target URL.
                String targetUrl = result;
                if (!result.contains("http://") && !result.contains("https://")) {
                    targetUrl = "http://" + result;
                }

                Logger.info("response url:" + targetUrl);

                switch (type) {
                    case 1:
                        shareToWeChat(targetUrl);
                        break;
                    case 2:
                        // The QQ and Qzone paths check for a non-empty list before reading index
                        // 0. The WeChat and Weibo paths read it inside their image-loading methods
                        // without this check.
                        if (listLoader != null && listLoader.getDataList() != null && listLoader.getDataList().size() > 0) {
                            shareImage(listLoader.getDataList().get(0).gif_jpg, targetUrl, 2);
                        }
                        break;
                    case 3:
                        if (listLoader != null && listLoader.getDataList() != null && listLoader.getDataList().size() > 0) {
                            shareImage(listLoader.getDataList().get(0).gif_jpg, targetUrl, 3);
                        }
                        break;
                    case 4:
                        shareToWeibo(targetUrl);
                        break;
                    case 5:
                        shareToWeChatCircle(targetUrl);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Cached 100x100 thumbnail for the WeChat paths. It is built once by createThumb and recycled
     * in onDestroy.
     */
    private Bitmap thumb = null;

    /**
     * Returns the top-left square whose side is the shorter edge; a 300x200 source gives the
     * 200x200 region starting at (0,0). A null source gives null.
     */
    private Bitmap cropToSquare(Bitmap src) {
        Bitmap ret = null;
        if (src != null) {
            Logger.info("getThumb:" + src.getWidth() + "/" + src.getHeight());
            int dstWidth = Math.min(src.getWidth(), src.getHeight());
            ret = Bitmap.createBitmap(src, 0, 0, dstWidth, dstWidth);
        }
        return ret;
    }

    /**
     * For a 400x300 source, this crops the 300x300 region at (0,0) and scales it to 100x100
     * without filtering. Once thumb is set, src is ignored and the cached bitmap is returned.
     */
    private Bitmap createThumb(Bitmap src) {
        //如果已经缓存了，直接返回
        Bitmap ret = thumb;
        //否则重新生成
        if (thumb == null && src != null) {
            Logger.info("getThumb:" + src.getWidth() + "/" + src.getHeight());
            int dstWidth = Math.min(src.getWidth(), src.getHeight());
            //先截取从0,0开始，宽高相等的区域
            Bitmap tempBmp = Bitmap.createBitmap(src, 0, 0, dstWidth, dstWidth);
            //然后将截取的图像缩放为100*100
            thumb = Bitmap.createScaledBitmap(tempBmp, 100, 100, false);
            Logger.info("thumb bmp size:" + thumb.getByteCount() / 1024 + "kb");
            // The intermediate crop is recycled here unless it is the source or the thumb itself.
            // Only the scaled thumb is kept, and it is released in onDestroy.
            if (tempBmp != src && tempBmp != thumb) {
                tempBmp.recycle();
            }
            ret = thumb;
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent goes to weiboApi together with this activity, which implements e.a_2.
        weiboApi.a(intent, ShareAblumActivity.this);
    }

    @Override
    public void a(com.sina.weibo.sdk.api.a.c response) {
        // Maps response.b to a toast: 0 shows success, 1 cancel and 2 fail; any other value shows
        // nothing.
        switch (response.b) {
            case 0:
                DialogUtils.showToast(getActivity(), R.string.share_success);
                break;
            case 1:
                DialogUtils.showToast(getActivity(), R.string.share_cancel);
                break;
            case 2:
                DialogUtils.showToast(getActivity(), R.string.share_fail);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the thumbnail and sets it to null, so createThumb never returns a recycled
        // bitmap.
        if (thumb != null) {
            thumb.recycle();
            thumb = null;
        }
        recycleGifViews();
    }

    private void recycleGifViews() {
        // Recycles the GifDraweeView in each child currently attached, then removes the children
        // and detaches the adapter.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            if (view != null) {
                GifDraweeView cover = (GifDraweeView) view.findViewById(R.id.drawee_view_img);
                if (cover != null) {
                    cover.recycle();
                }
            }
        }
        recyclerView.removeAllViewsInLayout();
        recyclerView.setAdapter(null);
    }

    private DisplayImageOptions.Builder buildDisplayOptions() {
        // Returns a new builder on each call. Memory and disk caching let repeated shares reuse a
        // loaded image, IN_SAMPLE_INT decodes with an integer subsampling factor, and EXIF
        // orientation is applied.
        DisplayImageOptions.Builder imageBuilder = new DisplayImageOptions.Builder();
        imageBuilder.cacheInMemory(true);
        imageBuilder.cacheOnDisk(true);
        imageBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        imageBuilder.considerExifParams(true);
        return imageBuilder;
    }
}
