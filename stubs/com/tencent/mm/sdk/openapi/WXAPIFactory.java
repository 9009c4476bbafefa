// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk, not served by any
// registry). Plain: it plays the WeChat app for the app's own code. What is sent is recorded in
// sentRequests (tests read it). A SendAuth.Req is answered as a user's sign-in would be: WeChat
// has its sign-in host (api.weixin.qq.com, POST /sns/standin/authorize with the app id; the server
// stand-in plays it) issue an authorisation code, keeps it in issuedCodes with the app id, and
// opens the app's <package>.wxapi.WXEntryActivity with a SendAuth.Resp carrying the code in its
// Intent, which the app reads through IWXAPI.handleIntent; the app then exchanges the code at the
// same host. When the host cannot be reached the answer is ERR_COMM. A SendMessageToWX.Req is
// answered the same way with a SendMessageToWX.Resp. WeChat counts as installed unless a test sets
// installed = false.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WXAPIFactory {
    /** Every request sent to WeChat, oldest first. */
    public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());
    /** Authorisation codes WeChat has issued, each with the app id it was issued to. */
    public static final Map<String, String> issuedCodes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    public static volatile boolean installed = true;

    static final String AUTHORIZE_URL = "https://api.weixin.qq.com/sns/standin/authorize";
    static final String EXTRA_TYPE = "_wxstandin_type";
    static final String EXTRA_ERR_CODE = "_wxstandin_errcode";
    static final String EXTRA_TRANSACTION = "_wxstandin_transaction";
    static final String EXTRA_CODE = "_wxstandin_code";
    static final String EXTRA_STATE = "_wxstandin_state";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /**
     * The checkSignature argument is ignored here; in the WeChat SDK, passing true makes it verify
     * the installed WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return installed;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        /**
         * The WeChat SDK hands the request to the WeChat app. This stub answers it itself: it
         * posts to the sign-in host over HTTP for SendAuth and opens the entry activity directly.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!installed || req == null) {
                return false;
            }
            sentRequests.add(req);
            final Intent answer = new Intent();
            answer.putExtra(EXTRA_TYPE, req.getType());
            answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            answer.setComponent(entryActivity());
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!(req instanceof SendAuth.Req)) {
                if (!(req instanceof SendMessageToWX.Req)) {
                    answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_UNSUPPORT);
                }
                context.startActivity(answer);
                return true;
            }
            answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            final String forApp = appId;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String code = authorize(forApp);
                        issuedCodes.put(code, forApp);
                        answer.putExtra(EXTRA_CODE, code);
                    } catch (Exception e) {
                        answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(answer);
                        }
                    });
                }
            }, "WXAPI-auth").start();
            return true;
        }

        /** Has the sign-in host issue an authorisation code for the app id. */
        private String authorize(String appId) throws Exception {
            HttpURLConnection conn = (HttpURLConnection) new URL(AUTHORIZE_URL).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(("appid=" + URLEncoder.encode(appId, "UTF-8")).getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            return new JSONObject(body.toString("UTF-8")).getString("code");
        }

        private ComponentName entryActivity() {
            String pkg = context.getPackageName();
            String name = pkg + ".wxapi.WXEntryActivity";
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                if (info.activities != null) {
                    for (ActivityInfo a : info.activities) {
                        if (a.name.equals(name)) {
                            return new ComponentName(pkg, name);
                        }
                    }
                    for (ActivityInfo a : info.activities) {
                        if (a.name.endsWith(".wxapi.WXEntryActivity")) {
                            name = a.name;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // the conventional name is used
            }
            return new ComponentName(pkg, name);
        }

        /**
         * The WeChat SDK also passes requests coming from WeChat to handler.onReq. This stub only
         * ever calls onResp, and any type other than SendAuth comes back as a
         * SendMessageToWX.Resp.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(EXTRA_TYPE, 0) == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
