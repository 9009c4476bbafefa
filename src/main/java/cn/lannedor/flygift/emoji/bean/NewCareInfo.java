/*
 * Holds one followed user's entry: the user, their emojis and follow or recommendation status
 * strings.
 */
package cn.lannedor.flygift.emoji.bean;

import java.util.List;

public class NewCareInfo {

    public String count;
    public String recommend;
    public String last_time;
    public String isfollow;
    public MainCareUserInfo user;
    public List<EmojiInfo> emojis;

    @Override
    public String toString() {
        // Dereferences user directly, so user must be set before this is called; the emojis list
        // is left out of the text.
        return "NewCareInfo{" +
                "user=" + user.toString() +
                ", last_time='" + last_time + '\'' +
                ", isfollow='" + isfollow + '\'' +
                ", recommend='" + recommend + '\'' +
                ", count='" + count + '\'' +
                '}';
    }
}
