/*
 * Host.waitFor alternates 10 ms of main-looper time with 10 ms real sleeps, so work posted from
 * other threads runs and the condition is checked after each idle.
 */
package cn.lannedor.flygift.emoji.host;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part for tests and the start runner: the main looper is PAUSED under Robolectric, so work
 * that other threads (Volley's network threads, the app's worker) post to it runs only when it is
 * idled.
 */
public final class Host {

    public interface Condition {
        boolean holds();
    }

    private Host() {
    }

    /** Idles the main looper in small steps until the condition holds; false when time runs out. */
    public static boolean waitFor(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            // Checked right after idling, so work that has just run is seen, and a condition that
            // holds wins even when the deadline has passed.
            if (condition.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and the wait counts as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
