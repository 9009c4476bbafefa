/*
 * Negative filter: each channel becomes 1 minus itself, at full strength.
 */
package cn.lannedor.flygift.emoji.filter;

import android.content.Context;

/**
 * 胶片: 反转负片
 */
public class EmojiFilter10 extends EmojiFilter {
    public EmojiFilter10(Context con) {
        super(shader("result = vec3(1.0) - texel;"), 100);
    }
}
