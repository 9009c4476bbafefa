/*
 * Grey filter: each channel becomes the luma sum 0.299R+0.587G+0.114B, at full strength.
 */
package cn.lannedor.flygift.emoji.filter;

import android.content.Context;

/**
 * 黑白: 按亮度取灰
 */
public class EmojiFilter1 extends EmojiFilter {
    public EmojiFilter1(Context con) {
        super(shader("result = vec3(dot(texel, vec3(0.299, 0.587, 0.114)));"), 100);
    }
}
