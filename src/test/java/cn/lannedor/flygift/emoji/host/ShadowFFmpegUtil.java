/*
 * Robolectric shadow for the FFmpeg library's Util class that replaces isDebug and nothing else.
 */
package cn.lannedor.flygift.emoji.host;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: FFmpegAndroid's Util.isDebug writes its test back into the application's
 * ApplicationInfo.flags. On a device that object is the app process's own copy; under Robolectric
 * it is the package manager's record, which then loses FLAG_INSTALLED and no activity of the app
 * resolves any more. This reads the same flag without writing it.
 */
@Implements(className = "com.github.hiteshsondhi88.libffmpeg.Util", isInAndroidSdk = false)
public class ShadowFFmpegUtil {

    @Implementation
    protected static boolean isDebug(Context context) {
        // Only tests the FLAG_DEBUGGABLE bit of the application context's ApplicationInfo and
        // never assigns flags, so the record keeps all its other bits.
        return (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
