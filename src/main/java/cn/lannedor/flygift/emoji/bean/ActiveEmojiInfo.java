/*
 * Holds one emoji entry's fields as public strings, plus a selection flag that starts false.
 */
package cn.lannedor.flygift.emoji.bean;

public class ActiveEmojiInfo {
    public String id;
    public String uid;
    public String uname;
    public String info;
    public String title;
    public String avatar;
    public String gif_jpg;
    public String gif_delay;
    public String share_url;
    public boolean isSelect = false;
}
