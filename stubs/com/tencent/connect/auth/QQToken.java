// Stand-in for the QQ SDK's QQToken (com.tencent.connect.auth, not served by any registry): the
// app id with the signed-in user's openid and access token, and the token's expiry, computed from
// the expires_in (seconds) that the sign-in returned. d() is the openid under the obfuscated name.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expireTime;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String d() {
        return getOpenId();
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        expireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTime;
    }
}
