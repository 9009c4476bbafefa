/*
 * Runs a bottom-anchored share sheet for an emoji whose path, duration, title and share link
 * arrive as intent extras. onCreate binds the views, reads the extras, sizes the window and
 * creates the WeChat and QQ handles that the share paths hand to ShareHelper. A click is routed by
 * view id: WeChat and QQ first convert the local file through EmojiConverter, Moments loads it as
 * a bitmap and sends a cached 100x100 thumbnail, Qzone fetches image info over the network to
 * build a square crop URL, and Weibo checks a stored token before opening WeiboShareAcitivity. The
 * remaining buttons leave the sheet, optionally opening the user center or the camera.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.EmojiConverter;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.QQShareListener;
import cn.lannedor.flygift.emoji.tools.ShareHelper;
import cn.lannedor.flygift.emoji.tools.WeiboTokenStore;
import cn.lannedor.flygift.emoji.widget.SquareImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.e.a.b_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.c;

import java.io.File;

import org.json.JSONObject;

public class SendEmojiActivity extends BaseActivity{

    @Bind(R.id.image_area) SquareImageView imageArea;
    @Bind(R.id.btn_mine_emoji) Button btnMineEmoji;
    @Bind(R.id.btn_make_emoji) Button btnMakeEmoji;
    @Bind(R.id.iv_close) ImageView ivClose;
    @Bind(R.id.tv_title) TextView tvTitle;

    /**
     * Both handles are created in onCreate and passed to ShareHelper by the share paths, so they
     * must be set before any share runs.
     */
    private c tencent = null;
    private IWXAPI wxApi = null;

    private String emojiPath = null;
    private int duration = 0;
    private String title = null,shareUrl = null;

    /**
     * Cache for createThumbnail: once set, it is returned on every later call, whatever bitmap is
     * passed in.
     */
    private Bitmap thumbnail = null;

    /**
     * Crops the top-left square whose side is the bitmap's width, then scales it to 100x100
     * without filtering; a 500x600 origin becomes a 500x500 crop, then 100x100. A null origin with
     * nothing cached yields null.
     */
    private Bitmap createThumbnail(Bitmap origin){
        Bitmap thumb = null;
        if(null != thumbnail){
            thumb = thumbnail;
        }else if(origin != null){
            Logger.info("getThumb:" + origin.getWidth() + "/" + origin.getHeight());
            int side = origin.getWidth();
            Bitmap image = Bitmap.createBitmap(origin, 0, 0, side, side);
            thumb = Bitmap.createScaledBitmap(image, 100, 100, false);
            Logger.info("thumb bmp size:" + (thumb.getByteCount() / 1024) + "kb");
            // The square crop is recycled only after scaling, because the scaled bitmap is built
            // from it, and never when it is the origin or the thumb itself.
            if (image != origin && image != thumb) {
                image.recycle();
            }
            thumbnail = thumb;
        }
        return thumb;
    }

    /**
     * Declared apart from the other bound fields but bound in the same ButterKnife.bind call.
     */
    @Bind(R.id.ll_share_wechat) LinearLayout llShareWechat;
    @Bind(R.id.ll_share_qq) LinearLayout llShareQq;
    @Bind(R.id.tv_share_more_title) TextView tvShareMoreTitle;

    private void readIntentExtras(){
        // Missing keys leave the string fields null, getInt gives 0 when duration is absent, and
        // with no extras at all every field keeps its initial value.
        Bundle extras = getIntent().getExtras();
        if(null != extras){
            emojiPath = extras.getString("url");
            duration = extras.getInt("duration");
            title = extras.getString("title");
            shareUrl = extras.getString("shareurl");
        }
    }

    // platform 0: WeChat, 1: QQ
    private void shareToPlatform(final int platform){
        // The share and thumb outputs reuse the source file's name in their own cache folders, so
        // sharing the same file again writes to the same two paths.
        File srcFile = new File(emojiPath);
        String name = srcFile.getName();

        File shareFile = new File(CacheDirectory.getInstance().getSharePath(), name);
        File thumbFile = new File(CacheDirectory.getInstance().getThumbPath(), name);
        EmojiConverter.loadAndMakeWatermarkedGif(this, "file://" + emojiPath,
                shareFile.getPath(), thumbFile.getPath(), duration, new EmojiConverter.ConvertCallback() {
            @Override
            public void onStart() {
                // Loading is shown here and hidden in both onComplete and onError, so every
                // finished conversion clears it.
                getActivity().showLoading();
            }

            @Override
            public void onComplete(String shareUrl, String thumbUrl) {
                getActivity().hideLoading();
                // Only the WeChat branch uses the thumbnail, and a platform other than 0 or 1
                // converts the file but shares nothing. The shareUrl parameter here shadows the
                // field of the same name.
                if(platform == 0) {
                    ShareHelper.shareEmoji(wxApi, shareUrl, thumbUrl);
                }else if(platform == 1){
                    ShareHelper.shareImageToQq(tencent, getActivity(), shareUrl);
                }
            }

            @Override
            public void onError() {
                getActivity().hideLoading();
            }
        });
    }

    private void shareToSina(){
        com.sina.weibo.sdk.a.b_2 accessToken = WeiboTokenStore.readAccessToken(getActivity());
        // The stored token is used directly only when a() returns true and e() is later than the
        // current time in milliseconds; otherwise getSinaAuthor must succeed first, and its error
        // path leaves nothing shared.
        if (accessToken.a() && accessToken.e() > System.currentTimeMillis()){
            shareToWeibo();
        }else {
            getActivity().getSinaAuthor(new SingleOperationCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String msg) {
                    WeiboTokenStore.readAccessToken(getActivity());
                    shareToWeibo();
                }

                @Override
                public void onError(String msg) {

                }
            });
        }
    }

    private void shareToWeibo(){
        Bundle extras = new Bundle();
        extras.putString("weiboshare:theme", title);
        extras.putInt("weiboshare:duration", duration);
        extras.putString("weiboshare:url", "file://" + emojiPath);
        getActivity().toActivity(WeiboShareAcitivity.class, extras);
    }

    private void shareToWechatMoments(){
        // The local title shadows the field, so the message reaches the emoji title through
        // this.title: with nickname nick and emoji title cat it reads #nick#, the default message
        // text, then #cat#.
        final String title = getActivity().getString(R.string.default_share_emoji_title);
        final String msg = "#" + getActivity().getCurrentUser().nickname + "#" +
                getActivity().getString(R.string.default_share_emoji_msg) +
                "#" + this.title + "#";
        // IN_SAMPLE_INT lets the loader subsample the image by an integer factor, and failure and
        // cancellation hide the loading indicator just as success does.
        ImageLoader.getInstance().loadImage(
                "file://" + emojiPath,
                ImageLoaderHelper.buildDisplayOptions(ImageScaleType.IN_SAMPLE_INT),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        getActivity().showLoading();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        getActivity().hideLoading();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        getActivity().hideLoading();
                        Bitmap thumb = createThumbnail(loadedImage);
                        ShareHelper.shareWebpageToTimeline(wxApi, title, msg, shareUrl, thumb);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        getActivity().hideLoading();
                    }
                });
    }

    private void shareToQzone(){
        // Asks the remote image for its info as JSON, of which only the width field is used.
        String url = emojiPath + "?imageInfo";
        final String title = getActivity().getString(R.string.default_share_emoji_title);
        final String msg = "#" + getActivity().getCurrentUser().nickname + "#" +
                getActivity().getString(R.string.default_share_emoji_msg) +
                "#" + this.title + "#";
        BaseStringRequest request = new BaseStringRequest(Request.Method.GET, url, null) {

            @Override
            protected String parser(String response) {
                // The body passes through unparsed, and deliverResponse casts it back to String
                // for handleResponse.
                return response;
            }

            @Override
            protected void deliverResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            protected void error(VolleyError error) {
                getActivity().hideLoading();
                DialogUtils.showToast(getActivity().getActivity(), R.string.share_fail);
            }

            @Override
            protected void start() {
                getActivity().showLoading();
            }

            protected void handleResponse(String response){
                getActivity().hideLoading();
                try {
                    JSONObject json = new JSONObject(response);
                    // A reply without width has already hidden the loader and shares nothing; a
                    // width of 240 gives the suffix ?imageMogr2/crop/!240x240.
                    if(json.has("width")){
                        int width = json.getInt("width");
                        // crop the remote image to a square of its width
                        String cropUrl = emojiPath + "?imageMogr2/crop/!" + width + "x" + width;
                        Logger.info("imageUrl:" + cropUrl);
                        ShareHelper.shareToQzone(tencent, getActivity(), title, msg,
                                shareUrl, cropUrl, new QQShareListener());
                    }
                }catch (Exception e){
                    // Malformed JSON or a failing share call lands here and shows the share_fail
                    // toast, with the loader already hidden.
                    e.printStackTrace();
                    DialogUtils.showToast(getActivity(), R.string.share_fail);
                }
            }
        };
        // start shows the loader, and both error and handleResponse hide it.
        getActivity().request(request);
    }

    /**
     * Dispatches by the clicked view's id, and the WeChat and QQ branches also pass an event label
     * to b_2.a after starting the share.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ll_share_wechat:
                    shareToPlatform(0);
                    b_2.a(getActivity(), "shareWechat");
                    break;
                case R.id.iv_share_type_circle:
                    shareToWechatMoments();
                    break;

                case R.id.ll_share_qq:
                    shareToPlatform(1);
                    b_2.a(getActivity(), "shareQQ");
                    break;
                case R.id.iv_share_type_qzone:
                    shareToQzone();

                    break;
                case R.id.iv_share_type_sina:
                    shareToSina();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Every way out of this screen, here and in emojiClickListener, calls finishEventPage
        // before finish.
        super.onBackPressed();
        finishEventPage();
        finish();
    }

    /**
     * The mine and make branches open the next screen before finishing this one, passing the
     * current user id or the camera:activity:customer flag set to true.
     */
    private View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_mine_emoji:
                    finishEventPage();
                    Bundle extras = new Bundle();
                    extras.putString("useractivity:extra_id", getActivity().getCurrentUserId());
                    getActivity().toActivity(UserCenterActivity.class, extras);

                    b_2.a(getActivity().getActivity(), "camera2Mylist");
                    finish();
                    break;
                case R.id.btn_make_emoji:
                    finishEventPage();
                    extras = new Bundle();
                    extras.putBoolean("camera:activity:customer", true);
                    getActivity().toActivity(CameraActivity.class, extras);
                    b_2.a(getActivity(), "cameraAgain");
                    finish();
                    break;
                case R.id.iv_close:
                    finishEventPage();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window's background drawable before the layout is set.
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.dialog_send_emoji);
        ButterKnife.bind(this);

        // Extras are read before any listener is attached, so every share path sees the intent
        // values.
        readIntentExtras();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        // setLayout sets MATCH_PARENT width and WRAP_CONTENT height on the same attributes object,
        // then setAttributes applies lp, so the final height is WRAP_CONTENT anchored at the bottom.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setAttributes(lp);

        // Close, mine and make share one listener that tells them apart by view id.
        btnMakeEmoji.setOnClickListener(emojiClickListener);
        btnMineEmoji.setOnClickListener(emojiClickListener);

        tvTitle.setText(R.string.share_emoji);
        ivClose.setOnClickListener(emojiClickListener);


        // The share handles are created after the views are bound and before the share listeners
        // are attached.
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");

        tencent = c.a("YOUR_QQ_APP_ID", getActivity());

        // Only the QQ and WeChat rows are wired to the share listener here.
        llShareQq.setOnClickListener(shareClickListener);
        llShareWechat.setOnClickListener(shareClickListener);
    }

}
