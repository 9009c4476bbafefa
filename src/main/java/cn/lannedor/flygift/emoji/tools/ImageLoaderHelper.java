/*
 * Wraps Universal Image Loader with one set of display options: disk and memory caching, RGB_565
 * pixels, EXIF-aware orientation and a caller-chosen scale type.
 */
package cn.lannedor.flygift.emoji.tools;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoaderHelper {
    
    private static final ImageScaleType defaultScaleType = ImageScaleType.IN_SAMPLE_INT;
    
    public static DisplayImageOptions buildDisplayOptions(ImageScaleType scaleType){
        DisplayImageOptions.Builder  builder = new DisplayImageOptions.Builder();
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.imageScaleType(scaleType);
        return builder.build();
    }
    
    /**
     * Builds a new options object on every call with in-sample integer scaling, then hands url and
     * imageView to the shared loader for asynchronous display.
     */
    public static void displayImage2(String url,ImageView imageView){
        ImageLoader.getInstance().displayImage(url, imageView, buildDisplayOptions(defaultScaleType));
    }

}
