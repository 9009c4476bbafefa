/*
 * Holds a user found by search, with name and avatar fields, and passes it through a Parcel. The
 * parcel constructor and writeToParcel use the same order, with id first and isfollow last, both
 * inherited from IFollow.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FindUserInfo extends IFollow implements Parcelable{
	public String uname;
	public String username;
	public String nickname;
	public String avatar;
	public String avatar_thumb;

    public FindUserInfo() {
    }

    /**
     * Must stay in step with writeToParcel; if they differ, later strings end up in the wrong
     * fields.
     */
    protected FindUserInfo(Parcel in) {
        this.id = in.readString();
        this.uname = in.readString();
        this.username = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.avatar_thumb = in.readString();
        this.isfollow = in.readString();
    }

    public static final Parcelable.Creator<FindUserInfo> CREATOR = new Parcelable.Creator<FindUserInfo>() {
        @Override
        public FindUserInfo createFromParcel(Parcel source) {
            return new FindUserInfo(source);
        }

        @Override
        public FindUserInfo[] newArray(int size) {
            return new FindUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.uname);
        dest.writeString(this.username);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.avatar_thumb);
        dest.writeString(this.isfollow);
    }
}
