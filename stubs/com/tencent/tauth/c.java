// Stand-in for the QQ SDK's API object under its obfuscated name com.tencent.tauth.c (not served
// by any registry); Tencent, its plain name, extends it, so one field holds either, and this class
// carries both method sets: a() = isSessionValid(), a(Activity, String, listener) = login(...),
// c() = getQQToken(), a(Activity) = is QQ installed, a(Activity, Bundle, listener) = share to QQ,
// b(Activity, Bundle, listener) = share to Qzone, a(int, int, Intent) = onActivityResult(...).
// Plain: it plays the QQ app. Sign-in answers the listener as a user's sign-in would: a JSON with
// ret, openid (the same for one QQ account and app id), a new access_token and expires_in
// (seconds); the token is kept in issuedTokens, so that UserInfo answers only a valid, unexpired
// token. Requests are recorded in loginScopes, qqShares and qzoneShares (tests read them). QQ
// counts as installed unless a test sets installed = false.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class c {
    /** The QQ account signed in on the device. */
    public static volatile String qqNumber = "10001";
    /** Seconds a new access token lasts. */
    public static volatile long tokenLifetime = 7776000L;
    public static volatile boolean installed = true;
    /** Scopes of the sign-ins asked for, oldest first. */
    public static final List<String> loginScopes = Collections.synchronizedList(new ArrayList<String>());
    /** Parameters of the shares to QQ and to Qzone, oldest first. */
    public static final List<Bundle> qqShares = Collections.synchronizedList(new ArrayList<Bundle>());
    public static final List<Bundle> qzoneShares = Collections.synchronizedList(new ArrayList<Bundle>());
    /** Access tokens issued, with the token each stands for. */
    public static final Map<String, QQToken> issuedTokens = Collections.synchronizedMap(new HashMap<String, QQToken>());

    private final QQToken token;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is not used by this stub.
     */
    protected c(String appId, Context context) {
        token = new QQToken(appId);
    }

    public static c a(String appId, Context context) {
        return new c(appId, context);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public boolean a() {
        return isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public QQToken c() {
        return getQQToken();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    /**
     * The QQ SDK opens QQ or a web page and the user may cancel or fail. Here the activity is
     * unused, and the listener always gets onComplete on the main looper, never onError or
     * onCancel.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        loginScopes.add(scope);
        final JSONObject answer = new JSONObject();
        try {
            String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            QQToken issued = new QQToken(token.getAppId());
            issued.setOpenId(openId(token.getAppId(), qqNumber));
            issued.setAccessToken(accessToken, String.valueOf(tokenLifetime));
            issuedTokens.put(accessToken, issued);
            answer.put("ret", 0);
            answer.put("openid", issued.getOpenId());
            answer.put("access_token", accessToken);
            answer.put("expires_in", tokenLifetime);
            answer.put("pay_token", "");
            answer.put("msg", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                token.setOpenId(answer.optString("openid"));
                token.setAccessToken(answer.optString("access_token"), answer.optString("expires_in"));
                listener.onComplete(answer);
            }
        });
        return 0;
    }

    public int a(Activity activity, String scope, IUiListener listener) {
        return login(activity, scope, listener);
    }

    /**
     * This is empty here. In the QQ SDK, the app must pass its activity result here before the
     * sign-in or share answer reaches the listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // this stand-in answers sign-in and shares through the listener itself, not through an
        // activity result
    }

    public void a(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void handleLoginData(Intent data, IUiListener listener) {
        // see onActivityResult: no sign-in answer ever arrives in an Intent here
    }

    /**
     * The context is ignored; only the static installed flag decides the result, unlike the SDK's
     * check of the device.
     */
    public boolean isQQInstalled(Context context) {
        return installed;
    }

    public boolean a(Activity activity) {
        return isQQInstalled(activity);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        qqShares.add(params);
        answerShare(listener);
    }

    public void a(Activity activity, Bundle params, IUiListener listener) {
        shareToQQ(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        qzoneShares.add(params);
        answerShare(listener);
    }

    public void b(Activity activity, Bundle params, IUiListener listener) {
        shareToQzone(activity, params, listener);
    }

    /**
     * Share parameters are never checked here, so every share succeeds with ret 0, and a null
     * listener simply gets nothing.
     */
    private void answerShare(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(answer);
            }
        });
    }

    static String openId(String appId, String account) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((appId + ":" + account).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
