// Stand-in for the Weibo SDK's exception under its obfuscated name com.sina.weibo.sdk.c.c (not
// served by any registry); WeiboException, its plain name, extends it.
package com.sina.weibo.sdk.c;

public class c extends RuntimeException {
    public c(String message) {
        super(message);
    }

    public c(String message, Throwable cause) {
        super(message, cause);
    }
}
