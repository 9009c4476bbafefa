/*
 * Builds GPUImage filters from a fragment shader and a fixed strength. Subclasses pass a body to
 * shader(), which wraps it so the result is blended with the original colour. The strength is sent
 * as the intensity uniform once the GL program exists.
 */
package cn.lannedor.flygift.emoji.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * 表情帧的静态滤镜: 一段片元着色器(GPUImage 的 textureCoordinate / inputImageTexture),
 * 强度 0..100 作为 uniform float intensity(0..1) 传入, 着色器不用它时为 0
 */
public class EmojiFilter extends GPUImageFilter {
    private final float intensity;

    public EmojiFilter(String fragmentShader, int intensity) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        // e.g. 90 becomes 0.9. At 0 the output equals the input, and at 100 it is the full effect.
        this.intensity = intensity / 100.0f;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // glGetUniformLocation returns -1 when the program has no active uniform of that name, and
        // setFloat is then skipped.
        int location = GLES20.glGetUniformLocation(getProgram(), "intensity");
        if (location >= 0) {
            setFloat(location, intensity);
        }
    }

    /** 片元着色器: 取 texel 后按 body 计算 vec3 result, 按 intensity 与原色混合 */
    static String shader(String body) {
        // body must assign result. Alpha is always written as 1.0, so any transparency in the
        // input is dropped.
        return "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform lowp float intensity;\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    lowp vec3 texel = color.rgb;\n" +
                "    lowp vec3 result;\n" +
                "    " + body + "\n" +
                "    gl_FragColor = vec4(mix(texel, result, intensity), 1.0);\n" +
                "}";
    }
}
