package cn.lannedor.flygift.emoji.tools.init;

import android.content.Context;

import java.io.File;

import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.Logger;

/**
 * 工具包初始化: 建立缓存目录, 并持有录制视频所用的编码器单例
 */
public class ToolsInitializer {

    private static volatile ToolsInitializer instance = null;
    private static Context appContext;

    public static ToolsInitializer getInstance() {
        if (instance == null) {
            synchronized (ToolsInitializer.class) {
                if (instance == null) {
                    instance = new ToolsInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * 程序启动时调用, CacheDirectory.init 之后: 建立下载、临时、gif、缩略图和分享目录
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        CacheDirectory dir = CacheDirectory.getInstance();
        String[] paths = {dir.getDownloadPath(), dir.getTempPath(), dir.getGifPath(),
                dir.getThumbPath(), dir.getSharePath()};
        for (String path : paths) {
            File f = new File(path);
            if (!f.isDirectory() && !f.mkdirs()) {
                Logger.error("can't create " + path);
            }
        }
    }

    public static Context getContext() {
        return appContext;
    }
}
