// Stand-in for the app's server and the sign-in and upload hosts it calls (not available here): see
// StandInServer and the README's section on the server stand-in.
package example.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import example.server.StandInServer.Exchange;

import static example.server.Store.s;

/**
 * Part of the server stand-in: plain stand-ins for the outside hosts the app and its served
 * libraries call. WeChat sign-in (api.weixin.qq.com: the WeChat SDK stand-in has a code issued
 * through /sns/standin/authorize for its app id; the code, used once and with the same app id,
 * is exchanged for a token of the WeChat account signed in on this device, the last row of the
 * wx_accounts table; tokens expire), Weibo (api.weibo.com: friends' ids, user show), and
 * Qiniu (uc.qbox.me zone query, form upload to upload.qiniup.com checked against the upload token
 * the app's server signed, then served by the app's server at http://emoji.example/KEY; the log
 * host uplog.qbox.me takes the SDK's logs).
 */
final class OutsideHosts {

    static final String ACCESS_KEY = "standin-ak";
    private static final String SECRET_KEY = "standin-sk";
    static final String BUCKET = "flygift";

    private final Store store;

    OutsideHosts(Store store) {
        this.store = store;
    }

    void handle(Exchange ex) {
        synchronized (store) {
            JsonObject answer;
            switch (ex.host) {
                case "api.weixin.qq.com":
                    answer = weixin(ex);
                    break;
                case "api.weibo.com":
                    answer = weibo(ex);
                    break;
                case "uc.qbox.me":
                    answer = zone(ex);
                    break;
                case "uplog.qbox.me":
                    answer = new JsonObject();
                    break;
                default:
                    answer = upload(ex);
                    ex.outHeaders.put("X-Reqid", UUID.randomUUID().toString());
                    break;
            }
            ex.text("application/json; charset=utf-8", answer.toString());
        }
    }

    // ---------------------------------------------------------------- WeChat

    private JsonObject weixin(Exchange ex) {
        long now = System.currentTimeMillis();
        switch (ex.path) {
            case "/sns/oauth2/access_token": {
                String code = ex.param("code");
                // The secret only has to be present; it is never compared with the app id, unlike
                // WeChat, which rejects a secret that does not belong to the app.
                if (empty(ex.param("appid")) || empty(ex.param("secret"))) {
                    return error(40013, "invalid appid");
                }
                JsonObject issued = store.first("wx_codes", "code", code);
                if (issued == null || "1".equals(s(issued, "used")) || !s(issued, "appid").equals(ex.param("appid"))) {
                    return error(40029, "invalid code");
                }
                issued.addProperty("used", "1");
                List<JsonObject> accounts = store.table("wx_accounts");
                return token(s(accounts.get(accounts.size() - 1), "openid"), now);
            }
            case "/sns/standin/authorize": {
                if (empty(ex.param("appid"))) {
                    return error(40013, "invalid appid");
                }
                JsonObject issued = new JsonObject();
                issued.addProperty("code", UUID.randomUUID().toString().replace("-", ""));
                issued.addProperty("appid", ex.param("appid"));
                store.insert("wx_codes", issued);
                JsonObject answer = new JsonObject();
                answer.addProperty("code", s(issued, "code"));
                return answer;
            }
            case "/sns/oauth2/refresh_token": {
                // Neither appid nor grant_type is read here, so any unexpired refresh token yields
                // a fresh token pair, whereas WeChat's refresh call requires the appid as well.
                JsonObject t = store.first("wx_tokens", "refresh_token", ex.param("refresh_token"));
                if (t == null || now > Long.parseLong(s(t, "refresh_expires"))) {
                    return error(40030, "invalid refresh_token");
                }
                return token(s(t, "openid"), now);
            }
            case "/sns/userinfo": {
                JsonObject t = store.first("wx_tokens", "access_token", ex.param("access_token"));
                if (t == null || now > Long.parseLong(s(t, "expires"))) {
                    return error(40001, "invalid access_token");
                }
                if (!s(t, "openid").equals(ex.param("openid"))) {
                    return error(40003, "invalid openid");
                }
                JsonObject info = store.first("wx_accounts", "openid", s(t, "openid")).deepCopy();
                info.add("privilege", new JsonArray());
                return info;
            }
            default:
                return error(404, "unknown " + ex.path);
        }
    }

    private JsonObject token(String openid, long now) {
        JsonObject t = new JsonObject();
        t.addProperty("openid", openid);
        t.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
        t.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        t.addProperty("expires", String.valueOf(now + 7200 * 1000L));
        t.addProperty("refresh_expires", String.valueOf(now + 30L * 24 * 3600 * 1000));
        store.insert("wx_tokens", t);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", s(t, "access_token"));
        answer.addProperty("expires_in", 7200);
        answer.addProperty("refresh_token", s(t, "refresh_token"));
        answer.addProperty("openid", openid);
        answer.addProperty("scope", "snsapi_userinfo");
        answer.addProperty("unionid", s(store.first("wx_accounts", "openid", openid), "unionid"));
        return answer;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject e = new JsonObject();
        e.addProperty("errcode", code);
        e.addProperty("errmsg", msg);
        return e;
    }

    // ---------------------------------------------------------------- Weibo

    private JsonObject weibo(Exchange ex) {
        JsonObject e = new JsonObject();
        if (empty(ex.param("access_token"))) {
            e.addProperty("error", "auth faild!");
            e.addProperty("error_code", 21301);
            return e;
        }
        JsonObject account = store.first("weibo_accounts", "id", ex.param("uid"));
        if (account == null && ex.param("screen_name") != null) {
            account = store.first("weibo_accounts", "screen_name", ex.param("screen_name"));
        }
        if (account == null) {
            e.addProperty("error", "User does not exists!");
            e.addProperty("error_code", 20003);
            return e;
        }
        switch (ex.path) {
            case "/2/friendships/friends/ids.json": {
                JsonArray all = account.getAsJsonArray("friends");
                int count = Math.max(1, Integer.parseInt(ex.param("count") == null ? "500" : ex.param("count")));
                int cursor = Integer.parseInt(ex.param("cursor") == null ? "0" : ex.param("cursor"));
                JsonArray ids = new JsonArray();
                for (int i = cursor; i < all.size() && i < cursor + count; i++) {
                    ids.add(all.get(i));
                }
                JsonObject answer = new JsonObject();
                answer.add("ids", ids);
                answer.addProperty("next_cursor", cursor + count < all.size() ? cursor + count : 0);
                answer.addProperty("previous_cursor", cursor);
                answer.addProperty("total_number", all.size());
                return answer;
            }
            case "/2/users/show.json": {
                JsonObject user = account.deepCopy();
                user.remove("friends");
                user.addProperty("idstr", s(account, "id"));
                return user;
            }
            default:
                e.addProperty("error", "unknown " + ex.path);
                e.addProperty("error_code", 10014);
                return e;
        }
    }

    // ---------------------------------------------------------------- Qiniu

    /** The upload token the app's server hands out: AK:sign:policy, the policy naming the key. */
    static String uploadToken(String key) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET + ":" + key);
        policy.addProperty("deadline", Store.now() + 3600);
        String encoded = base64(StandInServer.utf8(policy.toString()));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(StandInServer.utf8(SECRET_KEY), "HmacSHA1"));
            return base64(mac.doFinal(StandInServer.utf8(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private JsonObject zone(Exchange ex) {
        if (!ACCESS_KEY.equals(ex.param("ak")) || !BUCKET.equals(ex.param("bucket"))) {
            ex.status = 401;
            JsonObject e = new JsonObject();
            e.addProperty("error", "no such bucket");
            return e;
        }
        JsonObject up = new JsonObject();
        for (String kind : new String[]{"acc", "src", "old_acc", "old_src"}) {
            JsonObject hosts = new JsonObject();
            JsonArray main = new JsonArray();
            main.add(kind.startsWith("old") ? "upload.qbox.me" : "upload.qiniup.com");
            JsonArray backup = new JsonArray();
            backup.add(kind.startsWith("old") ? "up.qbox.me" : "up.qiniup.com");
            hosts.add("main", main);
            hosts.add("backup", backup);
            up.add(kind, hosts);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ttl", 86400);
        answer.add("up", up);
        return answer;
    }

    /** A form upload: the token must be signed here, unexpired, and for this key; crc32 is checked. */
    private JsonObject upload(Exchange ex) {
        JsonObject e = new JsonObject();
        Object[] file = ex.files.get("file");
        String token = ex.param("token");
        String[] parts = token == null ? new String[0] : token.split(":");
        if (!"POST".equals(ex.method) || file == null || parts.length != 3) {
            ex.status = 400;
            e.addProperty("error", "bad request");
            return e;
        }
        JsonObject policy;
        try {
            policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), "UTF-8")).getAsJsonObject();
        } catch (Exception bad) {
            policy = null;
        }
        String key = ex.param("key");
        if (policy == null || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])
                || Long.parseLong(s(policy, "deadline")) < Store.now()
                || !s(policy, "scope").equals(BUCKET + ":" + key)) {
            ex.status = 401;
            e.addProperty("error", "bad token");
            return e;
        }
        byte[] data = (byte[]) file[2];
        CRC32 crc = new CRC32();
        crc.update(data);
        if (ex.param("crc32") != null && !ex.param("crc32").equals(String.valueOf(crc.getValue()))) {
            ex.status = 406;
            e.addProperty("error", "crc32 not match");
            return e;
        }
        String type = (String) file[1];
        store.uploads.put(key, new Object[]{type, data});
        try {
            // The hash is the URL-safe Base64 of the plain SHA-1 of the data. Qiniu's etag also
            // prefixes the digest with a marker byte, so the two values never match for the same
            // file.
            e.addProperty("hash", base64(MessageDigest.getInstance("SHA-1").digest(data)));
        } catch (Exception impossible) {
            throw new IllegalStateException(impossible);
        }
        e.addProperty("key", key);
        e.addProperty("mimeType", type);
        e.addProperty("fsize", data.length);
        return e;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
