// Stand-in for the Weibo SDK's IWeiboShareAPI (not served by any registry): the app's handle on
// Weibo sharing. Its obfuscated twin com.sina.weibo.sdk.api.a.f extends it; see WeiboShareSDK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                        String token, WeiboAuthListener listener);
}
