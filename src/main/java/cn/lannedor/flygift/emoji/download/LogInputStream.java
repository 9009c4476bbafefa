/*
 * Wraps an input stream so that, when logging is on, every byte read is also copied into an
 * in-memory buffer and written to the debug log as UTF-8 text the first time a read reports end of
 * stream. With logging off it only passes reads through; DownloadTask creates it that way.
 */
package cn.lannedor.flygift.emoji.download;

import cn.lannedor.flygift.emoji.tools.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Copies everything read into a buffer and logs it once the end of the stream is reached.
 */
public final class LogInputStream extends FilterInputStream {

    private boolean logEnabled = true;
    private ByteArrayOutputStream buffer;

    public LogInputStream(InputStream inputStream, boolean logEnabled) {
        super(inputStream);
        this.logEnabled = logEnabled;
        if (this.logEnabled) {
            // The buffer exists only when logging is on, and it grows past 1024 bytes as needed.
            buffer = new ByteArrayOutputStream(1024);
        }
    }

    void flushLog() {
        if (logEnabled && buffer != null) {
            try {
                Logger.debug("<<", buffer.toString("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Dropping the buffer makes the log happen once; later end-of-stream reads find it
            // null and do nothing.
            buffer = null;
        }
    }

    @Override
    public int read() throws IOException {
        int data = super.read();
        if (data >= 0) {
            if (logEnabled && buffer != null) {
                buffer.write(data);
            }
        } else {
            flushLog();
        }
        return data;
    }

    @Override
    public int read(byte[] b) throws IOException {
        // Goes through the three-argument read so that the bytes are captured there.
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int size = super.read(b, off, len);
        // A read of 0 bytes appends nothing; only -1 triggers the flush.
        if (size >= 0) {
            if (logEnabled && buffer != null) {
                buffer.write(b, off, size);
            }
        } else {
            flushLog();
        }
        return size;
    }

}
