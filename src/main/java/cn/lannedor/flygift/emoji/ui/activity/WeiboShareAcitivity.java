/*
 * Lets the user edit a message and share an emoji image to Weibo. The image address and duration
 * from the extras drive the preview. On send, the image is loaded as a bitmap and handed with the
 * edited text to WeiboShareHelper. Intents delivered to this activity are passed to weiboApi
 * together with this activity, and the callback a below shows a toast for each outcome value,
 * finishing only on success.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.weibo.WeiboShareHelper;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.m;

/**
 * 功能：分享表情到微博。表情（"weiboshare:url"，时长"weiboshare:duration"）和可编辑的文字一起发出，
 * 文字默认带上主题"weiboshare:theme"
 */
public class WeiboShareAcitivity extends BaseActivity implements e.a_2 {

    private f weiboApi = null;
    private String theme = null;
    private String url = null;
    private int duration = 0;
    private EditText textView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_share);
        addToolbarSupport();
        setTitle(getString(R.string.weibo_share));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            theme = extras.getString("weiboshare:theme");
            url = extras.getString("weiboshare:url");
            // Without this extra, the duration stays 0.
            duration = extras.getInt("weiboshare:duration");
        }
        weiboApi = m.a(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.a();
        // The launching intent is forwarded only when the activity is being recreated; a fresh
        // start skips it, and later intents arrive through onNewIntent.
        if (savedInstanceState != null) {
            weiboApi.a(getIntent(), this);
        }
        ((SquareGifDraweeView) findViewById(R.id.gif_weibo_share)).setUri(url, duration);
        textView = (EditText) findViewById(R.id.et_weibo_share);
        // The default text puts the theme between # signs ahead of the default message, and the
        // user can edit it before sending.
        textView.setText("#" + theme + "#" + getString(R.string.default_share_emoji_msg));
        ((Button) findViewById(R.id.btn_weibo_share_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // The image is fetched with IN_SAMPLE_INT scaling. Sharing happens only once this load
        // completes; a failed load shows the failure toast instead.
        ImageLoader.getInstance().loadImage(url, ImageLoaderHelper.buildDisplayOptions(ImageScaleType.IN_SAMPLE_INT), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showLoading();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hideLoading();
                DialogUtils.showToast(getActivity(), R.string.share_fail);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                hideLoading();
                // The message is read from the edit box here, when the image finishes loading, not
                // when the button was tapped.
                new WeiboShareHelper(getActivity(), weiboApi).share(getString(R.string.default_share_emoji_title),
                        textView.getText().toString(), url, loadedImage);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboApi.a(intent, this);
    }

    @Override
    public void a(com.sina.weibo.sdk.api.a.c response) {
        // 0 shows success and closes the screen. 1 and 2 show cancel and failure and keep the
        // screen open. Any other value does nothing.
        switch (response.b) {
            case 0:
                DialogUtils.showToast(getActivity(), R.string.share_success);
                finish();
                break;
            case 1:
                DialogUtils.showToast(getActivity(), R.string.share_cancel);
                break;
            case 2:
                DialogUtils.showToast(getActivity(), R.string.share_fail);
                break;
        }
    }
}
