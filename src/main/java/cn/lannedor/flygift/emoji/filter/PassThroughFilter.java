/*
 * Fragment shader that samples the input texture at each coordinate and writes its RGB unchanged
 * with alpha forced to 1.0, so the image passes through unaltered.
 */
package cn.lannedor.flygift.emoji.filter;

import android.content.Context;

public class PassThroughFilter extends EmojiFilter {
    public PassThroughFilter(Context con) {
        super("precision lowp float;\n precision lowp float;\n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n\n void main()\n {\n     \n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     \n     gl_FragColor = vec4(texel, 1.0);\n }",
                0);
    }
}
