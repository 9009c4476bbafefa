/*
 * Pairs each format for saved frames with the Bitmap compression type used to encode it and the
 * file extension, written without a leading dot.
 */
package cn.lannedor.flygift.emoji.tools.init;

import android.graphics.Bitmap;

/**
 * FrameSaver 保存帧的图片格式
 */
public enum ImageFormat {
    JPEG(Bitmap.CompressFormat.JPEG, "jpg"),
    PNG(Bitmap.CompressFormat.PNG, "png");

    final Bitmap.CompressFormat compressFormat;
    final String extension;

    ImageFormat(Bitmap.CompressFormat compressFormat, String extension) {
        this.compressFormat = compressFormat;
        this.extension = extension;
    }
}
