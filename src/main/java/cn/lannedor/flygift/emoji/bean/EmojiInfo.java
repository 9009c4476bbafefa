/*
 * Holds one emoji post with its author, image addresses, counters and the users who liked it, and
 * is Parcelable so it can travel between components. Fields id and isfollow come from IFollow. The
 * parcel constructor and writeToParcel walk the fields in one fixed order and end with the like
 * list, which is written with writeTypedList and rebuilt with CareUserInfo.CREATOR.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EmojiInfo extends IFollow implements Parcelable{

	public String uid;
	public String eid;
	public String uname;
	public String avatar;
	public String avatar_thumb;
	public String title;
	public String img;
	public String add_time;
	public String isdel;
	public String status;
	public String gif_delay;
	public String gif_num;
	
	public String gif_jpg;
	public String open;
	
	public String hits;
	public String likes;
	public String comments;
	public String midimg;// 中图地址
	public String minimg;
	/**
	 * Starts as an empty list rather than null, which the parcel constructor relies on because
	 * readTypedList fills an existing list.
	 */
	public List<CareUserInfo> likelist = new ArrayList<CareUserInfo>();
	public String min_jpg;
	public String islike;
	public String share_url;
	
	public EmojiInfo(){
		
	}

	/**
	 * The read order must match writeToParcel exactly; a field added to one side only shifts every
	 * later value and breaks the like list read at the end.
	 */
	public EmojiInfo(Parcel parcel){
		id = parcel.readString();
		eid = parcel.readString();
		uid = parcel.readString();
		title = parcel.readString();
		img = parcel.readString();
		minimg = parcel.readString();
		open = parcel.readString();
		status = parcel.readString();
		hits = parcel.readString();
		comments = parcel.readString();
		likes = parcel.readString();
		add_time = parcel.readString();
		isdel = parcel.readString();
		gif_jpg = parcel.readString();
		gif_delay = parcel.readString();
		gif_num = parcel.readString();
        avatar_thumb = parcel.readString();
        uname = parcel.readString();
        islike = parcel.readString();
        avatar = parcel.readString();
        isfollow = parcel.readString();
        share_url = parcel.readString();
        min_jpg = parcel.readString();
        midimg = parcel.readString();
        // Read last, after all the strings, to match the writeTypedList call that ends
        // writeToParcel.
        parcel.readTypedList(likelist, CareUserInfo.CREATOR);
	}
	
	
	 public static final Parcelable.Creator<EmojiInfo> CREATOR = new Parcelable.Creator<EmojiInfo>() {  
	        public EmojiInfo createFromParcel(Parcel parcel) {  
	            return new EmojiInfo(parcel);  
	        }  
	        public EmojiInfo[] newArray(int size) {  
	            return new EmojiInfo[size];  
	        }  
	    }; 

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(eid);
		dest.writeString(uid);
		dest.writeString(title);
		dest.writeString(img);
		dest.writeString(minimg);
		dest.writeString(open);
		dest.writeString(status);
		dest.writeString(hits);
		dest.writeString(comments);
		dest.writeString(likes);
		dest.writeString(add_time);
		dest.writeString(isdel);
		dest.writeString(gif_jpg);
		dest.writeString(gif_delay);
		dest.writeString(gif_num);
		dest.writeString(avatar_thumb);
		dest.writeString(uname);
		dest.writeString(islike);
        dest.writeString(avatar);
        dest.writeString(isfollow);
        dest.writeString(share_url);
        dest.writeString(min_jpg);
        dest.writeString(midimg);
        dest.writeTypedList(likelist);
	}
}
