/*
 * ActiveAndroid entity for table userInfo2 holding one user's profile, body measurements, contact
 * details, session id and counters, all stored as string columns. The _id column is unique, so
 * saving a user whose id already exists replaces the stored row. The linked accounts, follow flag
 * and uname fields carry no Column annotation, so they exist only in memory.
 */
package cn.lannedor.flygift.emoji.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;

/**
 * 用户信息
 */
@Table(name = "userInfo2")
public class UserInfo extends Model {

    /**
     * REPLACE on conflict makes save behave as insert-or-update keyed by this id.
     */
    @Column(name = "_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String id;

    @Column(name = "truename")
    public String truename;

    @Column(name = "bust")
    public String bust;
    @Column(name = "height")
    public String height;
    @Column(name = "waistline")
    public String waistline;
    @Column(name = "footsize")
    public String footsize;
    @Column(name = "hipline")
    public String hipline;
    @Column(name = "weight")
    public String weight;
    @Column(name = "gender")
    public String gender;
    @Column(name = "province")
    public String province;
    @Column(name = "city")
    public String city;
    @Column(name = "birthday")
    public String birthday;
    @Column(name = "alipay_account")
    public String alipay_account;
    @Column(name = "avatar")
    public String avatar;
    @Column(name = "intro")
    public String intro;
    @Column(name = "username")
    public String username;
    @Column(name = "nickname")
    public String nickname;
    @Column(name = "wxopenid")
    public String wxopenid;
    @Column(name = "email")
    public String email;
    @Column(name = "tel")
    public String tel;
    /**
     * Stored with the rest of the profile, so a saved user row also keeps its session id.
     */
    @Column(name = "session_id")
    public String session_id;
    @Column(name = "likeCnt")
    public String likeCnt;
    @Column(name = "emojiCnt")
    public String emojiCnt;
    @Column(name = "followCnt")
    public String followCnt;
    @Column(name = "targetCnt")
    public String targetCnt;

    /**
     * Not stored with the user; each OauthInfo has its own table and is only linked here in
     * memory.
     */
    public ArrayList<OauthInfo> oauth;

    /**
     * Plain fields without Column annotations, so they are lost when the user is reloaded from the
     * database.
     */
    public String isfollow;
    public String uname;

}
