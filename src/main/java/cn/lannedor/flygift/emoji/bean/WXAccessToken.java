/*
 * Plain holder for an access token, its refresh token, expiry, scope and identifiers.
 */
package cn.lannedor.flygift.emoji.bean;

public class WXAccessToken {
    public String openid;
    public String access_token;
    public String refresh_token;
    public long expires_in;
    public String scope;
    public String unionid;

}
