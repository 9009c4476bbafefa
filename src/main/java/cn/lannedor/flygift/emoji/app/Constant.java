/*
 * Holds app-wide constants: a mutable play-on-mobile setting, the share sheet's parallel title and
 * icon arrays, and the text colour, outline and font choices.
 */
package cn.lannedor.flygift.emoji.app;

import cn.lannedor.flygift.emoji.R;

/**
 * 全局常量
 */
public class Constant {

    /**
     * isMobilePlay is a mutable static and is never saved here, so it returns to 3 in each new
     * process.
     */
    public static class Config {
        /**
         * 移动网络下播放视频：3 先提示，用户确认后为 5（不再提示）
         */
        public static int isMobilePlay = 3;
    }

    /**
     * 分享面板，顺序为：微信、QQ、朋友圈、QQ空间、微博
     */
    public static class SHARE {
        /**
         * TITLE and ICONS are read at the same index, so a new target must go at the same position
         * in both.
         */
        public static final int[] TITLE = {R.string.share_to_wechat, R.string.share_to_qq, R.string.share_to_moments,
                R.string.share_to_qzone, R.string.share_to_weibo};
        public static final int[] ICONS = {R.drawable.ic_share_to_wechat, R.drawable.ic_share_to_qq,
                R.drawable.ic_share_to_moments, R.drawable.ic_share_to_qzone, R.drawable.ic_share_to_weibo};
    }

    /**
     * 自定义文字：颜色、描边色（与颜色一一对应）、字体（assets 路径）
     */
    public static class TEXT {
        /**
         * COLORS_BOUND[i] is the outline for COLORS[i], e.g. white text "#FFFFFF" gets a black
         * outline; both arrays have seven entries.
         */
        public static final String[] COLORS = {"#FFFFFF", "#000000", "#FF4D4D", "#FFC940", "#4CD964",
                "#2D9CDB", "#B05CFF"};
        public static final String[] COLORS_BOUND = {"#000000", "#FFFFFF", "#FFFFFF", "#000000", "#000000",
                "#FFFFFF", "#FFFFFF"};
        public static final String[] FRONT = {"fonts/DejaVuSerif.ttf", "fonts/DejaVuSansMono.ttf"};
    }
}
