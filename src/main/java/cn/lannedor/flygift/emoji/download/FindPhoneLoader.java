/*
 * Looks up a comma-separated list of ids on the server in pages of 20, turns each answer into a
 * FindPhoneInfo and collects them in one shared list. load() calls splitUserIds() to fill the id
 * array and page count, then sends one POST per page. Each page's response is parsed into results,
 * and completedPages counts pages that have returned. When that count reaches pageCount, the list
 * is sorted and the callback's onComplete fires, after onStart and one onProgress per page.
 */
package cn.lannedor.flygift.emoji.download;

import android.text.TextUtils;

import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.ContactInfo;
import cn.lannedor.flygift.emoji.bean.FindPhoneInfo;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.tools.JsonUtils;
import cn.lannedor.flygift.emoji.tools.Logger;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPhoneLoader {
    private BaseActivity activity;
    private FindPhoneLoader.Callback callback = null;
    private String userIds = null;
    private String[] idArray = null;
    /**
     * Accumulates entries from every page, so it is complete only after onComplete.
     */
    private ArrayList<FindPhoneInfo> results = new ArrayList<FindPhoneInfo>();
    /**
     * Keyed by the same keys as the server's response map, so an unregistered entry can take its
     * number and name from the matching contact.
     */
    private HashMap<String, ContactInfo> contactMap = null;
    private String myUserId = null;

    /**
     * Set by splitUserIds(); the completion check compares completedPages against it.
     */
    private int pageCount = 0;
    private int completedPages = 0;

    public FindPhoneLoader(BaseActivity activity, HashMap<String, ContactInfo> contactMap, String userIds, Callback callback) {
        this.activity = activity;
        this.contactMap = contactMap;
        this.userIds = userIds;
        this.callback = callback;
    }

    /**
     * Each map entry is one looked-up id. An empty or "null" user marks a plain contact (sort 0).
     * Otherwise it is a registered account (sort 1) filled from the nested user object. The
     * current user's own account is skipped.
     */
    private void parseResponse(String response) throws JSONException {
        Map<String, String> listArray = JsonUtils.jsonToMap(response);
        for (Map.Entry<String, String> entry : listArray.entrySet()) {
            FindPhoneInfo info = new FindPhoneInfo();
            JSONObject obj = new JSONObject(entry.getValue());

            info.setIsfollow(obj.getString("isfollow"));
            info.setIsUser(obj.getInt("isUser"));

            String user = obj.getString("user");
            if (TextUtils.isEmpty(user) || "null".equals(user)) {
                ContactInfo contact = contactMap.get(entry.getKey());
                info.sort = 0;
                info.setTel(contact.number);
                info.setNickname(contact.display_name);
            } else {
                JSONObject u = new JSONObject(user);
                // Skips the entry without adding it, so a user never sees themselves in the list.
                if (myUserId != null && myUserId.equals(u.getString("id"))) {
                    continue;
                }
                Logger.verbose(u.toString());
                info.setAvatar_thumb(u.getString("avatar_thumb"));
                info.setUsername(u.getString("username"));
                info.setId(u.getString("id"));
                info.setUname(u.getString("uname"));
                info.setNickname(u.getString("nickname"));
                info.sort = 1;
            }
            Logger.info(info.toString());
            results.add(info);
        }
    }

    public void load() {
        callback.onStart();
        // Must run before the loop, which reads idArray and relies on pageCount for progress and
        // completion.
        splitUserIds();
        // Read before any response arrives, so parseResponse can filter out the current user.
        myUserId = activity.getCurrentUserId();

        // the numbers are sent to the server in pages of 20
        for (int index = 0; index < idArray.length; index += 20) {
            String ids = "";
            for (int i = index; i < index + 20; i++) {
                if (i < idArray.length) {
                    ids += idArray[i] + ",";
                }
            }

            // A page whose only id is empty yields just ",". The loop stops there instead of
            // sending it.
            if(ids.length() <= 1) {
                break;
            }

            // Drops the trailing comma, for example "a,b," becomes "a,b".
            ids = ids.substring(0, ids.length() - 1);

            HashMap<String, String> data = new HashMap<String, String>();
            data.put("strlist", ids);

            // method 1 = POST
            activity.request(new BaseStringRequest(1, "http://app-server.example/index.php?m=follow&a=isInvitation", data) {
                protected void handleResponse(String response) {
                    if (response != null && !response.equals("")) {
                        try {
                            parseResponse(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Counted whether or not parsing succeeded. With 3 pages, progress goes 0.33,
                    // 0.67, then 1.0, and sorting happens on the last.
                    completedPages++;
                    callback.onProgress((float) completedPages / pageCount);
                    if (completedPages == pageCount) {
                        sortResults();
                        callback.onComplete();
                    }
                }

                @Override
                protected void deliverResponse(Object response) {
                    handleResponse((String) response);
                }

                @Override
                protected void error(VolleyError err) {
                    callback.onError(err.getMessage());
                }

                @Override
                protected void start() {

                }
            });
        }
    }

    /**
     * Puts registered users (sort 1) before plain contacts (sort 0). Within the same sort value,
     * nicknames are ordered by reversed natural string comparison, so "b" comes before "a".
     */
    public void sortResults() {
        Collections.sort(results, new Comparator<FindPhoneInfo>() {
            @Override
            public int compare(FindPhoneInfo o1, FindPhoneInfo o2) {
                if (o2.sort > o1.sort) {
                    return 1;
                } else if (o1.sort == o2.sort) {
                    return o2.getNickname().compareTo(o1.getNickname());
                } else {
                    return -1;
                }
            }
        });
    }

    /**
     * Rounds the page count up. For example, 45 ids give 45/20 = 2 with remainder 5, so 3 pages.
     * 40 ids give exactly 2.
     */
    public void splitUserIds() {
        idArray = userIds.split(",");
        if (idArray.length % 20 == 0) {
            pageCount = idArray.length / 20;
        } else {
            pageCount = idArray.length / 20 + 1;
        }
    }

    public ArrayList<FindPhoneInfo> getResults() {
        return this.results;
    }

    public interface Callback {
        void onStart();

        void onProgress(float percent);

        void onError(String errmsg);

        void onComplete();
    }
}
