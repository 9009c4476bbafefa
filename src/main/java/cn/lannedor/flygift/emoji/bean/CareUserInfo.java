/*
 * Holds one user entry and passes it between Android components as a Parcelable, with id and
 * isfollow inherited from IFollow. The parcel constructor reads strings in exactly the order
 * writeToParcel writes them, so a new field has to go in at the same position in both. EmojiInfo
 * rebuilds its like list through this class's CREATOR.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CareUserInfo extends IFollow implements Parcelable{

	public String uid;
	public String add_time;
	public String typeid;
	public String status;
	public String avatar;
	public String avatar_thumb;
	public String uname;
    public String target_id;
    public String eid;

    /**
     * Used by Parcel.readTypedList in EmojiInfo to rebuild each entry of the like list.
     */
    public static final Parcelable.Creator<CareUserInfo> CREATOR = new Creator<CareUserInfo>() {
        @Override
        public CareUserInfo createFromParcel(Parcel source) {
            return new CareUserInfo(source);
        }

        @Override
        public CareUserInfo[] newArray(int size) {
            return new CareUserInfo[size];
        }
    };

    public CareUserInfo() {
    }

    /**
     * Order must mirror writeToParcel: id, eid, uid and on to target_id; reading out of step
     * silently moves values into the wrong fields.
     */
    protected CareUserInfo(Parcel in) {
        this.id = in.readString();
        this.eid = in.readString();
        this.uid = in.readString();
        this.add_time = in.readString();
        this.typeid = in.readString();
        this.status = in.readString();
        this.avatar = in.readString();
        this.avatar_thumb = in.readString();
        this.uname = in.readString();
        this.isfollow = in.readString();
        this.target_id = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.eid);
        dest.writeString(this.uid);
        dest.writeString(this.add_time);
        dest.writeString(this.typeid);
        dest.writeString(this.status);
        dest.writeString(this.avatar);
        dest.writeString(this.avatar_thumb);
        dest.writeString(this.uname);
        dest.writeString(this.isfollow);
        dest.writeString(this.target_id);
    }
}
