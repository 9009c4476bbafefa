/*
 * Grabs frames from a video every 100 ms on a worker thread and writes each as a numbered image
 * file, reporting progress and a final result on the main thread. Callers set the callback with
 * save and the output directory, format and short-clip flag with saveFrames, then call
 * extractFrames to start the thread. release stops the loop at the next frame and silences all
 * later callbacks.
 */
package cn.lannedor.flygift.emoji.tools.init;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import cn.lannedor.flygift.emoji.tools.Logger;

/**
 * 从视频中按固定间隔取帧, 存成 frame_&lt;i&gt;.&lt;扩展名&gt;(第 i 帧在 i*100 毫秒处), 短片段另存
 * 最后一帧(时长处); 用法: save(callback), saveFrames(目录, 格式, 是否短片段), extractFrames(视频路径)
 */
public class FrameSaver {

    /** 取帧间隔(毫秒), 与视频截取的计数单位 100ms 一致 */
    public static final int FRAME_INTERVAL = 100;

    public static final int ERROR_NO_VIDEO = 1;
    public static final int ERROR_NO_FRAME = 2;

    public interface SaveCallback {
        void onSaveComplete();

        void onSaveProgress(int progress);

        void onSaveFailed(String outDir, int errorCode);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private SaveCallback mCallback;
    private String mOutDir;
    private ImageFormat mFormat = ImageFormat.JPEG;
    private boolean mShortClip;
    /**
     * Volatile so the worker thread sees release promptly between frames.
     */
    private volatile boolean mReleased;
    private Thread mThread;

    public void save(SaveCallback callback) {
        mCallback = callback;
    }

    public void saveFrames(String outDir, ImageFormat format, boolean shortClip) {
        mOutDir = outDir;
        mFormat = format;
        mShortClip = shortClip;
    }

    /** 在后台线程中取帧, 结果通过 SaveCallback 在主线程返回 */
    public void extractFrames(final String videoPath) {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                saveAll(videoPath);
            }
        }, "FrameSaver");
        mThread.start();
    }

    /** 停止取帧, 之后不再回调 */
    public void release() {
        mReleased = true;
        mCallback = null;
    }

    void saveAll(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int saved = 0;
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration counts as 0, which gives a single frame at time 0.
            long length = duration == null ? 0 : Long.parseLong(duration);
            // There is one frame per 100 ms, including time 0, so a 1050 ms video gives 11 frames
            // from 0 to 1000 ms. A short clip with a remainder gets a 12th frame, which the min
            // below clamps to exactly 1050 ms.
            int count = (int) (length / FRAME_INTERVAL) + 1;
            if (mShortClip && length % FRAME_INTERVAL != 0) {
                count++;
            }
            File dir = new File(mOutDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            for (int i = 0; i < count && !mReleased; i++) {
                long time = Math.min((long) i * FRAME_INTERVAL, length);
                Bitmap bitmap = retriever.getFrameAtTime(TimeUnit.MILLISECONDS.toMicros(time),
                        MediaMetadataRetriever.OPTION_CLOSEST);
                if (bitmap != null) {
                    File file = new File(dir, "frame_" + i + "." + mFormat.extension);
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(mFormat.compressFormat, 100, out);
                    out.close();
                    bitmap.recycle();
                    saved++;
                }
                // Progress counts attempted frames, so it reaches 100 even when some grabs return
                // null.
                postProgress((i + 1) * 100 / count);
            }
        } catch (Exception e) {
            Logger.error("FrameSaver: " + e);
            // Any failure reports ERROR_NO_VIDEO and returns, so the result below is not also
            // posted.
            postResult(ERROR_NO_VIDEO);
            return;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // 已释放
            }
        }
        // 0 means success. If every grab returned null, the result is ERROR_NO_FRAME.
        postResult(saved > 0 ? 0 : ERROR_NO_FRAME);
    }

    private void postProgress(final int progress) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onSaveProgress(progress);
                }
            }
        });
    }

    private void postResult(final int errorCode) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is checked on the main thread when the message runs, so results
                // posted before release are dropped once release has cleared it.
                if (mCallback == null) {
                    return;
                }
                if (errorCode == 0) {
                    mCallback.onSaveComplete();
                } else {
                    mCallback.onSaveFailed(mOutDir, errorCode);
                }
            }
        });
    }
}
