/*
 * Carries a category's id and typename between components as a Parcelable. The parcel constructor
 * reads the fields in the order writeToParcel writes them, so the two must change together.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表情分类
 */
public class CategoryInfo implements Parcelable {

    public String id;

    public String typename;

    public CategoryInfo() {
    }

    protected CategoryInfo(Parcel in) {
        this.id = in.readString();
        this.typename = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.typename);
    }

    /**
     * Parcel looks up CREATOR to rebuild instances; newArray only allocates an array of nulls.
     */
    public static final Creator<CategoryInfo> CREATOR = new Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel source) {
            return new CategoryInfo(source);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };
}
