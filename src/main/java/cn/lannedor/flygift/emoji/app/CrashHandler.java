/*
 * Installs itself as the process-wide default handler for uncaught exceptions. On a crash it
 * writes the app version, the device and the stack trace to a time-stamped file, then passes the
 * exception to the handler that was installed before it. init must run before the first crash,
 * because it supplies the context and records the earlier handler.
 */
package cn.lannedor.flygift.emoji.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.Logger;

/**
 * 未捕获异常处理: 把崩溃信息和设备信息写入缓存目录下的 CRASH/, 再交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        // Records the earlier handler before replacing it, so that after the log is written the
        // crash still reaches it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 保存崩溃日志, 返回日志文件, 失败时返回null
     */
    File saveCrashInfo(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            pw.println("versionName=" + pi.versionName + " versionCode=" + pi.versionCode);
        } catch (Exception e) {
            pw.println("versionName=unknown");
        }
        pw.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
        ex.printStackTrace(pw);
        pw.close();
        // Millisecond precision and the US locale give ASCII digits, and two crashes in the same
        // second get different file names.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File dir = new File(CacheDirectory.getInstance().getRootPath(), "CRASH");
        File file = new File(dir, "crash-" + time + ".log");
        try {
            // The result of mkdirs is ignored. A directory that cannot be made shows up as a
            // FileWriter failure, and the method then returns null.
            dir.mkdirs();
            FileWriter writer = new FileWriter(file);
            writer.write(sw.toString());
            writer.close();
            // The report also goes to the log, but only after the file has been written.
            Logger.error(sw.toString());
            return file;
        } catch (Exception e) {
            Logger.error("crash log not saved: " + e.getMessage());
            return null;
        }
    }
}
