// Stand-in for GSYVideoPlayer's GSYVideoManager (not served by any registry): the one media player
// that the player views share, over Android's own MediaPlayer. It remembers which view plays
// (its play tag and list position; -1 and "" when none) and hands the player's events to it.
package com.shuyu.gsyvideoplayer;

import android.media.MediaPlayer;
import android.view.Surface;

public class GSYVideoManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static GSYVideoManager manager;

    private MediaPlayer mediaPlayer;
    private GSYVideoPlayer listener;
    private String playTag = "";
    private int playPosition = -1;
    private boolean needMute;
    private boolean pausedByHost;

    public static synchronized GSYVideoManager instance() {
        if (manager == null) {
            manager = new GSYVideoManager();
        }
        return manager;
    }

    /** Pauses the playing video, as when its screen leaves the foreground. */
    public static void onPause() {
        GSYVideoManager m = instance();
        if (m.mediaPlayer != null && m.listener != null && m.listener.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING) {
            m.listener.onVideoPause();
            m.pausedByHost = true;
        }
    }

    /** Resumes the video that onPause paused. */
    public static void onResume() {
        GSYVideoManager m = instance();
        // GSYVideoPlayer's own onResume resumes whichever view is the current listener; here a
        // view resumes only if onPause paused it.
        if (m.pausedByHost && m.listener != null && m.listener.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PAUSE) {
            m.listener.onVideoResume();
        }
        m.pausedByHost = false;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag == null ? "" : playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public boolean isNeedMute() {
        return needMute;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (mediaPlayer != null) {
            float volume = needMute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public GSYVideoPlayer listener() {
        return listener;
    }

    void setListener(GSYVideoPlayer listener) {
        this.listener = listener;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Starts preparing url for the given view, releasing whatever played before. */
    void prepare(GSYVideoPlayer player, String url) {
        releaseMediaPlayer();
        listener = player;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(url);
            setNeedMute(needMute);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    void setDisplay(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        pausedByHost = false;
    }

    /** Stops and releases the player; the view that played goes back to its normal state. */
    void releaseAll() {
        GSYVideoPlayer old = listener;
        listener = null;
        releaseMediaPlayer();
        playPosition = -1;
        playTag = "";
        if (old != null) {
            old.onCompletion();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp == mediaPlayer && listener != null) {
            mp.start();
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp == mediaPlayer && listener != null) {
            listener.onAutoCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == mediaPlayer) {
            GSYVideoPlayer player = listener;
            listener = null;
            releaseMediaPlayer();
            playPosition = -1;
            playTag = "";
            if (player != null) {
                player.onError(what, extra);
            }
        }
        return true;
    }
}
