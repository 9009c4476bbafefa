/*
 * Renders a view tree into a PNG for looking at test screens. It first idles the main looper so
 * pending posts and layout requests run. It then measures and lays out the root again at its
 * current size and position, draws it into an ARGB bitmap, and writes that bitmap under the
 * working directory.
 */
package cn.lannedor.flygift.emoji.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part for tests that run with GraphicsMode NATIVE: draws a window's view into
 * target/screens/NAME.png.
 */
public final class Screenshot {

    private Screenshot() {
    }

    public static void of(View root, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        File dir = new File("target/screens");
        dir.mkdirs();
        // Math.max(1, ...) stops createBitmap from throwing when the root has never been laid out
        // and reports a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
