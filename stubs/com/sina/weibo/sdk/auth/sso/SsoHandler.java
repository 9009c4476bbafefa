// Stand-in for the Weibo SDK's SsoHandler (not served by any registry). Plain: it plays the Weibo
// app's authorisation. authorize() answers the listener as a user's authorisation would: a Bundle
// with the Weibo account's uid, a new access_token, refresh_token and expires_in (seconds). Each
// authorisation is recorded in authorizations and its token kept in issuedTokens (token -> uid),
// for tests and for the open API host's stand-in to check.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SsoHandler {
    /** The uid of the Weibo account signed in on the device. */
    public static volatile String uid = "2000001";
    /** Seconds a new access token lasts. */
    public static volatile long tokenLifetime = 157679999L;
    public static final List<AuthInfo> authorizations = Collections.synchronizedList(new ArrayList<AuthInfo>());
    public static final Map<String, String> issuedTokens = Collections.synchronizedMap(new HashMap<String, String>());

    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Unlike the real SsoHandler, which opens the Weibo app or a web page and waits for the user,
     * this one grants the authorisation at once. It posts onComplete to the main thread and never
     * calls onCancel or onWeiboException.
     */
    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = authorizeNow(authInfo);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // the answer reaches the listener directly, not through an activity result
    }

    /** Authorises the app for the signed-in account and returns the answer's values. */
    public static Bundle authorizeNow(AuthInfo authInfo) {
        authorizations.add(authInfo);
        String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
        issuedTokens.put(token, uid);
        Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", token);
        values.putString("refresh_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", String.valueOf(tokenLifetime));
        return values;
    }
}
