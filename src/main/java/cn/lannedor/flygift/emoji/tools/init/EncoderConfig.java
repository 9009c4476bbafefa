/*
 * Holds the settings for one recording in package-visible final fields. The shared EGL context is
 * set separately after construction.
 */
package cn.lannedor.flygift.emoji.tools.init;

import android.opengl.EGLContext;

import java.io.File;

/**
 * 一次录制的编码参数: 输出的mp4文件、尺寸、码率、录制时长, 进度回调和共享的EGL上下文
 */
public class EncoderConfig {
    final File mOutputFile;
    final int mWidth;
    final int mHeight;
    final int mBitRate;
    /** 录制时长(毫秒), 到时自动结束; 0 表示直到 stop */
    final long mPlayTime;
    final RecordHandler mHandler;
    /**
     * Not final, because it is supplied through setEglContext; it stays null until then.
     */
    EGLContext mEglContext;

    public EncoderConfig(File outputFile, int width, int height, int bitRate, long playTime, RecordHandler handler) {
        mOutputFile = outputFile;
        mWidth = width;
        mHeight = height;
        mBitRate = bitRate;
        mPlayTime = playTime;
        mHandler = handler;
    }

    public void setEglContext(EGLContext eglContext) {
        mEglContext = eglContext;
    }
}
