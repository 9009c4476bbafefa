/*
 * Robolectric shadow for the FFmpeg library's CPU architecture helper, so the class can load and
 * answer on the JVM without any native code.
 */
package cn.lannedor.flygift.emoji.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: the JVM has no libARM_ARCH.so that FFmpegAndroid's CPU probe loads on a device.
 * The probe answers "no known CPU", so FFmpeg reports this host as unsupported, as on a phone
 * without a matching binary.
 */
@Implements(className = "com.github.hiteshsondhi88.libffmpeg.ArmArchHelper", isInAndroidSdk = false)
public class ShadowArmArchHelper {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String cpuArchFromJNI() {
        return "";
    }
}
