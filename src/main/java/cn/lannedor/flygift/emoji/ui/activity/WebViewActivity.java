package cn.lannedor.flygift.emoji.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;

/**
 * 网页: 标题 webViewActivity:title, 地址 webViewActivity:url, 分享信息 wevViewActivity:share
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        addToolbarSupport();
        Bundle extras = getIntent().getExtras();
        String url = null;
        String title = null;
        if (extras != null) {
            url = extras.getString("webViewActivity:url");
            title = extras.getString("webViewActivity:title");
        }
        setTitle(title == null ? "" : title);
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(settings.getUserAgentString() + "  Flygift");
        webView.setWebViewClient(new WebViewClient());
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
