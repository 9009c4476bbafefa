/*
 * Draws the camera texture over the whole current surface through a replaceable CameraFilter. It
 * holds a full-screen quad and an MVP matrix that only scales. It owns its filter, so replacing or
 * deactivating it releases the old program, and these calls belong on the GL thread.
 */
package cn.lannedor.flygift.emoji.tools.gles;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import cn.lannedor.flygift.emoji.tools.filter.CameraFilter;

/**
 * 把相机的外部纹理铺满当前EGL表面(预览和录制都用), 画时经过一个CameraFilter
 */
public class FullScreenRenderer {

    /**
     * Clip-space corners in strip order: bottom-left, bottom-right, top-left, top-right.
     * TEX_COORDS matches them one to one.
     */
    private static final float[] VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] TEX_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    private final FloatBuffer mVertices = asBuffer(VERTICES);
    private final FloatBuffer mTexCoords = asBuffer(TEX_COORDS);
    private final float[] mMvpMatrix = new float[16];
    private CameraFilter mFilter;

    public FullScreenRenderer(CameraFilter filter) {
        mFilter = filter;
        Matrix.setIdentityM(mMvpMatrix, 0);
    }

    public CameraFilter getFilter() {
        return mFilter;
    }

    /** 换滤镜, 旧的释放 */
    public void setFilter(CameraFilter filter) {
        if (mFilter != null) {
            mFilter.release();
        }
        mFilter = filter;
    }

    /** 创建相机画面用的外部纹理 */
    public int createTexture() {
        return mFilter.createTexture();
    }

    /** 缩放画面, 使图像在表面上保持宽高比 */
    public void setMvpScale(float scaleX, float scaleY) {
        // The matrix is reset first so scales never compound: a call with 0.5 followed by one with
        // 0.8 leaves 0.8, not 0.4.
        Matrix.setIdentityM(mMvpMatrix, 0);
        Matrix.scaleM(mMvpMatrix, 0, scaleX, scaleY, 1.0f);
    }

    /** 停用时释放滤镜的程序 */
    public void setActive(boolean active) {
        if (!active && mFilter != null) {
            mFilter.release();
            // After deactivation, draw does nothing until setFilter supplies a new filter.
            mFilter = null;
        }
    }

    public void draw(int textureId, float[] texMatrix) {
        if (mFilter != null) {
            mFilter.draw(textureId, mMvpMatrix, texMatrix, mVertices, mTexCoords);
        }
    }

    private static FloatBuffer asBuffer(float[] values) {
        // GL reads client vertex arrays from direct buffers in native byte order, and position 0
        // makes it read from the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
