package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTheGivenPageUnderItsTitle() {
        String url = "http://m.emojiapp.example/index.php?g=fica&m=Mobile&a=collection";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webViewActivity:title", "Collect to WeChat").putExtra("webViewActivity:url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("Collect to WeChat", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
