/*
 * Parcelable record for a topic or activity: its title, start and end state and times, rules,
 * banner, share texts and the emojis listed under it. The parcel constructor reads seventeen
 * values in exactly the order writeToParcel writes them, mixing strings, ints, longs and a typed
 * list of EmojiInfo, so each field keeps its slot and its width on both sides.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 话题
 */

public class TopicInfo implements Parcelable {

    public String id;//活动ID
    public String title;//标题
    public int isstart;//是否开始
    public int isend;//是否结束
    /**
     * Start and end times are longs and travel with writeLong and readLong; switching them to int
     * would shift every later field.
     */
    public long start_time;//开始时间
    public long end_time;//结束时间
    public String introduction;//介绍
    public String activity_rule;//活动规则
    public String img;//活动banner
    /**
     * Parceled with writeTypedList, so EmojiInfo must itself be Parcelable and provide a CREATOR.
     */
    public List<EmojiInfo> emojilist;//活动下的所有表情
    public int bits;
    public String sharetitle;//分享标题
    public String shareinfo;//分享内容
    public String shareimg;//分享图标
    public String shareurl;//分享url
    public int iscount;//是否显示count
    /**
     * Uses 0 for no and 1 for yes, as an int instead of a boolean.
     */
    public int iscustom;//是否自定义表情 0:否1:是


    public TopicInfo() {
    }

    /**
     * Reads back in write order: id and title, two ints, two longs, three strings, the emoji list,
     * bits, four share strings, then iscount and iscustom.
     */
    protected TopicInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        isstart = in.readInt();
        isend = in.readInt();
        start_time = in.readLong();
        end_time = in.readLong();
        introduction = in.readString();
        activity_rule = in.readString();
        img = in.readString();
        // A null list written by writeTypedList comes back null here, not empty.
        emojilist = in.createTypedArrayList(EmojiInfo.CREATOR);
        bits = in.readInt();
        sharetitle = in.readString();
        shareinfo = in.readString();
        shareimg = in.readString();
        shareurl = in.readString();
        iscount = in.readInt();
        iscustom = in.readInt();
    }

    public static final Creator<TopicInfo> CREATOR = new Creator<TopicInfo>() {
        @Override
        public TopicInfo createFromParcel(Parcel in) {
            return new TopicInfo(in);
        }

        @Override
        public TopicInfo[] newArray(int size) {
            return new TopicInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write lines up with the read at the same position in the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeInt(isstart);
        parcel.writeInt(isend);
        parcel.writeLong(start_time);
        parcel.writeLong(end_time);
        parcel.writeString(introduction);
        parcel.writeString(activity_rule);
        parcel.writeString(img);
        // Writes the list length and then each EmojiInfo through its own writeToParcel.
        parcel.writeTypedList(emojilist);
        parcel.writeInt(bits);
        parcel.writeString(sharetitle);
        parcel.writeString(shareinfo);
        parcel.writeString(shareimg);
        parcel.writeString(shareurl);
        parcel.writeInt(iscount);
        parcel.writeInt(iscustom);
    }
}
