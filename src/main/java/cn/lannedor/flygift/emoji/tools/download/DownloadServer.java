/*
 * Downloads an installer package in the background, shows progress in a custom notification, then
 * opens the package for installation. onStartCommand reads the URL, posts the notification and
 * starts a worker thread that runs downloadRunnable. The worker writes into a file in the cache
 * download directory and reports through a listener, which posts messages to progressHandler; the
 * notification updates, the install launch and stopSelf all run on the handler's thread.
 * showNotification must set up the notification fields before any progress arrives, and outputFile
 * is shared between the worker and the handler.
 */
package cn.lannedor.flygift.emoji.tools.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.download.DownloadListener2;
import cn.lannedor.flygift.emoji.download.DownloadManager;
import cn.lannedor.flygift.emoji.download.DownloadTask;
import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件下载服务
 */
public class DownloadServer extends Service {
    private String downloadUrl = null;
    private DownloadManager downloader = null;
    private File outputFile = null;
    private Thread downloadThread = null;
    private Notification progressNotification = null;
    private ProgressBar progressBar = null;

    /**
     * Message codes: 0 carries the percent as an Integer in obj, 1 means the download finished,
     * and 2 means it failed or its path was rejected. Notification id 19 is the same id that
     * showNotification posts and updateNotificationProgress refreshes, so cancelling it here
     * removes that notification.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Progress is dropped until showNotification has created the remote views.
                    if (notificationViews != null) {
                        int progress = (int) msg.obj;
                        updateNotificationProgress(progress);
                    }
                    break;
                case 1:
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(19);
                    // The worker assigns outputFile before it can report completion, so here it
                    // names the finished file.
                    Uri uri = Uri.fromFile(outputFile);
                    // The package MIME type lets the system route the view intent to an installer.
                    // NEW_TASK is required because the activity is started from a service rather
                    // than from an activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    startActivity(intent);//本地安装包，打开本地安装包进行安装

                    DownloadServer.this.stopSelf();//下载完成
                    break;
                case 2:
                    notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(19);
                    DownloadServer.this.stopSelf();//下载出现异常则停止安装
                    break;
            }
        }


    };

    /**
     * Runs on the worker thread. It takes the target file name from the URL's last path segment,
     * keeps any bytes already on disk, and enqueues the transfer with the shared downloader.
     */
    Runnable downloadRunnable = new Runnable() {

        @Override
        public void run() {

            Uri fileUri = Uri.parse(downloadUrl);
            long outputByte = 0;
            File downloadDir = new File(CacheDirectory.getInstance().getDownloadPath());
            File targetFile = new File(downloadDir, fileUri.getLastPathSegment());
            // Example: with download directory /cache/dl and a last segment of "..", the target
            // resolves to /cache. That fails the prefix check, so code 2 is sent, outputFile stays
            // unassigned and nothing is written.
            if (!isInsideDirectory(downloadDir, targetFile)) {
                Logger.error("download path rejected:" + targetFile.getPath());
                progressHandler.sendEmptyMessage(2);
                return;
            }
            outputFile = targetFile;
            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
                try {
                    outputFile.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // An existing partial file is kept, and its length becomes the starting byte count
                // handed to the task. For example, 4096 bytes already saved gives outputByte 4096.
                outputByte = outputFile.length();
                Logger.error("download byte:" + outputByte);
            }

            try {
                // Append mode places new bytes after what is already in the file instead of
                // overwriting it.
                FileOutputStream fos = new FileOutputStream(outputFile, true);
                downloader.enqueue(new DownloadTask(downloadUrl, outputByte,
                        0, fos, new DownloadListener2() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long current, long length) {
                        // Only current equal to length counts as completion; a current above
                        // length sends nothing.
                        if (current < length) {
                            Message msg = new Message();
                            msg.what = 0;
                            // Example: current 512 of length 2048 gives 512 / 2048.0 * 100 = 25,
                            // which is sent as the Integer 25.
                            float persent = (float) (current / (length * 1.0f) * 100);
                            Logger.error("download : " + current + " / " + length + " : " + (int) persent);
                            msg.obj = (int) persent;
                            progressHandler.sendMessage(msg);

                        } else if (current == length) {
                            progressHandler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onFailure() {
                        progressHandler.sendEmptyMessage(2);
                    }
                }));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private RemoteViews notificationViews = null;

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The trailing
     * separator stops a sibling such as /cache/dl2 from matching /cache/dl, and it also refuses
     * the directory itself. Any IOException while resolving counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A previous worker, if there is one, is interrupted and its reference replaced. downloader is
     * assigned before start so the runnable sees it.
     */
    private void startDownload() {
        if (downloadThread != null) {
            downloadThread.interrupt();
        }
        downloader = DownloadManager.getInstance();
        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }

    private void updateNotificationProgress(int progress) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        notificationViews.setProgressBar(R.id.pb_download_progress, 100, progress, false);
        progressNotification.contentView = notificationViews;
        notificationManager.notify(19, progressNotification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an intent with extras starts anything, and the URL comes from the "data" extra. The
        // notification is posted before the thread starts, so progress messages find it.
        if (intent != null && intent.getExtras() != null) {
            downloadUrl = intent.getExtras().getString("data");
            Logger.info("downloadUrl:" + downloadUrl);
            showNotification(getApplicationContext());
            startDownload();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a legacy Notification with a custom layout whose bar runs from 0 to 100, starting at
     * 0. Tapping it opens MainActivity, and the auto-cancel flag removes it.
     */
    public void showNotification(Context context) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0x99, new Intent(context,
                        MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        progressNotification = new Notification();

        progressNotification.icon = R.mipmap.ic_launcher;          //应用程序图标，在状态栏显示
        progressNotification.flags = Notification.FLAG_AUTO_CANCEL;
        progressNotification.contentIntent = pendingIntent;

        notificationViews = new RemoteViews(context.getPackageName(), R.layout.layout_download_content);

        notificationViews.setImageViewResource(R.id.iv_download_icon,
                R.mipmap.ic_launcher);
        notificationViews.setTextViewText(R.id.tv_download_title,
                context.getString(R.string.new_update));
        notificationViews.setProgressBar(R.id.pb_download_progress, 100, 0,
                false);

        progressNotification.contentView = notificationViews;
        notificationManager.notify(19, progressNotification);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
