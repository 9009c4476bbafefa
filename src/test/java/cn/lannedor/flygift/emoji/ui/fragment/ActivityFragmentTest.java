/*
 * Hosts ActivityFragment in a bare FragmentActivity and calls the WebViewClient it installed
 * directly, with no page loaded. It checks that the EmptyView wrapping the web view shows on an
 * error and hides again when a page starts.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.EmptyView;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {

    /** The web page tab shows the error cover when a page fails, and drops it when one starts. */
    @Test
    public void failedPageShowsError() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityFragment fragment = new ActivityFragment();
        // commitNow attaches the fragment synchronously, so getView() is already non-null on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView web = (WebView) fragment.getView().findViewById(R.id.webview);
        // The WebView must be a direct child of the EmptyView, or this cast fails.
        EmptyView cover = (EmptyView) web.getParent();
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://m.emojiapp.example/");
        assertTrue(cover.isShow());
        client.onPageStarted(web, "http://m.emojiapp.example/", null);
        assertFalse(cover.isShow());
    }
}
