/*
 * Pink filter: scales the channels by 1.1, 0.95 and 1.05, adds 0.06 red and 0.04 blue, then
 * clamps.
 */
package cn.lannedor.flygift.emoji.filter;

import android.content.Context;

/**
 * 粉嫩: 偏粉红色调
 */
public class EmojiFilter9 extends EmojiFilter {
    public EmojiFilter9(Context con) {
        super(shader("result = clamp(texel * vec3(1.1, 0.95, 1.05) + vec3(0.06, 0.0, 0.04), 0.0, 1.0);"), 100);
    }
}
