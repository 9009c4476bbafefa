/*
 * Parcelable bundle of the settings for previewing a file, such as delay, theme, custom text and
 * whether a share result is wanted. The constructor that reads a parcel and writeToParcel must
 * list the fields in the same order and with the same widths, because a Parcel keeps no field
 * names.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PreviewInfo implements Parcelable {
    public String filePath;//接收文件路径
    public int delay;//延时
    public String theme_id;
    public String title;
    public CustxtInfo cus_txt;//自定义文本
    public boolean isCustom;//是否自定义
    public String aid;//活动id
    public boolean isNeedResult;//是否回调分享成功消息
    public ThemeInfo themeInfo;

    public PreviewInfo() {
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them; changing one side without
     * the other shifts every later value.
     */
    protected PreviewInfo(Parcel in) {
        filePath = in.readString();
        delay = in.readInt();
        theme_id = in.readString();
        title = in.readString();
        cus_txt = in.readParcelable(CustxtInfo.class.getClassLoader());
        // isCustom travels as a single byte, so any nonzero byte reads back as true.
        isCustom = in.readByte() != 0;
        aid = in.readString();
        // isNeedResult travels as an int, and only the value 1 reads back as true.
        isNeedResult = in.readInt() == 1;
        // Nested parcelables are read with their own class loader so the parcel can rebuild their
        // concrete class; a null written value reads back as null.
        themeInfo = in.readParcelable(ThemeInfo.class.getClassLoader());
    }

    public static final Creator<PreviewInfo> CREATOR = new Creator<PreviewInfo>() {
        @Override
        public PreviewInfo createFromParcel(Parcel in) {
            return new PreviewInfo(in);
        }

        @Override
        public PreviewInfo[] newArray(int size) {
            return new PreviewInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(filePath);
        parcel.writeInt(delay);
        parcel.writeString(theme_id);
        parcel.writeString(title);
        parcel.writeParcelable(cus_txt, i);
        parcel.writeByte((byte) (isCustom ? 1 : 0));
        parcel.writeString(aid);
        parcel.writeInt(isNeedResult ? 1 : 0);
        parcel.writeParcelable(themeInfo, 1);
    }
}
