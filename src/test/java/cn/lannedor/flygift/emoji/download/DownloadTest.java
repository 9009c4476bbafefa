/*
 * Tests the download of the update package against a local HttpServer that serves a fixed
 * 100000-byte package. The server records each request's Range header and can hold its reply until
 * release is counted down. With chunked set, it sends no Content-Length. Two tests start
 * DownloadServer as a service and wait for the install Intent it starts: one with a partial file
 * already on disk, one with no file and a chunked reply. The third enqueues tasks straight on
 * DownloadManager to show that a running duplicate is not fetched again.
 */
package cn.lannedor.flygift.emoji.download;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.download.DownloadServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update package download: resumed where it stopped, and never started twice at once. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Filled from its index in serve, so the bytes vary and a wrong offset in a resumed download
     * shows in the final byte comparison.
     */
    private final byte[] apk = new byte[100000];
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads its
     * size.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * hold and chunked are volatile because the server threads read what the test thread sets.
     */
    private volatile boolean hold = false;
    private volatile boolean chunked = false;
    private HttpServer server;
    private String url;

    @Before
    public void serve() throws IOException {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, which url then reads back; a backlog of 0 uses
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                // String.valueOf records a request without a Range header as "null", so it is
                // still counted.
                ranges.add(String.valueOf(range));
                try {
                    if (hold) {
                        release.await(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Only the open-ended form is parsed: for "bytes=30000-", the text from index 6 up
                // to the dash gives 30000.
                int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
                // A length of 0 makes the server send the body chunked. Otherwise the length is
                // the bytes left, e.g. 70000 from offset 30000, with 206 for a ranged request.
                exchange.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : apk.length - from);
                OutputStream out = exchange.getResponseBody();
                out.write(apk, from, apk.length - from);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/flygift-2.1.apk";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void aResumedDownloadContinuesWhereItStopped() throws Exception {
        final File apkFile = new File(CacheDirectory.getInstance().getDownloadPath(), "flygift-2.1.apk");
        // Leaves the first 30000 bytes where the service will find the package, so it has to
        // resume rather than start over.
        FileOutputStream partial = new FileOutputStream(apkFile);
        partial.write(apk, 0, 30000);
        partial.close();
        downloadAndInstall(apkFile);
        // One request only, and it asks for the rest from byte 30000.
        assertEquals(Arrays.asList("bytes=30000-"), ranges);
    }

    /** A reply sent in chunks, without a Content-Length, still ends in the install screen. */
    @Test
    public void aDownloadWithoutALengthStillInstalls() throws Exception {
        final File apkFile = new File(CacheDirectory.getInstance().getDownloadPath(), "flygift-2.1.apk");
        apkFile.delete();
        chunked = true;
        downloadAndInstall(apkFile);
    }

    private void downloadAndInstall(File apkFile) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The Intent's "data" extra carries the package URL. startCommand passes flags 0 and start
        // id 1.
        Robolectric.buildService(DownloadServer.class, new Intent(app, DownloadServer.class).putExtra("data", url))
                .create().startCommand(0, 1);
        final Intent[] install = {null};
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // Polls the application's started activities, where the service's install Intent
                // is recorded.
                install[0] = shadowOf(app).getNextStartedActivity();
                return install[0] != null;
            }
        }, 10000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apkFile.getPath(), install[0].getData().getPath());
        // The whole file must match, so the resumed part has to join the partial one at the right
        // offset.
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
    }

    @Test
    public void aDuplicateDownloadIsNotStartedTwice() throws Exception {
        // The server now waits on release, so the first download is still running when the second
        // task is enqueued.
        hold = true;
        final ByteArrayOutputStream first = new ByteArrayOutputStream();
        DownloadManager.getInstance().enqueue(new DownloadTask(url, 0, 0, first, null));
        DownloadManager.getInstance().enqueue(new DownloadTask(url, 0, 0, new ByteArrayOutputStream(), null));
        // Waits until the first request has reached the server before letting it answer.
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return ranges.size() == 1;
            }
        }, 5000));
        release.countDown();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return first.size() == apk.length;
            }
        }, 5000));
        // Gives a second request 200 ms to arrive; a count still at 1 means the duplicate never
        // reached the server.
        Thread.sleep(200);
        assertEquals(1, ranges.size());
        // once finished, the same package may be fetched again
        hold = false;
        final ByteArrayOutputStream again = new ByteArrayOutputStream();
        DownloadManager.getInstance().enqueue(new DownloadTask(url, 0, 0, again, null));
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return again.size() == apk.length;
            }
        }, 5000));
        // The second count shows that a finished download no longer blocks the same URL.
        assertEquals(2, ranges.size());
    }
}
