/*
 * Holds two notification flags, one for follows and one for messages, each with an isTip string
 * and a count string.
 */
package cn.lannedor.flygift.emoji.bean;

public class TipInfo {

    public followTipInfo followTip;
    public isMessageInfo messageTip;

    /**
     * Calls toString on both nested objects, so followTip and messageTip must both be set before
     * this is used.
     */
    @Override
    public String toString() {
        return "TipInfo{" +
                "followTip=" + followTip.toString() +
                ", messageTip=" + messageTip.toString() +
                '}';
    }

    /**
     * Follow tip state: whether to show a tip and how many new items, both kept as strings.
     */
    public static class followTipInfo {

        public String isTip;
        public String count;

        @Override
        public String toString() {
            return "followTipInfo{" +
                    "isTip='" + isTip + '\'' +
                    ", count='" + count + '\'' +
                    '}';
        }
    }

    /**
     * Message tip state with the same two fields as the follow tip.
     */
    public static class isMessageInfo {

        public String isTip;
        public String count;

        @Override
        public String toString() {
            return "isMessageInfo{" +
                    "isTip='" + isTip + '\'' +
                    ", count='" + count + '\'' +
                    '}';
        }
    }
}
