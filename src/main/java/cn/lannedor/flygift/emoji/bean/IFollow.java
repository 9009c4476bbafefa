/*
 * Carries a followable object's id and isfollow through Parcels, writing and then reading id
 * before isfollow.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可关注对象：id 与关注状态（"1" 已关注，"0" 未关注）
 */
public class IFollow implements Parcelable {

    public String id;

    /**
     * Kept as text, so it can be passed straight to BaseActivity.getFollowState, which returns the
     * cached "1"/"0" for this id or, if none, this value.
     */
    public String isfollow;

    public IFollow() {
    }

    protected IFollow(Parcel in) {
        this.id = in.readString();
        this.isfollow = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.isfollow);
    }

    public static final Creator<IFollow> CREATOR = new Creator<IFollow>() {
        @Override
        public IFollow createFromParcel(Parcel source) {
            return new IFollow(source);
        }

        @Override
        public IFollow[] newArray(int size) {
            return new IFollow[size];
        }
    };
}
