/*
 * Turns the encoder's start, progress and completion messages into three abstract callbacks;
 * subclasses read progress from arg1 and arg2 of the message they receive.
 */
package cn.lannedor.flygift.emoji.tools.init;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 录制状态回调, 在主线程上收到编码器发来的开始、进度(arg1 已录毫秒, arg2 总毫秒, -1 未知)和结束
 */
public abstract class RecordHandler extends Handler {
    static final int MSG_START = 0;
    static final int MSG_PROGRESS = 1;
    static final int MSG_COMPLETE = 2;

    /**
     * Binds to the main looper, so the callbacks run on the UI thread even though the encoding
     * thread sends the messages.
     */
    public RecordHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                onStart();
                break;
            case MSG_PROGRESS:
                onProgress(msg);
                break;
            case MSG_COMPLETE:
                onComplete();
                break;
        }
    }

    protected abstract void onStart();

    protected abstract void onProgress(Message msg);

    protected abstract void onComplete();
}
