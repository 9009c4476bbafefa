/*
 * Plain holder for the response to an emoji upload: image link, share link, URL and the resulting
 * emoji record.
 */
package cn.lannedor.flygift.emoji.bean;

/**
 * 上传表情返回数据
 */

public class UploadEmojiInfo {

    public String img;
    public String share_url;
    public String url;
    public EmojiInfo emoji;
}
