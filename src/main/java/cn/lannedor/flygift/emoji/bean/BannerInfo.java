/*
 * Plain holder for one banner's image, link, share and type fields.
 */
package cn.lannedor.flygift.emoji.bean;

public class BannerInfo {
	
	public String image;
	public String id;
	public String type;
	public String name;
	public String url;
	public String content;
	public String shareimg;
	public int link_type;

}
