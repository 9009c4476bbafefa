/*
 * Holds one local video and is passed between screens as a Parcelable. The parcel constructor
 * reads path, thumbPath and duration in the order writeToParcel writes them, so the two must
 * change together.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 手机上的一个视频(媒体库中的一行): 路径、缩略图路径、时长(毫秒)
 */
public class VideoInfo implements Parcelable {
    public String path;
    public String thumbPath;
    /**
     * Milliseconds, e.g. 90000 for a clip of one and a half minutes.
     */
    public long duration;

    public VideoInfo(String path, String thumbPath, long duration) {
        this.path = path;
        this.thumbPath = thumbPath;
        this.duration = duration;
    }

    protected VideoInfo(Parcel in) {
        path = in.readString();
        thumbPath = in.readString();
        duration = in.readLong();
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(thumbPath);
        dest.writeLong(duration);
    }
}
