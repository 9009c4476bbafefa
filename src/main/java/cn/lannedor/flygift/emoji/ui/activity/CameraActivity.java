/*
 * Records a short camera clip with an optional animated theme overlay or custom text, turns it
 * into numbered JPEG frames and opens the preview screen. Theme categories fetched from the server
 * fill a tab strip and pager. Picking a theme loads its GIF and sets playTime, maxFrames and
 * frameDelay, which later decide recording length, frame count and frame spacing. The capture
 * button starts the encoder through VideoPreview; RecordHandler callbacks report progress and, on
 * completion, frames are extracted off the UI thread into saveDir, blended with the current GIF
 * frame when a theme is set, and filtered. The preview starts only while the GL surface is
 * visible, which the shared-element transition can delay.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.ThemeAdapter;
import cn.lannedor.flygift.emoji.adapter.ThemePageAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.bean.CustxtInfo;
import cn.lannedor.flygift.emoji.bean.PreviewInfo;
import cn.lannedor.flygift.emoji.bean.ThemeCategory;
import cn.lannedor.flygift.emoji.bean.ThemeInfo;
import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.ImageUtils;
import cn.lannedor.flygift.emoji.tools.LoggingAnimatorListener;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.filter.ImageFilter;
import cn.lannedor.flygift.emoji.tools.init.EncoderConfig;
import cn.lannedor.flygift.emoji.tools.init.RecordHandler;
import cn.lannedor.flygift.emoji.widget.GifDraweeView;
import cn.lannedor.flygift.emoji.widget.SlidContianLayout;
import cn.lannedor.flygift.emoji.widget.StrokeTextView;
import cn.lannedor.flygift.emoji.widget.VideoPreview;

import com.analytics.agent.EventAgent;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class CameraActivity extends BaseActivity {

    @Bind(R.id.iv_close)              ImageView ivClose;
    @Bind(R.id.iv_flash)              ImageView ivFlash;
    @Bind(R.id.iv_switch)             ImageView ivSwitch;
    @Bind(R.id.gif_view)              GifDraweeView gifViewArea;
    @Bind(R.id.tv_custom_text)        StrokeTextView tvCustomText;
    @Bind(R.id.progress_takephoto)    ProgressBar progressTakephoto;
    @Bind(R.id.takepicture)           ImageButton takepicture;
    @Bind(R.id.progress_saving)       ProgressBar progressSaving;

    /**
     * Camera preview surface. Its visibility is the gate checked by startPreviewIfVisible, so
     * hiding it postpones the preview.
     */
    @Bind(R.id.glsurfaceview_camera)  GLSurfaceView glsurfaceviewCamera;


    /**theme related views-------------*/
    @Bind(R.id.tab_layout)            TabLayout tabLayout;
    @Bind(R.id.view_page)             ViewPager viewPage;

    @Bind(R.id.ll_theme_container)    LinearLayout llThemeContainer;
    @Bind(R.id.ll_custom_text)        LinearLayout llCustomText;
    @Bind(R.id.ll_import_video)       LinearLayout llImportVideo;

    @Bind(R.id.sild_contian_layout)   SlidContianLayout sildContianLayout;

    @Bind(R.id.fl_camera)			  FrameLayout flCamera;
    @Bind(R.id.rl_camera_parent)	  RelativeLayout rlCameraParent;

    /****data****/
    private File videoFile = null;
    /**
     * Folder that holds the extracted frames, taken from the video's parent. It stays null when
     * extraction fails or is skipped, and onSaveFinished reads null as nothing to preview.
     */
    private File saveDir = null;
    private VideoPreview videoPreview = null;//used to init camera ,from cameraview
    /**
     * Height of the theme panel, read in startTakePhoto to size the capture button's slide.
     */
    private int themeContainerHeight = 0;

    /**
     * True once the custom-text entry is chosen. It blocks swipe theme changes and becomes
     * PreviewInfo.isCustom.
     */
    private boolean customMode = false;
    /**
     * Null in custom mode or before a theme loads. When set, each extracted frame is blended with
     * the matching GIF frame and its title names the result.
     */
    private ThemeInfo currentTheme = null;
    private ArrayList<ThemeCategory> themeCategories = null;

    private String activityId = null;
    private CustxtInfo customTextInfo = null;
    private ThemePageAdapter pageAdapter = null;
    //photo related-----------
    private long playTime = 0;
    /**
     * Upper bound on the number of frames extracted from the clip.
     */
    private int maxFrames = 0;
    /**
     * Spacing between GIF frames in ms. It divides the clip duration in extractVideoFrames and
     * becomes PreviewInfo.delay.
     */
    private int frameDelay = 0;
    /**
     * While true, startTakePhoto refuses to record.
     */
    private boolean gifLoading = false;

    /**
     * Read from the launching intent. When true, the preview is opened with
     * FLAG_ACTIVITY_FORWARD_RESULT.
     */
    private boolean needResult = false;
    private boolean customerEnabled = true;
    private boolean animationEnabled = false;
    /** 人脸贴纸是否画到照片上(face.FaceStickerRenderer读取) */
    public static boolean showSticker = true;

    /**
     * Returns null when the view is not bound, and extractVideoFrames then skips that frame.
     */
    private Bitmap getGifFrame(int index) {
        if (gifViewArea != null) {
            return gifViewArea.getFrame(index);
        }

        return null;
    }
    /**
     * Maps category tags "1", "2" and "3" to label strings. Any other tag gives "", which
     * addCategoryTab uses to hide the label.
     */
    private String getCategoryLabel(String tag){
        String val = "";
        switch (tag){
            case "1":
                val = getString(R.string.category_activity);
                break;
            case "2":
                val = getString(R.string.category_new);
                break;
            case "3":
                val = getString(R.string.category_hot);
                break;
        }
        return val;
    }

    /**
     * Closes this screen when a broadcast with the event action arrives.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("cn.lannedor.flygift.emoji.event")){
                finish();//接收结束界面的广播
            }
        }
    };

    /**
     * Receives theme and custom-entry clicks from the pager's pages.
     */
    ThemePageAdapter.ThemeItemClickListener themeItemListener = new ThemePageAdapter.ThemeItemClickListener() {

        @Override
        public void onCustomer(ThemeCategory category) {
            // The pager keeps neighbouring pages alive, so callbacks from any category other than
            // the one on screen are ignored.
            if (themeCategories == null || category != themeCategories.get(viewPage.getCurrentItem())) {
                return;
            }

            customMode = true;
            gifViewArea.setImageDrawable(null);
            gifViewArea.setVisibility(View.INVISIBLE);

            //custom text params
            playTime = 5 * 1000;
            maxFrames = 35;
            frameDelay = 142;

            tvCustomText.setVisibility(View.VISIBLE);
            tvCustomText.setOnClickListener(clickListener);
            llCustomText.setOnClickListener(clickListener);
            // Clearing currentTheme makes extraction save plain frames without a GIF blend.
            currentTheme = null;

            EventAgent.onEvent(getActivity(), "u_xuanzheCustomMoban");//选中「自定义文字」
        }

        @Override
        public void startLoadTheme(ThemeCategory category, ThemeInfo theme) {
            if (themeCategories == null || category != themeCategories.get(viewPage.getCurrentItem())) {
                return;
            }

            // Reselecting the theme already loaded does nothing, so its GIF is not reloaded.
            if (theme != null && currentTheme != theme) {
                customMode = false;
                tvCustomText.setVisibility(View.GONE);
                gifViewArea.setVisibility(View.VISIBLE);

                // The old drawable is cleared and gifLoading is set before loadTheme, so capture
                // stays blocked until the new GIF arrives.
                gifViewArea.setImageDrawable(null);
                currentTheme = null;

                if (theme != null && !customMode) {
                    gifLoading = true;
                    loadTheme(theme);
                }
            }

            EventAgent.onEvent(getActivity(), "u_PaiSheQieHuanMoBan");//拍摄切换模板
        }

        @Override
        public void endLoadTheme(ThemeCategory category, ThemeInfo theme) {
            Logger.info("CameraActivity:endLoadTheme:" + theme.title);
        }
    };
    /**
     * Swaps the capture icon and the gifLoading flag to match the GIF download state.
     */
    ImageLoadingListener gifLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            takepicture.setImageResource(R.drawable.ic_camera_unable);
            gifLoading = true;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            takepicture.setImageResource(R.drawable.ic_takepicture);
            gifLoading = false;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Called after the camera opens, including after a camera switch.
     */
    VideoPreview.OnPrepareListener prepareListener = new VideoPreview.OnPrepareListener() {
        @Override
        public void prepareFinish() {
            // With only one camera there is nothing to switch to, so the switch button is hidden.
            if (videoPreview.numberOfCamera() == 1) {
                ivSwitch.setVisibility(View.GONE);
            }

            updateFlashButton();
            // The capture button is re-armed here because prepareError removes its listener.
            takepicture.setOnClickListener(clickListener);
        }

        @Override
        public void prepareError() {
            DialogUtils.showToast(getActivity(), R.string.init_camera_error);
            takepicture.setOnClickListener(null);
        }
    };

    /**
     * One listener serves every control, dispatched by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_custom_text:
                case R.id.tv_custom_text:
                    Bundle bundle = new Bundle();
                    // The current custom text is passed in so the editor opens with it. Request
                    // code 18 is matched in onActivityResult.
                    bundle.putParcelable("custext:data", customTextInfo);
                    toActivityForResult(CusTextActivity.class, bundle, 18);
                    tvCustomText.setVisibility(View.GONE);

                    EventAgent.onEvent(getActivity(), "u_BeginCustomMoBan");//开始自定义模板
                    break;
                case R.id.takepicture:
                    // When idle with the theme panel shown, a tap starts capture. Otherwise the
                    // panel is hidden because capture began, and the tap stops it.
                    Logger.info("takepicture...");
                    //开始录像之后，点一下条播放区域，停止录像
                    if (!videoPreview.isRecording() && llThemeContainer.getVisibility() == View.VISIBLE) {
                        //cancel animation
                        startTakePhoto();
                    }
                    else
                    {
                        stopRecording();
                    }
                    break;
                case R.id.ll_import_video:
                    toActivity(VideoDirectoryActivity.class, getIntent().getExtras());
                    break;
                case R.id.iv_close:
                    finish();
                    break;
                case R.id.iv_flash:
                    if (videoPreview != null) {
                        // Inverts the current flash mode, sets the matching icon, then applies the
                        // new mode.
                        boolean currentMode = videoPreview.getFlashMode();
                        boolean charging = !currentMode;
                        if (charging) {
                            ivFlash.setImageResource(R.drawable.ic_flash_on);
                        } else {
                            ivFlash.setImageResource(R.drawable.ic_flash_off);
                        }
                        videoPreview.flash(charging);
                    }
                    break;
                case R.id.iv_switch:
                    // prepareListener runs again after the switch, so flash and switch buttons are
                    // refreshed for the new camera.
                    videoPreview.switchCamera(prepareListener);
                    break;
            }
        }
    };
    /**
     * Callbacks from the encoder about recording start, progress and completion.
     */
    RecordHandler progressHandler = new RecordHandler() {
        @Override
        protected void onStart() {
            showCaptureProgress();
        }

        @Override
        protected void onProgress(Message msg) {
            // arg1 is the count reached and arg2 the total. A total of -1 leaves the bar
            // unchanged.
            if (msg != null) {
                int available = msg.arg1;
                int total = msg.arg2;
                Logger.info("available:" + available + "/" + total);
                if (total != -1) {
                    // Float division gives the percentage, for example 3 of 12 gives 25.
                    int progress = (int) (available * 100 / (1.0f * total));
                    if (progressTakephoto != null) {
                        progressTakephoto.setProgress(progress);
                    }
                }
            }
        }

        @Override
        protected void onComplete() {
            // Recording is disabled before saving, so the encoder no longer writes while the file
            // is read back.
            hideCaptureProgress();
            if (gifViewArea != null) {
                gifViewArea.stop();
            }

            videoPreview.setRecordingEnabled(false);

            saveRecordedVideo();
        }
    };

    /**
     * Set while a swipe changes page, so onPageSelected does not overwrite the selection the swipe
     * makes.
     */
    private boolean pageChanging = false;

    /**
     * Swipes over the capture area step through themes. They do nothing in custom mode, but the
     * event is still logged.
     */
    SlidContianLayout.OnSlidListener slidListener = new SlidContianLayout.OnSlidListener() {

        @Override
        public void onNextpage() {
            Logger.info("Theme nextPage");
            if (!customMode) {
                // setCurrentItem inside selectNextTheme calls onPageSelected before it returns,
                // which is why the flag brackets the call.
                pageChanging = true;

                selectNextTheme();

                pageChanging = false;
            }
            EventAgent.onEvent(getActivity(), "u_PaiSheZuoYouQieHuan");//拍摄左右切换
        }

        @Override
        public void onPrepage() {
            Logger.info("Theme prepage");
            if (!customMode) {
                pageChanging = true;

                selectPreviousTheme();

                pageChanging = false;
            }
            EventAgent.onEvent(getActivity(), "u_PaiSheZuoYouQieHuan");//拍摄左右切换
        }
    };

    /**
     * Runs only when the animation extra is set on API 21 and later. The preview surface stays
     * hidden until the shared-element transition ends.
     */
    @TargetApi(21)
    private void setupSharedElementTransition(){
        Transition transition = TransitionInflater.from(this).
                inflateTransition(R.transition.changebounds_with_arcmotion);
        transition.setDuration(200);

        getWindow().setSharedElementEnterTransition(transition);
        transition.addListener(new Transition.TransitionListener() {
            @Override public void onTransitionStart(Transition transition) { }
            @Override public void onTransitionPause(Transition transition) {}
            @Override public void onTransitionResume(Transition transition) { }
            @Override public void onTransitionCancel(Transition transition) { }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Making the surface visible is what lets startPreviewIfVisible open the camera.
                glsurfaceviewCamera.setVisibility(View.VISIBLE);
                revealView(rlCameraParent);
                animateCameraParentChildren();

                // Waits 500 ms so the 1000 ms reveal is under way before the camera starts.
                postUIAtTime(new Runnable() {
                    @Override
                    public void run() {
                        startPreviewIfVisible();
                    }
                }, 500);
            }
        });
    }

    /**
     * Circular reveal centred on the midpoint of the view's bounds. The end radius is the larger
     * side, so a 1080 by 1920 view grows to a 1920 px radius.
     */
    @TargetApi(21)
    private void revealView(View v){
        Animator animator =
                ViewAnimationUtils.createCircularReveal(v,
                        (v.getLeft()+v.getRight())/2,
                        (v.getTop()+v.getBottom())/2, 0f, Math.max(v.getWidth(), v.getHeight()));
        v.setVisibility(View.VISIBLE);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    /**
     * Builds a tab from a custom layout showing the category name and, if one exists, its label.
     */
    private void addCategoryTab(ThemeCategory category){
        TabLayout.Tab tab = tabLayout.newTab();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View tabView = inflater.inflate(R.layout.layout_theme_category_tab, null);
        TextView tvCategoryName = (TextView) tabView.findViewById(R.id.tv_theme_category_title);
        TextView tvCategoryTag = (TextView) tabView.findViewById(R.id.tv_theme_category_tag);
        tvCategoryName.setText(category.typename);
        if(!TextUtils.isEmpty(getCategoryLabel(category.tag))) {
            tvCategoryTag.setVisibility(View.VISIBLE);
            tvCategoryTag.setText(getCategoryLabel(category.tag));
        }else{
            tvCategoryTag.setVisibility(View.GONE);
        }
        tab.setCustomView(tabView);
        tabLayout.addTab(tab);
    }

    /**
     * Sets currentTheme first, so a theme is in force even if its numbers fail to parse.
     */
    private void loadTheme(ThemeInfo info) {
        currentTheme = info;

        int delay = 142;
        // Fields parse in order. If one fails, the ones before it keep their new values and the
        // rest keep their previous ones, and the GIF delay falls back to 142 ms.
        try {
            delay = Integer.valueOf(info.gif_delay);
            playTime = Long.valueOf(info.playtime);
            maxFrames = Integer.valueOf(info.gif_num);
            frameDelay = Integer.valueOf(info.gif_delay);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Frees the previous GIF before loading the new URI at the parsed delay.
        gifViewArea.recycle();
        gifViewArea.setUri(info.gif_jpg, delay);
    }

    /**
     * Reads the recorded clip, saves up to maxFrames square JPEG frames beside it, then deletes
     * the clip. Frames are blended with the theme GIF when one is set, and every saved frame goes
     * through ImageFilter. A missing or non-numeric duration throws here and is handled by the
     * caller.
     */
    private void extractVideoFrames(File video) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Logger.error("camera video length:" + video.getPath());
        FileInputStream inputStream = new FileInputStream(video);

        // The retriever reads through the stream's file descriptor, so the stream must stay open
        // until extraction ends.
        retriever.setDataSource(inputStream.getFD());

        //获取视频时长
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Clips no longer than one frameDelay produce no frames, leave saveDir unset and are not
        // deleted.
        long duration_val = Long.valueOf(duration);

        // A frameDelay of 0 fails at the division below; the ArithmeticException is caught in
        // saveRecordedVideo and no frames are written.
        if (duration_val > frameDelay) {
            Logger.info("video duration:" + duration_val);
            // For example, 5000 ms at 142 ms gives 35, which maxFrames then caps.
            int count = (int) (duration_val / frameDelay);
            if (count > maxFrames) {
                count = maxFrames;
            }

            // Spreads the frames so the first is at 0 and the last lands on the clip's end: 5000 /
            // 34 = 147 ms apart. A single frame is taken at 0.
            long frameStepMs = count > 1 ? duration_val / (count - 1) : 0;

            Logger.info("video step time:" + frameStepMs);

            // Frames go in the clip's own folder. Setting saveDir is what marks the save as
            // successful.
            saveDir = video.getParentFile();
            // One GPUImage with ImageFilter is reused for every frame.
            GPUImage gpuImage = new GPUImage(getActivity());
            gpuImage.setFilter(new ImageFilter(getActivity()));

            for (int i = 0; i < count; i++) {
                // Frame i is requested at i * frameStepMs in microseconds, the unit getFrameAtTime
                // uses. With a 147 ms step, frame 3 is at 441000 µs.
                Logger.info("video at time:" + frameStepMs * i * 1000);

                long frame_time = TimeUnit.MICROSECONDS
                        .convert(i * frameStepMs, TimeUnit.MILLISECONDS);
                Logger.info("frame_time:" + frame_time);
                //1，获取bitmap
                Bitmap bitmap = retriever.getFrameAtTime(frame_time,
                        MediaMetadataRetriever.OPTION_CLOSEST);

                // An index whose frame cannot be read gets no file.
                if (bitmap != null) {
                    Logger.info(bitmap.getWidth() + "/" + bitmap.getHeight() + "/" + bitmap.getGenerationId());

                    //2，截取bitmap
                    int height = bitmap.getWidth();
                    // Keeps a square from the top-left whose side is the frame width, then frees
                    // the full frame.
                    Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), height);
                    bitmap.recycle();//3，回收bitmap

                    //4，保存bitmap
                    File frame = new File(saveDir.getPath(), String.format("%03d.jpg", i));
                    // Files are named with three digits, 000.jpg, 001.jpg and so on, so they sort
                    // in capture order.
                    if (!frame.getParentFile().exists()) {
                        frame.getParentFile().mkdirs();
                    }

                    //有主题的情况
                    if (currentTheme != null) {//如果没有选择主题的话，就普通录制
                        // Uses the same index for the GIF, so video frame i pairs with GIF frame
                        // i. When no GIF frame exists for i, nothing is saved for it.
                        Bitmap gifBitmap = getGifFrame(i);
                        if (gifBitmap != null) {
                            // The GIF frame is scaled to the cropped frame's size so the two can
                            // be blended pixel for pixel.
                            gifBitmap = Bitmap.createScaledBitmap(gifBitmap, tmpBitmap.getWidth(), tmpBitmap.getHeight(), false);

                            gifBitmap = ImageUtils.blendBitmaps(tmpBitmap, gifBitmap, 0);
                            tmpBitmap.recycle();

                            //5，处理亮度和对比度
                            Bitmap newFrame = gpuImage.getBitmapWithFilterApplied(gifBitmap);

                            //6，保存bitmap
                            ImageUtils.saveBitmapAsJpeg(newFrame, frame,
                                    100);//6，保存bitmap
                            gifBitmap.recycle();
                        }
                    } else {
                        //5，处理亮度和对比度
                        Bitmap newFrame = gpuImage.getBitmapWithFilterApplied(tmpBitmap);

                        //6，保存bitmap
                        ImageUtils.saveBitmapAsJpeg(newFrame, frame,
                                100);//6，保存bitmap

                        tmpBitmap.recycle();
                    }
                }
            }

            // Cleanup runs only inside this branch, after all frames are written.
            inputStream.close();
            video.delete();//删除原始视频文件
            retriever.release();
        }
    }

    private void addCategoryTabs(List<ThemeCategory> categories) {
        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                addCategoryTab(categories.get(i));
            }
        }
    }

    /**
     * silent suppresses the loading indicator and error toast, as on the automatic load from
     * startPreviewIfVisible.
     */
    private void loadThemeCategories(final boolean silent) {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(activityId)) {
            // aid is sent only when the launching intent gave an activity id.
            params.put("aid", activityId);
        }
        request(new BaseRequest<ArrayList<ThemeCategory>>(Request.Method.GET, "http://api.example/index.php?m=resources&a=get_resTypeList", params, silent) {
            @Override
            public TypeToken<ArrayList<ThemeCategory>> getToken() {
                return new TypeToken<ArrayList<ThemeCategory>>() {
                };
            }

            @Override
            protected void deliverResponse(ArrayList<ThemeCategory> response) {
                onThemesLoaded(response);
            }

            @Override
            protected void start() {
                if (!silent) {
                    showLoading();
                }
            }

            // Tabs are added before the pager is set up, so the tab listeners attached there find
            // matching tabs. A null response changes nothing.
            protected void onThemesLoaded(ArrayList<ThemeCategory> data) {
                if (data != null) {
                    themeCategories = data;
                    addCategoryTabs(themeCategories);
                    //add viewpager
                    setupThemePager();
                }
            }

            @Override
            protected void error(VolleyError error) {
                if (!silent) {
                    hideLoading();
                    DialogUtils.showToast(getActivity(), getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * Staggers each child's animation to full opacity and scale. Child i starts after 100 + 50i
     * ms, so the fourth child starts at 250 ms.
     */
    private void animateCameraParentChildren() {
        for (int i = 0; i < rlCameraParent.getChildCount(); i++) {
            View v = rlCameraParent.getChildAt(i);
            v.animate().setStartDelay(100 + i * 50).setInterpolator(new AccelerateInterpolator()).alpha(1).scaleX(1).scaleY(1);
        }
    }

    private void scrollThemeToPosition(int position) {
        if (viewPage == null) {
            return;
        }

        // Finds the current page by a tag equal to its position. If no view has that tag, nothing
        // scrolls.
        View v = viewPage.findViewWithTag(viewPage.getCurrentItem());
        if (v != null) {
            RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Without extras the defaults stay: no activity id, no result, custom entry enabled, no
     * animation.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            activityId = extras.getString("camera:activity:aid");
            needResult = extras.getBoolean("camera:activity:need_result", false);
            Logger.info("needResult:" + needResult);
            customerEnabled = extras.getBoolean("camera:activity:customer", true);
            animationEnabled = extras.getBoolean("camera:activity:animation", false);
        }
    }

    /**
     * Creates VideoPreview on the bound GL surface, so ButterKnife.bind must already have run.
     */
    private void initViews() {
        gifViewArea.setBitmapConfig(Bitmap.Config.ARGB_8888);
        gifViewArea.setLoadingListener(gifLoadingListener);
        videoPreview = new VideoPreview(CameraActivity.this, glsurfaceviewCamera);

        //调整摄像头预览大小,宽度240~1080
        int dm = (int) (240 * getResources().getDisplayMetrics().density);
        // 240 dp in pixels, capped at 1080. At density 3.0 that is 720, giving a 720 by 960
        // target; at 4.5 the cap gives 1080 by 1440.
        if (dm > 1080) {
            dm = 1080;
        }
        int previewWidth = dm;
        // Dividing by 0.75 makes the height four thirds of the width.
        int previewHeight = (int) (previewWidth / 0.75f);

        videoPreview.setTargSize(previewWidth, previewHeight);
        takepicture.setOnClickListener(clickListener);
        llImportVideo.setOnClickListener(clickListener);
        sildContianLayout.setOnSlidListener(slidListener);
        ivClose.setOnClickListener(clickListener);
        ivFlash.setOnClickListener(clickListener);
        ivSwitch.setOnClickListener(clickListener);

        tvCustomText.setVisibility(View.GONE);
    }

    /**
     * 是否支持闪光灯
     */
    private void updateFlashButton() {
        // Without flash the button stays visible but is shown off, disabled and faded to 0.1
        // alpha.
        ivFlash.setVisibility(View.VISIBLE);
        if (videoPreview.hasFlash()) {
            ivFlash.setAlpha(1.0f);
            ivFlash.setEnabled(true);
        } else {
            ivFlash.setImageResource(R.drawable.ic_flash_off);
            ivFlash.setEnabled(false);
            ivFlash.setAlpha(0.1f);
        }
    }

    /**
     * 主题选择
     */
    private void setupThemePager() {
        // Needs both the loaded categories and the pager; otherwise it does nothing.
        if (themeCategories == null || viewPage == null) {
            return;
        }

        pageAdapter = new ThemePageAdapter(this, themeCategories, customerEnabled);
        pageAdapter.setThemeItemListener(themeItemListener);
        viewPage.setAdapter(pageAdapter);

        // The two listeners keep tabs and pages in step in both directions.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPage));
        viewPage.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Ignored during swipe navigation, which picks the theme itself.
                if (pageChanging) {
                    return;
                }

                if (pageAdapter != null) {
                    ThemeAdapter adapter = pageAdapter.getThemeAdapter(position);
                    if (adapter != null) {
                        int pos = adapter.getSelectPosition();

                        // A page with a selection reapplies it. Otherwise selection starts at 1
                        // rather than 0 when isSupportCustomer is true.
                        if (pos != -1) {
                            adapter.setSelectPosition(adapter.getSelectPosition());
                        } else {
                            int defaultPos = adapter.isSupportCustomer() ? 1 : 0;
                            adapter.setSelectPosition(defaultPos);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Does nothing while the surface is hidden during the entry transition; onTransitionEnd calls
     * it again later.
     */
    private void startPreviewIfVisible() {
        if (glsurfaceviewCamera != null && glsurfaceviewCamera.getVisibility() == View.VISIBLE) {
            // Categories are fetched silently only when none are loaded, so returning to the
            // screen does not refetch them.
            if (themeCategories == null || themeCategories.size() == 0) {
                loadThemeCategories(true);
            }
            resumePreview();
        }
    }

    /**
     * Opens the camera, restarts the GIF and restores the idle controls.
     */
    private void resumePreview() {
        if (videoPreview != null) {
            videoPreview.onResume(prepareListener);
            startGifPlayback();
            updateControlsVisibility();
        }
    }

    /**
     * With no text set, the view falls back to its default style.
     */
    private void refreshCustomText() {
        tvCustomText.setVisibility(View.VISIBLE);
        if (customTextInfo != null && !TextUtils.isEmpty(customTextInfo.text)) {
            tvCustomText.setCusData(customTextInfo);
        } else {
            tvCustomText.resetStyle();
        }
    }

    /**
     * Blocked while recording or while a theme GIF is loading.
     */
    private void startTakePhoto() {
        Logger.info("startTakePhoto :" + videoPreview.isRecording() + "/" + gifLoading);
        //开始录像、gif资源加载完成之后才能录像
        if (videoPreview.isRecording() || gifLoading) {
            return;
        }

        ivFlash.setVisibility(View.GONE);
        ivSwitch.setVisibility(View.GONE);

        //cancel animation
        takepicture.clearAnimation();

        llThemeContainer.setVisibility(View.GONE);
        // Read right after setting GONE. The height from the last layout pass is still returned.
        themeContainerHeight = llThemeContainer.getHeight();
        llImportVideo.setVisibility(View.GONE);
        // The button starts half the panel height lower and rises to its place in 300 ms; a 400 px
        // panel gives a 200 px offset.
        ValueAnimator animator = ObjectAnimator.ofFloat(takepicture, "translationY", themeContainerHeight * 0.5f, 0);
        animator.setDuration(300);
        animator.addListener(new LoggingAnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
            }
        });

        animator.start();
        startRecording();
    }

    /**
     * Builds a new output file and encoder settings, then turns recording on.
     */
    private void startRecording() {
        showCaptureProgress();

        if (customMode) {
            // In custom mode the text stays on screen only if it has content.
            tvCustomText.setVisibility(tvCustomText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
        ivFlash.setVisibility(View.GONE);
        // Each clip gets its own timestamp-named folder, which later becomes saveDir for its
        // frames.
        videoFile = new File(CacheDirectory.getInstance().getTempPath(),
                String.format(System.currentTimeMillis() + "/%d.mp4", System.currentTimeMillis()));

        takepicture.setImageResource(R.drawable.ic_cancel);

        // Restarts the GIF from its first frame so it stays in step with the frames taken from the
        // recording.
        if (gifViewArea.getPlayDrawable() != null) {
            gifViewArea.getPlayDrawable().start();
        }

        // Without a preview size recording is not enabled, although the button icon has already
        // changed.
        if(videoPreview!=null && videoPreview.getPreviewSize() !=null){
            //判断手机的旋转方向
            int width = videoPreview.getPreviewSize().width;
            int height = videoPreview.getPreviewSize().height;

            // Camera preview sizes are reported landscape, so they are swapped to portrait; 1280
            // by 720 becomes 720 by 1280.
            if(width > height){//横屏
                int temp = width;
                width = height;
                height = temp;
            }

            EncoderConfig config = new EncoderConfig(videoFile,
                    width, height, 10 * 1024 * 1024, playTime, progressHandler);

            videoPreview.setEncoderConfig(config);
            videoPreview.setRecordingEnabled(true);
        }
        // Logs which camera is in use, comparing the camera id with CAMERA_FACING_BACK.
        EventAgent.onEvent(CameraActivity.this, "cameraDrection" + (getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_BACK ? "_Back" : "_Front"));
        EventAgent.onEvent(CameraActivity.this, "cameraPlay");//开始直拍
    }

    /**
     * Extracts frames off the UI thread, then opens the preview on it.
     */
    private void saveRecordedVideo() {
        new AsyncTask<Void, Long, Void>() {
            protected Void extractFrames(Void... voids) {
                // Reset first, so a missing file or any exception leaves saveDir null.
                saveDir = null;
                if (videoFile != null && videoFile.exists()) {
                    try {
                        extractVideoFrames(videoFile);
                    } catch (Exception e) {
                        saveDir = null;
                        e.printStackTrace();
                    }
                }

                return null;
            }

            protected void onSaveFinished(Void v) {
                super.onPostExecute(v);

                progressSaving.setVisibility(View.GONE);

                // A null saveDir means nothing was saved, so the user stays on the camera with the
                // preview paused.
                if (saveDir != null) {
                    //save succeed
                    PreviewInfo info = new PreviewInfo();
                    Bundle bundle = new Bundle();

                    info.filePath = saveDir.getPath();
                    info.delay = frameDelay;
                    // A theme's title takes priority. In custom mode the trimmed text is used, or
                    // a default name when it is empty.
                    String title = tvCustomText.getText().toString().trim();
                    if (currentTheme != null) {
                        title = currentTheme.title;
                    } else {
                        title = TextUtils.isEmpty(title) ? getString(R.string.custom_gif) : title;
                    }
                    info.title = title;
                    info.cus_txt = customTextInfo;
                    // An empty theme id marks a clip with no theme.
                    info.theme_id = currentTheme != null ? currentTheme.id : "";
                    info.isCustom = customMode;
                    info.aid = activityId;
                    info.isNeedResult = needResult;

                    bundle.putParcelable("preview_activity:data", info);
                    if (needResult) {
                        // 预览页做好的表情直接交回以 toCameraAndResult 打开相机的页面
                        startActivity(new Intent(getActivity(), PreViewActivity.class).putExtras(bundle)
                                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                    } else {
                        // Without needResult the preview opens as a normal new screen.
                        toActivity(PreViewActivity.class, bundle);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The camera and GIF are paused before extraction starts.
                pausePreview();
                progressSaving.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                return extractFrames(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onSaveFinished(aVoid);
            }
        }.execute();
    }

    /**
     * Stops the GIF before releasing the camera.
     */
    private void pausePreview() {
        if (gifViewArea != null && gifViewArea.getPlayDrawable() != null) {
            gifViewArea.getPlayDrawable().stop();
        }

        videoPreview.onPause();
    }

    private void startGifPlayback() {
        if (gifViewArea != null && gifViewArea.getPlayDrawable() != null) {
            gifViewArea.getPlayDrawable().start();
        }
    }

    /**
     * Only turns recording off. Saving starts from the handler's onComplete.
     */
    private void stopRecording() {
        //cancel animation
        takepicture.clearAnimation();

        //完成录像、视频处理。
        if (videoPreview.isRecording()) {
            videoPreview.setRecordingEnabled(false);
        }

        EventAgent.onEvent(CameraActivity.this, "cameraStop");//停止录像
    }

    /**
     * Restores the idle layout after capture or on resume. Flash and switch buttons are shown only
     * if the hardware has them.
     */
    private void updateControlsVisibility() {
        if (videoPreview.hasFlash()) {
            ivFlash.setVisibility(View.VISIBLE);
        }

        if (videoPreview.numberOfCamera() > 1) {
            ivSwitch.setVisibility(View.VISIBLE);
        }

        llThemeContainer.setVisibility(View.VISIBLE);
        takepicture.setImageResource(R.drawable.ic_takepicture);

        // The import button is hidden only when an activity id is set and the custom entry is
        // disabled.
        if (!TextUtils.isEmpty(activityId) && !customerEnabled) {
            llImportVideo.setVisibility(View.GONE);
        } else {
            llImportVideo.setVisibility(View.VISIBLE);
        }

        hideCaptureProgress();
    }

    /**
     * Resets the bar to 0 of 100 each time it is shown.
     */
    private void showCaptureProgress() {
        progressTakephoto.setVisibility(View.VISIBLE);
        progressTakephoto.setMax(100);
        progressTakephoto.setProgress(0);
    }

    private void hideCaptureProgress() {
        progressTakephoto.setVisibility(View.GONE);
    }

    private int getCameraFacing() {
        return videoPreview.getCameraId();
    }

    /**
     * Steps to the previous theme in the current category. At the first theme it moves to the
     * nearest earlier category that has resources and selects that category's last entry.
     */
    private void selectPreviousTheme() {
        if (pageAdapter == null || themeCategories == null) {
            return;
        }
        int currentItem = viewPage.getCurrentItem();
        ThemeAdapter adapter = pageAdapter.getThemeAdapter(currentItem);
        if (adapter != null) {
            int position = adapter.getSelectPosition();
            // The lowest index it will step to is 1 when isSupportCustomer is true and 0
            // otherwise. From 2 with the custom entry it moves to 1; from 1 it changes category.
            if (position - 1 > (adapter.isSupportCustomer() ? 0 : -1)) {
                scrollThemeToPosition(position - 1);
                adapter.setSelectPosition(position - 1);
            } else {
                // Each earlier category with resources becomes the current page as it is tried.
                // The loop stops at the first whose adapter has more entries than the current
                // page's threshold.
                if (currentItem - 1 >= 0) {
                    for (int i = currentItem - 1; i >= 0; i--) {
                        if (themeCategories.get(i).resource != null && themeCategories.get(i).resource.size() > 0) {
                            viewPage.setCurrentItem(i);
                            tabLayout.setScrollPosition(i, 0, true);
                            ThemeAdapter nextAdapter = pageAdapter.getThemeAdapter(i);
                            if (nextAdapter != null && nextAdapter.getCount() > (adapter.isSupportCustomer() ? 1 : 0)) {
                                nextAdapter.setSelectPosition(nextAdapter.getCount() - 1);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Steps to the next theme. Past the last one it moves to the next category that has resources
     * and selects its first theme.
     */
    private void selectNextTheme() {
        if (viewPage == null || pageAdapter == null) {
            return;
        }
        int currentItem = viewPage.getCurrentItem();
        ThemeAdapter adapter = pageAdapter.getThemeAdapter(currentItem);
        if (adapter != null && themeCategories != null) {
            int position = adapter.getSelectPosition();
            // With 5 items, positions 0 to 3 step forward, and position 4 changes category.
            if (position + 1 < adapter.getItemCount()) {
                scrollThemeToPosition(position + 1);
                adapter.setSelectPosition(position + 1);
            } else {
                if (currentItem + 1 < pageAdapter.getCount()) {
                    for (int i = currentItem + 1; i < pageAdapter.getCount(); i++) {
                        if (themeCategories.get(i).resource != null && themeCategories.get(i).resource.size() > 0) {
                            viewPage.setCurrentItem(i);
                            tabLayout.setScrollPosition(i, 0, true);
                            ThemeAdapter nextAdapter = pageAdapter.getThemeAdapter(i);
                            if (nextAdapter != null && nextAdapter.getCount() > (nextAdapter.isSupportCustomer() ? 1 : 0)) {
                                // Starts at index 1 when isSupportCustomer is true, else 0. The
                                // count check above makes sure that index exists.
                                nextAdapter.setSelectPosition(nextAdapter.isSupportCustomer() ? 1 : 0);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 18 is the code used when opening the custom-text editor. The text comes back under the
        // key sent with it.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            customTextInfo = data.getExtras().getParcelable("custext:data");
            refreshCustomText();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen directly.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Logger.error("CameraActivity");

        // Binding must come first, because initViews and every later step use the bound views.
        ButterKnife.bind(this);

        readIntentExtras();

        initViews();

        registerEventReceiver(eventReceiver);

        // With animation on, the surface is hidden, so the preview waits for the transition to
        // end.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && animationEnabled){
            glsurfaceviewCamera.setVisibility(View.GONE);
            setupSharedElementTransition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only if onCreate failed before initViews.
        if (videoPreview != null) {
            videoPreview.onDestory();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground.
        videoPreview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera on return, unless the entry transition still has the surface hidden.
        startPreviewIfVisible();
    }
}
