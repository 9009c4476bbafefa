/*
 * Cool filter: red times 0.85 and blue times 1.2, green unchanged, then clamped to 0..1.
 */
package cn.lannedor.flygift.emoji.filter;

import android.content.Context;

/**
 * 冷色: 提蓝减红
 */
public class EmojiFilter4 extends EmojiFilter {
    public EmojiFilter4(Context con) {
        super(shader("result = clamp(texel * vec3(0.85, 1.0, 1.2), 0.0, 1.0);"), 100);
    }
}
