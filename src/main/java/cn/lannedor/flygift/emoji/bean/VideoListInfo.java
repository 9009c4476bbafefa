/*
 * Carries one video list entry across Android Parcel boundaries: its title, description, picture,
 * tags, date, counters, play and link strings, and like state. Instances are built through CREATOR
 * from a Parcel, and writeToParcel emits the same twelve fields in the same order.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoListInfo implements Parcelable{
    public int id;
    public String v_title;
    public String v_dec;
    public String v_pic;
    public String v_tags;
    public String v_date;
    public int hits;
    public String play;
    public String v_reurl;
    public int status;
    public int islike;
    public int likes;

    /**
     * The class's only constructor. Reads must follow writeToParcel's order exactly, because
     * Parcel values carry no field names, so reordering either side misaligns every later field.
     */
    protected VideoListInfo(Parcel in) {
        id = in.readInt();
        v_title = in.readString();
        v_dec = in.readString();
        v_pic = in.readString();
        v_tags = in.readString();
        v_date = in.readString();
        hits = in.readInt();
        play = in.readString();
        v_reurl = in.readString();
        status = in.readInt();
        islike = in.readInt();
        likes = in.readInt();
    }

    public static final Creator<VideoListInfo> CREATOR = new Creator<VideoListInfo>() {
        @Override
        public VideoListInfo createFromParcel(Parcel in) {
            return new VideoListInfo(in);
        }

        @Override
        public VideoListInfo[] newArray(int size) {
            return new VideoListInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(v_title);
        dest.writeString(v_dec);
        dest.writeString(v_pic);
        dest.writeString(v_tags);
        dest.writeString(v_date);
        dest.writeInt(hits);
        dest.writeString(play);
        dest.writeString(v_reurl);
        dest.writeInt(status);
        dest.writeInt(islike);
        dest.writeInt(likes);
    }
}
