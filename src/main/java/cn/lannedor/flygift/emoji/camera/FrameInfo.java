/*
 * Bundles one animation frame's index and count with its AnimationDrawable, a File and a Listener;
 * the single constructor sets every field, there are no setters, and the getters hand back the
 * stored references.
 */
package cn.lannedor.flygift.emoji.camera;

import android.graphics.drawable.AnimationDrawable;

import java.io.File;

/**
 * 动画帧信息
 *
 */
public class FrameInfo {
    private int frameIndex = 0;
    private int frameCount = 0;
    private File file = null;
    private Listener listener = null;
    private AnimationDrawable animation = null;

    /**
     * Arguments are stored as given, with no null checks or copies.
     */
    public FrameInfo(int frameIndex, int frameCount,
                     AnimationDrawable animation, File file,
                     Listener listener) {
        super();
        this.frameIndex = frameIndex;
        this.frameCount = frameCount;
        this.file = file;
        this.animation = animation;
        this.listener = listener;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public AnimationDrawable getAnimation() {
        return animation;
    }

    public File getFile() {
        return file;
    }

    public Listener getListener() {
        return listener;
    }

    /** 拍照的控制方: 同一个listener, 也收保存的进度 */
    public Listener getCameraController() {
        return listener;
    }


    /**
     * Callbacks for changes to the target size, preview size and flash state, and for the saving of
     * the photos taken.
     */
    public interface Listener{

        void onTargetChanged(int width, int height);

        void onSizeChanged(int width, int height);

        void onFlashChanged(boolean isOn);

        /** 保存结束: size张里存下inserted张 */
        void onSaveFinish(int size, int inserted);

        /** 拍完(或停止), 等保存 */
        void onWaitFinish(boolean finish);
    }

}
