/*
 * Describes one phone contact as matched against the server: either a registered account with name
 * and avatar fields, or a plain contact with only a number and nickname. FindPhoneLoader fills it
 * through the setters, sets sort to 1 when the server returned a user and 0 otherwise, then orders
 * the list by sort and nickname. It parcels its fields in a fixed order through the parcel
 * constructor, writeToParcel and CREATOR; id and isfollow are inherited from IFollow.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FindPhoneInfo extends IFollow {

    private String username;
    private String nickname;
    private String avatar;
    private String tel;
    private String intro;
    private String avatar_thumb;
    /**
     * Kept as an int and parcelled with writeInt, unlike the string fields around it.
     */
    private int birthday;
    private String uname;
    /**
     * Taken from the server's isUser value; it is set separately from sort, which the loader
     * derives from whether a user object was present.
     */
    private int isUser;

    /**
     * Public with no accessor, and parcelled last so it survives a round trip through a Parcel.
     */
    public int sort = 0; // 0 非用户 1 是注册用户


    public String getAvatar() {
        return avatar;
    }

    public String getAvatar_thumb() {
        return avatar_thumb;
    }

    public int getBirthday() {
        return birthday;
    }

    /**
     * getId and setId work on the id field inherited from IFollow.
     */
    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public int getIsUser() {
        return isUser;
    }

    /**
     * Reads the isfollow field inherited from IFollow, which the loader sets from the server
     * response.
     */
    public String getIsfollow() {
        return isfollow;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTel() {
        return tel;
    }

    public String getUname() {
        return uname;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatar_thumb(String avatar_thumb) {
        this.avatar_thumb = avatar_thumb;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIsUser(int isUser) {
        this.isUser = isUser;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Used by FindPhoneLoader to log each parsed entry; isfollow is read through its getter.
        return "FindPhoneInfo{" +
                "id='" + id + '\'' +
                "username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", tel='" + tel + '\'' +
                ", intro='" + intro + '\'' +
                ", avatar_thumb='" + avatar_thumb + '\'' +
                ", birthday=" + birthday +
                ", uname='" + uname + '\'' +
                ", isUser=" + isUser +
                ", sort=" + sort +
                ", isfollow='" + getIsfollow() + '\'' +
                '}';
    }

    public FindPhoneInfo() {
        super();
    }

    /**
     * Reads in the order writeToParcel writes: id, six strings, birthday as an int, uname, isUser
     * as an int, isfollow, then sort; a change must be made in both places.
     */
    public FindPhoneInfo(Parcel in) {

        this.id = in.readString();
        this.username = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.tel = in.readString();
        this.intro = in.readString();
        this.avatar_thumb = in.readString();
        this.birthday = in.readInt();
        this.uname = in.readString();
        this.isUser = in.readInt();
        this.isfollow = in.readString();
        this.sort = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.username);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.tel);
        dest.writeString(this.intro);
        dest.writeString(this.avatar_thumb);
        dest.writeInt(this.birthday);
        dest.writeString(this.uname);
        dest.writeInt(this.isUser);
        dest.writeString(this.isfollow);
        dest.writeInt(this.sort);
    }

    public static final Parcelable.Creator<FindPhoneInfo> CREATOR = new Parcelable.Creator<FindPhoneInfo>() {
        @Override
        public FindPhoneInfo createFromParcel(Parcel in) {
            return new FindPhoneInfo(in);
        }

        @Override
        public FindPhoneInfo[] newArray(int size) {
            return new FindPhoneInfo[size];
        }
    };
}
