/*
 * Inflates the camera screen with the app theme, measures its preview surface at exactly 480 wide
 * and 1000 high, and expects the surface to set its own height to keep a 3:4 frame.
 */
package cn.lannedor.flygift.emoji.widget;

import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lannedor.flygift.emoji.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AutoFitGLSurfaceViewTest {

    /** The camera's preview surface keeps the 3:4 frame that the camera screen asks the camera for. */
    @Test
    public void cameraSurfaceIsThreeByFour() {
        View camera = View.inflate(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
                R.layout.activity_camera, null);
        View surface = camera.findViewById(R.id.glsurfaceview_camera);
        surface.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // 480 × 4 / 3 = 640, so the surface sets aside the exact 1000 it was offered.
        assertEquals(640, surface.getMeasuredHeight());
    }
}
