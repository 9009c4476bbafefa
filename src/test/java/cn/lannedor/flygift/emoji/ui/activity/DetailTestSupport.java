package cn.lannedor.flygift.emoji.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers for the detail and topic screens: waiting on the server's tables, finding views
 * by text.
 */
final class DetailTestSupport {

    private DetailTestSupport() {
    }

    /** Waits until the server's rows whose field holds this value contain the text; answers them. */
    static String waitForRow(final String table, final String field, final String value, final String text) {
        final String[] rows = {null};
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                rows[0] = StandIn.get(table, field, value);
                return rows[0] != null && rows[0].contains(text);
            }
        }, 10000);
        return rows[0];
    }

    /** Whether a receiver of this class (one of its inner classes) gets the app's event. */
    static boolean listening(String event, Class<?> owner) {
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(event))) {
            if (receiver.getClass().getName().startsWith(owner.getName() + "$")) {
                return true;
            }
        }
        return false;
    }

    /** The first visible view showing exactly this text. */
    static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the screen (with its showing dialog, if any) into target/screens/name.png. */
    static void screenshot(Activity activity, android.app.Dialog dialog, String name) {
        View view = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return false;
            }
        }, 300);
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
