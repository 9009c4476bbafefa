/*
 * Holds one item's fields as public strings, with the users who liked it kept as a list of
 * CareUserInfo.
 */
package cn.lannedor.flygift.emoji.bean;

import java.util.List;

public class CareInfo {
	public String id;
	public String uid;
	public String uname;
	public String avatar;
	public String avatar_thumb;
	public String img;
	public String add_time;
	public String isdel;
	public String status;
	public String open;
	public String hits;
	public String comments;
	public String likes;
	public String gif_delay;
    public String title;
    public String gift_jpg;
    public String minimg;
    public String min_jpg;
    public String islike;
	/**
	 * Not initialised here, so it stays null until something assigns it.
	 */
	public List<CareUserInfo> likelist;
}
