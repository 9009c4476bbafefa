// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry). An emoji (GIF)
// file or bytes to send.
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;
    public byte[] emojiData;
}
