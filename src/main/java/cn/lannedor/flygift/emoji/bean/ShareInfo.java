/*
 * Parcelable set of share values: link, title, text and image. It can be built empty, from a
 * parcel, or by copying fields from a ShareWechatInfo.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareInfo implements Parcelable {
    public String url;
    public String sharetitle;
    public String shareinfo;
    public String shareimg;

    /**
     * Reads the four strings in the order writeToParcel writes them: url, title, text, image.
     */
    public ShareInfo(Parcel in) {
        url = in.readString();
        sharetitle = in.readString();
        shareinfo = in.readString();
        shareimg = in.readString();
    }

    /**
     * Copies references from a ShareWechatInfo, mapping title to sharetitle and info to shareinfo;
     * the argument must not be null.
     */
    public ShareInfo(ShareWechatInfo shareWechatInfo) {
        this.url = shareWechatInfo.url;
        this.sharetitle = shareWechatInfo.title;
        this.shareinfo = shareWechatInfo.info;
        this.shareimg = shareWechatInfo.shareimg;
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };

    /**
     * Empty constructor for callers that fill the public fields directly.
     */
    public ShareInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
        parcel.writeString(sharetitle);
        parcel.writeString(shareinfo);
        parcel.writeString(shareimg);
    }
}
