/*
 * Plain holder pairing a login status and session id with a user.
 */
package cn.lannedor.flygift.emoji.bean;

public class WXLoginInfo {
    public int status;
    public String session_id;
    public UserInfo user;
}
