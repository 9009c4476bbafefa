/*
 * Registers shadows for TabHost and TabSpec that implement no methods, which takes the place of
 * Robolectric's default shadows for both classes.
 */
package cn.lannedor.flygift.emoji.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's own TabHost shadow keeps tabs in a list of its own and adds the
 * indicators to the host instead of its TabWidget. With this shadow (no method replaced) Android's
 * TabHost and TabSpec run as they are, so FragmentTabHost gets its real tabs and listener.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    /**
     * TabSpec needs its own empty shadow as well, so that its framework code also runs unchanged.
     */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
