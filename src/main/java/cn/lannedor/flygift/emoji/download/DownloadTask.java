/*
 * Downloads one URL with OkHttp, optionally as a byte range, and copies the body into a
 * caller-supplied output stream while reporting to a DownloadListener2. call runs download, so the
 * task can run through DownloadManager's executor, and cancel sets a flag that the read loop
 * checks before each read. It returns true once the stream has been copied or the copy was
 * cancelled, and false after onFailure for a status other than 200 or 206, a missing body stream,
 * or an I/O error.
 */
package cn.lannedor.flygift.emoji.download;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class DownloadTask implements Callable {

    private String url = null;
    /**
     * startPos is inclusive and endPos exclusive; zero in both requests the whole file.
     */
    private long startPos = 0;
    private long endPos = 0;
    private DownloadListener2 listener = null;
    private OutputStream output = null;
    /**
     * Set by cancel; the loop checks it before every read.
     */
    private boolean cancelled = false;

    public DownloadTask(String url, long startPos, long endPos, OutputStream output, DownloadListener2 listener) {
        this.url = url;
        this.startPos = startPos;
        this.endPos = endPos;
        this.listener = listener;
        this.output = output;
    }

    public Boolean download() {

        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // Range example: startPos 100 and endPos 200 give bytes=100-199; startPos 100 with endPos
        // 0 gives bytes=100-, which is the rest of the file.
        if (this.startPos > 0 || this.endPos > 0) {
            String range = "bytes=" + this.startPos + "-" + (this.endPos > 0 ? (this.endPos - 1) : "");
            builder.header("Range", range);
        }
        Request request = builder.build();

        try {
            Response response = client.newCall(request).execute();
            int statusCode = response.code();
            System.out.print("download file statuscode:" + statusCode);
            // 206 is the partial-content reply to a Range header; any other code falls through to
            // the failure path.
            if (statusCode == 200 || statusCode == 206) {

                if (listener != null) {
                    listener.onStart();
                }

                InputStream input = response.body().byteStream();
                // contentLength is -1 when the server sends no length, which selects the branch
                // after the loop.
                long totalSize = response.body().contentLength();

                if (input == null) {
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return false;
                }

                // Logging is off, so the wrapper only passes reads through and buffers nothing.
                LogInputStream loginput = new LogInputStream(input, false);

                try {
                    int size = 0;
                    long totalRead = 0;
                    long lastposition = 0;
                    byte[] buffer = new byte[1024];

                    long ms = System.currentTimeMillis();
                    // read returns -1 at end of stream; a return of 0 also ends the loop.
                    while (cancelled == false && (size = loginput.read(buffer)) > 0) {

                        output.write(buffer, 0, size);
                        totalRead += size;

                        if (listener != null) {

                            long now = System.currentTimeMillis();
                            // Throttles progress to every 16384 new bytes or every 1.5 seconds;
                            // for example, with full 1024-byte reads the sixteenth read reaches
                            // 16384 and triggers a report.
                            if (totalRead - lastposition >= 1024 * 16 || now - ms >= 1000 * 1.5) {
                                listener.onProgress(totalRead, totalSize);
                                ms = now;
                                lastposition = totalRead;
                            }

                            // Once the count reaches the declared length, the output is closed
                            // here and a final report is sent; the next read then returns -1 and
                            // ends the loop.
                            if (totalRead == totalSize) {
                                output.close();
                                listener.onProgress(totalRead, totalSize);
                            }
                        }
                    }

                    // a cancelled download skips the final progress report
                    if (cancelled == false && listener != null && totalSize < 0) {
                        // no Content-Length: the end of the stream is the end of the download
                        output.close();
                        listener.onProgress(totalRead, totalRead);
                    } else if (cancelled == false && listener != null && totalRead != lastposition) {
                        listener.onProgress(totalRead, totalSize);
                    }

                    return true;
                } finally {
                    // Closing the wrapper also closes the response body stream beneath it.
                    loginput.close();
                }
            }
        } catch (IOException e) {
            // The error is printed, and then the shared failure path below runs.
            e.printStackTrace();
        }

        // Reached after a status other than 200 or 206, or after an IOException.
        if (listener != null) {
            listener.onFailure();
        }
        return false;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public Object call() {
        return download();
    }

}
