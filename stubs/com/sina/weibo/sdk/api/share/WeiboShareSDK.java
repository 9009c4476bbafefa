// Stand-in for the Weibo SDK's WeiboShareSDK (not served by any registry). Plain: it plays the
// Weibo app for sharing. createWeiboAPI gives an API (of the obfuscated type f, which extends
// IWeiboShareAPI) that records each post sent in sentRequests (tests read it). A post sent with no
// token that Weibo issued is preceded by an authorisation (see SsoHandler), whose values reach the
// listener's onComplete as a user's authorisation would. As Weibo does after a post, it then
// starts the calling activity again (single top) with the answer in its Intent (EXTRA_RESULT 0,
// success), which f.a(Intent, handler) hands to the app's handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.a.c;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeiboShareSDK {
    public static final String EXTRA_RESULT = "_weibostandin_result";
    public static final String EXTRA_MESSAGE = "_weibostandin_message";
    public static final String EXTRA_TRANSACTION = "_weibostandin_transaction";
    /** Every post sent to Weibo, oldest first. */
    public static final List<SendMultiMessageToWeiboRequest> sentRequests =
            Collections.synchronizedList(new ArrayList<SendMultiMessageToWeiboRequest>());

    /**
     * Ignores both the context and the app key, which the real SDK uses to identify the app to
     * Weibo. It also returns a new, unregistered API on every call.
     */
    public static f createWeiboAPI(Context context, String appKey) {
        return new Api();
    }

    private static final class Api implements f {
        private boolean registered;

        @Override
        public boolean registerApp() {
            registered = true;
            return true;
        }

        @Override
        public boolean a() {
            return registerApp();
        }

        /**
         * Unlike the real SDK, which hands the post to the Weibo app or its web share page, this
         * stub never leaves the app. It only records the post and at once restarts the caller with
         * a success answer.
         */
        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                   String token, final WeiboAuthListener listener) {
            if (!registered || request == null) {
                return false;
            }
            if (TextUtils.isEmpty(token) || !SsoHandler.issuedTokens.containsKey(token)) {
                final Bundle values = SsoHandler.authorizeNow(authInfo);
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(values);
                        }
                    });
                }
            }
            sentRequests.add(request);
            // Weibo then returns to the calling activity with its answer, as it does after a post
            Intent answer = new Intent(activity, activity.getClass());
            answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answer.putExtra(EXTRA_RESULT, 0);
            answer.putExtra(EXTRA_TRANSACTION, request.transaction);
            activity.startActivity(answer);
            return true;
        }

        @Override
        public boolean a(Intent intent, e.a_2 handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESULT)) {
                return false;
            }
            c response = new c();
            response.a = intent.getStringExtra(EXTRA_TRANSACTION);
            response.b = intent.getIntExtra(EXTRA_RESULT, 2);
            response.c = intent.getStringExtra(EXTRA_MESSAGE);
            handler.a(response);
            return true;
        }
    }
}
