/*
 * Reads videos from the media store and groups those whose files still exist into directories
 * keyed by bucket id. Each video carries its path, duration and a thumbnail path. Rows arrive
 * newest first, so the first row seen in a bucket sets that directory's date, and each list ends
 * up newest first. Thumbnails come from the media store when present, otherwise from a cached
 * frame grab.
 */
package cn.lannedor.flygift.emoji.tools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;

import cn.lannedor.flygift.emoji.bean.VideoDirectoryInfo;
import cn.lannedor.flygift.emoji.bean.VideoInfo;

/**
 * 从媒体库读出手机上的视频, 按所在文件夹(bucket_id)分组, 每个文件夹内最新的在前
 */
public class VideoDirectoryLoader {

    /**
     * The column indices used in load follow this order, so reordering the array breaks them.
     */
    private static final String[] COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION};

    public static HashMap<Integer, VideoDirectoryInfo> load(Context context) {
        HashMap<Integer, VideoDirectoryInfo> directories = new HashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                COLUMNS, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty map rather than an error.
        if (cursor == null) {
            return directories;
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String path = cursor.getString(1);
                // Rows still indexed but whose file no longer exists are skipped, so a bucket
                // holding only such rows gets no directory.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                int bucketId = cursor.getInt(2);
                VideoDirectoryInfo directory = directories.get(bucketId);
                if (directory == null) {
                    directory = new VideoDirectoryInfo();
                    directory.directory = new File(path).getParent();
                    directory.display_name = cursor.getString(3);
                    directory.bucket_id = bucketId;
                    directory.date = cursor.getLong(4);
                    directories.put(bucketId, directory);
                }
                // Each row may cost an extra query, and possibly a frame decode, to get its
                // thumbnail.
                directory.list.add(new VideoInfo(path, thumbnail(context, id, path), cursor.getLong(5)));
            }
        } finally {
            cursor.close();
        }
        return directories;
    }

    /** 媒体库中的缩略图; 没有时从视频取一帧存到缩略图目录 */
    private static String thumbnail(Context context, long videoId, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                new String[]{String.valueOf(videoId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).exists()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // A file cached by an earlier call is reused. A new one is a JPEG at quality 80 named
        // after the video id, and null is returned when no frame can be taken.
        File file = new File(CacheDirectory.getInstance().getThumbPath(), "video_" + videoId + ".jpg");
        if (!file.exists()) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                return null;
            }
            ImageUtils.saveBitmapAsJpeg(bitmap, file, 80);
            bitmap.recycle();
        }
        return file.getPath();
    }
}
