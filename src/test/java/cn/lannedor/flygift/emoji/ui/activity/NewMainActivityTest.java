/*
 * Checks the old home screen's icons. The first icon starts CameraActivity at once, and the third
 * ends in a WebViewActivity whose url extra is polled for, since it is started only after a delay.
 * After each test all nineoldandroids animations are cleared, because the screen's repeating ones
 * would otherwise keep running into later tests.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    /** The screen's animations (the guide's repeat forever) would live on in the next tests. */
    @After
    public void stopAnimations() {
        // Stops every running nineoldandroids animator.
        ValueAnimator.clearAllAnimations();
    }

    /** The old home screen: the first icon opens the camera, the third the "all play" page. */
    @Test
    public void iconsOpenCameraAndActivityPage() {
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.iv_main_first).performClick();
        // The camera screen starts synchronously on the tap, so the next started intent can be
        // read directly.
        assertEquals(CameraActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.iv_main_three).performClick();
        final Intent[] web = new Intent[1];
        // Polled for up to 15 s because the web page is not started synchronously by the tap.
        assertTrue("web page", Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // getNextStartedActivity consumes the intent, so the array keeps it for the checks
                // after the wait.
                web[0] = shadow.getNextStartedActivity();
                return web[0] != null;
            }
        }, 15000));
        assertEquals(WebViewActivity.class.getName(), web[0].getComponent().getClassName());
        // The page address is passed in the "webViewActivity:url" extra and must be an http(s)
        // address.
        assertTrue(web[0].getStringExtra("webViewActivity:url").startsWith("http"));
    }
}
