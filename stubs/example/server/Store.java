// Stand-in for the app's server and the sign-in and upload hosts it calls (not available here): see
// StandInServer and the README's section on the server stand-in.
package example.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in: its store. Tables of JSON rows, loaded from seed.json (next to
 * this class) and changed by the calls; files (seed files under files/, and uploads); sessions
 * and the phone codes it has sent.
 */
final class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private JsonObject settings;
    /** Uploaded files: path without the leading '/' → {content type, bytes}. */
    final Map<String, Object[]> uploads = new HashMap<String, Object[]>();
    /** Session id → user id ("" while nobody is logged in on it). */
    final Map<String, String> sessions = new HashMap<String, String>();
    /** Mobile number → {code, time sent in ms}. */
    final Map<String, Object[]> codes = new HashMap<String, Object[]>();

    Store() {
        reset();
    }

    synchronized void reset() {
        tables.clear();
        uploads.clear();
        sessions.clear();
        codes.clear();
        JsonObject seed;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
        settings = seed.getAsJsonObject("settings");
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(e.getKey(), rows);
            }
        }
    }

    /** A value of the settings object of the seed (pages, words, the current version...). */
    JsonElement setting(String name) {
        return settings.get(name);
    }

    List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(s(row, field))) {
                found.add(row);
            }
        }
        return found;
    }

    JsonObject first(String table, String field, String value) {
        List<JsonObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    JsonObject byId(String table, String id) {
        return first(table, "id", id);
    }

    /** Adds a row, giving it the next id when it has none. */
    JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            long max = 0;
            for (JsonObject r : table(table)) {
                try {
                    max = Math.max(max, Long.parseLong(s(r, "id")));
                } catch (NumberFormatException ignored) {
                }
            }
            row.addProperty("id", String.valueOf(max + 1));
        }
        if (!row.has("add_time")) {
            row.addProperty("add_time", String.valueOf(now()));
        }
        table(table).add(row);
        return row;
    }

    int remove(String table, String field, String value, String field2, String value2) {
        int n = 0;
        for (Iterator<JsonObject> it = table(table).iterator(); it.hasNext(); ) {
            JsonObject row = it.next();
            if (s(row, field).equals(value) && (field2 == null || s(row, field2).equals(value2))) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    /** A seed file (under files/ next to this class) or an uploaded one: {content type, bytes}. */
    Object[] file(String path) {
        Object[] f = uploads.get(path);
        if (f != null) {
            return f;
        }
        if (path.contains("..")) {
            return null;
        }
        try (InputStream in = Store.class.getResourceAsStream("files/" + path)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new Object[]{typeOf(path), out.toByteArray()};
        } catch (IOException e) {
            return null;
        }
    }

    static String typeOf(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".gif")) {
            return "image/gif";
        } else if (p.endsWith(".mp4")) {
            return "video/mp4";
        } else if (p.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A field as text: "" when absent or null. */
    static String s(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject row, String field) {
        try {
            return Integer.parseInt(s(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r);
        }
        return a;
    }
}
