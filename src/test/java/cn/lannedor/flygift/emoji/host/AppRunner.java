/*
 * Walks the app screen by screen the way a launcher and the system would. firstIntent picks the
 * first screen, and each round builds that activity through its full setup with the recorded
 * Intent. settle then gives the activity up to 60 looper steps to start another one, and the next
 * round follows that Intent. Before the next screen is built, the previous controller is paused
 * and stopped, and destroyed only if it finished itself. Each screen's shown texts are printed and
 * its decor view is saved as a PNG. The walk ends at MAX_SCREENS or when a screen starts nothing.
 */
package cn.lannedor.flygift.emoji.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part, as Android would, and no more. It starts the manifest's
 * launcher activity (or the activity named by -Dstart=, as `am start` would) in the app's
 * application, lets its delayed work and network answers run, and follows each activity that the
 * app starts, built from the recorded Intent. For each screen it prints the class and the visible
 * texts and writes a screenshot to target/screens/.
 *
 *     mvn -B test -Dtest=AppRunner [-Dstart=cn.lannedor.flygift.emoji.ui.activity.MainActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    /**
     * Caps the walk so that screens that keep starting each other still end.
     */
    private static final int MAX_SCREENS = 8;
    /** Looper time each screen is given for its delayed work, in 100 ms steps. */
    private static final int SETTLE_STEPS = 60;

    @Test
    public void start() throws Exception {
        Intent intent = firstIntent(System.getProperty("start"));
        File dir = new File("target/screens");
        dir.mkdirs();
        ActivityController<? extends Activity> current = null;
        for (int n = 1; n <= MAX_SCREENS && intent != null; n++) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // The previous screen is paused and stopped before the next one is created.
            if (current != null) {
                leave(current);
            }
            current = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = current.get();
            // settle runs before the printing, so the texts and the screenshot show the screen
            // after its delayed work and network answers.
            intent = settle(activity);
            System.out.println("== screen " + n + ": " + cls.getName());
            for (String text : visibleTexts(activity.getWindow().getDecorView())) {
                System.out.println("   " + text);
            }
            // For the first screen of class MainActivity this gives "01-MainActivity.png".
            File png = new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName()));
            screenshot(activity.getWindow().getDecorView(), png);
            System.out.println("   screenshot: " + png.getPath());
        }
    }

    /** The launcher activity from the manifest, or the named activity of this package. */
    private static Intent firstIntent(String start) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // A named start gets an explicit component and no launcher category, as `am start -n`
        // would.
        if (start != null && !start.isEmpty()) {
            return new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, start))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // An empty result means the manifest has no activity with both MAIN and LAUNCHER.
        if (found.isEmpty()) {
            throw new IllegalStateException("no launcher activity in the manifest");
        }
        // When several activities match, the first one found is taken.
        return main.setComponent(new ComponentName(pkg, found.get(0).activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Runs the main looper (and gives other threads real time to answer) until the screen starts
     * another activity or its time is up; returns that activity's Intent, made explicit.
     */
    private static Intent settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < SETTLE_STEPS; i++) {
            // Each step moves the looper clock 100 ms, so 60 steps give 6 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return resolve(next);
            }
            // The real 50 ms sleep lets network and worker threads answer and post to the looper
            // before the next idle.
            Thread.sleep(50);
        }
        return null;
    }

    private static Intent resolve(Intent next) {
        // An Intent with only an action is resolved through the package manager; an explicit one
        // is returned as it is.
        if (next.getComponent() == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            if (info == null) {
                System.out.println("   (no activity answers " + next + ")");
                // Returning null ends the walk in start.
                return null;
            }
            next.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        return next;
    }

    /** The previous screen goes to the background, or away if it finished itself. */
    private static void leave(ActivityController<? extends Activity> controller) {
        controller.pause().stop();
        // Activities that did not finish stay stopped, as a screen left in the background would.
        if (controller.get().isFinishing()) {
            controller.destroy();
        }
    }

    private static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when this view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts that are empty or only whitespace are dropped; a Button showing OK is listed
            // as "Button: OK".
            if (text != null && text.toString().trim().length() > 0) {
                out.add(view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    static void screenshot(View decor, File png) throws Exception {
        // createBitmap rejects a zero size, which a decor view that was never laid out has, so
        // each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        try {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
