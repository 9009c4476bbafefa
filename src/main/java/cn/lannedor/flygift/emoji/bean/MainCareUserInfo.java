/*
 * Plain holder for a user's profile fields; toString prints only id and uname.
 */
package cn.lannedor.flygift.emoji.bean;

public class MainCareUserInfo {
	public String id;
	public String uname;
	public String username;
	public String nickname;
	public String avatar;
	public String avatar_thumb;
	public String tel;
	public String city;
	public String gender;
	public String province;
	public String intro;
	
	@Override
	public String toString() {
		return "MainCareUserInfo{id='" + id + "', uname='" + uname + "'}";
	}
	
}
