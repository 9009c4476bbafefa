/*
 * Soft filter: 0.75 times each channel plus 0.2, so black maps to 0.2 and white to 0.95.
 */
package cn.lannedor.flygift.emoji.filter;

import android.content.Context;

/**
 * 淡雅: 降低对比, 整体提亮
 */
public class EmojiFilter5 extends EmojiFilter {
    public EmojiFilter5(Context con) {
        super(shader("result = texel * 0.75 + vec3(0.2);"), 100);
    }
}
