/*
 * Builds the shared-element pairs for an activity transition. The list holds the status bar
 * background only when asked for, the navigation bar background whenever the window has one, then
 * the caller's pairs.
 */
package cn.lannedor.flygift.emoji.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.support.v4.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedElementPairs {

    @TargetApi(21)
    private static void addViewPair(View view, List<Pair> result) {
        // findViewById returns null for a bar the window lacks, and such views are skipped.
        // getTransitionName needs API 21.
        if (view != null) result.add(new Pair(view, view.getTransitionName()));
    }

    public static Pair<View, String>[] getSharedElementPairs(Activity activity, boolean includeStatusBar, Pair... coreSharedElementPairs) {
        View decor = activity.getWindow().getDecorView();
        // get the status bar only when requested
        View statusBar = includeStatusBar ? decor.findViewById(android.R.id.statusBarBackground) : null;
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        List result = new ArrayList<Pair>(3);
        addViewPair(statusBar, result);
        addViewPair(navBar, result);
        // Calling with a single null argument produces an array holding one null. This test skips
        // that case instead of adding a null pair.
        if (coreSharedElementPairs != null && (coreSharedElementPairs.length != 1 || coreSharedElementPairs[0] != null)) {
            result.addAll(Arrays.asList(coreSharedElementPairs));
        }

        return (Pair<View, String>[]) result.toArray(new Pair[result.size()]);

    }

}
