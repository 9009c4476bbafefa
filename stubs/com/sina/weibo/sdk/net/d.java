// Stand-in for the Weibo SDK's request listener under its obfuscated name
// com.sina.weibo.sdk.net.d (not served by any registry): a RequestListener whose answers arrive in
// a(String) (the response) and a(c) (the error).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.c.c;
import com.sina.weibo.sdk.exception.WeiboException;

public interface d extends RequestListener {
    void a(String response);

    void a(c error);

    @Override
    default void onComplete(String response) {
        a(response);
    }

    @Override
    default void onWeiboException(WeiboException e) {
        a((c) e);
    }
}
