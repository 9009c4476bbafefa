/*
 * ActiveAndroid entity for table show_theme that can also be passed between components as a
 * Parcelable. Every field is a string column, and the parcel writes all eleven in declaration
 * order, so the parcel constructor and writeToParcel must stay matched. The _id column is unique,
 * so saving a record whose id already exists overwrites the stored row.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "show_theme")
public class ShowThemeInfo extends Model implements Parcelable {

    /**
     * On a unique conflict the old row is replaced, so a save acts as an insert-or-update keyed by
     * this id.
     */
    @Column(name = "_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String id;
    @Column(name = "type_id")
    public String type_id;
    @Column(name = "title")
    public String title;
    @Column(name = "minimg")
    public String minimg;
    @Column(name = "img")
    public String img;
    @Column(name = "add_time")
    public String add_time;
    @Column(name = "play_time")
    public String play_time;
    @Column(name = "status")
    public String status;
    @Column(name = "isdel")
    public String isdel;
    @Column(name = "hot")
    public String hot;
    @Column(name = "sort")
    public String sort;

    /**
     * Calls the Model constructor so the entity is set up for ActiveAndroid before any save or
     * load.
     */
    public ShowThemeInfo() {
        super();
    }

    /**
     * Rebuilds only the column fields from the parcel; ActiveAndroid's own row id is not carried,
     * so a rebuilt object is not tied to a stored row until it is looked up or saved.
     */
    public ShowThemeInfo(Parcel in) {
        id = in.readString();
        type_id = in.readString();
        title = in.readString();
        minimg = in.readString();
        img = in.readString();
        add_time = in.readString();
        play_time = in.readString();
        status = in.readString();
        isdel = in.readString();
        hot = in.readString();
        sort = in.readString();
    }

    /**
     * Android finds this through the CREATOR field name to rebuild instances from a parcel.
     */
    public static Creator<ShowThemeInfo> CREATOR = new Creator<ShowThemeInfo>() {
        @Override
        public ShowThemeInfo createFromParcel(Parcel parcel) {
            return new ShowThemeInfo(parcel);
        }

        @Override
        public ShowThemeInfo[] newArray(int i) {
            return new ShowThemeInfo[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eleven columns in declaration order; the parcel constructor reads them back in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(type_id);
        parcel.writeString(title);
        parcel.writeString(minimg);
        parcel.writeString(img);
        parcel.writeString(add_time);
        parcel.writeString(play_time);
        parcel.writeString(status);
        parcel.writeString(isdel);
        parcel.writeString(hot);
        parcel.writeString(sort);
    }
}
