// Stand-in for the Weibo SDK's share API under its obfuscated name com.sina.weibo.sdk.api.a.f
// (not served by any registry). It extends IWeiboShareAPI: a() = registerApp(), a(Intent, handler)
// hands a Weibo response Intent to the handler. See WeiboShareSDK for the work.
package com.sina.weibo.sdk.api.a;

import android.content.Intent;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public interface f extends IWeiboShareAPI {
    boolean a();

    boolean a(Intent intent, e.a_2 handler);
}
