/*
 * Lets the user pick a time range from a local video, turns that range into square-cropped JPEG
 * frames and opens a preview screen with them. onCreate reads the intent, wires the player to the
 * capture strip and clears the scratch video directory. Dragging the strip moves captureStartTime
 * and captureEndTime, and it seeks the player through numbered handler messages. The next-step
 * button does the extraction. For a video of 5000 ms or more it first trims the range into its own
 * clip and starts the crop task when FrameSaver finishes. For a shorter video it extracts from the
 * whole file and starts the task after a fixed delay. The UI thread sets the range, size and mode
 * fields, and FrameExtractTask reads them on its background thread.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.CustxtInfo;
import cn.lannedor.flygift.emoji.bean.PreviewInfo;
import cn.lannedor.flygift.emoji.bean.VideoInfo;
import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.ImageUtils;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.VideoTrimmer;
import cn.lannedor.flygift.emoji.tools.init.FrameSaver;
import cn.lannedor.flygift.emoji.tools.init.ImageFormat;
import cn.lannedor.flygift.emoji.widget.SquareVideoView;
import cn.lannedor.flygift.emoji.widget.VideoCaptureView;
import cn.lannedor.flygift.emoji.widget.VideoContainer;

import java.io.File;

public class VideoDetailActivity extends BaseActivity {

    @Bind(R.id.play_btn)
    ImageView playBtn;
    @Bind(R.id.frame_play_area)
    FrameLayout framePlayArea;
    @Bind(R.id.text_hint_capture)
    TextView textHintCapture;
    @Bind(R.id.video_capture_view)
    VideoCaptureView videoCaptureView;
    @Bind(R.id.btn_next_step)
    Button btnNextStep;
    @Bind(R.id.video_container)
    VideoContainer videoContainer;
    /**
     * Range start in milliseconds of video time, as reported by the capture strip. Next step does
     * nothing unless captureEndTime is greater.
     */
    public int captureStartTime = 0;
    /**
     * Range end in milliseconds. Next step may add 700 to it when the range is under 500 ms.
     */
    private int captureEndTime = 0;
    private int thumbWidth = 0;
    /**
     * Snapshotted from the container at next step. The task compares width and height to choose
     * the crop direction.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int frameHeight = 0;
    private int frameWidth = 0;
    private int orientation = 0;//0: unknown, 1: landscape, 2: portrait
    private SquareVideoView videoView = null;
    private VideoInfo videoInfo = null;
    private String tmpImageDir;
    private String tmpVideoPath;
    private String tmpVideoDir;
    /**
     * finishExtract releases this and sets it to null. onResume creates a new one so that another
     * extraction can run.
     */
    FrameSaver frameSaver;
    /**
     * Computed at next step from the range before any padding.
     */
    private boolean captureLessThan500ms = false;
    /**
     * Kept so a repeated next-step click can see whether a task is already running.
     */
    private FrameExtractTask frameTask = null;
    /**
     * Set when the player reports it is prepared. Until then, taps on the play button are ignored.
     */
    private boolean prepared = false;
    /**
     * Set when playback reaches the end. It stops progressRunnable from rescheduling itself and
     * lets onSeekTo seek the player.
     */
    private boolean completed = false;
    private boolean needResult = false;
    private String aid = "";

    /**
     * 采用视频的方案
     */
    private boolean useFrameFiles = false;
    /**
     * 生成的图片延迟多少毫秒显示
     */
    private int previewDelay = 8000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound before videoContainer is used. initPlayer gives the capture
        // strip its URL, so reading getUrl at the end yields the full source video until a trim
        // replaces tmpVideoPath.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        ButterKnife.bind(this);
        addToolbarSupport();
        setTitle(getString(R.string.capture_video));
        tmpImageDir = Environment.getExternalStorageDirectory() + "/emojiTmpImage";
        tmpVideoDir = Environment.getExternalStorageDirectory() + "/emojiTmpVideo";
        videoView = (SquareVideoView) videoContainer.getVideoView();
        frameSaver = new FrameSaver();
        readIntentData();
        initPlayer();
        registerEventReceiver(eventReceiver);
        updateHintText();
        // Emptying the scratch video directory here means that a clip left over from an earlier
        // run cannot be picked up later as the trimmed file.
        clearDirectory(tmpVideoDir);
        tmpVideoPath = videoCaptureView.getUrl();
    }

    /**
     * Closes this screen when the app's event broadcast arrives. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("cn.lannedor.flygift.emoji.event")){
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{unregisterReceiver(eventReceiver);}catch (Exception e){}
        // Passing null drops every pending message and runnable: the delayed extraction,
        // progressRunnable and any queued player commands. None of them then run against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if(videoCaptureView!=null){
            videoCaptureView.recyclerBmp();
        }
        if(videoView!=null && videoView.isPlaying()){
            videoView.stopPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(frameSaver==null){
            frameSaver = new FrameSaver();
        }
    }

    /**
     * The callback is registered before saving and extraction start, so completion reaches
     * saveCallback. On the short-video path the task is instead posted after previewDelay, which
     * is 8000 ms, or the video length for videos between 3000 and 5000 ms. The container's scroll
     * offsets are read when the task starts and passed to it as its target width and height.
     */
    private void extractFrames() {
        try {
            showLoading();
            frameSaver.save(saveCallback);
            // A range of 500 ms or less (flagged before it was padded) makes FrameSaver keep the
            // clip's last frame as well.
            frameSaver.saveFrames(tmpImageDir, ImageFormat.JPEG,captureLessThan500ms);
            frameSaver.extractFrames(tmpVideoPath);
            if(!useFrameFiles){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameTask = new FrameExtractTask(videoContainer.getScrollX(), videoContainer.getScrollY());
                        frameTask.execute();
                    }
                },previewDelay);
            }
        } catch (Throwable e){
            Logger.error(e.getMessage());
        }
    }

    /**
     * Afterwards the directory exists and is empty, whether or not it existed before.
     */
    private void clearDirectory(String dir) {
        final File directory = new File(dir);
        if(!directory.exists()){
            directory.mkdirs();
        }else if(directory.exists()){
            CacheDirectory.deleteRecursive(directory);
            directory.mkdirs();
        }
    }

    /**
     * Crops the saved frames into a new directory and then hands that directory to the preview
     * screen. Touch on the capture strip is disabled from onPreExecute until finishExtract.
     */
    class FrameExtractTask extends AsyncTask<Void,Void,Void> {
        private File outputDir = null;
        private int targetWidth = 0;
        private int targetHeight = 0;

        public FrameExtractTask(int targetWidth,int targetHeight){
            // The timestamp gives each run its own output directory, so frames from earlier runs
            // never mix in.
            this.outputDir = new File(CacheDirectory.getInstance().getTempPath(), "" + System.currentTimeMillis());
            this.outputDir.mkdirs();
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
        }

        /**
         * Runs on the background thread and reads fields that the UI thread set at next step. The
         * result is only the files written, and a failure is printed and swallowed.
         */
        protected Void extractFrames(Void[] params) {
            try{
                int captureDuration = captureEndTime-captureStartTime;
                // A range outside (0, 5000] ms writes nothing. The preview still opens, on an
                // empty directory. For example, 1000–7000 gives 6000 and is skipped, while
                // 1000–1300 was padded to 2000 and gives 1000.
                if(captureDuration<=0 || captureDuration>5000L){
                    return null;
                }

                // If width equals height, orientation keeps the value it already had.
                if(videoWidth > videoHeight){
                    orientation = 1;
                }else if(videoWidth < videoHeight){
                    orientation = 2;
                }//here does't deal square video orientation

                Bitmap bitmap = null;
                // Frames here come from the trimmed clip, so they are read as frame_0 up to one
                // less than the number of files in the directory. Names outside that sequence are
                // skipped.
                if(useFrameFiles){
                    File dir = new File(tmpImageDir);
                    if(dir.exists()){
                        File[] files =  dir.listFiles();
                        for(int i=0;i< files.length;i++){
                            String path = tmpImageDir +"/"+String.format("frame_%s.jpg", i);
                            File file = new File(path);
                            if(file.exists()){
                                String outputPath = outputDir.getAbsolutePath() + "/" + String.format("frame_%s.jpg", i);
                                bitmap = null;
                                // The boolean passed to cropSquareBitmap is true only for
                                // portrait. Landscape and unknown orientation both pass false.
                                if(1==orientation){
                                    bitmap = ImageUtils.cropSquareBitmap(path,false,targetWidth,targetHeight,getScreenWidth());
                                }else if(2==orientation){
                                    bitmap = ImageUtils.cropSquareBitmap(path,true,targetWidth,targetHeight,getScreenWidth());
                                }else{
                                    bitmap = ImageUtils.cropSquareBitmap(path,false,targetWidth,targetHeight,getScreenWidth());
                                }
                                File output = new File(outputPath);
                                ImageUtils.saveBitmapAsJpeg(bitmap, output, 100);
                            }
                        }
                    }
                }else{
                    // The frame index is the time in FrameSaver's 100 ms steps. For example, a
                    // 1250–2480 range reads frames 12 through 24.
                    int startIndex = captureStartTime/FrameSaver.FRAME_INTERVAL;
                    int endIndex = captureEndTime/FrameSaver.FRAME_INTERVAL;
                    // Index 0 is replaced by 1, so a range starting within the first interval
                    // reads from frame_1. For example, a start of 50 gives 0 and becomes 1.
                    startIndex = startIndex==0?1:startIndex;
                    // The end index is inclusive, and indices with no saved file are skipped.
                    for(int i=startIndex;i<=endIndex;i++){
                        String path = tmpImageDir +"/"+String.format("frame_%s.jpg", i);
                        File file = new File(path);
                        if(file.exists()){
                            String outputPath = outputDir.getAbsolutePath() + "/" + String.format("frame_%s.jpg", i);
                            bitmap = null;
                            // A square video is cropped as a landscape one, as in the frame-file path.
                            if(2==orientation){
                                bitmap = ImageUtils.cropSquareBitmap(path,true,targetWidth,targetHeight,getScreenWidth());
                            }else{
                                bitmap = ImageUtils.cropSquareBitmap(path,false,targetWidth,targetHeight,getScreenWidth());
                            }
                            File output = new File(outputPath);
                            ImageUtils.saveBitmapAsJpeg(bitmap, output, 100);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. It releases FrameSaver before leaving, so onResume must create a
         * new one. The PreviewInfo points at this run's output directory, has a delay of 100 and a
         * custom title, and passes aid and needResult through from the intent.
         */
        protected void finishExtract(Void res) {
            super.onPostExecute(res);
            frameSaver.release();
            frameSaver = null;
            PreviewInfo info = new PreviewInfo();
            Bundle bundle = new Bundle();
            info.filePath = outputDir.getAbsolutePath();
            info.delay = 100;
            info.title = getString(R.string.custom_gif);
            info.cus_txt = new CustxtInfo("",0,0);
            info.theme_id = "";
            info.isCustom = true;
            info.aid = aid;
            info.isNeedResult = needResult;
            bundle.putParcelable("preview_activity:data",info);
            toActivity(PreViewActivity.class,bundle);

            // Touch is turned back on only here, after the preview has been started.
            videoCaptureView.setTouchEnable(true);
            hideLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return extractFrames(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishExtract(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The capture strip stops taking touch while the task reads the range fields.
            videoCaptureView.setTouchEnable(false);
        }
    }


    /**
     * Player commands are serialized through these codes. 1 seeks to arg1 ms, 2 starts, 3 pauses,
     * 4 stops and 5 resumes. Codes 2 and 5 clear completed and restart progressRunnable, so the
     * strip follows playback again.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    videoView.seekTo(msg.arg1);
                    Logger.info("onSeekTo:"+msg.arg1);
                    break;
                case 2:
                    if(videoView!=null){
                        completed = false;
                        videoView.start();
                        handler.post(progressRunnable);
                        playBtn.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if(videoView!=null){
                        videoView.pause();
                    }
                    // The play button is shown even when there is no video view.
                    playBtn.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    if(videoView!=null){
                        videoView.stopPlayback();
                        playBtn.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    if(videoView!=null){
                        completed = false;
                        videoView.resume();
                        handler.post(progressRunnable);
                        playBtn.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };


    private void readIntentData() {
        // Bundle.getString returns null for a missing key, so aid ends up null, not empty, when
        // the bundle lacks it.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            videoInfo = bundle.getParcelable("videoDetailActivity:data");
            needResult = bundle.getBoolean("camera:activity:need_result",false);
            aid = bundle.getString("camera:activity:aid");
        }

    }

    private void initPlayer() {
        if(videoInfo!=null){
            File file = new File(videoInfo.path);
            if(!file.exists()){
                DialogUtils.showToast(getActivity(),R.string.video_had_delete);
                finish();
            }

            // Any touch on the container pauses playback. Returning false leaves the event
            // unconsumed, so the container's own touch handling still runs.
            videoContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (videoView.isPlaying()) {
                        handler.sendMessage(handler.obtainMessage(3, 0, 0, null));
                    }
                    return false;
                }
            });
            // Both buttons share one listener, which branches on the view id.
            playBtn.setOnClickListener(playClickListener);
            btnNextStep.setOnClickListener(playClickListener);
            videoContainer.setVideoUrl(Uri.parse(videoInfo.path));
            videoContainer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Logger.info("videoView :onPrepared");
                    prepared = true;
                    // Seeking to 0 once the video is prepared puts the player at the start of the
                    // video.
                    videoView.seekTo(0);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    /**
                     * the callback only work on whole video play finish
                     */
                    completed = true;
                    // Moves the strip's marker to the end of the video so that it matches the
                    // finished player.
                    videoCaptureView.seekTo(videoView.getDuration());
                    playBtn.setVisibility(View.VISIBLE);
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.error(what+"视频无法播放");
                    DialogUtils.showToast(getActivity(),R.string.video_not_support);
                    finish();
                    return false;
                }
            });
            // The listener is attached before the URL is set.
            videoCaptureView.setVideoCaptureListener(captureListener);
            videoCaptureView.setVideoUrl(videoInfo.path);
        }
    }

    private FrameSaver.SaveCallback saveCallback = new FrameSaver.SaveCallback() {

        @Override
        public void onSaveComplete() {
            // The short-video path starts its task from the delayed runnable instead.
            if (!useFrameFiles) {
                return;
            }
            frameTask = new FrameExtractTask(videoContainer.getScrollX(), videoContainer.getScrollY());
            frameTask.execute();
        }

        @Override
        public void onSaveProgress(int progress) {

        }

        @Override
        public void onSaveFailed(String outDir, int errorCode) {

        }
    };

    View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Logger.info("click play video!");
            switch (v.getId()) {
                case R.id.play_btn:
                    // Not playing sends 2 (start), and playing sends 5 (resume).
                    if(prepared){
                        if (!videoView.isPlaying()) {
                            handler.sendMessage(handler.obtainMessage(2, 0, 0, null));
                        } else {
                            handler.sendMessage(handler.obtainMessage(5, 0, 0, null));
                        }
                    }
                    break;
                case R.id.btn_next_step:
                    // Playback is paused first so that it is stopped during the frame work.
                    if (videoView.isPlaying()) {
                        handler.sendMessage(handler.obtainMessage(3, 0, 0, null));
                    }
                    if(captureEndTime>captureStartTime){
                        Logger.error("mCaptureEndTime:" + captureEndTime);
                        Logger.error("mCaptureStarTime:" + captureStartTime);
                        // A running task makes the click do nothing, and a task still pending is
                        // cancelled before a new extraction begins.
                        if (frameTask != null) {
                            AsyncTask.Status runningStatus = frameTask.getStatus();
                            if (runningStatus == AsyncTask.Status.RUNNING) {
                                break;
                            }
                            if (runningStatus == AsyncTask.Status.PENDING) {
                                frameTask.cancel(true);
                            }
                        }
                        // Sizes are snapshotted on the UI thread for the background task to read.
                        thumbWidth = videoCaptureView.getThumbWidth();
                        videoWidth = videoContainer.getVideoWidth();
                        videoHeight = videoContainer.getVideoHeight();
                        frameHeight = framePlayArea.getHeight();
                        frameWidth = framePlayArea.getWidth();

                        // Both directories are emptied, so only this run's trimmed clip and frames
                        // are present.
                        clearDirectory(tmpVideoDir);
                        clearDirectory(tmpImageDir);

                        // The flag covers ranges of 500 ms or less, but padding applies only below
                        // 500. For example, 2000–2400 sets the flag and pads the end to 3100,
                        // while 2000–2500 sets the flag and keeps 2500.
                        captureLessThan500ms = captureEndTime-captureStartTime<=500;
                        if((captureEndTime-captureStartTime)<500){
                            captureEndTime +=700;//pad very short captures
                        }
                        // The mode depends on the length of the whole video, not on the range. At
                        // 5000 ms or more the range is trimmed first. Between 3000 and 5000 ms the
                        // task delay becomes that length. Otherwise the 8000 ms delay is kept.
                        long captureVideoLen = videoCaptureView.getVideoLength();
                        if(captureVideoLen>=5000L){
                            useFrameFiles = true;
                            File dir = new File(tmpVideoDir);
                            if(!dir.exists())dir.mkdirs();
                            VideoTrimmer.trimVideo(VideoDetailActivity.this, videoCaptureView.getUrl(), tmpVideoDir, captureStartTime, captureEndTime, new VideoTrimmer.TrimCallback() {
                                @Override
                                public void onTrimStart() {

                                }

                                @Override
                                public void onTrimSuccess(Uri fileUri) {
                                    Logger.info("结束临时视频生成");
                                    File file = new File(tmpVideoDir);
                                    if(file.exists()){
                                        File[] files = file.listFiles();
                                        // The directory was emptied just before the trim, so its
                                        // first entry is taken as the trimmed clip. Extraction
                                        // then reads that clip instead of the full video.
                                        File vFile = files[0];
                                        if(vFile.exists()){
                                            tmpVideoPath = vFile.getAbsolutePath();
                                        }
                                    }
                                    Logger.info("生成临时视频"+tmpVideoPath);
                                    extractFrames();
                                }

                                @Override
                                public void onTrimFailure() {
                                    // A failed trim only shows a toast, and no extraction follows.
                                    DialogUtils.showToast(VideoDetailActivity.this,"保存出错");
                                }
                            });
                        }else if(captureVideoLen>3000L && captureVideoLen<5000L){
                            useFrameFiles = false;
                            previewDelay = (int) captureVideoLen;
                            extractFrames();
                        }else{
                            useFrameFiles = false;
                            extractFrames();
                        }
                    }
                    break;
            }
        }
    };



    VideoCaptureView.VideoCaptureListener captureListener = new VideoCaptureView.VideoCaptureListener() {
        @Override
        public void captureStart(int time) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            handler.sendMessage(handler.obtainMessage(1, time, 0, null));
            captureStartTime = time;
            updateHintText();
        }

        @Override
        public void captureEnd(int time) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            handler.sendMessage(handler.obtainMessage(1, time, 0, null));
            captureEndTime = time;
            updateHintText();
        }

        @Override
        public void onSeekTo(int time) {
            // The strip moves the player only when playback is not running or has completed.
            if (!videoView.isPlaying()||completed) {
                handler.sendMessage(handler.obtainMessage(1, time, 0, null));
            }
        }
    };

    private void updateHintText() {
        // Shows the frame count of the current range against the maximum, followed by the unit
        // string.
        textHintCapture.setText(getString(R.string.drop_capture_video)+"("+getCaptureCount()+"/"+getMaxCaptureCount()+getString(R.string.video_capture_count_unit)+")");
    }

    /**
     * The count is the range divided by FrameSaver.FRAME_INTERVAL, rounded and capped at the
     * maximum. With an interval of 100, a range of 1250–2480 gives 1230 / 100 = 12.3, which rounds
     * to 12. A range of zero or less gives 0.
     */
    private int getCaptureCount () {
        int count = 0;
        if( captureEndTime - captureStartTime > 0) {
            int total = captureEndTime - captureStartTime;
            count = Math.round(total / (float) FrameSaver.FRAME_INTERVAL);
            Logger.info("currentCount:"+count);
            if(count > getMaxCaptureCount()) {
                count = getMaxCaptureCount();
            }
        }
        return count;
    }

    /**
     * The strip's maximum capture length divided by the frame interval and rounded. With an
     * interval of 100, 5000 gives 50. It is 0 when there is no capture view.
     */
    private int getMaxCaptureCount() {
        int count = 0;
        if(videoCaptureView != null) {
            int maxTotal = (int) videoCaptureView.getMaxCaptureLength();
            count = Math.round(maxTotal / (float) FrameSaver.FRAME_INTERVAL);
        }
        return count;
    }

    /**
     * Every 100 ms while playing and not completed, this moves the strip to the player's position.
     * Once playback pauses or completes it stops rescheduling itself, and messages 2 and 5 post it
     * again.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if(videoView.isPlaying()&&!completed){
                long progress = videoView.getCurrentPosition();
                Logger.info("progress:"+progress);
                videoCaptureView.seekTo(progress);
                handler.postDelayed(progressRunnable,100);
            }
        }
    };
}
