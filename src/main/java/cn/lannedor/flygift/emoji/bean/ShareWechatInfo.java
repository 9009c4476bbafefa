/*
 * Plain holder of four public strings with no logic; any field may be null.
 */
package cn.lannedor.flygift.emoji.bean;

/**
 * Share content as the server sends it (ShareInfo takes it over as url, sharetitle, shareinfo,
 * shareimg).
 */
public class ShareWechatInfo {
    public String url;
    public String title;
    public String info;
    public String shareimg;
}
