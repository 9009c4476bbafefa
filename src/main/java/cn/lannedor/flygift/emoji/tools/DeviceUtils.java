/*
 * Returns the manufacturer, model and Android release strings straight from Build, with no caching
 * or formatting.
 */
package cn.lannedor.flygift.emoji.tools;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
