/*
 * Checks for an 11-digit number that starts with 1 followed by a digit from 3 to 9, ignoring
 * surrounding whitespace. Null is rejected.
 */
package cn.lannedor.flygift.emoji.tools;

import java.util.regex.Pattern;

/**
 * 手机号工具
 */
public class PhoneUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为11位大陆手机号
     */
    public static boolean isPhoneNumber(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }
}
