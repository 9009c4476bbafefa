/*
 * Carries one directory of videos, with its name, bucket id, date and video list, across Android
 * Parcel boundaries. writeToParcel writes the four scalar fields and then the list in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VideoDirectoryInfo implements Parcelable {
    public String directory;
    public String display_name;
    public int bucket_id;
    public long date;
    public List<VideoInfo> list = new ArrayList<VideoInfo>();

    public VideoDirectoryInfo() {

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, and readTypedList fills
     * the list that the field initializer already created.
     */
    protected VideoDirectoryInfo(Parcel in) {
        directory = in.readString();
        display_name = in.readString();
        bucket_id = in.readInt();
        date = in.readLong();
        in.readTypedList(list, VideoInfo.CREATOR);
    }

    public VideoDirectoryInfo(String directory,String display_name,int bucket_id,long date,List<VideoInfo> list){
        this.directory = directory;
        this.display_name = display_name;
        this.bucket_id = bucket_id;
        this.date = date;
        // Stores the caller's list reference itself, so later changes made through either
        // reference are shared.
        this.list = list;
    }

    public static final Creator<VideoDirectoryInfo> CREATOR = new Creator<VideoDirectoryInfo>() {
        @Override
        public VideoDirectoryInfo createFromParcel(Parcel in) {
            return new VideoDirectoryInfo(in);
        }

        @Override
        public VideoDirectoryInfo[] newArray(int size) {
            return new VideoDirectoryInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(directory);
        dest.writeString(display_name);
        dest.writeInt(bucket_id);
        dest.writeLong(date);
        // A null list is written as -1, which the reader's readTypedList reads as no items.
        dest.writeTypedList(list);
    }
}
