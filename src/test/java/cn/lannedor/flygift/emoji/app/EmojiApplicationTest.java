/*
 * Checks that the Application Robolectric builds from the manifest is EmojiApplication, and that
 * its start left the cache folders created, ImageLoader inited, postWorker running work off the
 * main thread and postUI running delayed work on the main looper. A second test checks that
 * CrashHandler writes one log to the CRASH folder and then passes the exception to the default
 * handler that was in place before it.
 */
package cn.lannedor.flygift.emoji.app;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.lannedor.flygift.emoji.tools.CacheDirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmojiApplicationTest {

    @Test
    public void startLeavesTheAppReady() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EmojiApplication);
        CacheDirectory dir = CacheDirectory.getInstance();
        for (String path : new String[]{dir.getDownloadPath(), dir.getTempPath(), dir.getGifPath(),
                dir.getThumbPath(), dir.getSharePath()}) {
            assertTrue(path, new File(path).isDirectory());
        }
        assertTrue(ImageLoader.getInstance().isInited());

        final CountDownLatch worker = new CountDownLatch(1);
        EmojiApplication.postWorker(new Runnable() {
            @Override
            public void run() {
                // The latch counts down only off the main thread, so a run on the main looper
                // would leave it at 1 and the await would fail after 5 s.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    worker.countDown();
                }
            }
        }, 0);
        assertTrue(worker.await(5, TimeUnit.SECONDS));

        final boolean[] ui = {false};
        EmojiApplication.postUI(new Runnable() {
            @Override
            public void run() {
                ui[0] = true;
            }
        }, 100);
        // The main looper is paused, so its clock is moved on by the full 100 ms delay to make the
        // posted runnable due and run it.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(ui[0]);
    }

    @Test
    public void uncaughtExceptionIsLoggedThenHandedOn() {
        final Throwable[] handedOn = {null};
        // This handler is installed before CrashHandler.init, so it becomes the one CrashHandler
        // hands on to, which handedOn then proves.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        RuntimeException boom = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertEquals(boom, handedOn[0]);
        // Exactly one file is expected, so the CRASH folder must hold no earlier log when this
        // test runs.
        File[] logs = new File(CacheDirectory.getInstance().getRootPath(), "CRASH").listFiles();
        assertEquals(1, logs.length);
    }
}
