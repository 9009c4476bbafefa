// Stand-in for the Weibo SDK's AsyncWeiboRunner (not served by any registry): sends an open API
// request over HTTP on a worker thread and answers the listener on the main thread. The URL is
// the one the app gives (its host is pointed at the server stand-in like the app's other hosts).
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncWeiboRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored in this stub, whereas the SDK's runner keeps it for the requests it
     * sends.
     */
    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
                             final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = request(url, params, httpMethod);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(response);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onWeiboException(e instanceof WeiboException ? (WeiboException) e
                                    : new WeiboException(String.valueOf(e.getMessage()), e));
                        }
                    });
                }
            }
        }, "AsyncWeiboRunner").start();
    }

    static String request(String url, WeiboParameters params, String httpMethod) throws Exception {
        boolean post = "POST".equalsIgnoreCase(httpMethod);
        String query = params.encodeUrl();
        HttpURLConnection conn = (HttpURLConnection) new URL(post || query.length() == 0 ? url
                : url + (url.contains("?") ? "&" : "?") + query).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod(post ? "POST" : "GET");
        if (post) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
        }
        conn.disconnect();
        String text = body.toString("UTF-8");
        if (status >= 400) {
            throw new WeiboException(text.length() > 0 ? text : "HTTP " + status);
        }
        return text;
    }
}
