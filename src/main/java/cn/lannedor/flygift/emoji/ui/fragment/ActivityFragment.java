/*
 * Hosts a WebView that loads web pages, with JavaScript, DOM storage, databases and multiple
 * windows turned on. The root view is inflated and bound once, then handed back again each time
 * the fragment's view is recreated. PageClient ties page loading to an EmptyView overlay: the
 * overlay is hidden when a page starts and shown when loading fails. Retrying from the overlay
 * reloads whatever URL is held in currentUrl.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.widget.EmptyView;

public class ActivityFragment extends BaseFragment {
    @Bind(R.id.webview)
    WebView webview;
    private View rootView = null;
    private EmptyView emptyView = null;
    private String currentUrl = null;

    /**
     * 初始化webview
     */
    private void initWebView() {
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        webview.getSettings().setJavaScriptEnabled(true);//启用js脚本
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
        webview.getSettings().setSupportMultipleWindows(true);//是否可以多窗口
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        // Adds an app token to the end of the platform's default user agent rather than replacing
        // it, so the standard agent text stays intact.
        webview.getSettings().setUserAgentString(webview.getSettings().getUserAgentString() + "  Flygift");

        // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip it;
        // with it off, page scripts can start media without a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            webview.getSettings().setMediaPlaybackRequiresUserGesture(false);//4.2以上的在js中执行播放语音时，需要设置此项
        }


        webview.setWebViewClient(new PageClient());
        webview.setWebChromeClient(new ChromeClient());


        // The overlay covers the webview with the network error image; its retry reloads
        // currentUrl instead of rebuilding the view.
        emptyView = new EmptyView(getActivity(),
                webview, getText(R.string.load_empty), R.drawable.ic_network_error,
                new EmptyView.onRetryListener() {
                    @Override
                    public void onRetry() {
                        webview.loadUrl(currentUrl);
                    }
                }
        );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The first call inflates, binds and configures the webview; later calls return the cached
        // view, so settings and loaded page survive view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_activity, null);
            ButterKnife.bind(this, rootView);
            initWebView();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before it is returned again.
            container.removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 自定义WebChromeClient
     */
    class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }
    }

    /**
     * 自定义WebViewClient类来自定义浏览器行为
     */
    class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.info("onPageFinished:" + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start hides the overlay, so a retry that begins loading clears an earlier
            // error.
            emptyView.dimiss();
        }

        /**
         * 加载页面错误处理
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error for the page shows the error overlay over the webview.
            emptyView.showError();
        }
    }
}
