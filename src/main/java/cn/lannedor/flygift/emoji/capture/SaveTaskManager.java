/*
 * Runs a batch of CaptureTask saves on the shared executor and reports progress and completion
 * back on the main thread. Each task is wrapped in a SaveFuture, which registers its output path
 * in mTasks when it is created and appends that path to mFinishTasks when it is done. A watchdog
 * thread, started by the constructor, compares those counts with the expected size. It posts
 * waitFinish each cycle and posts finish once every expected task is done or stop was called.
 * Subclasses supply finish and waitFinish.
 */
package cn.lannedor.flygift.emoji.capture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.ui.activity.CameraActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

public abstract class SaveTaskManager  extends TaskExecutor {

    private HashMap<String, SaveFuture> mTasks = null;
    private ArrayList<String> mFinishTasks = null;
    private boolean isStop = false;
    private String mDir = null;
    private int mSize = 0;
    private boolean isFinish = false;
    private Thread mWatchDog = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    TextView mTvSaveProgress;

    Context mContext;



    /**
     * size is the number of tasks expected. The watchdog ends on its own only once that many have
     * finished, so a size of 0 finishes on the first cycle.
     */
    public SaveTaskManager(int size, String outputDir){
        mTasks = new HashMap<>(size);
        mFinishTasks = new ArrayList<>();
        mDir = outputDir;
        mSize = size;
        mWatchDog = new Thread(watchDog);
        mWatchDog.start();
    }

    /**
     * Cancelled futures still run done, so they are counted as finished. Interrupting the watchdog
     * only cuts its current sleep short; its loop ends only once isFinish is set.
     */
    public void clearAll(){
        if(mTasks!=null){
            for(Map.Entry<String, SaveFuture> future : mTasks.entrySet()){
                if(!future.getValue().isDone()){
                    future.getValue().cancel(true);
                }
            }
            mTasks.clear();
        }
        if(mWatchDog!=null){

            mWatchDog.interrupt();
        }
    }

    /**
     * Progress text is shown only when both the view and the context were passed in; the context
     * is cast to CameraActivity later.
     */
    public void execute(Context context, TextView tvSaveProgress, CaptureTask task){
        super.execute(new SaveFuture(task));
        mTvSaveProgress = tvSaveProgress;
        mContext = context;
    }
    public void execute(CaptureTask task){
        super.execute(new SaveFuture(task));
    }

    public abstract void finish(String outputDir, int successfullCount, int taskCount);

    public void stop(){
        isStop = true;
    }

    public abstract void waitFinish(boolean isFinish, int finished, int taskSize);

    // Polls the task progress every 100 ms until all tasks are done or stop() was called
    Runnable watchDog = new Runnable() {
        @Override
        public void run() {
            while(!isFinish){
                if(mFinishTasks!=null){
                    Logger.error("watchDog:" + mFinishTasks.size() + "/" + mSize);
                    Logger.error("mTasks.size():" + mTasks.size());
                    Logger.error("isStop:" + isStop);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The first argument is true once as many tasks have been registered
                            // as expected, or after stop, and not when they have all finished.
                            waitFinish((mTasks.size() == mSize)||isStop, mFinishTasks.size(), mTasks.size());
                        }
                    });

                    if(mFinishTasks.size()==mSize||isStop){
                        Logger.info("TAG", "savetimeEnd----" + System.currentTimeMillis());
                        isFinish = true;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish(mDir, mFinishTasks.size(), mTasks.size());
                            }
                        });
                    }else {
                        if ((mContext!=null) &&(mTvSaveProgress!=null)){
                            ((CameraActivity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Gives the percent of expected tasks finished, truncated: 3
                                    // of 8 gives 37.5, which is shown as 37%.
                                    mTvSaveProgress.setText((int) ((float) mFinishTasks.size() / mSize * 100f) + "%");
                                }
                            });



                        }
                    }

                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    class SaveFuture extends FutureTask<String>{
        private String filePath = null;
        /**
         * Fixes the task's output path before registering it, so tasks that share a fileIndex
         * share a key, and the later one replaces the earlier in mTasks.
         */
        public SaveFuture(CaptureTask captureTask) {
            super(captureTask);
            captureTask.setOutputDir(mDir);
            filePath = captureTask.getFilePath();
            if(mTasks!=null) {
                mTasks.put(filePath, this);
            }
            Logger.info("CaptureFuture", "put:" + filePath);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return super.cancel(mayInterruptIfRunning);
        }

        @Override
        protected void done() {
            super.done();
            mFinishTasks.add(filePath);
        }


    }
}
