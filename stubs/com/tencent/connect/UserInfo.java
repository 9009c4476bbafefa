// Stand-in for the QQ SDK's UserInfo (com.tencent.connect, not served by any registry): asks QQ
// for the signed-in user's profile. Plain: QQ answers from its account's profile (the static
// profile, which tests may change) when the token is one it issued to this openid and has not
// expired; otherwise it answers an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.tauth.c;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    /** The profile of the QQ account signed in on the device. */
    public static final JSONObject profile = new JSONObject();

    static {
        try {
            profile.put("nickname", "QQ user");
            profile.put("gender", "男");
            profile.put("province", "");
            profile.put("city", "");
            profile.put("figureurl_qq_1", "");
            profile.put("figureurl_qq_2", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * The QQ SDK fetches the profile over the network. This stub copies the static profile on the
     * main looper without any request.
     */
    public void getUserInfo(final IUiListener listener) {
        final QQToken issued = token.getAccessToken() == null ? null : c.issuedTokens.get(token.getAccessToken());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (issued == null || !issued.isSessionValid() || !issued.getOpenId().equals(token.getOpenId())) {
                    listener.onError(new UiError(100016, "access token check failed", null));
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(profile.toString());
                    answer.put("ret", 0);
                    answer.put("msg", "");
                    listener.onComplete(answer);
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
