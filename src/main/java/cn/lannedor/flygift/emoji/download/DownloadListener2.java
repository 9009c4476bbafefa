package cn.lannedor.flygift.emoji.download;

/**
 * Callbacks a DownloadTask uses to report its start, byte progress against the total, and failure.
 */
public interface DownloadListener2 {
    public void onStart();
    public void onProgress(long current, long total);
    public void onFailure();
}
