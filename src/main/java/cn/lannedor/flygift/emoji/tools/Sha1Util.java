/*
 * Returns the raw 20-byte SHA-1 digest of a string's UTF-8 bytes, not a hex string; a null string
 * throws NullPointerException.
 */
package cn.lannedor.flygift.emoji.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {
    /**
     * sha1 摘要
     */
    public static byte[] sha1(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] date = str.getBytes("utf-8");
        MessageDigest messageDigest = MessageDigest.getInstance("sha1");
        return messageDigest.digest(date);

    }
}
