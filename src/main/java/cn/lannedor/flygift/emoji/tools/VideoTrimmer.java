/*
 * Trims a video by running ffmpeg with stream copy, so audio and video are not re-encoded. The
 * output is an mp4 named by the current time in the given directory. Start, success with the
 * output URI, and failure are reported through TrimCallback. Millisecond bounds are cut to whole
 * seconds and written as timecodes for the -ss and -t arguments.
 */
package cn.lannedor.flygift.emoji.tools;

import android.content.Context;
import android.net.Uri;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoTrimmer {


    /**
     * Simple two digits string formatting
     *
     * @param number Number to format
     * @return String representation of the number, with additional '0' in front of it
     * if it's smaller than 10
     */
    private static String twoDigits(int number) {
        // Only 0 to 9 are padded; negatives and values of 10 or more are returned as plain text.
        if (number >= 0 && number < 10) {
            return "0" + Integer.toString(number);
        } else {
            return number + "";
        }
    }

    /**
     * Format a number of seconds into a time code suitable for ffmpeg command line
     *
     * @param seconds Number of seconds
     * @return Time code (00:00:00 format)
     */
    private static String formatTimecode(long seconds) {
        String timecode;

        // Zero or negative input yields the two-field "00:00" instead of the three-field form used
        // otherwise.
        if (seconds <= 0) {
            timecode = "00:00";
        } else {
            int minutes = (int) seconds / 60;

            // Under an hour: 125 seconds gives "00:02:05".
            if (minutes < 60) {

                int secondsLeft = (int) seconds % 60;
                timecode = "00:" + twoDigits(minutes) + ":" + twoDigits(secondsLeft);

            } else {

                int hours = minutes / 60;
                // More than 99 hours, meaning 360,000 seconds or more, is capped at "99:59:59".
                if (hours > 99) {
                    timecode = "99:59:59";
                } else {

                    minutes = minutes % 60;
                    // Example: 3725 seconds gives hours 1, minutes 2 and 3725 - 3600 - 120 = 5
                    // seconds, or "01:02:05".
                    int secondsLeft = (int) (seconds - hours * 3600 - minutes * 60);
                    timecode = twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(secondsLeft);

                }

            }
        }

        return timecode;

    }


    /**
     * Call ffmpeg to trim a video into a new timestamped file in the destination directory
     *
     * @param cxt       Context used to get the ffmpeg instance
     * @param src       Source video
     * @param dest      Destination directory
     * @param startMSec Start time of the trimmed video, ms
     * @param endMSec   End time of the trimmed video, ms
     * @param callback  Notified when trimming starts, succeeds or fails
     */
    public static void trimVideo(Context cxt, String src, final String dest, final long startMSec, final long endMSec, final TrimCallback callback) {
        // The file name has one-second resolution and uses the device's default locale.
        String videoFileName = "trimmedVideo_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";

        final String outPath = dest + "/" + videoFileName;

        // Milliseconds are truncated to seconds, so start 1500 and end 6700 give -ss "00:00:01"
        // and -t "00:00:05". Placed before -i, -ss makes ffmpeg seek in the input.
        String[] command = {"-ss", formatTimecode(startMSec / 1000), "-t", formatTimecode((endMSec - startMSec) / 1000),
                "-i", src, "-vcodec", "copy", "-acodec", "copy", outPath};


        try {
            FFmpeg ff = FFmpeg.getInstance(cxt);
            // callback is invoked without a null check, so it must not be null.
            ff.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String message) {
                    callback.onTrimSuccess(Uri.fromFile(new File(outPath)));
                }

                @Override
                public void onFailure(String message) {
                    Logger.error("截取视频出错：" + message);
                    callback.onTrimFailure();
                }

                @Override
                public void onStart() {
                    callback.onTrimStart();
                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If another ffmpeg command is still running, the trim is dropped after logging and no
            // callback method is called.
            Logger.error("截取视频出错：" + e.getMessage());
            e.printStackTrace();
        }
    }

    public interface TrimCallback {
        void onTrimStart();

        void onTrimSuccess(Uri pickImageUri);

        void onTrimFailure();
    }
}
