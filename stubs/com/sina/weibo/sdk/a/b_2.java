// Stand-in for the Weibo SDK's access token under its obfuscated name com.sina.weibo.sdk.a.b (here
// b_2; not served by any registry). It extends Oauth2AccessToken: a() = isSessionValid(),
// a(String)/b() = uid, b(String)/c() = token, c(String)/d() = refresh token, a(long)/e() = expiry
// time in ms.
package com.sina.weibo.sdk.a;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class b_2 extends Oauth2AccessToken {
    public boolean a() {
        return isSessionValid();
    }

    public void a(String uid) {
        setUid(uid);
    }

    public String b() {
        return getUid();
    }

    public void b(String token) {
        setToken(token);
    }

    public String c() {
        return getToken();
    }

    public void c(String refreshToken) {
        setRefreshToken(refreshToken);
    }

    public String d() {
        return getRefreshToken();
    }

    public void a(long expiresTime) {
        setExpiresTime(expiresTime);
    }

    public long e() {
        return getExpiresTime();
    }
}
