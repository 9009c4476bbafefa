/*
 * Parcelable tree for a push payload: a title, description and type at the top, one content object
 * below, and a list of data items inside that. Each level writes and reads its own fields, and the
 * outer level hands the nested object to the Parcel, which calls the nested CREATOR to rebuild it.
 * Read and write order must match at every level.
 */
package cn.lannedor.flygift.emoji.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 推送信息
 */

public class PushInfo implements Parcelable {

    public String title;
    public String description;
    public String messageType;
    public PushContentInfo content;

    public PushInfo() {
    }

    /**
     * Field order here mirrors writeToParcel: title, description, messageType, then content.
     */
    protected PushInfo(Parcel in) {
        title = in.readString();
        description = in.readString();
        messageType = in.readString();
        // Returns null when writeToParcel stored a null content, so callers should check content
        // before using it.
        content = in.readParcelable(PushContentInfo.class.getClassLoader());
    }

    public static final Creator<PushInfo> CREATOR = new Creator<PushInfo>() {
        @Override
        public PushInfo createFromParcel(Parcel in) {
            return new PushInfo(in);
        }

        @Override
        public PushInfo[] newArray(int size) {
            return new PushInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(messageType);
        parcel.writeParcelable(content, 0);
    }

    /**
     * Content section of a push; its parcel order is message, msgid, uid, uname, avatar, comment,
     * data, which differs from the declaration order, so new fields must go into both methods in
     * the same spot.
     */
    public static class PushContentInfo implements Parcelable {

        public String message;
        public String uname;
        public String avatar;
        public String uid;
        public String msgid;
        public String comment;
        public List<PushContentDataInfo> data;

        public PushContentInfo() {
        }

        /**
         * Each readString pairs with the writeString at the same position in writeToParcel.
         */
        protected PushContentInfo(Parcel in) {
            message = in.readString();
            msgid = in.readString();
            uid = in.readString();
            uname = in.readString();
            avatar = in.readString();
            comment = in.readString();
            // Rebuilds the list through the item CREATOR; a null list written by writeTypedList
            // comes back as null, not as an empty list.
            data = in.createTypedArrayList(PushContentDataInfo.CREATOR);
        }

        public static final Creator<PushContentInfo> CREATOR = new Creator<PushContentInfo>() {
            @Override
            public PushContentInfo createFromParcel(Parcel in) {
                return new PushContentInfo(in);
            }

            @Override
            public PushContentInfo[] newArray(int size) {
                return new PushContentInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(message);
            parcel.writeString(msgid);
            parcel.writeString(uid);
            parcel.writeString(uname);
            parcel.writeString(avatar);
            parcel.writeString(comment);
            // Writes the list length followed by each item through its own writeToParcel, which is
            // the format createTypedArrayList expects.
            parcel.writeTypedList(data);
        }

        /**
         * One linked item inside a push's content list, identified by several id strings plus
         * display fields.
         */
        public static class PushContentDataInfo implements Parcelable {

            public String uid;
            public String cid;
            public String type;
            public String eid;
            public String title;
            public String uname;
            public String avatar;
            public String url;
            public String aid;

            public String comment;

            /**
             * Parcel order starts with type, then the ids, url, title, user fields and comment
             * last; writeToParcel follows the same sequence.
             */
            protected PushContentDataInfo(Parcel in) {
                type = in.readString();
                uid = in.readString();
                cid = in.readString();
                eid = in.readString();
                aid = in.readString();
                url = in.readString();
                title = in.readString();
                uname = in.readString();
                avatar = in.readString();
                comment = in.readString();
            }

            public PushContentDataInfo() {
            }

            public static final Creator<PushContentDataInfo> CREATOR = new Creator<PushContentDataInfo>() {
                @Override
                public PushContentDataInfo createFromParcel(Parcel in) {
                    return new PushContentDataInfo(in);
                }

                @Override
                public PushContentDataInfo[] newArray(int size) {
                    return new PushContentDataInfo[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(type);
                parcel.writeString(uid);
                parcel.writeString(cid);
                parcel.writeString(eid);
                parcel.writeString(aid);
                parcel.writeString(url);
                parcel.writeString(title);
                parcel.writeString(uname);
                parcel.writeString(avatar);
                parcel.writeString(comment);
            }
        }
    }
}
