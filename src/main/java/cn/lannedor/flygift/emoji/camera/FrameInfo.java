package cn.lannedor.flygift.emoji.camera;

import android.graphics.drawable.AnimationDrawable;

import java.io.File;

/**
 * 动画帧信息
 *
 */
public class FrameInfo {
    /**
     * Position of this frame within the animation, out of frameCount.
     */
    private int frameIndex = 0;
    private int frameCount = 0;
    private File file = null;
    private Listener listener = null;
    private AnimationDrawable animation = null;

    /**
     * Plain holder; all references are kept as given and may be null.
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


    /**
     * Callbacks for changes to the target size, preview size and flash state.
     */
    public interface Listener{

        void onTargetChanged(int width, int height);

        void onSizeChanged(int width, int height);

        void onFlashChanged(boolean isOn);
    }

}
