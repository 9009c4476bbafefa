/*
 * Carries a piece of text with two position indices and can be sent through a Parcel. The two ints
 * are written before the string, and the parcel constructor reads them back in that same order.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustxtInfo implements Parcelable {

    /**
     * The defaults of 0, 0 and null are always overwritten by the public constructor, which sets
     * all three fields.
     */
    public int color_position = 0;
    public int front_position = 0;
    public String text = null;

    public CustxtInfo(String text, int color_position, int front_position) {
        this.text = text;
        this.color_position = color_position;
        this.front_position = front_position;
    }

    /**
     * Must mirror writeToParcel: color_position, then front_position, then text.
     */
    protected CustxtInfo(Parcel in) {
        this.color_position = in.readInt();
        this.front_position = in.readInt();
        this.text = in.readString();
    }

    public static final Creator<CustxtInfo> CREATOR = new Creator<CustxtInfo>() {
        public CustxtInfo createFromParcel(Parcel source) {
            return new CustxtInfo(source);
        }

        public CustxtInfo[] newArray(int size) {
            return new CustxtInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.color_position);
        dest.writeInt(this.front_position);
        dest.writeString(this.text);
    }
}
