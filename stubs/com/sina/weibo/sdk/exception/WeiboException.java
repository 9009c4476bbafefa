// Stand-in for the Weibo SDK's WeiboException (not served by any registry). It extends its
// obfuscated twin com.sina.weibo.sdk.c.c.
package com.sina.weibo.sdk.exception;

public class WeiboException extends com.sina.weibo.sdk.c.c {
    public WeiboException(String message) {
        super(message);
    }

    public WeiboException(String message, Throwable cause) {
        super(message, cause);
    }
}
