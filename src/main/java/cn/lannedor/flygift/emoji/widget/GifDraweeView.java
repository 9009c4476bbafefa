/*
 * Shows a GIF in an ImageView, fetched through Universal Image Loader with a GifDisplayer that
 * decodes it into a drawable. A load starts only when the view is attached, measured with a
 * positive width, has a non-empty URL and is neither loaded nor loading; setUri, attach and
 * measure each retry, so whichever comes last triggers it. While the fetch runs a shared loading
 * animation is shown, and the displayer's listener later installs and starts the decoded drawable
 * and notifies the registered listeners. Detaching recycles the frames and resets the flags so the
 * next attach loads again.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.EmojiApplication;
import cn.lannedor.flygift.emoji.tools.GifDisplayer;
import cn.lannedor.flygift.emoji.tools.Logger;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Gif动画
 */
public class GifDraweeView extends ImageView{

    /**
     * Set only by the six-argument setUri; the other load path leaves it as it was.
     */
    GifLoadingListener gifLoadingListener;

    private int mWidth = 0;//控件宽度
    private boolean IsattackWindown=false;//是否依附到窗口
    private String mUrl=null;//Gif地址
    private int mDuration=0;//传给显示器的时长参数
    /**
     * Together with isLoading this guards loadGif, so a URL is fetched once until recycle or
     * setUri clears the flags.
     */
    private boolean hasLoad=false;//是否加载过
    private boolean isLoading=false;//正在加载中
    /**
     * Static, so one loading animation is shared by every instance; recycle skips it for that
     * reason.
     */
    private static Drawable mLoadingAnimDrawable=null;//加载动画
    private ImageLoadingListener mLoadingListener=null;//图片加载监听
    /**
     * Used for every options builder; the Config passed to getDisplayImageOptions only goes to the
     * GifDisplayer.
     */
    private Bitmap.Config mBitmapConfig= Bitmap.Config.RGB_565;//默认的图片配置


    public GifDraweeView(Context context) {
        this(context, null);
    }

    public GifDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 隐藏Loading
     */
    private void hideLoading(){
        // Acts only once the shared loading drawable exists; it clears the image, scale type and
        // padding before the real drawable is set.
        if(mLoadingAnimDrawable!=null){
            setImageDrawable(null);
            setScaleType(ScaleType.FIT_CENTER);
            setPadding(0, 0, 0, 0);
            isLoading=false;
        }
    }

    /**
     * 加载Gif
     */
    private void loadGif(String gifUrl, int duration){
        // Every condition must hold, e.g. a view attached but not yet measured has mWidth 0 and
        // waits for onMeasure to call again.
        if(IsattackWindown && !hasLoad && !TextUtils.isEmpty(gifUrl) && !isLoading && mWidth>0){
            // Set before displayImage so re-entrant calls from measure or attach do not start a
            // second fetch.
            isLoading=true;
            DisplayImageOptions options=getDisplayImageOptions(mBitmapConfig, duration);
            ImageLoader.getInstance().displayImage(gifUrl, this,options, new SimpleImageLoadingListener(){
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    // The placeholder animation is shown only once the loader reports the start.
                    showLoading();
                    if(mLoadingListener!=null){
                        mLoadingListener.onLoadingStarted(imageUri,view);
                    }
                };
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // Clearing isLoading lets a later attach or measure retry the same URL, since
                    // hasLoad is still false.
                    isLoading=false;
                };
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                };
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    isLoading=false;
                };
            });
        }
    }

    /**
     * 加载Gif
     */
    private void loadGif(String gifUrl, final int duration, int offsetX, int offsetY){
        // Same guards as the two-argument loadGif, but the URL test reads mUrl; setUri passes mUrl
        // in, so both agree.
        if(IsattackWindown && !hasLoad && !TextUtils.isEmpty(mUrl) && !isLoading && mWidth>0){
            isLoading=true;
            // The two values arriving here as offsetX and offsetY reach the six-argument overload
            // as width and height, with both offsets 0.
            DisplayImageOptions options=getDisplayImageOptions(mBitmapConfig, duration, 0, 0, offsetX, offsetY);
            ImageLoader.getInstance().displayImage(gifUrl, this, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    showLoading();
                    if (mLoadingListener != null) {
                        mLoadingListener.onLoadingStarted(imageUri, view);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    isLoading = false;
                    gifLoadingListener.loadFail(imageUri);
                    // A failed load hides the whole view after telling the GIF listener.
                    view.setVisibility(GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // The decoded drawable is installed by listener.onFinish, which the displayer
                    // receives in getDisplayImageOptions; this only logs what is currently shown.
                    final Drawable drawable = getDrawable();
                    if (drawable!=null && drawable instanceof AnimationDrawable) {
                        Logger.debug("drawable:" + drawable);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    isLoading=false;
                }
            });
        }
    }

    /**
     * 显示加载动画
     */
    private void showLoading(){
        if(mLoadingAnimDrawable==null){
                // Resources.getDrawable with a theme argument exists only from API 21, so older
                // devices use the one-argument form.
                if(Build.VERSION.SDK_INT>=21){
                    mLoadingAnimDrawable=getResources().getDrawable(R.drawable.animation_emoji_loading_item01,null);
                }else{
                    mLoadingAnimDrawable=getResources().getDrawable(R.drawable.animation_emoji_loading_item01);
                }
        }
        if(mLoadingAnimDrawable!=null){
            int padding=(int)(mWidth*0.4);
            setScaleType(ScaleType.FIT_CENTER);
            setImageDrawable(mLoadingAnimDrawable);
        }
    }

    /**
     * 获取显示Gif选项
     */
    public DisplayImageOptions getDisplayImageOptions(Bitmap.Config mConfig, int duration){
        // Delegates with zero offsets, so the only difference from the four-argument form is the
        // defaults.
        return getDisplayImageOptions(mConfig, duration, 0, 0);
    }
    /**
     * 获取显示Gif选项
     */
    public DisplayImageOptions getDisplayImageOptions(Bitmap.Config mConfig, int duration, int offsetX, int offsetY){
        DisplayImageOptions.Builder builder=new DisplayImageOptions.Builder();
        // Disk cache on and memory cache off; ImageScaleType.NONE below also keeps the loader from
        // downsampling before the displayer gets the image.
        builder.cacheOnDisk(true);
        builder.cacheInMemory(false);
        builder.bitmapConfig(mBitmapConfig);
        builder.considerExifParams(true);
        // The displayer is bound to mUrl and this view, and its listener is where hasLoad is
        // finally set.
        GifDisplayer gifDisplayer=new GifDisplayer(mUrl,mConfig,duration, offsetX, offsetY,this);
        gifDisplayer.setListener(listener);
        builder.displayer(gifDisplayer);
        builder.imageScaleType(ImageScaleType.NONE);
        return builder.build();
    }
    /**
     * 获取显示Gif选项，带指定宽高
     */
    public DisplayImageOptions getDisplayImageOptions(Bitmap.Config mConfig, int duration,int offsetX, int offsetY,int width, int height){
        DisplayImageOptions.Builder builder=new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(false);
        builder.bitmapConfig(mBitmapConfig);
        builder.considerExifParams(true);
        // The tag records the URL this view was last asked to show.
        setTag(mUrl);
        Logger.info("loadurl", mUrl+":"+width+"---"+height);
        GifDisplayer gifDisplayer=new GifDisplayer(mUrl,mConfig,duration, offsetX, offsetY, width, height,this);
        gifDisplayer.setListener(listener);
        builder.displayer(gifDisplayer);
        builder.imageScaleType(ImageScaleType.NONE);
        return builder.build();
    }
    /**
     * 获取Gif某一帧Bitmap
     */
    public Bitmap getFrame(int frame){
        // Returns null for non-animated content, for the loading animation, and for a frame index
        // at or beyond the frame count, e.g. frame 5 of a 5-frame GIF.
        if(getDrawable()!=null && getDrawable() instanceof AnimationDrawable){
            AnimationDrawable drawable=(AnimationDrawable) getDrawable();
            if(drawable==mLoadingAnimDrawable){
                return null;
            }
            if(drawable != null && drawable.getNumberOfFrames() > frame){
                // Each frame is expected to be a BitmapDrawable; any other frame type fails this
                // cast.
                BitmapDrawable bitmapDrawable=(BitmapDrawable) drawable.getFrame(frame);
                return bitmapDrawable.getBitmap();
            }

        }
        return null;
    }

    public boolean getIsattackWindown() {
        return IsattackWindown;
    }

    public AnimationDrawable getPlayDrawable(){
        if(getDrawable() instanceof AnimationDrawable){
            return (AnimationDrawable) getDrawable();
        }else{
            return null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching is one of the three triggers for loadGif; measurement and setUri are the
        // others.
        IsattackWindown=true;
        loadGif(mUrl, mDuration);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        IsattackWindown=false;
        // Leaving the window frees the frames and resets the flags, so reattaching loads the GIF
        // again.
        recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try{
            // Drawing errors, such as a bitmap already freed by recycle, are caught and logged so
            // that frame is skipped instead of crashing.
            super.onDraw(canvas);
        }catch(Exception e){
            System.out.println("GifDraweeView "+" -> onDraw() Canvas: trying to use a recycled bitmap");
        }
    }

    @Override
    public void onFinishTemporaryDetach() {
        Logger.error("onFinishTemporaryDetach");
        super.onFinishTemporaryDetach();
        // Treated like a full attach, mirroring onStartTemporaryDetach, which recycles.
        IsattackWindown=true;
        loadGif(mUrl, mDuration);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured width is what loadGif checks, so no load starts before the first non-zero
        // measurement.
        mWidth=getMeasuredWidth();
        if(mWidth>0){
            loadGif(mUrl,mDuration);
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        Logger.error("onStartTemporaryDetach");
        super.onStartTemporaryDetach();
        // A temporary detach frees the GIF just like a full detach.
        IsattackWindown=false;
        recycle();
    }

    /**
     * 回收
     */
    public void recycle(){
        Logger.error(mUrl+" 回收");
        if(getDrawable()!=null && getDrawable() instanceof AnimationDrawable){
            final AnimationDrawable animationDrawable=(AnimationDrawable) getDrawable();
            // The animation is stopped and removed from the view before its bitmaps are freed, so
            // nothing draws them afterwards.
            animationDrawable.stop();
            setImageDrawable(null);
            hasLoad=false;
            isLoading=false;
            //清理Bitmap
            if(animationDrawable!=mLoadingAnimDrawable){//不清理loading
                Runnable runnable=new Runnable() {
                    @Override
                    public void run() {
                        // Each BitmapDrawable frame's bitmap is recycled; other frame types are
                        // skipped.
                        for(int i=0;i<animationDrawable.getNumberOfFrames();i++){
                            Drawable anim=animationDrawable.getFrame(i);
                            if(anim!=null && anim instanceof BitmapDrawable){
                                ((BitmapDrawable) anim).getBitmap().recycle();
                            }
                        }
                    }
                };
                // The cleanup is handed to EmojiApplication.postWorker with a delay argument of 50
                // instead of running inline.
                EmojiApplication.postWorker(runnable,50);
            }
        }else {
            //视图是静态图片
            Drawable d = getDrawable();
            // A static bitmap is cleared from the view and recycled at once, and the flags are reset
            // so it loads again on reattach.
            if(d != null && d instanceof BitmapDrawable) {
                setImageDrawable(null);
                hasLoad=false;
                isLoading=false;
                ((BitmapDrawable) d).getBitmap().recycle();
            }
        }
    }

    /**
     * 回收Loading
     */
    public void recycleLoading(){
        // Clears whatever is shown whenever the loading drawable exists, not only when it is the
        // current image.
        if(mLoadingAnimDrawable!=null){
            setImageDrawable(null);
        }
    }

    public void setBitmapConfig(Bitmap.Config config){
        this.mBitmapConfig=config;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    /**
     * 设置Gif加载监听器
     */
    public void setLoadingListener(ImageLoadingListener loadingListener){
        // Receives onLoadingStarted when a fetch begins and onLoadingComplete with a null bitmap
        // once onFinish installs the drawable.
        this.mLoadingListener=loadingListener;
    }
    public void setPlayDrawable(AnimationDrawable animationDrawable){
        setImageDrawable(animationDrawable);
    }

    public void setUri(String url,int duration){
        this.mUrl=url;
        this.mDuration=duration;
        // Flags are reset so a new URL loads even after a previous one finished; if the view is
        // not yet attached or measured, loadGif does nothing now and attach or measure retries.
        hasLoad=false;
        isLoading=false;
        loadGif(mUrl, mDuration);
    }

    public void setUri(String url , int duration, int offset, int width, int height, GifLoadingListener loadingListener){
        this.mUrl=url;
        this.mDuration=duration;
        hasLoad=false;
        isLoading=false;
        // The offset argument is not passed on; width and height go to the four-argument loadGif.
        gifLoadingListener=loadingListener;
        loadGif(mUrl,mDuration,width,height);
    }

    /**
     * 开始播放
     */
    public void start(){
        // Only animated drawables can be started; static images and empty views are ignored.
        if(getDrawable()!=null && getDrawable() instanceof AnimationDrawable){
            ((AnimationDrawable) getDrawable()).start();
        }
    }

    /**
     * 停止播放
     */
    public void stop(){
        if(getDrawable()!=null && getDrawable() instanceof AnimationDrawable){
            ((AnimationDrawable) getDrawable()).stop();
        }
    }

    GifDisplayer.DisplayListener listener=new GifDisplayer.DisplayListener() {
        @Override
        public void onFinish(String uri,Drawable drawable) {
            // A result is used only if its URI still equals mUrl, so a finish for a URL replaced
            // by setUri is reported as loadFail instead of being shown.
            if(uri.equals(mUrl) && drawable!=null){
                hideLoading();
                hasLoad=true;
                isLoading=false;
                // The loading animation is removed first, then the decoded drawable is set and, if
                // animated, started.
                setImageDrawable(drawable);
                if(drawable!=null && drawable instanceof AnimationDrawable){
                    ((AnimationDrawable) drawable).start();
                }
                if(gifLoadingListener!=null){
                    gifLoadingListener.loadFinish(uri,drawable);
                }
                // The image loader listener receives no bitmap here, because the content is a
                // drawable set directly on the view.
                if(mLoadingListener!=null)
                    mLoadingListener.onLoadingComplete(mUrl, GifDraweeView.this, null);
            }else{
                if (gifLoadingListener != null) {
                    gifLoadingListener.loadFail(uri);
                }
            }
        }

        @Override
        public void onStart(String uri) {

        }
    };

    public interface GifLoadingListener{
        void loadFinish(String uri,Drawable drawable);
        void loadFail(String uri);
    }
}
