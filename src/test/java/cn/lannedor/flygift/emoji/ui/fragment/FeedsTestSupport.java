/*
 * Static helpers shared by the feed tests: a depth-first walk that gathers views of one type, text
 * and list lookups built on that walk, and waits that poll those lookups through Host.waitFor
 * until a timeout. reset() belongs before each test because the StandIn store and PrefsHelper's
 * preferences both outlive a single test. The wait helpers throw an AssertionError naming what was
 * missing, so callers need not check their result.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;

/**
 * Test helpers for the main screen's feeds: finding views in a screen, waiting on lists,
 * screenshots.
 */
public final class FeedsTestSupport {

    private FeedsTestSupport() {
    }

    /** The seed on the server, nobody logged in (PrefsHelper keeps its preferences in a static). */
    public static void reset() {
        StandIn.reset();
        // An empty user_id is how this helper marks nobody as logged in.
        PrefsHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).putString("user_id", "");
    }

    /** The views of this type under root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        collect(root, type, out);
        return out;
    }

    /**
     * Pre-order recursion: a matching group is added before its children, so for root A holding B
     * and C the result is A, B and B's subtree, then C.
     */
    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** The first shown TextView under root with this text, or null. */
    public static TextView text(View root, String text) {
        for (TextView t : all(root, TextView.class)) {
            // contentEquals compares against whatever CharSequence the TextView holds, spanned or
            // not; views that are not shown are skipped, so text in a hidden tab never matches.
            if (t.isShown() && text.contentEquals(t.getText())) {
                return t;
            }
        }
        return null;
    }

    /** Waits until a shown TextView under root has this text; answers it. */
    public static TextView waitText(final View root, final String text) {
        // waitFor's result is not checked here. The lookup is repeated afterwards, and a null
        // result becomes the assertion error.
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return text(root, text) != null;
            }
        }, 20000);
        TextView found = text(root, text);
        if (found == null) {
            throw new AssertionError("no text " + text);
        }
        return found;
    }

    /** Waits until a shown list under root holds n items; answers that list. */
    public static RecyclerView list(final View root, final int n) {
        // The one-element array lets the condition hand back the list it matched.
        final RecyclerView[] found = {null};
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                for (RecyclerView r : all(root, RecyclerView.class)) {
                    // The count must equal n exactly; a list that is already past n items never
                    // matches.
                    if (r.isShown() && r.getAdapter() != null && r.getAdapter().getItemCount() == n) {
                        found[0] = r;
                        return true;
                    }
                }
                return false;
            }
        }, 20000);
        if (found[0] == null) {
            throw new AssertionError("no list of " + n + " items");
        }
        return found[0];
    }

    /** Lets the screen run (looper and other threads) for about this long. */
    public static void run(long ms) {
        // The condition ends the wait at the deadline, and the extra second on the timeout keeps
        // waitFor from giving up first.
        final long end = System.currentTimeMillis() + ms;
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return System.currentTimeMillis() >= end;
            }
        }, ms + 1000);
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. mkdirs' result is ignored, so a failure
        // only shows when the stream opens.
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
