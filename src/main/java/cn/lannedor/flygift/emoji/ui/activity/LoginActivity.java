/*
 * Runs the login screen, which offers WeChat, QQ and phone-plus-SMS-code sign-in on a two-page
 * PageScrollView. For WeChat, the button sends an auth request through the WeChat SDK. The auth
 * code comes back as a broadcast and is exchanged for an access token, or the stored token is
 * refreshed instead. The user profile is then fetched and posted to the backend as type "1". QQ
 * reaches the same backend call as type "2" through the Tencent SDK. Every successful login
 * replaces the stored OauthInfo rows, saves the user, stores user_id, sets the push alias,
 * broadcasts a login action, registers the device and closes the activity.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.ApiException;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.bean.OauthInfo;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.bean.WXAccessToken;
import cn.lannedor.flygift.emoji.bean.WXLoginInfo;
import cn.lannedor.flygift.emoji.tools.PhoneUtils;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.ShareHelper;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.DeviceUtils;
import cn.lannedor.flygift.emoji.widget.PageScrollView;

import com.activeandroid.query.Delete;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private static int defaultRequestCode = 0x55;
    private Button btnRegister = null;
    private LinearLayout weixinLoginButton = null;
    private LinearLayout qqLoginButton = null;
    private TextView phoneLoginText = null;
    private TextView backWeixinText = null;
    private Button codeButton = null;
    private EditText phoneEdit = null;
    private EditText codeEdit = null;
    private ImageView logoImage = null;
    /**
     * Seconds left before another code may be requested. The countdown thread writes it and
     * countdownHandler reads it on the main thread, and it is reset to 60 each time the server
     * confirms a code was sent.
     */
    private int countdown = 60;
    private PageScrollView pageScrollView = null;
    private TextView firstAlertText = null;
    private TextView remarkText = null;
    private RelativeLayout countryLayout = null;
    private TextView countryText = null;
    private TextView countryCodeText = null;
    private String pendingValue = null;
    /**
     * Dial prefix sent as "telcode" with code requests and phone logins whenever it is non-empty;
     * nothing in this class assigns it a different value.
     */
    private String countryCode = "86";
    /**
     * Volley queue created in onCreate and used only for the direct WeChat API calls; backend
     * calls go through request(...) instead.
     */
    private RequestQueue requestQueue = null;

    /**
     * Registered in onCreate for the weixin action and unregistered in onDestroy. It expects the
     * WeChat auth code in the "code" extra, and ignores intents that carry no extras at all.
     */
    private BroadcastReceiver weixinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("broadcasetReceivercn.lannedor.feili.emoji.weixin");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String autoCode = extras.getString("code");
                handleAutoCode(autoCode);
            }
        }
    };

    /**
     * If the stored token has not yet expired, it refreshes that token with the stored refresh
     * token and never uses autoCode. Otherwise it exchanges the new code. Both paths end in
     * fetchWeixinUserInfo.
     */
    private void handleAutoCode(String autoCode) {
        Logger.info("autocode:" + autoCode);
        if (isWeixinTokenValid()) {
            refreshWeixinToken();
        } else {
            requestWeixinAccessToken(autoCode);
        }
    }

    /**
     * One listener shared by every clickable view in both panels, dispatching on the view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back_weixin_login:
                    if (pageScrollView != null) {
                        // Returns to the social-login page, the first of the two panels added in
                        // initViews.
                        pageScrollView.scrollToLast();
                    }
                    hideKeyboard();
                    break;
                case R.id.btn_login_code:
                    requestLoginCode();
                    break;

                case R.id.btn_register:
                    submitLogin();
                    break;
                case R.id.btn_login_weixin: {
                    // A fresh API object is created on every click. The install check keeps the
                    // request from being sent with no app to handle it, and the reply arrives
                    // later through weixinReceiver, not here.
                    IWXAPI weixin = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WEIXIN_APP_ID", true);
                    if (weixin.isWXAppInstalled()) {
                        ShareHelper.sendWxLogin(weixin);
                    } else {
                        DialogUtils.showAlertDialog(getActivity(), -1, "", "not install weixin");
                    }
                }
                break;
                case R.id.btn_login_qq: {
                    loginWithQq();
                }
                break;
                case R.id.tv_login_phone: {
                    if (pageScrollView != null) {
                        // Moves to the phone-login panel and raises the keyboard for phoneEdit.
                        pageScrollView.scrollToNext();
                    }
                    showKeyboard();
                }
                break;
                case R.id.tv_login_remark:
                    fetchAgreement();
                    break;
            }
        }
    };

    /**
     * Shows a toast for the first missing field only, checking phone before code. It returns true
     * only when both are non-empty; the number format is not checked here.
     */
    private boolean validateLoginInput(String mobile, String code) {
        if (TextUtils.isEmpty(mobile)) {
            DialogUtils.showToast(getActivity(), R.string.hint_login_phone);
        } else if (TextUtils.isEmpty(code)) {
            DialogUtils.showToast(getActivity(), R.string.please_login_get_code);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Runs on a plain background thread. Each second it decrements countdown and posts an empty
     * message so the button is updated on the main thread. Starting from 60 it loops 60 times, and
     * the last message, sent when countdown reaches 0, re-enables the button. An interrupt is
     * caught and the loop keeps going.
     */
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            while (countdown > 0) {
                try {
                    Thread.sleep(1000);
                    countdown--;
                    countdownHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void requestWeixinAccessToken(String autoCode) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code=" + autoCode
                + "&grant_type=authorization_code";
        // Loading is shown here and hidden in either Volley callback. The follow-up profile
        // request does not show it again.
        showLoading();
        requestQueue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoading();
                // A reply carrying errcode is dropped without any message to the user.
                if (isWeixinResponseOk(response)) {
                    WXAccessToken weixinToken = new Gson().fromJson(response, WXAccessToken.class);
                    // Guards against Gson returning null, for example on an empty body.
                    if (weixinToken != null) {
                        PrefsHelper.getInstance(getApplicationContext()).putString("WX_OPEN_ID", weixinToken.openid);
                        PrefsHelper.getInstance(getApplicationContext()).putString("WEIXIN_TOKEN", weixinToken.access_token);
                        PrefsHelper.getInstance(getApplicationContext()).putString("weixin_refersh", weixinToken.refresh_token);
                        // Expiry is stored as an absolute epoch-millisecond string. With
                        // expires_in 7200 at time T it stores T + 7,200,000. The 1000L makes the
                        // multiplication long, so it cannot overflow int.
                        PrefsHelper.getInstance(getApplicationContext()).putString("weixin_expires", (System.currentTimeMillis() + weixinToken.expires_in * 1000L) + "");
                        fetchWeixinUserInfo(weixinToken.access_token, weixinToken.openid);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        }));
    }

    /**
     * Passes the raw profile JSON unchanged to loginWithOauth as type "1"; an error reply only
     * hides the loading indicator.
     */
    private void fetchWeixinUserInfo(String accessToken, String openId) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        requestQueue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoading();
                Logger.info(response);
                if (isWeixinResponseOk(response)) {
                    loginWithOauth(response, "1");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        }));
    }

    /**
     * Shared last step of WeChat ("1") and QQ ("2") login. It posts the provider's profile JSON
     * and the type to the backend and parses the reply as WXLoginInfo.
     */
    private void loginWithOauth(String weixinInfo, String type) {
        HashMap<String, String> arg = new HashMap<>();
        arg.put("oauth", weixinInfo);
        arg.put("type", type);
        request(new BaseRequest<WXLoginInfo>(Request.Method.POST, "http://backend.example/index.php?m=Socket&a=loginOauth", arg) {
            @Override
            protected void start() {
                showLoading();
            }

            protected void handleLoginInfo(WXLoginInfo response) {
                hideLoading();
                if (response != null) {
                    // Any status other than 2 counts as a completed login. Status 2 instead
                    // switches to the phone panel with the first-time alert, so the user finishes
                    // by phone, and submitLogin then sends the stored WX_OPEN_ID.
                    if (response.status != 2) {
                        ArrayList<OauthInfo> dataList = response.user.oauth;
                        if (dataList != null) {
                            // Every OauthInfo row is deleted before the new list is saved, so only
                            // the server's current bindings remain. When the list is null, the
                            // existing rows are kept.
                            new Delete().from(OauthInfo.class).execute();
                            for (OauthInfo data : dataList) {
                                data.save();
                            }
                        }
                        response.user.save();
                        // user_id is stored before registerDevice runs, because registerDevice
                        // reads it back through getCurrentUserId; finish comes last.
                        PrefsHelper.getInstance(getActivity()).putString("user_id", response.user.id);
                        MiPushClient.setAlias(getApplicationContext(), response.user.id, null);
                        sendBroadcast(new Intent("cn.lannedor.flygift.emoji.action_login"));
                        registerDevice();
                        finish();
                    } else {
                        if (pageScrollView != null) {
                            pageScrollView.scrollToNext();
                        }
                        firstAlertText.setVisibility(View.VISIBLE);
                        showKeyboard();
                    }
                }
            }

            @Override
            protected void deliverResponse(WXLoginInfo response) {
                handleLoginInfo(response);
            }

            @Override
            protected void error(VolleyError error) {
                hideLoading();
                DialogUtils.showToast(getActivity(), error.getMessage());
            }

            @Override
            public TypeToken<WXLoginInfo> getToken() {
                // The anonymous subclass keeps the generic type at runtime so the response can be
                // parsed into WXLoginInfo.
                return new TypeToken<WXLoginInfo>() {};
            }
        });
    }

    /**
     * The WeChat endpoints report failure with an errcode field, so any JSON object without it
     * counts as success. Text that is not a JSON object returns false.
     */
    private boolean isWeixinResponseOk(String strToParse) {
        try {
            JSONObject jsonObject = new JSONObject(strToParse);
            return !jsonObject.has("errcode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        addToolbarSupport();
        setTitle(getString(R.string.login));
        pageScrollView = (PageScrollView) findViewById(R.id.psv_login);
        // The panels are added in this order, so scrollToNext goes from social login to phone
        // login and scrollToLast comes back.
        View loginPanel = LayoutInflater.from(getActivity()).inflate(R.layout.layout_login_type_weixin, null);
        View phoneLoginPanel = LayoutInflater.from(getActivity()).inflate(R.layout.layout_login_type_phone, null);
        pageScrollView.addView(loginPanel);
        pageScrollView.addView(phoneLoginPanel);
        remarkText = (TextView) loginPanel.findViewById(R.id.tv_login_remark);
        // Colours the remark text from character 7 to the end. For a 20-character text, characters
        // 7 to 19 turn green.
        remarkText.setText(DensityUtil.highlightText(remarkText.getText(), 7, remarkText.length(), getResources().getColor(R.color.green)));
        logoImage = (ImageView) findViewById(R.id.iv_login_logo);
        countryLayout = (RelativeLayout) phoneLoginPanel.findViewById(R.id.rl_login_contry);
        countryText = (TextView) phoneLoginPanel.findViewById(R.id.tv_login_country);
        countryCodeText = (TextView) phoneLoginPanel.findViewById(R.id.tv_login_contry_code);
        codeButton = (Button) phoneLoginPanel.findViewById(R.id.btn_login_code);
        weixinLoginButton = (LinearLayout) loginPanel.findViewById(R.id.btn_login_weixin);
        qqLoginButton = (LinearLayout) loginPanel.findViewById(R.id.btn_login_qq);
        phoneLoginText = (TextView) loginPanel.findViewById(R.id.tv_login_phone);
        backWeixinText = (TextView) phoneLoginPanel.findViewById(R.id.tv_back_weixin_login);
        btnRegister = (Button) phoneLoginPanel.findViewById(R.id.btn_register);
        phoneEdit = (EditText) phoneLoginPanel.findViewById(R.id.et_login_phone);
        firstAlertText = (TextView) phoneLoginPanel.findViewById(R.id.tv_login_first_alert_msg);
        codeEdit = (EditText) phoneLoginPanel.findViewById(R.id.et_login_code);

        // 添加监听器
        codeButton.setOnClickListener(clickListener);
        qqLoginButton.setOnClickListener(clickListener);
        weixinLoginButton.setOnClickListener(clickListener);
        btnRegister.setOnClickListener(clickListener);
        phoneLoginText.setOnClickListener(clickListener);
        backWeixinText.setOnClickListener(clickListener);
        remarkText.setOnClickListener(clickListener);
        countryLayout.setOnClickListener(clickListener);
    }

    /**
     * 弹出键盘
     */
    private void showKeyboard() {
        // Always targets phoneEdit, whichever view currently has focus.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(phoneEdit, 0);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        ((InputMethodManager) phoneEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
    }

    /**
     * The two "webViewActivity:" keys are the extras the bundle hands to WebViewActivity; the
     * title is always the agreement string.
     */
    private void openWebPage(String url) {
        Bundle arg = new Bundle();
        arg.putString("webViewActivity:title", getString(R.string.agreement));
        arg.putString("webViewActivity:url", url);
        toActivity(WebViewActivity.class, arg);
    }

    /**
     * 获取验证码
     */
    private void requestLoginCode() {

        // An empty or invalid number sends nothing and shows no message. The raw text is sent
        // without trimming, unlike submitLogin.
        String mobile = phoneEdit.getText().toString();
        if (!TextUtils.isEmpty(mobile) && PhoneUtils.isPhoneNumber(mobile)) {
            HashMap<String, String> arg = new HashMap<>();
            arg.put("mobile", mobile);
            if (!TextUtils.isEmpty(countryCode)) {
                arg.put("telcode", countryCode);
            }
            request(new BaseRequest<String>(Request.Method.POST, "http://backend.example/index.php?m=Socket&a=loginCode", arg) {
                @Override
                protected void start() {
                    showLoading();
                }

                protected void handleCodeSent(String response) {
                    hideLoading();
                    // The countdown starts only after the server confirms the code. It is reset
                    // before a new thread is started on each success.
                    countdown = 60;
                    new Thread(countdownRunnable).start();
                }

                @Override
                protected void deliverResponse(String response) {
                    handleCodeSent(response);
                }

                @Override
                protected void error(VolleyError error) {
                    hideLoading();
                    DialogUtils.showToast(getActivity(), error.getMessage());
                }

                @Override
                public TypeToken<String> getToken() {
                    return new TypeToken<String>() {};
                }
            });
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, here the
     * activity's main thread. The message content is ignored and only countdown is read. For
     * example, 45 shows "45秒" with the button disabled, and 0 restores the get-code label.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (codeButton != null) {
                if (countdown <= 0) {
                    codeButton.setEnabled(true);
                    codeButton.setText(R.string.get_verify_code);
                } else {
                    codeButton.setEnabled(false);
                    codeButton.setText(countdown + "秒");
                }
            }
        }
    };

    /**
     * 提交登录
     */
    private void submitLogin() {
        HashMap<String, String> arg = new HashMap<>();
        // Both fields are trimmed, so input made only of spaces fails validateLoginInput.
        String phoneNumber = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        if (validateLoginInput(phoneNumber, code)) {
            arg.put("mobile", phoneNumber);
            arg.put("code", code);
            if (!TextUtils.isEmpty(countryCode)) {
                arg.put("telcode", countryCode);
            }
            // Sends the openid saved by an earlier WeChat token exchange, which lets the backend
            // tie this phone login to that WeChat account.
            arg.put("wxopenid", PrefsHelper.getInstance(getActivity()).getString("WX_OPEN_ID"));
            request(new BaseRequest<UserInfo>(Request.Method.POST, "http://backend.example/index.php?m=Socket&a=loginCheckcode", arg) {
                @Override
                protected void start() {
                    showLoading();
                }

                protected void handleUserLogin(UserInfo response) {
                    // On success it follows the same steps as loginWithOauth: replace the oauth
                    // rows, save the user, store the id, set the alias, broadcast, register the
                    // device and finish.
                    if (response != null) {
                        ArrayList<OauthInfo> dataList = response.oauth;
                        if (dataList != null) {
                            new Delete().from(OauthInfo.class).execute();
                            for (OauthInfo data : dataList) {
                                data.save();
                            }
                        }
                        response.save();
                        PrefsHelper.getInstance(getActivity()).putString("user_id", response.id);
                        MiPushClient.setAlias(getApplicationContext(), response.id, null);
                        sendBroadcast(new Intent("cn.lannedor.flygift.emoji.action_login"));
                        registerDevice();
                        finish();
                    }
                }

                @Override
                protected void deliverResponse(UserInfo response) {
                    handleUserLogin(response);
                }

                @Override
                protected void error(VolleyError error) {
                    hideLoading();
                    // Only ApiException messages reach the user; other Volley errors just hide the
                    // loading indicator.
                    if (error instanceof ApiException) {
                        DialogUtils.showToast(getActivity(), error.getMessage());
                    }
                }

                @Override
                public TypeToken<UserInfo> getToken() {
                    return new TypeToken<UserInfo>() {};
                }
            });
        }
    }


    // true while the stored expiry time still lies in the future
    private boolean isWeixinTokenValid() {
        String expiresStr = PrefsHelper.getInstance(getApplicationContext()).getString("weixin_expires");
        long expires = TextUtils.isEmpty(expiresStr) ? 0 : Long.parseLong(expiresStr);
        // A missing value parses as 0 and returns false. A stored expiry 1000 ms ahead gives now
        // minus expires = -1000, which is below 0, so it returns true.
        return expires != 0 && (System.currentTimeMillis() - expires) < 0;
    }

    private void refreshWeixinToken() {
        // Reads the refresh token saved by the last exchange or refresh, using the key spelled as
        // it is written.
        String refresh = PrefsHelper.getInstance(getApplicationContext()).getString("weixin_refersh");
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WEIXIN_APP_ID&grant_type=refresh_token&refresh_token=" + refresh;
        requestQueue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoading();
                if (isWeixinResponseOk(response)) {
                    WXAccessToken weixinToken = new Gson().fromJson(response, WXAccessToken.class);
                    PrefsHelper.getInstance(getApplicationContext()).putString("WEIXIN_TOKEN", weixinToken.access_token);
                    PrefsHelper.getInstance(getApplicationContext()).putString("weixin_refersh", weixinToken.refresh_token);
                    // Same absolute-expiry calculation as the first exchange; WX_OPEN_ID is not
                    // rewritten on refresh.
                    PrefsHelper.getInstance(getApplicationContext()).putString("weixin_expires", (System.currentTimeMillis() + weixinToken.expires_in * 1000L) + "");
                    fetchWeixinUserInfo(weixinToken.access_token, weixinToken.openid);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
            }
        }));
    }

    /**
     * A fire-and-forget call: start, success and error handlers are all empty, so failures go
     * unnoticed. It reads the user id, which the login handlers store just before calling this.
     */
    private void registerDevice() {
        HashMap<String, String> arg = new HashMap<>();
        arg.put("uid", getCurrentUserId());
        arg.put("type_id", "1");
        // The device name is the manufacturer and model joined by a space. os_name is filled from
        // Build.BRAND.
        arg.put("device_name", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
        arg.put("os_name", Build.BRAND);
        arg.put("os_version", DeviceUtils.getOsVersion());
        request(new BaseStringRequest(Request.Method.POST, "http://backend.example/index.php?m=Socket&a=addDevice", arg) {

            @Override
            protected void start() {

            }

            protected void handleDeviceAdded(String response) {

            }

            @Override
            protected void deliverResponse(String response) {
                handleDeviceAdded(response);
            }

            @Override
            protected void error(VolleyError error) {

            }
        });
    }

    public void fetchAgreement() {
        // The response body is used directly as the agreement page URL.
        request(new BaseStringRequest(Request.Method.GET, "http://backend.example/index.php?m=emoji&a=getAgreement", null) {
            @Override
            protected void start() {
                showLoading();
            }

            protected void handleAgreement(String response) {
                hideLoading();
                // Opens the returned URL in WebViewActivity under the agreement title.
                openWebPage(response);
            }

            @Override
            protected void deliverResponse(String response) {
                handleAgreement(response);
            }

            @Override
            protected void error(VolleyError error) {
                hideLoading();
            }
        });
    }


    /**
     * When the stored QQ session is still valid, the login UI is skipped and the profile is
     * requested directly.
     */
    public void loginWithQq() {
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", qqListener);
        } else {
            fetchQqUserInfo();
        }
    }

    /**
     * Receives the QQ login result, either from mTencent.login or from handleLoginData in
     * onActivityResult. Cancel and error are ignored.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object o) {
            if (o instanceof JSONObject) {
                // Only a JSONObject result goes on: it is handed to initOpenidAndToken before the
                // profile request, which reads mTencent.getQQToken().
                initOpenidAndToken((JSONObject) o);
                fetchQqUserInfo();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }
    };

    public void fetchQqUserInfo() {
        com.tencent.connect.UserInfo qqUserInfo = new com.tencent.connect.UserInfo(this, mTencent.getQQToken());
        qqUserInfo.getUserInfo(new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object o) {
                if (o instanceof JSONObject) {
                    JSONObject json = (JSONObject) o;
                    try {
                        // Adds the openid to the profile JSON so the backend receives it with the
                        // profile fields. If put fails, the JSON is still sent without it.
                        json.put("openid", mTencent.getQQToken().getOpenId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsonStr = json.toString();
                    // QQ logins are posted with type "2", sharing the handling with WeChat logins.
                    loginWithOauth(jsonStr, "2");
                    Logger.info(jsonStr);
                }
            }

            @Override
            public void onError(UiError uiError) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTencent != null) {
            // Forwards the activity result to the Tencent SDK, and handleLoginData passes the
            // login data on to qqListener.
            mTencent.onActivityResult(requestCode, resultCode, data);
            mTencent.handleLoginData(data, qqListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Tencent instance and the request queue are created before any click handler can use
        // them.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        requestQueue = Volley.newRequestQueue(getActivity());
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);
        setContentView(R.layout.layout_login_dialog);
        initViews();
        IntentFilter intentFilter = new IntentFilter("cn.lannedor.feili.emoji.weixin");
        // From Android 13 an export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(weixinReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(weixinReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; without it the receiver would leak.
        unregisterReceiver(weixinReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A focused view is required for its window token; without one there is nothing to hide.
        if (getCurrentFocus() != null) {
            // 隐藏键盘
            ((InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
