/*
 * ActiveAndroid entity for table T_themes describing one theme, which can also be sent through a
 * Parcel. Its columns are all strings, and a nested PartsBean list that Gson fills from JSON holds
 * each part's position, size and image. The parcel carries seventeen of the columns in a fixed
 * order, so the constructor and writeToParcel must stay in step. The category column and the parts
 * list are not written to the parcel, so a copy rebuilt from one has both null. Saving a theme
 * with an id that already exists replaces the stored row.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "T_themes")
public class ThemeInfo extends Model implements Parcelable {

    /**
     * Unique with REPLACE, so saving a second theme with the same id overwrites the stored row.
     */
    @Column(name = "_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String id;//主题id
    @Column(name = "type_id")
    public String type_id;//类型id
    @Column(name = "title")
    public String title;//标题
    @Column(name = "minimg")
    public String minimg;
    @Column(name = "img")
    public String img;//图片地址
    @Column(name = "add_time")
    public String add_time;//添加时间
    /**
     * The Java field is playtime while the stored column is play_time; renaming the field leaves
     * the column name unchanged.
     */
    @Column(name = "play_time")
    public String playtime;
    @Column(name = "status")
    public String status;//状态
    @Column(name = "isdel")
    public String isdel;
    @Column(name = "hot")
    public String hot;//热度
    @Column(name = "sort")
    public String sort;//显示顺序
    @Column(name = "tag")
    public String tag;//标记
    @Column(name = "typename")
    public String typename;
    @Column(name = "category_id")
    public String category_id;
    @Column(name = "gif_num")
    public String gif_num;
    @Column(name = "gif_jpg")
    public String gif_jpg;
    @Column(name = "gif_delay")
    public String gif_delay;
    @Column(name = "category")
    public String category;
    /**
     * Not annotated as a column, so ActiveAndroid never stores it; it is filled in memory, for
     * example when Gson parses a response.
     */
    public List<PartsBean> parts;


    /**
     * Calls the Model constructor so ActiveAndroid can set up the entity before it is saved or
     * loaded.
     */
    public ThemeInfo() {
        super();
    }

    /**
     * Reads seventeen strings in the same order writeToParcel writes them; category and parts stay
     * null here.
     */
    public ThemeInfo(Parcel in) {
        id = in.readString();
        type_id = in.readString();
        title = in.readString();
        minimg = in.readString();
        img = in.readString();
        add_time = in.readString();
        playtime = in.readString();
        status = in.readString();
        isdel = in.readString();
        hot = in.readString();
        sort = in.readString();
        tag = in.readString();
        typename = in.readString();
        category_id = in.readString();
        gif_num = in.readString();
        gif_jpg = in.readString();
        gif_delay = in.readString();
    }

    /**
     * Android finds this through the CREATOR field name when rebuilding a theme from a parcel.
     */
    public static Creator<ThemeInfo> CREATOR = new Creator<ThemeInfo>() {
        @Override
        public ThemeInfo createFromParcel(Parcel parcel) {
            return new ThemeInfo(parcel);
        }

        @Override
        public ThemeInfo[] newArray(int i) {
            return new ThemeInfo[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the live list, so changes by the caller also change this theme.
     */
    public List<PartsBean> getParts() {
        return parts;
    }

    public void setParts(List<PartsBean> parts) {
        this.parts = parts;
    }

    /**
     * Ends with gif_delay; adding category or parts later means adding them at the same point in
     * the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(type_id);
        parcel.writeString(title);
        parcel.writeString(minimg);
        parcel.writeString(img);
        parcel.writeString(add_time);
        parcel.writeString(playtime);
        parcel.writeString(status);
        parcel.writeString(isdel);
        parcel.writeString(hot);
        parcel.writeString(sort);
        parcel.writeString(tag);
        parcel.writeString(typename);
        parcel.writeString(category_id);
        parcel.writeString(gif_num);
        parcel.writeString(gif_jpg);
        parcel.writeString(gif_delay);
    }

    /**
     * One part of a theme layout, with offsets, size, count, scale and an image reference; Gson
     * fills its fields by reflection even though they are package-private.
     */
    public static class PartsBean {

        String type;
        String offset_x;
        String offset_y;
        String name;
        String pid;
        /**
         * Gson reads the JSON key img into this field, so the Java name imgX can change without
         * breaking parsing.
         */
        @SerializedName(value = "img")
        String imgX;
        /**
         * Numeric fields stay at zero when the JSON leaves them out.
         */
        int height;
        int width;
        int cnt;
        int scale;
        /**
         * Gson maps the JSON key id onto idX.
         */
        @SerializedName(value = "id")
        String idX;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getOffset_x() {
            return offset_x;
        }

        public void setOffset_x(String offset_x) {
            this.offset_x = offset_x;
        }

        public String getOffset_y() {
            return offset_y;
        }

        public void setOffset_y(String offset_y) {
            this.offset_y = offset_y;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getImgX() {
            return imgX;
        }

        public void setImgX(String imgX) {
            this.imgX = imgX;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getCnt() {
            return cnt;
        }

        public void setCnt(int cnt) {
            this.cnt = cnt;
        }

        public int getScale() {
            return scale;
        }

        public void setScale(int scale) {
            this.scale = scale;
        }

        public String getIdX() {
            return idX;
        }

        public void setIdX(String idX) {
            this.idX = idX;
        }
    }
}
