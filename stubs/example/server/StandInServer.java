// Stand-in for the app's server and the sign-in and upload hosts it calls (not available here): see
// StandInServer and the README's section on the server stand-in.
package example.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server (index.php?m=..&a=.. on its hosts) and for the outside hosts the
 * app and its served libraries call: WeChat and Weibo sign-in, Qiniu upload. It is not the real
 * service: a small HTTP/1.1 server on ports 80 and 443 of a loopback address, answering from its
 * own Store (seeded from seed.json). The JVM reaches it through the hosts file named by
 * -Djdk.net.hosts.file, which start() writes; HTTPS uses the key store made at build time.
 */
public final class StandInServer {

    /** The app's own hosts, as its code names them. */
    public static final String[] APP_HOSTS = {"api.example", "emoji.example", "backend.example",
            "app-server.example", "m.emojiapp.example", "test.example", "api.sticker.example",
            "emoji.api.example", "emoji.app.example"};
    /** Outside hosts: WeChat and Weibo sign-in, Qiniu's zone query, upload and log hosts. */
    public static final String[] OUTSIDE_HOSTS = {"api.weixin.qq.com", "api.weibo.com",
            "uc.qbox.me", "upload.qiniup.com", "up.qiniup.com", "upload.qbox.me", "up.qbox.me",
            "uplog.qbox.me"};

    private static StandInServer running;

    private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in server");
        t.setDaemon(true);
        return t;
    });
    final Store store = new Store();
    private final AppApi app = new AppApi(store);
    private final OutsideHosts outside = new OutsideHosts(store);
    private String address;

    /**
     * Starts the server from the system properties the build sets: jdk.net.hosts.file (written
     * here), standin.keystore and standin.storepass. Returns the loopback address it listens on.
     */
    public static synchronized String start() throws Exception {
        if (running == null) {
            StandInServer s = new StandInServer();
            s.listen(System.getProperty("standin.keystore"), System.getProperty("standin.storepass", ""));
            s.writeHostsFile(System.getProperty("jdk.net.hosts.file"));
            running = s;
        }
        return running.address;
    }

    public static synchronized void stop() {
        if (running != null) {
            for (ServerSocket socket : running.sockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            running.pool.shutdownNow();
            running = null;
        }
    }

    /**
     * 127.0.0.1 first; when another build on this machine holds its ports, another loopback
     * address of 127/8.
     */
    private void listen(String keyStore, String password) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            String host = attempt == 0 ? "127.0.0.1"
                    : "127." + (1 + random.nextInt(250)) + "." + random.nextInt(250) + "." + (1 + random.nextInt(250));
            InetAddress ip = InetAddress.getByName(host);
            ServerSocket http = new ServerSocket();
            ServerSocket https = ssl.getServerSocketFactory().createServerSocket();
            try {
                http.bind(new InetSocketAddress(ip, 80), 50);
                https.bind(new InetSocketAddress(ip, 443), 50);
            } catch (BindException e) {
                http.close();
                https.close();
                if (attempt > 30) {
                    throw e;
                }
                continue;
            }
            address = host;
            accept(http, "http");
            accept(https, "https");
            return;
        }
    }

    private void writeHostsFile(String path) throws IOException {
        StringBuilder b = new StringBuilder();
        for (String h : APP_HOSTS) {
            b.append(address).append(' ').append(h).append('\n');
        }
        for (String h : OUTSIDE_HOSTS) {
            b.append(address).append(' ').append(h).append('\n');
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(b.toString().getBytes("UTF-8"));
        }
    }

    private void accept(final ServerSocket server, final String scheme) {
        sockets.add(server);
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    pool.execute(() -> serve(socket, scheme));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    private void serve(Socket socket, String scheme) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            Exchange ex = Exchange.read(s.getInputStream(), scheme);
            if (ex == null) {
                return;
            }
            try {
                route(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.status = 500;
                ex.text("text/plain", String.valueOf(e));
            }
            ex.write(s.getOutputStream());
        } catch (IOException e) {
            // the client went away
        }
    }

    private void route(Exchange ex) {
        String host = ex.host;
        if (contains(OUTSIDE_HOSTS, host)) {
            outside.handle(ex);
        } else if (!contains(APP_HOSTS, host)) {
            ex.status = 404;
            ex.text("text/plain", "unknown host " + host);
        } else if (ex.path.startsWith("/standin/")) {
            app.standIn(ex);
        } else if (ex.path.equals("/index.php") || ex.path.equals("/")) {
            app.handle(ex);
        } else {
            app.file(ex);
        }
    }

    private static boolean contains(String[] hosts, String host) {
        for (String h : hosts) {
            if (h.equals(host)) {
                return true;
            }
        }
        return false;
    }

    /** One request and its answer. */
    static final class Exchange {
        String scheme;
        String method;
        String host;
        String path;
        String query = "";
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        byte[] body = new byte[0];
        /** Query and form fields, and the text fields of a multipart body. */
        final Map<String, String> params = new LinkedHashMap<String, String>();
        /** File parts of a multipart body: name → {filename, content type, bytes}. */
        final Map<String, Object[]> files = new LinkedHashMap<String, Object[]>();

        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] out = new byte[0];
        /** Response headers, written with their names as given (the app reads "msession"). */
        final Map<String, String> outHeaders = new LinkedHashMap<String, String>();

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        void text(String type, String text) {
            contentType = type;
            out = utf8(text);
        }

        static Exchange read(InputStream in, String scheme) throws IOException {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return null;
            }
            Exchange ex = new Exchange();
            ex.scheme = scheme;
            // The app appends GET values unencoded, so the target may hold spaces.
            int first = line.indexOf(' ');
            int last = line.lastIndexOf(' ');
            ex.method = line.substring(0, first);
            String target = line.substring(first + 1, last > first ? last : line.length());
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    ex.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            String host = ex.header("host");
            ex.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            if (target.startsWith("http://") || target.startsWith("https://")) {
                target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
            }
            int q = target.indexOf('?');
            ex.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                ex.query = target.substring(q + 1);
                parseForm(ex.query, ex.params);
            }
            String length = ex.header("content-length");
            if ("chunked".equalsIgnoreCase(ex.header("transfer-encoding"))) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; ) {
                    body.write(readFully(in, size));
                    readLine(in);
                }
                while (!readLine(in).isEmpty()) {
                    // trailers
                }
                ex.body = body.toByteArray();
            } else if (length != null) {
                ex.body = readFully(in, Integer.parseInt(length));
            }
            String type = ex.header("content-type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(ex.body, type, ex.params, ex.files);
            } else if (ex.body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                parseForm(new String(ex.body, "UTF-8"), ex.params);
            }
            return ex;
        }

        void write(OutputStream os) throws IOException {
            StringBuilder b = new StringBuilder();
            b.append("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Error").append("\r\n");
            b.append("Content-Type: ").append(contentType).append("\r\n");
            b.append("Content-Length: ").append(out.length).append("\r\n");
            b.append("Connection: close\r\n");
            for (Map.Entry<String, String> h : outHeaders.entrySet()) {
                b.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            b.append("\r\n");
            os.write(b.toString().getBytes("ISO-8859-1"));
            if (!"HEAD".equals(method)) {
                os.write(out);
            }
            os.flush();
        }

        static void parseForm(String form, Map<String, String> into) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decode(key), decode(value));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                return s;
            }
        }

        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') {
                    line.write(c);
                }
            }
            if (c == -1 && line.size() == 0) {
                return null;
            }
            return new String(line.toByteArray(), "UTF-8");
        }

        private static byte[] readFully(InputStream in, int size) throws IOException {
            byte[] data = new byte[size];
            int done = 0;
            while (done < size) {
                int n = in.read(data, done, size - done);
                if (n < 0) {
                    throw new IOException("body cut short");
                }
                done += n;
            }
            return data;
        }
    }

    static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
