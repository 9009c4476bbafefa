/*
 * ActiveAndroid entity mapped to table t_oauth that stores one linked third-party account per row.
 * Every field is a string column, and toString prints them all for logging.
 */
package cn.lannedor.flygift.emoji.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 账号信息
 */

@Table(name = "t_oauth")
public class OauthInfo extends Model {

    @Column(name = "nickname")
    public String nickname;
    @Column(name = "gender")
    public String gender;
    @Column(name = "province")
    public String province;
    @Column(name = "country")
    public String country;
    @Column(name = "city")
    public String city;
    @Column(name = "avatar")
    public String avatar;
    @Column(name = "openid")
    public String openid;
    @Column(name = "uid")
    public String uid;
    /**
     * The string id is kept in column _id; unlike other tables here it carries no unique
     * constraint, so saving the same id twice can add a second row.
     */
    @Column(name = "_id")
    public String id;
    @Column(name = "type")
    public String type;

    /**
     * Prints each mapped column, with null fields shown as the text null.
     */
    @Override
    public String toString() {
        return "OauthInfo{" +
                "nickname='" + nickname + '\'' +
                ", gender='" + gender + '\'' +
                ", province='" + province + '\'' +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", avatar='" + avatar + '\'' +
                ", openid='" + openid + '\'' +
                ", uid='" + uid + '\'' +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
