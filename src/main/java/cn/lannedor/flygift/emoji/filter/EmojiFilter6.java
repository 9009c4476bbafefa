/*
 * Contrast filter: the distance from grey 0.5 is scaled by 1.4, e.g. 0.7 becomes 0.78, then
 * clamped.
 */
package cn.lannedor.flygift.emoji.filter;

import android.content.Context;

/**
 * 鲜明: 提高对比度
 */
public class EmojiFilter6 extends EmojiFilter {
    public EmojiFilter6(Context con) {
        super(shader("result = clamp((texel - vec3(0.5)) * 1.4 + vec3(0.5), 0.0, 1.0);"), 100);
    }
}
