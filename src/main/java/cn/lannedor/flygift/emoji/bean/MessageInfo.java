/*
 * Holds one message record from a response: a header with type, time and read flag, plus a nested
 * content object whose list of data items each point at users, comments or items by id.
 */
package cn.lannedor.flygift.emoji.bean;

import java.util.List;

public class MessageInfo {

    public String id;
    public String messageType;
    public String add_time;
    public int isread;
    public String message;
    public MessageContentInfo content;

    public static class MessageContentInfo {

        public String message;
        public String uname;
        public String avatar;
        public String uid;
        public String comment;
        public int msgid;
        /**
         * Items parsed from the message payload; each carries its own ids and display fields,
         * separate from the sender fields above.
         */
        public List<MessageContentDataInfo> data;

        public static class MessageContentDataInfo {

            public String uid;
            public String cid;
            public String comment;
            public String type;
            public String eid;

            public String title;
            public String url;
            public String uname;
            public String avatar;
            public String aid;
        }
    }
}
