/*
 * Warm filter: red times 1.15, green 1.05, blue 0.85, then clamped to 0..1.
 */
package cn.lannedor.flygift.emoji.filter;

import android.content.Context;

/**
 * 暖色: 提红减蓝
 */
public class EmojiFilter3 extends EmojiFilter {
    public EmojiFilter3(Context con) {
        super(shader("result = clamp(texel * vec3(1.15, 1.05, 0.85), 0.0, 1.0);"), 100);
    }
}
