/*
 * Plain holder for the fields returned by a QQ login callback, such as tokens, openid and expiry.
 */
package cn.lannedor.flygift.emoji.bean;

public class QQAuthorInfo {

    public int ret;
    public String pay_token;
    public String pfkey;
    public String msg;
    public String access_token;
    public String pf;
    public String expires_in;
    public String openid;
}
