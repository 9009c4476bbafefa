/*
 * A GPUImage filter that raises brightness, then stretches contrast around mid-grey, keeping alpha
 * unchanged.
 */
package cn.lannedor.flygift.emoji.tools.filter;

import android.content.Context;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * 静态帧滤镜: 处理亮度和对比度, 录制的帧保存前经过它
 */
public class ImageFilter extends GPUImageFilter {

    /**
     * Per channel, out = (in + 0.04 - 0.5) * 1.1 + 0.5, so a mid-grey of 0.5 becomes 0.544.
     */
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float brightness;\n" +
            "uniform lowp float contrast;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec3 rgb = color.rgb + vec3(brightness);\n" +
            "    gl_FragColor = vec4((rgb - vec3(0.5)) * contrast + vec3(0.5), color.a);\n" +
            "}";

    /** 亮度偏移 */
    private static final float BRIGHTNESS = 0.04f;
    /** 对比度 */
    private static final float CONTRAST = 1.1f;

    public ImageFilter(Context context) {
        // Uses GPUImage's pass-through vertex shader, so only colour changes, never geometry.
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Uniform locations exist only once the program is linked, which is why they are set here
        // and not in the constructor.
        setFloat(GLES20.glGetUniformLocation(getProgram(), "brightness"), BRIGHTNESS);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "contrast"), CONTRAST);
    }
}
