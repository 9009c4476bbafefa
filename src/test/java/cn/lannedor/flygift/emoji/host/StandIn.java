/*
 * Calls the server's test endpoints over HttpURLConnection. reset, code, put and get each build a
 * path under BASE and go through call. call posts a form body when one is given and returns the
 * response body decoded as UTF-8. A non-200 status yields null and any IOException becomes an
 * IllegalStateException, so tests see an absent code or row as null.
 */
package cn.lannedor.flygift.emoji.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Host part for tests: puts data into the server stand-in and reads it back through its test
 * hooks (http://api.example/standin/..., see README), over plain HTTP, so it works from inside
 * Robolectric's sandbox.
 */
public final class StandIn {

    private static final String BASE = "http://api.example/standin/";

    private StandIn() {
    }

    /** Puts the seed back: every table as in seed.json, no sessions, codes or uploads. */
    public static void reset() {
        // An empty form rather than null makes call set doOutput and send a zero-length body with
        // the POST.
        call("POST", "reset", "");
    }

    /** The last login code the server sent to this mobile number, or null. */
    public static String code(String mobile) {
        return call("GET", "code?mobile=" + mobile, null);
    }

    /** Adds a row to a table (fields as name, value pairs); answers the row as JSON, with its id. */
    public static String put(String table, String... fields) {
        StringBuilder form = new StringBuilder();
        try {
            // Reads fields two at a time; a trailing name without a value is dropped. Only values
            // are URL-encoded, and each pair is prefixed with '&', so fields ("uid", "2") give the
            // body "&uid=2".
            for (int i = 0; i + 1 < fields.length; i += 2) {
                form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return call("POST", "put?table=" + table, form.toString());
    }

    /** The rows of a table as a JSON array, all or those whose field has this value. */
    public static String get(String table, String field, String value) {
        // A null field asks for the whole table; otherwise field and value go into the query as
        // given, without encoding.
        return call("GET", "get?table=" + table + (field == null ? "" : "&" + field + "=" + value), null);
    }

    private static String call(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes("UTF-8"));
                }
            }
            // getResponseCode sends the request and waits for the status; any status other than
            // 200 returns null before the body is read.
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop; each chunk of up
                // to 4096 bytes is appended in order.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
