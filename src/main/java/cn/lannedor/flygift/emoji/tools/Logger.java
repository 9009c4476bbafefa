/*
 * Static wrapper over android.util.Log with one shared tag and an on/off switch. Output stays off,
 * with an empty tag, until setLogConfig enables it. Each one-argument method forwards its message
 * with the shared tag, and null or empty messages are always dropped.
 */
package cn.lannedor.flygift.emoji.tools;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    private static String tag = "";
    private static boolean enabled = false;

    public static void setLogConfig(String tag,
                                    boolean enabled) {
        Logger.tag = tag;
        Logger.enabled = enabled;
    }

    public static void info(String message) {
        info(tag, message);
    }

    public static void info(String tag,
                            String message) {
        // Both the enabled check and the message check must pass; the tag given here takes the
        // place of the shared one.
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.i(tag, message);
        }
    }

    public static void error(String message) {
        error(tag, message);
    }

    public static void error(String tag,
                             String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.e(tag, message);
        }
    }

    public static void verbose(String message) {
        verbose(tag, message);
    }

    public static void verbose(String tag,
                               String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.v(tag, message);
        }
    }

    public static void debug(String message) {
        debug(tag, message);
    }

    public static void debug(String tag,
                             String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.d(tag, message);
        }
    }
}
