/*
 * Resolves one cache root per process and hands out fixed subfolder paths under it, plus a
 * recursive delete helper. A caller runs init with a Context once. If external storage is mounted
 * and the app label is non-empty, the root is the external storage directory plus that label;
 * otherwise it is the app's internal cache directory. Every path getter appends a folder name to
 * that stored root, so init must come first.
 */
package cn.lannedor.flygift.emoji.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class CacheDirectory {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private volatile static CacheDirectory instance = null;

    public static CacheDirectory getInstance() {
        if (null == instance) {
            synchronized (CacheDirectory.class) {
                if (null == instance) {
                    instance = new CacheDirectory();
                }
            }
        }
        return instance;
    }

    private CacheDirectory() {
    }

    /**
     * Set only by init and stays null until then.
     */
    private String rootPath = null;

    /**
     * Deletes children depth-first and stops at the first child that fails, returning false
     * without deleting the remaining children or the directory itself; a plain file skips the loop
     * and is deleted directly.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean isdelete = false;
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                isdelete = deleteRecursive(new File(fileOrDirectory, children[i]));
                if (!isdelete)
                    return isdelete;
            }
        }
        isdelete = fileOrDirectory.delete();
        return isdelete;

    }

    /**
     * 初始化缓存目录 1.当有外部存储并且ApplicationName不为空的情况下设定空间为外部存储+ApplicationName目录
     * 2.否则为系统分配的某个app缓存目录
     */
    public void init(Context context) {
        if (null == context) {
            throw new IllegalArgumentException("context can't be null!");
        }

        ApplicationInfo ai = context.getApplicationInfo();
        CharSequence applicationName = context.getPackageManager()
                .getApplicationLabel(ai);
        if (!isExternalStorageMounted()
                || TextUtils.isEmpty(applicationName)) {
            rootPath = context.getCacheDir().getPath();
        } else {
            // 如果存在内存卡，则使用内存卡
            rootPath = Environment.getExternalStorageDirectory()
                    + File.separator + applicationName;
        }
        Logger.info(rootPath);
    }

    /**
     * 获取根目录
     */
    public String getRootPath() {
        return rootPath;
    }

    /**
     * 获取下载目录
     */
    public String getDownloadPath() {
        // Each getter only builds a string ending in a slash; nothing here creates the folder on
        // disk.
        return rootPath + File.separator + "DOWNLOAD/";
    }

    /**
     * 获取临时缓存目录
     */
    public String getTempPath() {
        return rootPath + File.separator + "TEMP/";
    }

    /**
     * 获取gif相关目录
     */
    public String getGifPath() {
        return rootPath + File.separator + "GIF/";
    }

    /**
     * 获取缩略图缓存目录
     */
    public String getThumbPath() {
        return rootPath + File.separator + "THUMB/";
    }

    /**
     * 获取分享缓存目录
     */
    public String getSharePath() {
        return rootPath + File.separator + "SHARE/";
    }

    /**
     * 外部存储可用返回true
     */
    public boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }
}
