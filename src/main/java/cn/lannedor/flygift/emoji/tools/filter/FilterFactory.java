/*
 * Returns a CameraFilter for a FilterType. The types differ only in their fragment shader: either
 * a plain copy of the camera texture or an edge-preserving blur.
 */
package cn.lannedor.flygift.emoji.tools.filter;

import android.content.Context;

/**
 * 相机预览/录制滤镜工厂类
 */
public class FilterFactory {

    public enum FilterType {
        /** 原图 */
        Normal,
        /** 美颜: 对邻近像素做保边平滑 */
        Beauty
    }

    private static final String NORMAL_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Samples a 5x5 grid spaced two texels apart. A neighbour's weight falls with its RGB distance
     * from the centre: a distance of 0.1 gives a weight of 0.6, and 0.25 or more gives 0, so edges
     * stay sharp. The average is blended 60% over the original pixel and then scaled by 1.03,
     * which brightens it slightly.
     */
    private static final String BEAUTY_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform vec2 uTexelSize;\n" +
            "void main() {\n" +
            "    vec4 center = texture2D(sTexture, vTextureCoord);\n" +
            "    vec3 sum = center.rgb;\n" +
            "    float weight = 1.0;\n" +
            "    for (int i = -2; i <= 2; i++) {\n" +
            "        for (int j = -2; j <= 2; j++) {\n" +
            "            if (i == 0 && j == 0) continue;\n" +
            "            vec3 c = texture2D(sTexture, vTextureCoord + vec2(float(i), float(j)) * uTexelSize * 2.0).rgb;\n" +
            "            float w = 1.0 - min(distance(c, center.rgb) * 4.0, 1.0);\n" +
            "            sum += c * w;\n" +
            "            weight += w;\n" +
            "        }\n" +
            "    }\n" +
            "    vec3 smooth = sum / weight;\n" +
            "    gl_FragColor = vec4(mix(center.rgb, smooth, 0.6) * 1.03, center.a);\n" +
            "}\n";

    public static CameraFilter create(FilterType type, Context context) {
        switch (type) {
            case Beauty:
                return new CameraFilter(BEAUTY_SHADER);
            case Normal:
            // Normal and any other value both get the plain shader.
            default:
                return new CameraFilter(NORMAL_SHADER);
        }
    }
}
