/*
 * Plain holder for app update data: version name and code, download and page links, notes and a
 * flag string.
 */
package cn.lannedor.flygift.emoji.bean;

/**
 * 更新app
 */

public class SoftInfo {

    public String page_url;
    public String mastbe;
    public String intro;
    public String plist;
    public String version;
    public String url;
    public String versionCode;
}
