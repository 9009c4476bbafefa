/*
 * Logs a user in by phone in two requests made in order. The first asks for a code for the mobile
 * number. The second sends the same params plus the code StandIn gives for that number, and its
 * UserInfo answer is saved and its id stored as the pref user_id. Each request is waited on
 * through a one-element array that its callback fills, and the main looper is idled until that
 * happens.
 */
package cn.lannedor.flygift.emoji.host;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;

/**
 * Host part for tests: logs a seed user of the server stand-in in by phone, through the app's
 * request queue, and keeps the user as the login screen does (UserInfo row, pref "user_id").
 */
public final class PhoneLogin {

    private PhoneLogin() {
    }

    public static UserInfo as(BaseActivity activity, String mobile) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        // One-element array so the anonymous request can fill it. The answer or an error fills it,
        // so the first wait ends on either.
        final Object[] sent = {null};
        activity.request(new BaseRequest<String>(Request.Method.POST, "http://backend.example/index.php?m=Socket&a=loginCode", params) {
            protected void start() {
            }

            protected void error(VolleyError error) {
                sent[0] = error;
            }

            protected void onSuccess(String s) {
                sent[0] = s;
            }

            public TypeToken<String> getToken() {
                return new TypeToken<String>() {
                };
            }
        });
        waitFor(sent);
        // The same map is reused, so the second request sends the mobile number and the code. The
        // code is taken only after the first answer has come back.
        params.put("code", StandIn.code(mobile));
        final UserInfo[] user = {null};
        activity.request(new BaseRequest<UserInfo>(Request.Method.POST, "http://backend.example/index.php?m=Socket&a=loginCheckcode", params) {
            protected void start() {
            }

            // An error leaves user[0] null, so the wait below throws after 10 s rather than going
            // on.
            protected void error(VolleyError error) {
            }

            protected void onSuccess(UserInfo info) {
                user[0] = info;
            }

            public TypeToken<UserInfo> getToken() {
                return new TypeToken<UserInfo>() {
                };
            }
        });
        waitFor(user);
        // The UserInfo row is saved and the id stored, both of which isLogin and getCurrentUser
        // read.
        user[0].save();
        PrefsHelper.getInstance(activity).putString("user_id", user[0].id);
        return user[0];
    }

    private static void waitFor(final Object[] answer) {
        if (!Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return answer[0] != null;
            }
        }, 10000)) {
            // An AssertionError makes the calling test fail with this message.
            throw new AssertionError("no answer from the server stand-in");
        }
    }
}
