/*
 * Sepia filter: each output channel is its own weighted sum of RGB, blended in at 90 percent
 * strength.
 */
package cn.lannedor.flygift.emoji.filter;

import android.content.Context;

/**
 * 怀旧: 棕褐色调
 */
public class EmojiFilter2 extends EmojiFilter {
    public EmojiFilter2(Context con) {
        super(shader("result = vec3(dot(texel, vec3(0.393, 0.769, 0.189)), dot(texel, vec3(0.349, 0.686, 0.168)), dot(texel, vec3(0.272, 0.534, 0.131)));"), 90);
    }
}
