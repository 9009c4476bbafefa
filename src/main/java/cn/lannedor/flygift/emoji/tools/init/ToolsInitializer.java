/*
 * Creates the app's cache folders at startup and, as a process-wide singleton, records a GL
 * texture into an H.264 mp4. Public calls from the preview side only post messages to a dedicated
 * encoding thread, whose Looper owns the MediaCodec, MediaMuxer, EGL context and renderer.
 * mReadyFence guards the handler and the flags that both threads share. start must come first.
 * Frames, texture id and context changes are then forwarded until stop, an error or the configured
 * play time ends the recording. The thread's looper then quits, and completion is reported through
 * the config's RecordHandler.
 */
package cn.lannedor.flygift.emoji.tools.init;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.filter.FilterFactory;
import cn.lannedor.flygift.emoji.tools.gles.FullScreenRenderer;

/**
 * 工具包初始化: 建立缓存目录, 并持有录制视频所用的编码器单例
 */
public class ToolsInitializer {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile ToolsInitializer instance = null;
    private static Context appContext;

    public static ToolsInitializer getInstance() {
        if (instance == null) {
            synchronized (ToolsInitializer.class) {
                if (instance == null) {
                    instance = new ToolsInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * 程序启动时调用, CacheDirectory.init 之后: 建立下载、临时、gif、缩略图和分享目录
     */
    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the static field holds no
        // activity; prepareEgl passes it to FilterFactory.
        appContext = context.getApplicationContext();
        CacheDirectory dir = CacheDirectory.getInstance();
        String[] paths = {dir.getDownloadPath(), dir.getTempPath(), dir.getGifPath(),
                dir.getThumbPath(), dir.getSharePath()};
        for (String path : paths) {
            File f = new File(path);
            // An existing directory is left alone; a failed mkdirs is only logged and startup
            // continues.
            if (!f.isDirectory() && !f.mkdirs()) {
                Logger.error("can't create " + path);
            }
        }
    }

    public static Context getContext() {
        return appContext;
    }

    // ---- 纹理录制编码器: 相机纹理经 FullScreenRenderer 画到 MediaCodec 的输入表面, 写成 mp4 ----

    private static final int MSG_START = 0;
    /**
     * Codes for the encoding thread, handled in handleEncoderMessage; they are separate from
     * RecordHandler's codes, which travel the other way.
     */
    private static final int MSG_STOP = 1;
    private static final int MSG_FRAME = 2;
    private static final int MSG_TEXTURE = 3;
    private static final int MSG_CONTEXT = 4;
    private static final int MSG_QUIT = 5;
    /**
     * Attribute key set to 1 in prepareEgl's config request, so the chosen config can draw into
     * the codec's input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    /**
     * Lock and wait object for mEncoderHandler, mReady and mRunning, which the caller and encoding
     * threads both touch.
     */
    private final Object mReadyFence = new Object();
    private Handler mEncoderHandler;
    private boolean mReady;
    /**
     * mRunning becomes true as soon as start is accepted, before the thread exists. mReady becomes
     * true only once the handler is built. Both return to false when the looper ends.
     */
    private boolean mRunning;
    /**
     * Read only when prepareEgl builds a renderer, so a change applies to the next recording or
     * context switch; the scale fields are re-read on every frame.
     */
    private volatile FilterFactory.FilterType mFilterType = FilterFactory.FilterType.Normal;
    private volatile float mScaleX = 1.0f;
    private volatile float mScaleY = 1.0f;

    // 以下只在编码线程中使用
    private EncoderConfig mConfig;
    /**
     * Neither start nor stop resets it, so a new recording draws the last id set until
     * setTextureId is called again.
     */
    private int mTextureId = -1;
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig mEglConfig;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private MediaCodec mCodec;
    private MediaMuxer mMuxer;
    private Surface mInputSurface;
    private int mTrackIndex = -1;
    private boolean mMuxerStarted;
    private MediaCodec.BufferInfo mBufferInfo;
    private FullScreenRenderer mRenderer;
    /**
     * Presentation time of the first drawn frame, the zero point for progress; -1 until a frame
     * arrives.
     */
    private long mFirstTimestamp = -1;

    /** 是否正在录制 */
    public boolean isEnabled() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    /** 录制所用的滤镜, 下次开始录制时生效 */
    public void setFilterType(FilterFactory.FilterType type) {
        mFilterType = type;
    }

    /** 开始录制: 启动编码线程, 在其中准备编码器 */
    public void start(EncoderConfig config) {
        // Held for the whole method so a second start cannot slip in; the wait below releases it
        // while the new thread builds its handler.
        synchronized (mReadyFence) {
            if (mRunning) {
                Logger.error("encoder already running");
                return;
            }
            mRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The Looper must exist before the Handler is created, because that Handler
                    // binds to the current thread's looper.
                    Looper.prepare();
                    synchronized (mReadyFence) {
                        mEncoderHandler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                return handleEncoderMessage(msg);
                            }
                        });
                        mReady = true;
                        // Wakes start, which is blocked until mEncoderHandler is usable.
                        mReadyFence.notifyAll();
                    }
                    Looper.loop();
                    // Reached after quit. Clearing the flags and the handler lets the next start
                    // run, and makes later calls drop their messages.
                    synchronized (mReadyFence) {
                        mReady = mRunning = false;
                        mEncoderHandler = null;
                    }
                }
            }, "TextureEncoder").start();
            // A loop guards against spurious wakeups, and interrupts are swallowed, so start never
            // returns without a handler.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // 继续等待
                }
            }
            // Still under the lock, so MSG_START is queued ahead of any frame or texture message
            // another thread can post.
            mEncoderHandler.sendMessage(mEncoderHandler.obtainMessage(MSG_START, config));
        }
    }

    /** 结束录制; 编码器写完文件后通过 RecordHandler 通知 */
    public void stop() {
        synchronized (mReadyFence) {
            if (mEncoderHandler != null) {
                // STOP and QUIT are queued together, so the file is finished before the looper
                // exits. If a frame already ended the recording, the looper has quit and these are
                // not delivered.
                mEncoderHandler.sendMessage(mEncoderHandler.obtainMessage(MSG_STOP));
                mEncoderHandler.sendMessage(mEncoderHandler.obtainMessage(MSG_QUIT));
            }
        }
    }

    public void setTextureId(int textureId) {
        synchronized (mReadyFence) {
            // Before start or after the thread ends, the id is dropped, not stored.
            if (mReady) {
                mEncoderHandler.sendMessage(mEncoderHandler.obtainMessage(MSG_TEXTURE, textureId, 0));
            }
        }
    }

    public void setMvpScale(float scaleX, float scaleY) {
        // No lock is taken: the fields are volatile and the encoding thread reads them per frame.
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    /** 预览的EGL上下文重建后, 录制改用新的共享上下文 */
    public void setEglContext(EGLContext eglContext) {
        synchronized (mReadyFence) {
            if (mReady) {
                // Ignored when no recording thread is up; the next start takes its context from
                // EncoderConfig instead.
                mEncoderHandler.sendMessage(mEncoderHandler.obtainMessage(MSG_CONTEXT, eglContext));
            }
        }
    }

    /** 预览每画一帧调用一次, 录制时把这一帧编码 */
    public void onFrame(float[] texMatrix, long timestamp) {
        synchronized (mReadyFence) {
            // A zero timestamp is skipped, and handleFrame also ignores frames until MSG_START has
            // set mConfig.
            if (!mReady || timestamp == 0) {
                return;
            }
            // Message args are ints, so the 64-bit nanosecond time is split into high and low
            // halves. The matrix is cloned because the caller may overwrite its array before the
            // encoding thread reads it.
            mEncoderHandler.sendMessage(mEncoderHandler.obtainMessage(MSG_FRAME,
                    (int) (timestamp >> 32), (int) timestamp, texMatrix.clone()));
        }
    }

    private boolean handleEncoderMessage(Message msg) {
        try {
            switch (msg.what) {
                case MSG_START:
                    handleStart((EncoderConfig) msg.obj);
                    break;
                case MSG_STOP:
                    handleStop();
                    break;
                case MSG_FRAME:
                    // Rebuilds the time, and the mask stops sign extension of the low half. For
                    // 0x180000000, arg1 is 1 and arg2 is negative; without the mask the OR would
                    // set every high bit.
                    long timestamp = (((long) msg.arg1) << 32) | (((long) msg.arg2) & 0xffffffffL);
                    handleFrame((float[]) msg.obj, timestamp);
                    break;
                case MSG_TEXTURE:
                    mTextureId = msg.arg1;
                    break;
                case MSG_CONTEXT:
                    // Drops the old context and surface and makes new ones that share the given
                    // context and wrap the same codec input surface; the renderer is rebuilt with
                    // the current filter.
                    releaseEgl();
                    prepareEgl((EGLContext) msg.obj);
                    break;
                case MSG_QUIT:
                    Looper.myLooper().quit();
                    break;
            }
        } catch (Exception e) {
            Logger.error("encoder: " + e);
            // Any failure ends the recording: what was written is closed out, completion is still
            // reported, and the thread exits.
            handleStop();
            Looper.myLooper().quit();
        }
        return true;
    }

    private void handleStart(EncoderConfig config) throws IOException {
        mConfig = config;
        // Cleared so elapsed time restarts for this recording.
        mFirstTimestamp = -1;
        File parent = config.mOutputFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        mBufferInfo = new MediaCodec.BufferInfo();
        // Uses the surface color format because frames arrive through the input surface, not byte
        // buffers. 30 fps and a key frame every second are fixed; size and bit rate come from the
        // config.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", config.mWidth, config.mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mCodec = MediaCodec.createEncoderByType("video/avc");
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec only hands out the input surface between configure and start, so these calls
        // keep this order.
        mInputSurface = mCodec.createInputSurface();
        mCodec.start();
        // The muxer stays unstarted until drainEncoder sees the output format, which is why the
        // track index and started flag are reset.
        mMuxer = new MediaMuxer(config.mOutputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mTrackIndex = -1;
        mMuxerStarted = false;
        // Must follow createInputSurface, because the EGL window surface wraps mInputSurface.
        prepareEgl(config.mEglContext);
        // Sent only once codec, muxer and EGL are ready. If a step above throws, the caller gets
        // no start message, only completion from the error path.
        if (config.mHandler != null) {
            config.mHandler.sendEmptyMessage(RecordHandler.MSG_START);
        }
    }

    private void prepareEgl(EGLContext sharedContext) {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(mEglDisplay, version, 0, version, 1);
        // Asks for 8-bit RGB, ES 2 rendering and the recordable flag; only the first matching
        // config is kept.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(mEglDisplay, attribs, 0, configs, 0, 1, numConfigs, 0);
        mEglConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Sharing the preview's context lets the renderer sample the preview's texture id on this
        // thread; without one, EGL_NO_CONTEXT is used.
        mEglContext = EGL14.eglCreateContext(mEglDisplay, mEglConfig,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, mEglConfig, mInputSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        // Rebuilt on every EGL setup, so the filter type current at that moment is the one used.
        mRenderer = new FullScreenRenderer(FilterFactory.create(mFilterType, appContext));
        mRenderer.setMvpScale(mScaleX, mScaleY);
    }

    private void handleFrame(float[] texMatrix, long timestamp) {
        if (mConfig == null) {
            return;
        }
        // Writes whatever output is ready without waiting, so encoded data reaches the file during
        // recording, not only at stop.
        drainEncoder(false);
        if (mFirstTimestamp < 0) {
            mFirstTimestamp = timestamp;
        }
        // Re-read each frame so setMvpScale takes effect mid-recording.
        mRenderer.setMvpScale(mScaleX, mScaleY);
        mRenderer.draw(mTextureId, texMatrix);
        // Stamps the frame with the caller's time before the swap submits it to the codec.
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, timestamp);
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);

        // Nanoseconds to milliseconds since the first frame: a first frame at 1,000,000,000 and a
        // current one at 3,500,000,000 give 2500.
        long elapsed = (timestamp - mFirstTimestamp) / 1000000L;
        RecordHandler handler = mConfig.mHandler;
        if (handler != null) {
            // arg2 carries the total as an int, or -1 when mPlayTime is 0 or less.
            handler.sendMessage(handler.obtainMessage(RecordHandler.MSG_PROGRESS, (int) elapsed,
                    mConfig.mPlayTime > 0 ? (int) mConfig.mPlayTime : -1));
        }
        // 录满设定的时长就结束
        if (mConfig.mPlayTime > 0 && elapsed >= mConfig.mPlayTime) {
            // With mPlayTime 2000, the frame at 2500 ms is still encoded, then the file is closed
            // and the thread ends.
            handleStop();
            Looper.myLooper().quit();
        }
    }

    private void handleStop() {
        // mConfig is null before start and after a previous stop, so repeated stops do nothing.
        if (mConfig == null) {
            return;
        }
        // Captured first, because mConfig is cleared at the end.
        RecordHandler handler = mConfig.mHandler;
        try {
            if (mCodec != null) {
                // A drain failure is logged and cleanup continues, so the codec and muxer are
                // still released.
                drainEncoder(true);
            }
        } catch (Exception e) {
            Logger.error("encoder drain: " + e);
        }
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (Exception e) {
                Logger.error("encoder stop: " + e);
            }
            mCodec.release();
            mCodec = null;
        }
        if (mMuxer != null) {
            try {
                // MediaMuxer.stop is only valid after start, which happens once the output format
                // was seen; a muxer that never started is just released.
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
            } catch (Exception e) {
                Logger.error("muxer stop: " + e);
            }
            mMuxer.release();
            mMuxer = null;
        }
        // EGL is released before the input surface, because the EGL window surface wraps it.
        releaseEgl();
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        // Makes later frames and stops no-ops until the next start.
        mConfig = null;
        if (handler != null) {
            handler.sendEmptyMessage(RecordHandler.MSG_COMPLETE);
        }
    }

    private void releaseEgl() {
        if (mRenderer != null) {
            mRenderer.setActive(false);
            mRenderer = null;
        }
        // Skipped when no display is set up. The fields are still reset to the no-object values,
        // so a second call is harmless.
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEglDisplay);
        }
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }

    /** 把编码器已经输出的数据写进 mp4; endOfStream 时先发结束信号并写完 */
    private void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            // Tells the codec no more frames will come from the surface, so the loop below keeps
            // polling until the end-of-stream buffer appears.
            mCodec.signalEndOfInputStream();
        }
        while (true) {
            // Waits up to 10,000 microseconds for each buffer.
            int index = mCodec.dequeueOutputBuffer(mBufferInfo, 10000);
            // Without end of stream, an empty poll ends the drain. At end of stream, polling
            // continues until the flagged buffer arrives.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The track can only be added once the codec reports its real format; samples
                // dequeued before this are not written.
                mTrackIndex = mMuxer.addTrack(mCodec.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mCodec.getOutputBuffer(index);
                // Codec config data is carried by the format given to addTrack, so its buffer is
                // sized to zero and never written as a sample.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && mMuxerStarted && data != null) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                // Every dequeued buffer goes back to the codec, written or not, otherwise the
                // codec runs out of output buffers.
                mCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }
}
