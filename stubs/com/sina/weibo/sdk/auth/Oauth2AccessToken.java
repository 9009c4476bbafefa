// Stand-in for the Weibo SDK's Oauth2AccessToken (not served by any registry): uid, access token,
// refresh token and the expiry time (ms), computed from the expires_in (seconds) that the
// authorisation returned. Its obfuscated twin com.sina.weibo.sdk.a.b_2 extends it.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.a.b_2;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    public Oauth2AccessToken() {
    }

    /** The token that an authorisation's Bundle (uid, access_token, expires_in, refresh_token) holds. */
    public static b_2 parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        b_2 t = new b_2();
        t.setUid(values.getString("uid", ""));
        t.setToken(values.getString("access_token", ""));
        t.setRefreshToken(values.getString("refresh_token", ""));
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
            t.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L);
        }
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
