/*
 * Robolectric tests that start WebViewActivity from an Intent carrying URL, title and share
 * extras, then check what it loads and how its web client and script interface react. Each test
 * builds the activity through its lifecycle and reads the WebView's shadow for the last loaded
 * URL, the client or the registered JavaScript object. Started intents and shown dialogs are then
 * checked through the activity and dialog shadows. The two tests share no state.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.ShareInfo;
import cn.lannedor.flygift.emoji.tools.EmojiJs;
import cn.lannedor.flygift.emoji.ui.dialog.ShareUrlDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTheGivenPageUnderItsTitle() {
        String url = "http://m.emojiapp.example/index.php?g=fica&m=Mobile&a=collection";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webViewActivity:title", "Collect to WeChat").putExtra("webViewActivity:url", url);
        // setup() drives the activity through create, start and resume, so the page load has
        // already happened before the assertions run.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("Collect to WeChat", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // a link on the same site opens in the page; one to another site goes to the browser
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false leaves the link to the WebView itself, which is why no activity start is
        // expected next.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://m.emojiapp.example/index.php?a=rank"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Returning true means the activity handled the link on its own, so the next started
        // intent should be a view intent for that same URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/page"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/page", browser.getDataString());
    }

    @Test
    public void thePageMakesEmojiForAnActivityAndSharesItself() {
        ShareInfo share = new ShareInfo();
        share.url = "http://m.emojiapp.example/index.php?g=fica&m=Mobile&a=activity";
        share.sharetitle = "Spring faces";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webViewActivity:url", share.url).putExtra("wevViewActivity:share", share);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The interface object is looked up by the name the page's scripts use to reach it.
        EmojiJs js = (EmojiJs) shadowOf((WebView) activity.findViewById(R.id.web_view)).getJavascriptInterface("emojiJs");

        // Here aid arrives as the string "1" and iscustom as the number 1, and the camera intent
        // is expected to carry them as a string and as a true boolean.
        js.makeEmoji("{\"aid\":\"1\",\"iscustom\":1}");
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", camera.getStringExtra("camera:activity:aid"));
        assertTrue(camera.getBooleanExtra("camera:activity:customer", false));

        // Even with an empty argument, a share dialog is expected to show, built from the
        // ShareInfo placed in the starting intent.
        js.sharePage("");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareUrlDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
