// Stand-in for the app's server and the sign-in and upload hosts it calls (not available here): see
// StandInServer and the README's section on the server stand-in.
package example.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import example.server.StandInServer.Exchange;

import static example.server.Store.i;
import static example.server.Store.s;

/**
 * Part of the server stand-in: the app's API, index.php?m=..&a=.. on the app's hosts (answers in
 * the envelope {status, msg, data}, status 1 on success, 1000 when a login is needed; the session
 * goes out in the "msession" header and comes back in the "msession" request header), the web
 * pages the app opens (index.php?g=fica&m=Mobile&a=..), the files it serves, and the hooks under
 * /standin/ that tests use.
 */
final class AppApi {

    static final String FILE_HOST = "http://emoji.example/";
    static final String PAGE = "http://m.emojiapp.example/index.php?g=fica&m=Mobile&a=";
    private static final Pattern CROP = Pattern.compile("imageMogr2/crop/!(\\d+)x(\\d+)");

    private final Store store;
    private final Random random = new Random();
    private int wordIndex;

    AppApi(Store store) {
        this.store = store;
    }

    /** One call: the data to send, or an error thrown as Fail. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    void handle(Exchange ex) {
        synchronized (store) {
            // As PHP's sessions (no strict mode): an id the server does not know (say, from before
            // a reset) starts a new session under that id, so calls sent together stay in one.
            String sid = ex.header("msession");
            if (sid == null || sid.isEmpty()) {
                sid = UUID.randomUUID().toString().replace("-", "");
            }
            if (!store.sessions.containsKey(sid)) {
                store.sessions.put(sid, "");
            }
            ex.outHeaders.put("msession", sid);
            if ("fica".equals(ex.param("g"))) {
                ex.text("text/html; charset=utf-8", page(ex));
                return;
            }
            JsonObject answer = new JsonObject();
            try {
                JsonElement data = call(ex, sid, (ex.param("m") + "/" + ex.param("a")).toLowerCase());
                answer.addProperty("status", 1);
                answer.addProperty("msg", isEmpty(data) ? "no data" : "ok");
                answer.add("data", data);
            } catch (Fail f) {
                answer.addProperty("status", f.status);
                answer.addProperty("msg", f.getMessage());
                answer.add("data", new JsonArray());
            }
            ex.text("application/json; charset=utf-8", answer.toString());
        }
    }

    private static boolean isEmpty(JsonElement data) {
        return data.isJsonNull() || data.isJsonArray() && data.getAsJsonArray().size() == 0
                || data.isJsonObject() && data.getAsJsonObject().size() == 0;
    }

    private JsonElement call(Exchange ex, String sid, String call) {
        String me = store.sessions.get(sid);
        switch (call) {
            // ---- log in, session, user ----
            case "socket/logincode":
                return sendCode(ex.param("mobile"));
            case "socket/logincheckcode":
                return checkCode(ex, sid);
            case "socket/loginoauth":
                return loginOauth(ex, sid);
            case "socket/adddevice": {
                JsonObject device = new JsonObject();
                device.addProperty("uid", need(ex, "uid"));
                for (String k : new String[]{"type_id", "device_name", "os_name", "os_version"}) {
                    device.addProperty(k, ex.param(k) == null ? "" : ex.param(k));
                }
                return new JsonPrimitive(store.insert("devices", device).get("id").getAsString());
            }
            case "user/logout":
                store.sessions.put(sid, "");
                return new JsonPrimitive("1");
            case "socket/get_userinfo": {
                JsonObject user = user(need(ex, "uid"));
                return userView(user, me, s(user, "id").equals(me));
            }
            case "user/setuserinfo": {
                JsonObject user = user(login(me));
                for (String k : new String[]{"gender", "birthday", "nickname", "intro", "province", "city"}) {
                    if (ex.param(k) != null) {
                        user.addProperty(k, ex.param(k));
                    }
                }
                if (ex.param("nickname") != null) {
                    user.addProperty("uname", ex.param("nickname"));
                }
                return new JsonPrimitive("1");
            }
            case "emoji/uploaduseravatar": {
                JsonObject user = user(login(me));
                String key = "data/upload/avatar/" + need(ex, "avatar");
                if (store.file(key) == null) {
                    throw new Fail(0, "no such file");
                }
                user.addProperty("avatar", FILE_HOST + key);
                return new JsonPrimitive(FILE_HOST + key);
            }
            case "socket/bindoauth":
                return bindOauth(ex, login(me));
            case "socket/unbindoauth":
                store.remove("oauth", "uid", login(me), "type", need(ex, "type"));
                return userView(user(me), me, true);
            case "socket/isnewtips":
                return tips(me);
            case "socket/checkversion":
            case "socket/getsoftinfo":
                return store.setting("soft");
            case "user/feedback": {
                JsonObject row = new JsonObject();
                row.addProperty("uid", me);
                row.addProperty("content", need(ex, "content"));
                row.addProperty("contact", ex.param("contact") == null ? "" : ex.param("contact"));
                return new JsonPrimitive(store.insert("feedback", row).get("id").getAsString());
            }
            case "user/invite": {
                JsonObject row = new JsonObject();
                row.addProperty("uid", login(me));
                row.addProperty("contact", need(ex, "contact"));
                return new JsonPrimitive(store.insert("invites", row).get("id").getAsString());
            }
            // ---- home ----
            case "emoji/gethomecategory":
                return Store.array(store.table("categories"));
            case "socket/getadlist":
                return Store.array(slice(store.table("banners"), ex).items);
            case "emoji/getemojibytpye": {
                String tid = ex.param("tid");
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject e : emojis()) {
                    if ("1".equals(s(e, "open")) && (tid == null || "0".equals(tid) || tid.equals(s(e, "tid")))) {
                        list.add(e);
                    }
                }
                return pageOfEmoji(list, ex, me);
            }
            case "emoji/get_myemoji": {
                String uid = ex.param("uid") != null ? ex.param("uid") : login(me);
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject e : emojis()) {
                    if (uid.equals(s(e, "uid")) && (uid.equals(me) || "1".equals(s(e, "open")))) {
                        list.add(e);
                    }
                }
                return pageOfEmoji(list, ex, me);
            }
            // ---- emoji ----
            case "emoji/get_emojilikelist": {
                JsonObject e = emoji(need(ex, "id"));
                e.addProperty("hits", i(e, "hits") + 1);
                return emojiView(e, me, 50);
            }
            case "emoji/openemoji": {
                JsonObject e = ownEmoji(need(ex, "eid"), login(me));
                e.addProperty("open", "1".equals(need(ex, "open")) ? "1" : "0");
                return new JsonPrimitive(s(e, "open"));
            }
            case "emoji/delemoji": {
                ownEmoji(need(ex, "eid"), login(me)).addProperty("isdel", "1");
                return new JsonPrimitive("1");
            }
            case "emoji/report": {
                JsonObject row = new JsonObject();
                row.addProperty("uid", me);
                row.addProperty("eid", emoji(need(ex, "eid")).get("id").getAsString());
                row.addProperty("reason", ex.param("reason") == null ? "" : ex.param("reason"));
                return new JsonPrimitive(store.insert("reports", row).get("id").getAsString());
            }
            case "emoji/sharecensus": {
                JsonObject e = emoji(need(ex, "eid"));
                e.addProperty("shares", i(e, "shares") + 1);
                return new JsonPrimitive(s(e, "shares"));
            }
            case "emoji/addemoji":
                return addEmoji(ex, login(me), need(ex, "key"));
            case "emoji/uploademoji": {
                login(me);
                Object[] file = ex.files.get("files");
                if (file == null) {
                    throw new Fail(0, "no file");
                }
                String name = (String) file[0];
                String key = "data/upload/emoji/" + new SimpleDateFormat("yyyy_MM").format(new Date()) + "/"
                        + System.currentTimeMillis() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
                store.uploads.put(key, new Object[]{file[1], file[2]});
                return addEmoji(ex, me, key);
            }
            case "emoji/getword": {
                JsonArray words = store.setting("words").getAsJsonArray();
                return words.get(wordIndex++ % words.size());
            }
            case "emoji/getagreement":
                return new JsonPrimitive(PAGE + "agreement");
            case "emoji/getemojius":
                return new JsonPrimitive(PAGE + "about");
            case "emoji/getplayemojiurl":
                return new JsonPrimitive(PAGE + "howto");
            case "emoji/getactivityurl": {
                JsonObject info = new JsonObject();
                info.addProperty("url", PAGE + "play");
                info.addProperty("sharetitle", pageTitle("play"));
                info.addProperty("shareinfo", pageText("play"));
                info.addProperty("shareimg", FILE_HOST + "data/upload/share.png");
                return info;
            }
            case "emoji/getshareurl": {
                JsonObject info = new JsonObject();
                info.addProperty("url", PAGE + "invite&uid=" + me);
                info.addProperty("title", pageTitle("invite"));
                info.addProperty("info", pageText("invite"));
                info.addProperty("shareimg", FILE_HOST + "data/upload/share.png");
                return info;
            }
            case "emoji/shareemojilist": {
                JsonObject album = new JsonObject();
                StringBuilder ids = new StringBuilder();
                for (String id : need(ex, "eid").split(",")) {
                    ids.append(ids.length() == 0 ? "" : ",").append(s(emoji(id), "id"));
                }
                album.addProperty("uid", me);
                album.addProperty("eids", ids.toString());
                return new JsonPrimitive(PAGE + "album&id=" + s(store.insert("albums", album), "id"));
            }
            // ---- likes ----
            case "like/addlike":
            case "like/cancellike": {
                JsonObject e = emoji(need(ex, "eid"));
                String eid = s(e, "id");
                store.remove("likes", "uid", login(me), "eid", eid);
                if (call.equals("like/addlike")) {
                    JsonObject like = new JsonObject();
                    like.addProperty("uid", me);
                    like.addProperty("eid", eid);
                    store.insert("likes", like);
                    message(s(e, "uid"), me, 31, 3, e, null);
                }
                return new JsonPrimitive(String.valueOf(store.where("likes", "eid", eid).size()));
            }
            case "like/get_likelist": {
                String uid = ex.param("uid") != null && !ex.param("uid").isEmpty() ? ex.param("uid") : login(me);
                List<JsonObject> likes = newestFirst(store.where("likes", "uid", uid));
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject like : likes) {
                    JsonObject e = store.byId("emoji", s(like, "eid"));
                    if (e != null && !"1".equals(s(e, "isdel")) && ("1".equals(s(e, "open")) || s(e, "uid").equals(me))) {
                        list.add(like);
                    }
                }
                Page p = slice(list, ex);
                JsonArray items = new JsonArray();
                for (JsonObject like : p.items) {
                    JsonObject v = emojiView(store.byId("emoji", s(like, "eid")), me, 8);
                    v.addProperty("id", s(like, "id"));
                    items.add(v);
                }
                return p.wrap(items);
            }
            case "like/get_likeuserlist": {
                List<JsonObject> likes = newestFirst(store.where("likes", "eid", s(emoji(need(ex, "eid")), "id")));
                return pageOfUsers(likes, "uid", ex, me);
            }
            // ---- follows ----
            case "follow/addfollow":
            case "follow/cancelfollow": {
                String fid = s(user(need(ex, "fid")), "id");
                if (fid.equals(login(me))) {
                    throw new Fail(0, "cannot follow oneself");
                }
                store.remove("follows", "uid", me, "fid", fid);
                if (call.equals("follow/addfollow")) {
                    JsonObject f = new JsonObject();
                    f.addProperty("uid", me);
                    f.addProperty("fid", fid);
                    store.insert("follows", f);
                    message(fid, me, 30, 1, null, null);
                    return new JsonPrimitive("1");
                }
                return new JsonPrimitive("0");
            }
            case "follow/get_followlistbyuid":
                return pageOfUsers(newestFirst(store.where("follows", "uid", s(user(need(ex, "uid")), "id"))), "fid", ex, me);
            case "follow/get_fanslistbyuid":
                return pageOfUsers(newestFirst(store.where("follows", "fid", s(user(need(ex, "uid")), "id"))), "uid", ex, me);
            case "follow/get_userlist": {
                List<JsonObject> others = new ArrayList<JsonObject>();
                for (JsonObject u : store.table("users")) {
                    if (!s(u, "id").equals(me)) {
                        JsonObject row = new JsonObject();
                        row.addProperty("uid", s(u, "id"));
                        others.add(row);
                    }
                }
                Page p = slice(others, ex);
                JsonArray items = new JsonArray();
                for (JsonObject row : p.items) {
                    items.add(userView(user(s(row, "uid")), me, false));
                }
                return items;
            }
            case "follow/get_emojibyfollownew":
                // a guest follows nobody: an empty page, as for a user who follows nobody
                return me == null || me.isEmpty() ? new JsonObject() : followFeed(ex, me);
            case "follow/isinvitation":
                if (me != null && !me.isEmpty()) {
                    user(me).addProperty("contacts_seen", String.valueOf(Store.now()));
                }
                return invitation(need(ex, "strlist"), me, null);
            case "follow/isinvitationweibo":
                return invitation(need(ex, "strlist"), me, "3");
            // ---- comments ----
            case "comment/emojicommentlist": {
                String eid = s(emoji(need(ex, "emoji_id")), "id");
                Page p = slice(newestFirst(store.where("comments", "emoji_id", eid)), ex);
                JsonArray items = new JsonArray();
                for (JsonObject c : p.items) {
                    items.add(commentView(c, me));
                }
                return p.wrap(items);
            }
            case "comment/addcomment":
                return addComment(ex, login(me));
            case "comment/delcomment": {
                JsonObject c = store.byId("comments", need(ex, "id"));
                if (c == null || !s(c, "uid").equals(login(me))) {
                    throw new Fail(0, "not your comment");
                }
                store.remove("comments", "id", s(c, "id"), null, null);
                return new JsonPrimitive("1");
            }
            // ---- activities (topics) ----
            case "emoji_activity/activity_list": {
                Page p = slice(newestFirst(store.table("activities")), ex);
                JsonArray items = new JsonArray();
                for (JsonObject a : p.items) {
                    items.add(activityView(a, me));
                }
                return p.wrap(items);
            }
            case "emoji_activity/activity_info":
                return activityView(activity(need(ex, "aid")), me);
            case "emoji_activity/emoji_list": {
                String aid = s(activity(need(ex, "aid")), "id");
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject join : store.where("joins", "aid", aid)) {
                    JsonObject e = store.byId("emoji", s(join, "eid"));
                    if (e != null && !"1".equals(s(e, "isdel")) && "1".equals(s(e, "open"))) {
                        list.add(e);
                    }
                }
                list = newestFirst(list);
                if ("1".equals(ex.param("tabid"))) {
                    Collections.sort(list, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            return store.where("likes", "eid", s(b, "id")).size() - store.where("likes", "eid", s(a, "id")).size();
                        }
                    });
                }
                return pageOfEmoji(list, ex, me);
            }
            case "emoji_activity/myemoji": {
                JsonObject a = activity(need(ex, "aid"));
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (JsonObject e : emojis()) {
                    if (s(e, "uid").equals(login(me)) && joined(s(a, "id"), s(e, "id")) == null) {
                        mine.add(e);
                    }
                }
                Page p = slice(mine, ex);
                JsonArray items = new JsonArray();
                for (JsonObject e : p.items) {
                    JsonObject v = emojiView(e, me, 0);
                    v.addProperty("info", s(e, "title"));
                    items.add(v);
                }
                JsonObject data = p.wrap(items);
                if (data.size() > 0) {
                    data.addProperty("bits", i(a, "bits"));
                    data.addProperty("iscount", joinedCount(s(a, "id"), me));
                }
                return data;
            }
            case "emoji_activity/joinactivity":
                return join(ex, login(me));
            // ---- camera themes ----
            case "resources/get_restypelist":
                return themes(ex.param("aid"));
            // ---- videos ----
            case "vedio/getlists": {
                Page p = slice(newestFirst(store.table("videos")), ex);
                JsonArray items = new JsonArray();
                for (JsonObject v : p.items) {
                    items.add(videoView(v, me));
                }
                return p.wrap(items);
            }
            case "vedio/like": {
                JsonObject v = video(need(ex, "vid"));
                store.remove("video_likes", "uid", login(me), "vid", s(v, "id"));
                if ("1".equals(need(ex, "blike"))) {
                    JsonObject like = new JsonObject();
                    like.addProperty("uid", me);
                    like.addProperty("vid", s(v, "id"));
                    store.insert("video_likes", like);
                }
                return new JsonPrimitive(String.valueOf(store.where("video_likes", "vid", s(v, "id")).size()));
            }
            case "vedio/share": {
                JsonObject v = video(need(ex, "vid"));
                v.addProperty("shares", i(v, "shares") + 1);
                JsonObject share = new JsonObject();
                share.addProperty("url", PAGE + "video&id=" + s(v, "id"));
                share.addProperty("title", s(v, "v_title"));
                share.addProperty("img", s(v, "v_pic"));
                share.addProperty("desc", s(v, "v_dec"));
                return share;
            }
            case "vedio/vedio": {
                JsonObject v = video(need(ex, "id"));
                v.addProperty("hits", i(v, "hits") + 1);
                return new JsonPrimitive(s(v, "play"));
            }
            // ---- upload ----
            case "qiniu/getuploadtoken":
                login(me);
                return new JsonPrimitive(OutsideHosts.uploadToken(need(ex, "key")));
            // ---- messages ----
            case "socket/listmessage": {
                List<JsonObject> mine = newestFirst(store.where("messages", "to_uid", login(me)));
                Page p = slice(mine, ex);
                JsonArray items = new JsonArray();
                for (JsonObject m : p.items) {
                    JsonObject v = m.deepCopy();
                    v.remove("to_uid");
                    v.getAsJsonObject("content").addProperty("msgid", i(m, "id"));
                    items.add(v);
                    m.addProperty("isread", 1);
                }
                return p.wrap(items);
            }
            case "socket/del_pushapp": {
                if (store.remove("messages", "id", need(ex, "id"), "to_uid", login(me)) == 0) {
                    throw new Fail(0, "no such message");
                }
                return new JsonPrimitive("1");
            }
            default:
                throw new Fail(0, "unknown call " + call);
        }
    }

    // ---------------------------------------------------------------- log in

    private JsonElement sendCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new Fail(0, "wrong mobile number");
        }
        String code = String.format("%04d", random.nextInt(10000));
        store.codes.put(mobile, new Object[]{code, System.currentTimeMillis()});
        // one word: the app reads this data with Gson as a String (LoginActivity.requestLoginCode)
        return new JsonPrimitive("sent");
    }

    private JsonElement checkCode(Exchange ex, String sid) {
        String mobile = need(ex, "mobile");
        Object[] sent = store.codes.get(mobile);
        if (sent == null || !sent[0].equals(ex.param("code"))
                || System.currentTimeMillis() - (Long) sent[1] > 10 * 60 * 1000L) {
            throw new Fail(0, "wrong code");
        }
        store.codes.remove(mobile);
        JsonObject user = store.first("users", "tel", mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("tel", mobile);
            user.addProperty("username", mobile);
            user.addProperty("nickname", "user" + mobile.substring(7));
            user.addProperty("uname", "user" + mobile.substring(7));
            user.addProperty("avatar", FILE_HOST + "data/upload/avatar/default.png");
            user = store.insert("users", user);
        }
        // the account that loginOauth answered with status 2 on this session, whatever its type
        // (else, as before, the WeChat openid that the app sends)
        JsonObject pending = store.first("pending_oauth", "sid", sid);
        String openid = ex.param("wxopenid");
        if (pending == null && openid != null) {
            pending = store.first("pending_oauth", "openid", openid);
        }
        if (pending != null) {
            store.table("pending_oauth").remove(pending);
            pending.remove("sid");
            pending.addProperty("uid", s(user, "id"));
            store.remove("oauth", "uid", s(user, "id"), "type", s(pending, "type"));
            store.insert("oauth", pending);
        }
        store.sessions.put(sid, s(user, "id"));
        return userView(user, s(user, "id"), true);
    }

    private JsonElement loginOauth(Exchange ex, String sid) {
        JsonObject oauth = oauthRow(ex);
        JsonObject bound = null;
        for (JsonObject o : store.where("oauth", "openid", s(oauth, "openid"))) {
            if (s(o, "type").equals(s(oauth, "type"))) {
                bound = o;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("session_id", sid);
        if (bound == null) {
            // A first sign-in: the app then logs in by phone on this session, which binds it.
            store.remove("pending_oauth", "openid", s(oauth, "openid"), null, null);
            store.remove("pending_oauth", "sid", sid, null, null);
            oauth.addProperty("sid", sid);
            store.insert("pending_oauth", oauth);
            answer.addProperty("status", 2);
            answer.add("user", JsonNull.INSTANCE);
        } else {
            JsonObject user = user(s(bound, "uid"));
            store.sessions.put(sid, s(user, "id"));
            answer.addProperty("status", 1);
            answer.add("user", userView(user, s(user, "id"), true));
        }
        return answer;
    }

    private JsonElement bindOauth(Exchange ex, String me) {
        JsonObject oauth = oauthRow(ex);
        for (JsonObject o : store.where("oauth", "openid", s(oauth, "openid"))) {
            if (s(o, "type").equals(s(oauth, "type")) && !s(o, "uid").equals(me)) {
                throw new Fail(0, "bound to another user");
            }
        }
        store.remove("oauth", "uid", me, "type", s(oauth, "type"));
        oauth.addProperty("uid", me);
        store.insert("oauth", oauth);
        return userView(user(me), me, true);
    }

    /** The sign-in user as the app posts it: WeChat user info, QQ user info (+openid) or a Weibo user. */
    private static JsonObject oauthRow(Exchange ex) {
        String type = need(ex, "type");
        JsonObject o;
        try {
            o = JsonParser.parseString(need(ex, "oauth")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new Fail(0, "bad oauth");
        }
        String openid = ex.param("openid") != null ? ex.param("openid")
                : o.has("openid") ? s(o, "openid") : o.has("idstr") ? s(o, "idstr") : s(o, "id");
        if (openid.isEmpty()) {
            throw new Fail(0, "no openid");
        }
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("openid", openid);
        row.addProperty("nickname", first(o, "nickname", "screen_name", "name"));
        row.addProperty("avatar", first(o, "headimgurl", "figureurl_qq_2", "avatar_large", "profile_image_url"));
        row.addProperty("gender", first(o, "sex", "gender"));
        row.addProperty("province", first(o, "province"));
        row.addProperty("city", first(o, "city"));
        row.addProperty("country", first(o, "country"));
        return row;
    }

    private static String first(JsonObject o, String... fields) {
        for (String f : fields) {
            if (!s(o, f).isEmpty()) {
                return s(o, f);
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- views

    private JsonObject userView(JsonObject user, String me, boolean own) {
        JsonObject v = user.deepCopy();
        String id = s(user, "id");
        if (!own) {
            v.remove("tel");
        }
        v.addProperty("uid", id);
        v.addProperty("uname", s(user, "nickname"));
        v.addProperty("avatar_thumb", s(user, "avatar"));
        int emojiCnt = 0;
        for (JsonObject e : emojis()) {
            if (s(e, "uid").equals(id) && (own || "1".equals(s(e, "open")))) {
                emojiCnt++;
            }
        }
        v.addProperty("emojiCnt", String.valueOf(emojiCnt));
        v.addProperty("likeCnt", String.valueOf(store.where("likes", "uid", id).size()));
        v.addProperty("followCnt", String.valueOf(store.where("follows", "uid", id).size()));
        v.addProperty("targetCnt", String.valueOf(store.where("follows", "fid", id).size()));
        v.addProperty("isfollow", follows(me, id) ? "1" : "0");
        if (own) {
            v.add("oauth", Store.array(store.where("oauth", "uid", id)));
            for (Map.Entry<String, String> session : store.sessions.entrySet()) {
                if (session.getValue().equals(id)) {
                    v.addProperty("session_id", session.getKey());
                }
            }
        }
        return v;
    }

    private JsonObject smallUser(String uid, String me) {
        JsonObject u = user(uid);
        JsonObject v = new JsonObject();
        v.addProperty("id", uid);
        v.addProperty("uid", uid);
        v.addProperty("uname", s(u, "nickname"));
        v.addProperty("username", s(u, "username"));
        v.addProperty("nickname", s(u, "nickname"));
        v.addProperty("avatar", s(u, "avatar"));
        v.addProperty("avatar_thumb", s(u, "avatar"));
        v.addProperty("intro", s(u, "intro"));
        v.addProperty("isfollow", follows(me, uid) ? "1" : "0");
        return v;
    }

    private JsonObject emojiView(JsonObject e, String me, int likers) {
        JsonObject v = e.deepCopy();
        String id = s(e, "id");
        JsonObject author = user(s(e, "uid"));
        v.addProperty("eid", id);
        v.addProperty("uname", s(author, "nickname"));
        v.addProperty("avatar", s(author, "avatar"));
        v.addProperty("avatar_thumb", s(author, "avatar"));
        v.addProperty("gif_jpg", s(e, "img"));
        v.addProperty("min_jpg", s(e, "img"));
        v.addProperty("minimg", s(e, "img"));
        v.addProperty("midimg", s(e, "img"));
        v.addProperty("isdel", "1".equals(s(e, "isdel")) ? "1" : "0");
        v.addProperty("status", "1");
        List<JsonObject> likes = newestFirst(store.where("likes", "eid", id));
        v.addProperty("likes", String.valueOf(likes.size()));
        v.addProperty("comments", String.valueOf(store.where("comments", "emoji_id", id).size()));
        v.addProperty("islike", store.where("likes", "eid", id).stream().anyMatch(l -> s(l, "uid").equals(me)) ? "1" : "0");
        v.addProperty("isfollow", follows(me, s(e, "uid")) ? "1" : "0");
        v.addProperty("share_url", PAGE + "emoji&id=" + id);
        JsonArray likelist = new JsonArray();
        for (JsonObject like : likes.subList(0, Math.min(likers, likes.size()))) {
            JsonObject liker = smallUser(s(like, "uid"), me);
            liker.addProperty("id", s(like, "id"));
            liker.addProperty("eid", id);
            liker.addProperty("add_time", s(like, "add_time"));
            likelist.add(liker);
        }
        v.add("likelist", likelist);
        return v;
    }

    private JsonObject commentView(JsonObject c, String me) {
        JsonObject v = c.deepCopy();
        JsonObject author = user(s(c, "uid"));
        v.addProperty("uname", s(author, "nickname"));
        v.addProperty("avatar", s(author, "avatar"));
        v.addProperty("avatar_thumb", s(author, "avatar"));
        v.addProperty("status", "1");
        v.addProperty("likes", "0");
        v.addProperty("islike", "0");
        JsonObject parent = s(c, "pid").isEmpty() ? null : store.byId("comments", s(c, "pid"));
        if (parent != null) {
            v.addProperty("puid", s(parent, "uid"));
            v.addProperty("puname", s(user(s(parent, "uid")), "nickname"));
            v.addProperty("pinfo", s(c, "info"));
        }
        JsonObject reply = s(c, "eid").isEmpty() ? null : store.byId("emoji", s(c, "eid"));
        if (reply != null) {
            v.addProperty("ptitle", s(reply, "title"));
            v.addProperty("pgif_jpg", s(reply, "img"));
            v.addProperty("pmin_jpg", s(reply, "img"));
            v.addProperty("pgif_num", s(reply, "gif_num"));
            v.addProperty("pgif_delay", s(reply, "gif_delay"));
            v.addProperty("popen", s(reply, "open"));
        }
        return v;
    }

    private JsonObject activityView(JsonObject a, String me) {
        JsonObject v = a.deepCopy();
        long now = Store.now();
        v.addProperty("isstart", now >= Long.parseLong(s(a, "start_time")) ? 1 : 0);
        v.addProperty("isend", now > Long.parseLong(s(a, "end_time")) ? 1 : 0);
        v.addProperty("iscount", me == null || me.isEmpty() ? 0 : joinedCount(s(a, "id"), me));
        v.addProperty("shareurl", PAGE + "topic&aid=" + s(a, "id"));
        v.addProperty("sharetitle", s(a, "title"));
        v.addProperty("shareinfo", s(a, "introduction"));
        v.addProperty("shareimg", s(a, "img"));
        JsonArray list = new JsonArray();
        for (JsonObject join : newestFirst(store.where("joins", "aid", s(a, "id")))) {
            JsonObject e = store.byId("emoji", s(join, "eid"));
            if (e != null && "1".equals(s(e, "open")) && !"1".equals(s(e, "isdel")) && list.size() < 4) {
                list.add(emojiView(e, me, 0));
            }
        }
        v.add("emojilist", list);
        return v;
    }

    private JsonObject videoView(JsonObject video, String me) {
        JsonObject v = video.deepCopy();
        List<JsonObject> likes = store.where("video_likes", "vid", s(video, "id"));
        v.addProperty("likes", likes.size());
        v.addProperty("islike", likes.stream().anyMatch(l -> s(l, "uid").equals(me)) ? 1 : 0);
        return v;
    }

    // ---------------------------------------------------------------- jobs

    private JsonElement addComment(Exchange ex, String me) {
        JsonObject e = emoji(need(ex, "emoji_id"));
        String info = ex.param("info") == null ? "" : ex.param("info").trim();
        String eid = ex.param("eid") == null ? "" : ex.param("eid");
        if (info.isEmpty() && eid.isEmpty()) {
            throw new Fail(0, "empty comment");
        }
        if (!eid.isEmpty()) {
            emoji(eid);
        }
        JsonObject c = new JsonObject();
        c.addProperty("emoji_id", s(e, "id"));
        c.addProperty("uid", me);
        c.addProperty("info", info);
        c.addProperty("eid", eid);
        String pid = ex.param("pid") == null ? "" : ex.param("pid");
        JsonObject parent = pid.isEmpty() ? null : store.byId("comments", pid);
        if (!pid.isEmpty() && (parent == null || !s(parent, "emoji_id").equals(s(e, "id")))) {
            throw new Fail(0, "no such comment");
        }
        c.addProperty("pid", pid);
        store.insert("comments", c);
        message(s(e, "uid"), me, 32, 3, e, info);
        if (parent != null) {
            message(s(parent, "uid"), me, 38, 4, e, info);
        }
        return commentView(c, me);
    }

    private JsonElement addEmoji(Exchange ex, String me, String key) {
        if (store.file(key) == null) {
            throw new Fail(0, "no such file");
        }
        JsonObject e = new JsonObject();
        e.addProperty("uid", me);
        e.addProperty("tid", ex.param("tid") == null ? "0" : ex.param("tid"));
        e.addProperty("title", ex.param("title") == null ? "" : ex.param("title"));
        e.addProperty("img", FILE_HOST + key);
        e.addProperty("gif_num", need(ex, "gif_num"));
        e.addProperty("gif_delay", need(ex, "gif_delay"));
        e.addProperty("theme_id", ex.param("theme_id") == null ? "" : ex.param("theme_id"));
        e.addProperty("open", "0".equals(ex.param("open")) ? "0" : "1");
        e.addProperty("hits", "0");
        store.insert("emoji", e);
        String aid = ex.param("aid");
        if (aid != null && !aid.isEmpty()) {
            JsonObject join = new JsonObject();
            join.addProperty("aid", s(activity(aid), "id"));
            join.addProperty("eid", s(e, "id"));
            join.addProperty("uid", me);
            store.insert("joins", join);
        }
        JsonObject info = new JsonObject();
        info.addProperty("img", s(e, "img"));
        info.addProperty("url", s(e, "img"));
        info.addProperty("share_url", PAGE + "emoji&id=" + s(e, "id"));
        info.add("emoji", emojiView(e, me, 0));
        return info;
    }

    private JsonElement join(Exchange ex, String me) {
        JsonObject a = activity(need(ex, "aid"));
        String aid = s(a, "id");
        if (Store.now() > Long.parseLong(s(a, "end_time"))) {
            throw new Fail(0, "the activity has ended");
        }
        List<String> ids = new ArrayList<String>();
        for (String id : need(ex, "emojiid").split(",")) {
            JsonObject e = ownEmoji(id.trim(), me);
            if (joined(aid, s(e, "id")) == null && !ids.contains(s(e, "id"))) {
                ids.add(s(e, "id"));
            }
        }
        if (ids.isEmpty()) {
            throw new Fail(0, "nothing to join");
        }
        if (joinedCount(aid, me) + ids.size() > i(a, "bits")) {
            throw new Fail(0, "too many");
        }
        for (String id : ids) {
            JsonObject join = new JsonObject();
            join.addProperty("aid", aid);
            join.addProperty("eid", id);
            join.addProperty("uid", me);
            store.insert("joins", join);
        }
        return new JsonPrimitive(String.valueOf(joinedCount(aid, me)));
    }

    private JsonElement followFeed(Exchange ex, String me) {
        List<JsonObject> followed = newestFirst(store.where("follows", "uid", me));
        List<JsonObject> withEmoji = new ArrayList<JsonObject>();
        for (JsonObject f : followed) {
            for (JsonObject e : emojis()) {
                if (s(e, "uid").equals(s(f, "fid")) && "1".equals(s(e, "open"))) {
                    withEmoji.add(f);
                    break;
                }
            }
        }
        Page p = slice(withEmoji, ex);
        JsonArray items = new JsonArray();
        for (JsonObject f : p.items) {
            String uid = s(f, "fid");
            List<JsonObject> theirs = new ArrayList<JsonObject>();
            for (JsonObject e : emojis()) {
                if (s(e, "uid").equals(uid) && "1".equals(s(e, "open"))) {
                    theirs.add(e);
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("count", String.valueOf(theirs.size()));
            item.addProperty("recommend", "0");
            item.addProperty("last_time", s(theirs.get(0), "add_time"));
            item.addProperty("isfollow", "1");
            item.add("user", smallUser(uid, me));
            JsonArray list = new JsonArray();
            for (JsonObject e : theirs.subList(0, Math.min(3, theirs.size()))) {
                list.add(emojiView(e, me, 8));
            }
            item.add("emojis", list);
            items.add(item);
        }
        user(me).addProperty("follow_seen", String.valueOf(Store.now()));
        JsonObject data = p.wrap(items);
        if (data.size() > 0) {
            // 1 asks the user to look for friends in the contacts, until isInvitation was called
            data.addProperty("isContact", s(user(me), "contacts_seen").isEmpty() ? 1 : 0);
        }
        return data;
    }

    private JsonElement tips(String me) {
        int unread = 0;
        int fresh = 0;
        if (me != null && !me.isEmpty()) {
            for (JsonObject m : store.where("messages", "to_uid", me)) {
                unread += i(m, "isread") == 1 ? 0 : 1;
            }
            long seen = Long.parseLong("0" + s(user(me), "follow_seen"));
            for (JsonObject f : store.where("follows", "uid", me)) {
                for (JsonObject e : emojis()) {
                    if (s(e, "uid").equals(s(f, "fid")) && "1".equals(s(e, "open")) && Long.parseLong(s(e, "add_time")) > seen) {
                        fresh++;
                    }
                }
            }
        }
        JsonObject tip = new JsonObject();
        JsonObject follow = new JsonObject();
        follow.addProperty("isTip", fresh > 0 ? "1" : "0");
        follow.addProperty("count", String.valueOf(fresh));
        JsonObject message = new JsonObject();
        message.addProperty("isTip", unread > 0 ? "1" : "0");
        message.addProperty("count", String.valueOf(unread));
        tip.add("followTip", follow);
        tip.add("messageTip", message);
        return tip;
    }

    private JsonElement invitation(String list, String me, String oauthType) {
        JsonObject data = new JsonObject();
        for (String key : list.split(",")) {
            key = key.trim();
            if (key.isEmpty()) {
                continue;
            }
            JsonObject user = null;
            if (oauthType == null) {
                user = store.first("users", "tel", key.replaceAll("[^0-9]", "").replaceAll("^86(?=1\\d{10}$)", ""));
            } else {
                for (JsonObject o : store.where("oauth", "openid", key)) {
                    if (s(o, "type").equals(oauthType)) {
                        user = store.byId("users", s(o, "uid"));
                    }
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("isUser", user == null ? "0" : "1");
            row.addProperty("isfollow", user != null && follows(me, s(user, "id")) ? "1" : "0");
            row.add("user", user == null ? JsonNull.INSTANCE : smallUser(s(user, "id"), me));
            data.add(key, row);
        }
        return data;
    }

    private JsonElement themes(String aid) {
        JsonArray data = new JsonArray();
        for (JsonObject category : store.table("theme_categories")) {
            if (!s(category, "aid").isEmpty() && !s(category, "aid").equals(aid)) {
                continue;
            }
            JsonObject v = category.deepCopy();
            v.add("resource", Store.array(store.where("themes", "category_id", s(category, "id"))));
            if (s(category, "aid").isEmpty()) {
                data.add(v);
            } else {
                JsonArray first = new JsonArray();
                first.add(v);
                first.addAll(data);
                data = first;
            }
        }
        return data;
    }

    /**
     * A message to a user about what another did; type: 1 user, 3..5 emoji. A follow (no emoji)
     * reads as plain text with the follower's name; the other templates hold #F0# where the app
     * puts data[0].title (NotificationAdapter).
     */
    private void message(String to, String from, int messageType, int type, JsonObject emoji, String comment) {
        if (to.equals(from)) {
            return;
        }
        JsonObject sender = user(from);
        JsonObject d = new JsonObject();
        d.addProperty("uid", from);
        d.addProperty("uname", s(sender, "nickname"));
        d.addProperty("avatar", s(sender, "avatar"));
        d.addProperty("type", String.valueOf(type));
        d.addProperty("eid", s(emoji, "id"));
        d.addProperty("title", emoji == null ? s(sender, "nickname") : s(emoji, "title"));
        d.addProperty("url", s(emoji, "img"));
        d.addProperty("comment", comment == null ? "" : comment);
        JsonObject content = new JsonObject();
        String text = s(store.setting("messages").getAsJsonObject(), String.valueOf(messageType));
        content.addProperty("message", emoji == null ? s(sender, "nickname") + " " + text : text);
        content.addProperty("uname", s(sender, "nickname"));
        content.addProperty("avatar", s(sender, "avatar"));
        content.addProperty("uid", from);
        content.addProperty("comment", comment == null ? "" : comment);
        JsonArray data = new JsonArray();
        data.add(d);
        content.add("data", data);
        JsonObject m = new JsonObject();
        m.addProperty("to_uid", to);
        m.addProperty("messageType", String.valueOf(messageType));
        m.addProperty("isread", 0);
        m.addProperty("message", s(content, "message"));
        m.add("content", content);
        store.insert("messages", m);
    }

    // ---------------------------------------------------------------- lookups

    private static String need(Exchange ex, String name) {
        String v = ex.param(name);
        if (v == null || v.isEmpty()) {
            throw new Fail(0, "missing " + name);
        }
        return v;
    }

    private static String login(String me) {
        if (me == null || me.isEmpty()) {
            throw new Fail(1000, "please log in");
        }
        return me;
    }

    private JsonObject user(String id) {
        JsonObject u = store.byId("users", id);
        if (u == null) {
            throw new Fail(0, "no such user");
        }
        return u;
    }

    private JsonObject emoji(String id) {
        JsonObject e = store.byId("emoji", id);
        if (e == null || "1".equals(s(e, "isdel"))) {
            throw new Fail(0, "no such emoji");
        }
        return e;
    }

    private JsonObject ownEmoji(String id, String me) {
        JsonObject e = emoji(id);
        if (!s(e, "uid").equals(me)) {
            throw new Fail(0, "not your emoji");
        }
        return e;
    }

    private JsonObject activity(String id) {
        JsonObject a = store.byId("activities", id);
        if (a == null) {
            throw new Fail(0, "no such activity");
        }
        return a;
    }

    private JsonObject video(String id) {
        JsonObject v = store.byId("videos", id);
        if (v == null) {
            throw new Fail(0, "no such video");
        }
        return v;
    }

    private boolean follows(String me, String uid) {
        return me != null && store.where("follows", "uid", me).stream().anyMatch(f -> s(f, "fid").equals(uid));
    }

    private JsonObject joined(String aid, String eid) {
        for (JsonObject j : store.where("joins", "aid", aid)) {
            if (s(j, "eid").equals(eid)) {
                return j;
            }
        }
        return null;
    }

    private int joinedCount(String aid, String me) {
        int n = 0;
        for (JsonObject j : store.where("joins", "aid", aid)) {
            JsonObject e = store.byId("emoji", s(j, "eid"));
            n += e != null && s(e, "uid").equals(me) ? 1 : 0;
        }
        return n;
    }

    /** Emoji not deleted, newest first. */
    private List<JsonObject> emojis() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject e : store.table("emoji")) {
            if (!"1".equals(s(e, "isdel"))) {
                list.add(e);
            }
        }
        return newestFirst(list);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int t = Long.compare(Long.parseLong("0" + s(b, "add_time")), Long.parseLong("0" + s(a, "add_time")));
                return t != 0 ? t : Long.compare(Long.parseLong("0" + s(b, "id")), Long.parseLong("0" + s(a, "id")));
            }
        });
        return sorted;
    }

    // ---------------------------------------------------------------- paging

    /** One page of a list: page (from 1) and limit (10 unless given) from the call. */
    private static final class Page {
        List<JsonObject> items;
        int count;
        boolean more;

        /** {count, nextpage (1 while there is more), data}; an empty page is empty data. */
        JsonObject wrap(JsonArray data) {
            JsonObject o = new JsonObject();
            if (data.size() == 0) {
                return o;
            }
            o.addProperty("count", count);
            o.addProperty("nextpage", more ? 1 : 0);
            o.add("data", data);
            return o;
        }
    }

    private static Page slice(List<JsonObject> all, Exchange ex) {
        int page = Math.max(1, number(ex.param("page"), 1));
        int limit = Math.max(1, number(ex.param("limit"), 10));
        Page p = new Page();
        int from = Math.min(all.size(), (page - 1) * limit);
        int to = Math.min(all.size(), from + limit);
        p.items = all.subList(from, to);
        p.count = all.size();
        p.more = to < all.size();
        return p;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private JsonObject pageOfEmoji(List<JsonObject> list, Exchange ex, String me) {
        Page p = slice(list, ex);
        JsonArray items = new JsonArray();
        for (JsonObject e : p.items) {
            items.add(emojiView(e, me, 8));
        }
        return p.wrap(items);
    }

    private JsonObject pageOfUsers(List<JsonObject> rows, String uidField, Exchange ex, String me) {
        Page p = slice(rows, ex);
        JsonArray items = new JsonArray();
        for (JsonObject row : p.items) {
            JsonObject v = smallUser(s(row, uidField), me);
            v.addProperty("target_id", s(row, uidField));
            v.addProperty("add_time", s(row, "add_time"));
            v.addProperty("status", "1");
            items.add(v);
        }
        return p.wrap(items);
    }

    // ---------------------------------------------------------------- pages and files

    private String pageTitle(String name) {
        return s(store.setting("pages").getAsJsonObject().getAsJsonObject(name), "title");
    }

    private String pageText(String name) {
        return s(store.setting("pages").getAsJsonObject().getAsJsonObject(name), "text");
    }

    /** The web pages the app opens: a title, a text, and the images they are about. */
    private String page(Exchange ex) {
        String name = String.valueOf(ex.param("a"));
        StringBuilder images = new StringBuilder();
        String title = pageTitle(name);
        try {
            if (name.equals("emoji")) {
                JsonObject e = emoji(String.valueOf(ex.param("id")));
                title = s(e, "title");
                images.append(s(e, "img"));
            } else if (name.equals("album")) {
                JsonObject album = store.byId("albums", String.valueOf(ex.param("id")));
                for (String id : s(album, "eids").split(",")) {
                    images.append(images.length() == 0 ? "" : " ").append(s(store.byId("emoji", id), "img"));
                }
            } else if (name.equals("video")) {
                JsonObject v = video(String.valueOf(ex.param("id")));
                title = s(v, "v_title");
                images.append(s(v, "v_pic"));
            } else if (name.equals("topic")) {
                JsonObject a = activity(String.valueOf(ex.param("aid")));
                title = s(a, "title");
                images.append(s(a, "img"));
            }
        } catch (Fail f) {
            ex.status = 404;
            title = f.getMessage();
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1><p>")
                .append(pageText(name)).append("</p>");
        for (String img : images.toString().split(" ")) {
            if (!img.isEmpty()) {
                html.append("<img src=\"").append(img).append("\">");
            }
        }
        return html.append("</body></html>").toString();
    }

    /** Files: seed images, uploads, the update package; Qiniu's ?imageInfo and ?imageMogr2/crop. */
    void file(Exchange ex) {
        Object[] f;
        synchronized (store) {
            f = store.file(ex.path.substring(1));
        }
        if (f == null) {
            ex.status = 404;
            ex.text("text/plain", "no such file");
            return;
        }
        byte[] bytes = (byte[]) f[1];
        try {
            // Qiniu's imageInfo also reports colorModel, which this stub leaves out, and here the
            // format comes from the stored content type instead of being read from the image
            // itself.
            if (ex.query.startsWith("imageInfo")) {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                JsonObject info = new JsonObject();
                info.addProperty("size", bytes.length);
                info.addProperty("format", ((String) f[0]).replace("image/", ""));
                info.addProperty("width", img.getWidth());
                info.addProperty("height", img.getHeight());
                ex.text("application/json", info.toString());
                return;
            }
            // Only the crop/!WxH form is honoured here; any other imageMogr2 operations in the
            // query are ignored, unlike Qiniu, which applies them as well.
            Matcher crop = CROP.matcher(ex.query);
            if (crop.find()) {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                int w = Math.min(img.getWidth(), Integer.parseInt(crop.group(1)));
                int h = Math.min(img.getHeight(), Integer.parseInt(crop.group(2)));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The crop always comes back as PNG in this stub, whereas Qiniu keeps the source
                // image's format unless a format is asked for.
                ImageIO.write(img.getSubimage(0, 0, w, h), "png", out);
                ex.contentType = "image/png";
                ex.out = out.toByteArray();
                return;
            }
        } catch (IOException | RuntimeException e) {
            ex.status = 400;
            ex.text("text/plain", "not an image");
            return;
        }
        ex.contentType = (String) f[0];
        ex.out = bytes;
    }

    // ---------------------------------------------------------------- test hooks

    /**
     * For tests only: GET /standin/code?mobile=N (the last code sent to N), POST /standin/reset
     * (back to the seed), POST /standin/put?table=T with fields (adds a row, answers it),
     * GET /standin/get?table=T[&field=value...] (the rows).
     */
    void standIn(Exchange ex) {
        synchronized (store) {
            String what = ex.path.substring("/standin/".length());
            if (what.equals("code")) {
                Object[] sent = store.codes.get(String.valueOf(ex.param("mobile")));
                ex.status = sent == null ? 404 : 200;
                ex.text("text/plain", sent == null ? "" : (String) sent[0]);
            } else if (what.equals("reset")) {
                store.reset();
                wordIndex = 0;
                ex.text("text/plain", "ok");
            } else if (what.equals("put")) {
                JsonObject row = new JsonObject();
                for (Map.Entry<String, String> p : ex.params.entrySet()) {
                    if (!p.getKey().equals("table")) {
                        row.addProperty(p.getKey(), p.getValue());
                    }
                }
                ex.text("application/json", store.insert(String.valueOf(ex.param("table")), row).toString());
            } else if (what.equals("get")) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject row : store.table(String.valueOf(ex.param("table")))) {
                    boolean match = true;
                    for (Map.Entry<String, String> p : ex.params.entrySet()) {
                        match &= p.getKey().equals("table") || p.getValue().equals(s(row, p.getKey()));
                    }
                    if (match) {
                        rows.add(row);
                    }
                }
                ex.text("application/json", Store.array(rows).toString());
            } else {
                ex.status = 404;
                ex.text("text/plain", "unknown");
            }
        }
    }
}
