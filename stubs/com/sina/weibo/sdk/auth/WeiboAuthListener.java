// Stand-in for the Weibo SDK's WeiboAuthListener (not served by any registry): the answer of an
// authorisation, a Bundle of uid, access_token, expires_in and refresh_token on success.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
