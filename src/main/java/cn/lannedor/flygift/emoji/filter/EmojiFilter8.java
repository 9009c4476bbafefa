/*
 * Vignette filter: full brightness within 0.3 of the centre, fading smoothly to black at distance
 * 0.75 and beyond.
 */
package cn.lannedor.flygift.emoji.filter;

import android.content.Context;

/**
 * 暗角: 四周变暗
 */
public class EmojiFilter8 extends EmojiFilter {
    public EmojiFilter8(Context con) {
        super(shader("highp float d = distance(textureCoordinate, vec2(0.5)); result = texel * (1.0 - smoothstep(0.3, 0.75, d));"), 100);
    }
}
