/*
 * Saturation filter: pushes colour away from its grey luma by a factor of 1.6, then clamps to
 * 0..1.
 */
package cn.lannedor.flygift.emoji.filter;

import android.content.Context;

/**
 * 浓郁: 提高饱和度
 */
public class EmojiFilter7 extends EmojiFilter {
    public EmojiFilter7(Context con) {
        super(shader("lowp float l = dot(texel, vec3(0.299, 0.587, 0.114)); result = clamp(mix(vec3(l), texel, 1.6), 0.0, 1.0);"), 100);
    }
}
