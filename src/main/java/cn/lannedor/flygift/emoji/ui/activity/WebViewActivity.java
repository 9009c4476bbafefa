/*
 * Opens a page in a WebView with JavaScript and DOM storage on, titled from the extras or else
 * from the share info's title, and exposes one EmojiJs object to the page under the name emojiJs.
 * Links to the starting page's host load in the view, while links to any other host go out as an
 * ACTION_VIEW intent. The toolbar share button and the page reach the same EmojiJs instance, and
 * Back walks the WebView's history before closing the screen.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.ShareInfo;
import cn.lannedor.flygift.emoji.tools.EmojiJs;

/**
 * 网页: 标题 webViewActivity:title, 地址 webViewActivity:url, 分享信息 wevViewActivity:share;
 * 页面通过 EmojiJs 调用拍摄、登录、分享
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Null until onCreate runs, which is why onBackPressed checks it before asking for history.
     */
    private WebView webView = null;
    private EmojiJs emojiJs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        addToolbarSupport();
        Bundle extras = getIntent().getExtras();
        String url = null;
        String title = null;
        ShareInfo shareInfo = null;
        if (extras != null) {
            url = extras.getString("webViewActivity:url");
            title = extras.getString("webViewActivity:title");
            shareInfo = extras.getParcelable("wevViewActivity:share");
        }
        if (title == null && shareInfo != null) {
            title = shareInfo.sharetitle;
        }
        // When neither the extras nor the share info give a title, the screen shows an empty title
        // rather than null.
        setTitle(title == null ? "" : title);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Keeps the WebView's default agent and appends a marker after it, so servers see both.
        settings.setUserAgentString(settings.getUserAgentString() + "  Flygift");
        // Taken once from the starting url, and null when there is no url; TextUtils.equals(null,
        // null) is true, so in that case only links without a host stay in the view.
        final String host = url == null ? null : Uri.parse(url).getHost();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // 只有打开的页面所在站点能调用 emojiJs, 别的站点交给浏览器
                if (TextUtils.equals(host, Uri.parse(link).getHost())) {
                    return false;
                }
                // When no app can open the link, the error is only printed; true is still
                // returned, so the WebView never loads a foreign host itself.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Registered before loadUrl so the first page already sees the bridge; shareInfo may be
        // null here.
        emojiJs = new EmojiJs(this, shareInfo, webView);
        webView.addJavascriptInterface(emojiJs, "emojiJs");
        findViewById(R.id.tv_web_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiJs.toSharePage();
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
