// Stand-in for the Weibo SDK's factory under its obfuscated name com.sina.weibo.sdk.api.a.m (not
// served by any registry): a(Context, appKey) = WeiboShareSDK.createWeiboAPI(Context, appKey).
package com.sina.weibo.sdk.api.a;

import android.content.Context;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class m {
    public static f a(Context context, String appKey) {
        return WeiboShareSDK.createWeiboAPI(context, appKey);
    }
}
