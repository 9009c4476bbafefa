/*
 * Bottom-anchored dialog that previews an animated emoji and shares it to WeChat, QQ, WeChat
 * Moments, Qzone or Weibo through the host BaseActivity. onCreate inflates the layout, binds the
 * views, creates the three SDK clients and wires the click listeners, so every share path depends
 * on it having run. WeChat and QQ first convert the GIF into a watermarked file with a thumbnail,
 * then record the share through emojiShareCensus and send the file. Moments, Qzone and Weibo
 * record the share first, then send a link, send a cropped image or hand off to a Weibo share
 * screen. Loading indicators on the activity bracket most asynchronous steps.
 */
package cn.lannedor.flygift.emoji.ui.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.EmojiConverter;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.QQShareListener;
import cn.lannedor.flygift.emoji.tools.ShareHelper;
import cn.lannedor.flygift.emoji.tools.WeiboTokenStore;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.ui.activity.WeiboShareAcitivity;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;

import com.analytics.agent.AnalyticsAgent;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.json.JSONObject;

public class ShareEmojiDialog extends Dialog{
    private final String logTag = "ShareEmojiDialog";
    private BaseActivity activity = null;
    /**
     * Cached thumbnail. Once it is set, createThumb returns it on every later call, whatever
     * bitmap it is given.
     */
    private Bitmap thumbBitmap;
    /**
     * The three SDK clients (tencent, wxApi, weiboApi) stay null until onCreate creates them.
     */
    private Tencent tencent = null;
    private IWXAPI wxApi = null;
    private String gifUrl = null;
    private int duration = 0;
    private String theme = null;
    private String linkUrl = null;
    private String topic;
    /**
     * Sent with each emojiShareCensus call. The share itself goes ahead only after that call
     * reports success.
     */
    private String emojiId;

    @Bind(R.id.gif_drawee_view)
    SquareGifDraweeView gifDraweeView;

    @Bind(R.id.ll_share_wechat)
    LinearLayout llShareWechat;

    @Bind(R.id.ll_share_qq)
    LinearLayout llShareQq;

    @Bind(R.id.tv_share_more_title)
    TextView tvShareMoreTitle;

    @Bind(R.id.rl_share_more_title)
    RelativeLayout rlShareMoreTitle;

    @Bind(R.id.iv_share_type_circle)
    ImageView ivShareTypeCircle;

    @Bind(R.id.iv_share_type_qzone)
    ImageView ivShareTypeQzone;

    @Bind(R.id.iv_share_type_sina)
    ImageView ivShareTypeSina;

    @Bind(R.id.tv_share_cancel)
    TextView tvShareCancel;

    @Bind(R.id.rl_share_emoji_content)
    RelativeLayout rlShareEmojiContent;

    private IWeiboShareAPI weiboApi = null;

    /**
     * Only tv_share_cancel is given this listener, so the switch has a single live case.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_share_cancel:
                    ShareEmojiDialog.this.dismiss();
                    break;
            }
        }
    };

    /**
     * For WeChat and QQ the analytics event fires right after the conversion starts, before
     * anything is sent. For Moments, Qzone and Weibo it fires only once the census call succeeds,
     * alongside the share.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_share_wechat:
                    shareViaPlatform(0);
                    AnalyticsAgent.onEvent(activity, "shareWechat");
                    break;
                case R.id.ll_share_qq:
                    shareViaPlatform(1);
                    AnalyticsAgent.onEvent(activity, "shareQQ");
                    break;
                case R.id.iv_share_type_circle:
                    // The census request comes first. An error shows its message as a toast and
                    // nothing is shared.
                    activity.emojiShareCensus(emojiId, new BaseActivity.SingleOperationCallback() {
                        @Override
                        public void onError(String msg) {
                            DialogUtils.showToast(activity, msg);
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            shareToWechatCircle();
                            AnalyticsAgent.onEvent(activity, "shareWFC");
                        }
                    });
                    break;
                case R.id.iv_share_type_qzone:
                    activity.emojiShareCensus(emojiId, new BaseActivity.SingleOperationCallback() {
                        @Override
                        public void onError(String msg) {
                            DialogUtils.showToast(activity, msg);
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            shareToQzone();
                            AnalyticsAgent.onEvent(activity, "shareQQS");
                        }
                    });
                    break;
                case R.id.iv_share_type_sina:
                    activity.emojiShareCensus(emojiId, new BaseActivity.SingleOperationCallback() {
                        @Override
                        public void onError(String msg) {
                            DialogUtils.showToast(activity, msg);
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            shareToWeibo();
                            AnalyticsAgent.onEvent(activity, "shareWeibo");
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Only stores the arguments; views and SDK clients are untouched until onCreate. gifUrl serves
     * both as a path whose last segment names the cached files and as the address that is loaded
     * and shared.
     */
    public ShareEmojiDialog(BaseActivity activity, String gifUrl, int duration, String theme, String linkUrl, String topic, String emojiId) {
        super(activity, R.style.Mydialog);
        this.activity = activity;
        this.gifUrl = gifUrl;
        this.duration = duration;
        this.theme = theme;
        this.linkUrl = linkUrl;
        this.topic = topic;
        this.emojiId = emojiId;
    }

    /**
     * Takes the top-left square whose side is the bitmap's width, then scales it to 100x100 with
     * filtering off. For a 240x240 load the crop covers the whole image, which is then shrunk to
     * 100x100. A null bitmap yields null unless a thumbnail is already cached.
     */
    private Bitmap createThumb(Bitmap bmp) {
        if (thumbBitmap != null) {
            return thumbBitmap;
        }
        if (bmp == null) {
            return null;
        }
        Logger.info("getThumb:" + bmp.getWidth() + "/" + bmp.getHeight());
        int side = bmp.getWidth() ;
        Bitmap source = Bitmap.createBitmap(bmp, 0, 0, side, side);
        Bitmap thumb = Bitmap.createScaledBitmap(source, 100, 100, false);
        Logger.info("thumb bmp size:" + thumb.getByteCount()/1024 + "kb");
        // The intermediate crop is recycled at once unless it is the loaded bitmap or the scaled
        // copy itself; only the scaled copy is kept.
        if (source != bmp && source != thumb) {
            source.recycle();
        }
        thumbBitmap = thumb;
        return thumb;
    }

    /**
     * A stored token is used only if the SDK reports the session valid and its expiry time is
     * still in the future. Otherwise the activity runs Weibo authorization and the share screen
     * opens only when that succeeds; an authorization error ends the flow with nothing shown.
     */
    private void shareToWeibo() {
        Oauth2AccessToken token = WeiboTokenStore.readAccessToken(activity);
        if (token.isSessionValid() && token.getExpiresTime() > System.currentTimeMillis()) {
            openWeiboShare();
        }else {
            activity.getSinaAuthor(new BaseActivity.SingleOperationCallback() {
                @Override
                public void onError(String msg) {
                    msg.toString();
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String result) {
                    WeiboTokenStore.readAccessToken(activity);
                    openWeiboShare();
                }
            });
        }
    }

    /**
     * platform 0 sends to WeChat and 1 to QQ. Any other value still runs the conversion and the
     * loading indicator but sends nothing.
     */
    private void shareViaPlatform(final int platform) {
        File gifFile = new File(gifUrl);
        // Both cached files reuse the GIF's file name. For a gifUrl ending in "abc.gif", the
        // watermarked copy goes to the share directory and the thumbnail to the thumb directory,
        // each named "abc.gif".
        final File outputFile = new File(CacheDirectory.getInstance().getSharePath(), gifFile.getName());
        File thumbnailFile = new File(CacheDirectory.getInstance().getThumbPath(), gifFile.getName());
        if (thumbnailFile != null) {
            Log.e("ShareEmojiDialog", thumbnailFile.getPath());
        } else {
            Log.e("ShareEmojiDialog", "thumbFile is null");
        }
        EmojiConverter.loadAndMakeWatermarkedGif(activity, gifUrl, outputFile.getPath(), thumbnailFile.getPath(), duration, new EmojiConverter.ConvertCallback() {
            @Override
            public void onComplete(final String filePath, final String thumbFilePath) {
                // The loading indicator shown in onStart is hidden here, before the census call,
                // which runs with no indicator of its own.
                activity.hideLoading();
                if (platform == 0) {
                    activity.emojiShareCensus(emojiId, new BaseActivity.SingleOperationCallback() {
                        @Override
                        public void onError(String msg) {
                            DialogUtils.showToast(activity, msg);
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            // WeChat receives the watermarked file plus the thumbnail path
                            // reported by the converter.
                            ShareHelper.shareEmoji(wxApi, filePath, thumbFilePath);
                        }
                    });
                } else if (platform == 1) {
                    activity.emojiShareCensus(emojiId, new BaseActivity.SingleOperationCallback() {
                        @Override
                        public void onError(String msg) {
                            DialogUtils.showToast(activity, msg);
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            // QQ gets only the watermarked file; the thumbnail path is not passed
                            // on.
                            ShareHelper.shareImageToQq(tencent, activity, filePath);
                        }
                    });
                }
            }

            @Override
            public void onError() {
                activity.hideLoading();
            }

            @Override
            public void onStart() {
                activity.showLoading();
            }
        });
    }

    /**
     * Hands theme, duration and the GIF address to the Weibo share activity under fixed keys,
     * which that activity must read under the same names. It then closes this dialog.
     */
    private void openWeiboShare() {
        Bundle bundle = new Bundle();
        bundle.putString("weiboshare:theme", theme);
        bundle.putInt("weiboshare:duration", duration);
        bundle.putString("weiboshare:url", gifUrl);
        activity.toActivity(WeiboShareAcitivity.class, bundle);
        dismiss();
    }

    private void shareToWechatCircle() {
        final String title = activity.getString(R.string.default_share_emoji_title);
        // For topic "cat" and theme "cute", the description reads "#cat#" followed by the default
        // message and then "#cute#".
        final String desc = "#" + topic + "#" + activity.getString(R.string.default_share_emoji_msg) + "#" + theme + "#";
        // The GIF is decoded into a bitmap only to derive a thumbnail; the content actually shared
        // is the webpage at linkUrl.
        ImageLoader.getInstance().loadImage(gifUrl, ImageLoaderHelper.buildDisplayOptions(ImageScaleType.IN_SAMPLE_INT), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                activity.showLoading();
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                activity.hideLoading();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                activity.hideLoading();
                // createThumb may return the cached thumbnail from an earlier load rather than one
                // made from this bitmap.
                ShareHelper.shareWebpageToTimeline(wxApi, title, desc, linkUrl, createThumb(bitmap));
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                activity.hideLoading();
            }
        });
    }

    private void shareToQzone() {
        // Fetch the image size first so a square crop can be shared
        String url = gifUrl + "?imageInfo";
        final String title = activity.getString(R.string.default_share_emoji_title);
        final String desc =  "#" + topic + "#" + activity.getString(R.string.default_share_emoji_msg) + "#" + theme + "#";
        // The GET response passes through parser unchanged as a string and is then delivered to
        // handleResponse.
        activity.request(new BaseStringRequest(Request.Method.GET, url, null) {
            @Override
            protected void deliverResponse(Object o) {
                handleResponse((String) o);
            }

            @Override
            protected void error(VolleyError error) {
                activity.hideLoading();
                DialogUtils.showToast(activity.getActivity(), R.string.share_fail);
            }

            @Override
            protected String parser(String o) {
                return o;
            }

            @Override
            protected void start() {
                activity.showLoading();
            }

            protected void handleResponse(String data) {
                activity.hideLoading();
                try {
                    JSONObject object = new JSONObject(data);
                    // The crop is a square whose side equals the reported width. A width of 240
                    // yields gifUrl followed by "?imageMogr2/crop/!240x240". A response without
                    // "width" shares nothing and shows no message.
                    if (object.has("width")) {
                        int size = object.getInt("width");
                        String imageUrl = gifUrl + "?imageMogr2/crop/!" + size + "x" + size;
                        Logger.info("imageUrl:" + imageUrl);
                        ShareHelper.shareToQzone(tencent, activity, title, desc, linkUrl, imageUrl, new QQShareListener());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showToast(activity, R.string.share_fail);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_emoji);
        ButterKnife.bind(this);
        // Places the dialog window against the bottom of the screen at full width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setAttributes(params);
        tvShareCancel.setOnClickListener(cancelClickListener);
        // The clients are built on each dialog creation and kept in fields that the share methods
        // read later.
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        weiboApi = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();
        ivShareTypeCircle.setOnClickListener(shareClickListener);
        ivShareTypeQzone.setOnClickListener(shareClickListener);
        ivShareTypeSina.setOnClickListener(shareClickListener);
        llShareQq.setOnClickListener(shareClickListener);
        llShareWechat.setOnClickListener(shareClickListener);
        // Starts the preview of the GIF, passing along the duration given to the constructor.
        gifDraweeView.setUri(gifUrl, duration);
        // A touch handled by the content area itself, rather than consumed by a child, closes the
        // dialog. Returning false leaves the event unconsumed.
        rlShareEmojiContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
    }
}
