/*
 * Holds one recommendation entry: the recommending user, the recommended emoji and its preview
 * image fields, with every value kept as a string.
 */
package cn.lannedor.flygift.emoji.bean;

/**
 * 推荐
 */

public class RecommentInfo {

    public String puid;
    public String puname;
    public String pinfo;
    public String info;
    public String eid;
    public String id;
    public String emoji_id;
    public String uid;
    public String uname;
    public String add_time;
    public String status;
    public String likes;
    public String islike;
    public String avatar;
    public String avatar_thumb;
    public String ptitle;
    public String pgif_jpg;
    public String pgif_num;
    public String pgif_delay;
    public String pmin_jpg;
    public String popen;
    public String pid;

    /**
     * Prints only six fields for logging; the label peid shows the eid field, and most columns are
     * left out.
     */
    @Override
    public String toString() {
        return "RecommentInfo{" +
                "puid='" + puid + '\'' +
                "puname='" + puname + '\'' +
                ", pinfo='" + pinfo + '\'' +
                ", peid='" + eid + '\'' +
                ", ptitle='" + ptitle + '\'' +
                ", pgif_jpg='" + pgif_jpg + '\'' +
                '}';
    }
}
