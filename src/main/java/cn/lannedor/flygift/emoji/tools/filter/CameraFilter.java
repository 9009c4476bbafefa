/*
 * Wraps one GL program that draws a camera external (OES) texture. The constructor compiles a
 * fixed vertex shader with the caller's fragment shader and caches attribute and uniform
 * locations. createTexture makes the texture the camera writes into. draw binds that texture,
 * uploads the matrices and an optional texel size, and draws a four-vertex strip. All calls must
 * run on a thread where the same GL context is current, and after release the program is gone.
 */
package cn.lannedor.flygift.emoji.tools.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import cn.lannedor.flygift.emoji.tools.Logger;

/**
 * 相机预览滤镜: 把相机的外部纹理(OES)画到当前的EGL表面上, 由FilterFactory按FilterType创建,
 * 预览和录制共用; 必须在有EGL上下文的线程中创建和使用
 */
public class CameraFilter {

    /**
     * Positions go through uMVPMatrix, and texture coordinates go through uTexMatrix, the
     * per-frame transform of the camera texture.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private int mProgram;
    private int muMVPMatrixLoc;
    private int muTexMatrixLoc;
    private int maPositionLoc;
    private int maTextureCoordLoc;
    /**
     * Stays -1 when the fragment shader has no active uTexelSize, and draw then skips that
     * uniform.
     */
    private int muTexelSizeLoc;
    private int mWidth;
    private int mHeight;

    /**
     * @param fragmentShader 片元着色器, 采样 samplerExternalOES sTexture 于 vTextureCoord,
     *                       可用 uTexelSize (一个像素的纹理坐标大小)
     */
    public CameraFilter(String fragmentShader) {
        // Locations are looked up once here, so a different fragment shader needs a new
        // CameraFilter.
        mProgram = createProgram(VERTEX_SHADER, fragmentShader);
        maPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
        muTexelSizeLoc = GLES20.glGetUniformLocation(mProgram, "uTexelSize");
    }

    /** 图像尺寸, 用于按像素取邻近点 */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** 创建外部纹理, 相机预览的SurfaceTexture用它 */
    public int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int texId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texId);
        // External textures have no mipmaps and allow only clamp-to-edge wrapping, so both filters
        // here are non-mipmapped.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texId;
    }

    public void draw(int textureId, float[] mvpMatrix, float[] texMatrix, FloatBuffer vertices, FloatBuffer texCoords) {
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
        if (muTexelSizeLoc >= 0 && mWidth > 0 && mHeight > 0) {
            // This is one texel in texture units; for a 720x1280 image it is about (0.00139,
            // 0.00078).
            GLES20.glUniform2f(muTexelSizeLoc, 1.0f / mWidth, 1.0f / mHeight);
        }
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        // Each vertex is two floats, so the stride is 8 bytes. The four vertices form a triangle
        // strip that covers a quad.
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        // Unbinding the texture and program leaves no state behind for other users of the same
        // context.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        GLES20.glDeleteProgram(mProgram);
        mProgram = -1;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // A link failure is only logged, and the program id is returned either way.
        if (linked[0] != GLES20.GL_TRUE) {
            Logger.error("Could not link program: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // Compile failures are likewise only logged, with the shader type included in the message.
        if (compiled[0] == 0) {
            Logger.error("Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
