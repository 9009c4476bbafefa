/*
 * Shows which third-party accounts of types "1", "2" and "3" are linked to the signed-in user, and
 * links or unlinks them. Tapping a row asks to unlink when a local binding exists; otherwise it
 * starts that provider's login. Every login path ends with the provider's profile as a string,
 * which bindOauth posts together with its type, while unbindOauth posts only the type. Both server
 * replies replace all stored OauthInfo rows and then reload the three labels from the local
 * database through refreshBindings. The WeChat path spans several callbacks: a broadcast carries a
 * code, a token request stores values in preferences, and a profile request then triggers the
 * bind.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.OauthInfo;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.bean.WXAccessToken;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.tools.ShareHelper;
import cn.lannedor.flygift.emoji.tools.WeiboTokenStore;
import cn.lannedor.flygift.emoji.tools.weibo.api.UsersApi;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.connect.a_2;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.b_2;
import com.tencent.tauth.d;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity {

    @Bind(R.id.tv_account_phone)
    TextView tvAccountPhone;
    @Bind(R.id.rl_account_photo)
    RelativeLayout rlAccountPhoto;
    @Bind(R.id.tv_account_qq)
    TextView tvAccountQq;
    @Bind(R.id.rl_account_qq)
    RelativeLayout rlAccountQq;
    @Bind(R.id.tv_account_weixin)
    TextView tvAccountWeixin;
    @Bind(R.id.rl_account_weixin)
    RelativeLayout rlAccountWeixin;
    @Bind(R.id.tv_account_sina)
    TextView tvAccountSina;
    @Bind(R.id.rl_account_sina)
    RelativeLayout rlAccountSina;

    /**
     * Set once in onCreate from getCurrentUser. Here it is read only to fill the phone label.
     */
    private UserInfo currentUser = null;
    /**
     * Created in onCreate. The three WeChat HTTP calls add to this queue directly, while the
     * server calls go through request(). onCreate must therefore run before any WeChat step.
     */
    private RequestQueue requestQueue = null;

    /**
     * Registered in onCreate and unregistered in onDestroy. An intent without extras is ignored;
     * otherwise the "code" extra is passed on, and that value is null when the bundle lacks the
     * key.
     */
    private BroadcastReceiver weixinCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String code = bundle.getString("code");
                handleWeixinCode(code);
            }
        }
    };

    /**
     * A null OauthInfo means no QQ binding, so the label falls back to the not_band text instead
     * of a nickname.
     */
    private void showQqNickname(OauthInfo oauthInfo) {
        if (oauthInfo != null) {
            tvAccountQq.setText(oauthInfo.nickname);
        } else {
            tvAccountQq.setText(getString(R.string.not_band));
        }
    }

    /**
     * The uid comes from parsing accessToken.b() as a long, so a non-numeric value throws
     * NumberFormatException before any request is made. On success the raw response string is
     * posted as type "3"; on failure only a toast with the error message appears.
     */
    private void fetchSinaUserInfo(com.sina.weibo.sdk.a.b_2 accessToken) {
        UsersApi usersAPI = new UsersApi(getActivity(), "YOUR_SINA_APP_KEY", accessToken);
        long uid = Long.parseLong(accessToken.b());
        usersAPI.requestUser(uid, new com.sina.weibo.sdk.net.d() {
            @Override
            public void a(com.sina.weibo.sdk.c.c e) {
                DialogUtils.showToast(getActivity(), e.getMessage());
            }

            @Override
            public void a(String s) {
                bindOauth("3", s);
            }
        });
    }


    /**
     * Only the positive button triggers unbindOauth; any other button leaves the binding
     * untouched. s becomes the dialog message.
     */
    private void confirmUnbind(String s, final String type) {
        DialogUtils.showConfirmDialog(getActivity(), 0, getString(R.string.unband), s, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    unbindOauth(type);
                }
            }
        });
    }

    private void showWeixinNickname(OauthInfo oauthInfo) {
        if (oauthInfo != null) {
            tvAccountWeixin.setText(oauthInfo.nickname);
        } else {
            tvAccountWeixin.setText(getString(R.string.not_band));
        }
    }

    // A stored token that has not expired yet is refreshed; otherwise the code is exchanged for a new token.
    private void handleWeixinCode(String code) {
        // When this branch is taken, the freshly received code is not used; only the stored
        // refresh token is.
        if (isWeixinTokenValid()) {
            refreshWeixinToken();
        } else {
            requestWeixinToken(code);
        }
    }

    /**
     * Sends the provider profile string as "oauth" alongside its type in a POST. The server's
     * UserInfo reply becomes the local source of truth for bindings. A network error only hides
     * the loading indicator and leaves the labels as they were.
     */
    private void bindOauth(String type, String s) {
        HashMap<String, String> params = new HashMap<>();
        params.put("oauth", s);
        params.put("type", type);
        BaseRequest request = new BaseRequest<UserInfo>(Request.Method.POST, "https://emoji.example/index.php?m=Socket&a=bindOauth", params) {
            @Override
            protected void deliverResponse(UserInfo response) {
                hideLoading();
                if (response != null) {
                    // The whole OauthInfo table is wiped before the returned list is saved, so
                    // rows for other uids or types go too. Saving before deleting would erase the
                    // new rows.
                    Delete delete = new Delete();
                    delete.from(OauthInfo.class).execute();
                    for (OauthInfo oi : response.oauth) {
                        oi.save();
                    }
                    response.save();
                    DialogUtils.showToast(getActivity(), R.string.band_success);
                }
                // Runs even for a null response, so the labels always reflect whatever is stored
                // locally after the call.
                refreshBindings();
            }

            @Override
            protected void error(VolleyError error) {
                hideLoading();
            }

            @Override
            protected void start() {
                showLoading();
            }

            @Override
            public TypeToken<UserInfo> getToken() {
                return new TypeToken<UserInfo>() {
                };
            }
        };
        request(request);
    }

    // Oauth types: 1 = WeChat, 2 = QQ, 3 = Sina Weibo
    private void refreshBindings() {
        showQqNickname(findOauthInfo("2"));
        showWeixinNickname(findOauthInfo("1"));
        showSinaNickname(findOauthInfo("3"));
    }

    private void showSinaNickname(OauthInfo oauthInfo) {
        if (oauthInfo != null) {
            tvAccountSina.setText(oauthInfo.nickname);
        } else {
            tvAccountSina.setText(getString(R.string.not_band));
        }
    }

    /**
     * Mirrors bindOauth but sends only the type and shows no success toast. The labels are
     * refreshed from the replaced local rows.
     */
    private void unbindOauth(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        request(new BaseRequest<UserInfo>(Request.Method.POST, "https://emoji.example/index.php?m=Socket&a=unbindOauth", params) {
            @Override
            protected void deliverResponse(UserInfo response) {
                hideLoading();
                if (response != null) {
                    Delete delete = new Delete();
                    delete.from(OauthInfo.class).execute();
                    for (OauthInfo oi : response.oauth) {
                        oi.save();
                    }
                    response.save();
                }
                refreshBindings();
            }

            @Override
            protected void error(VolleyError error) {
                hideLoading();
            }

            @Override
            protected void start() {
                showLoading();
            }

            @Override
            public TypeToken<UserInfo> getToken() {
                return new TypeToken<UserInfo>() {
                };
            }
        });
    }

    /**
     * Token and openId are joined into the query string without encoding. A body containing
     * errcode, or one that is not a JSON object, is dropped after hiding the loader; only an
     * accepted body is posted as type "1".
     */
    private void fetchWeixinUserInfo(final String accessToken, final String openId) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hideLoading();
                Logger.info(s);
                if (isResponseOk(s)) {
                    bindOauth("1", s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Nothing comes back through this method. The WeChat flow continues in this activity only when
     * weixinCodeReceiver later receives a code.
     */
    private void loginWeixin() {
        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WEIXIN_APP_ID", true);
        if (api.isWXAppInstalled()) {
            ShareHelper.sendWxLogin(api);
        } else {
            DialogUtils.showToast(getActivity(), getString(R.string.no_support_weixin));
        }
    }

    /**
     * On an accepted reply, four preference keys are written before the profile fetch.
     * isWeixinTokenValid and refreshWeixinToken read "weixin_expires" and "weixin_refersh" under
     * these exact spellings, so renaming a key here would leave the stored values orphaned.
     */
    private void requestWeixinToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        showLoading();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hideLoading();
                if (isResponseOk(s)) {
                    Gson gson = new Gson();
                    WXAccessToken wxAccessToken = gson.fromJson(s, WXAccessToken.class);
                    // A null result from Gson, as for an empty body, silently skips both storing
                    // and the profile fetch, after the loader is already hidden.
                    if (wxAccessToken != null) {
                        PrefsHelper.getInstance(getApplicationContext()).putString("WX_OPEN_ID", wxAccessToken.openid);
                        PrefsHelper.getInstance(getApplicationContext()).putString("WEIXIN_TOKEN", wxAccessToken.access_token);
                        PrefsHelper.getInstance(getApplicationContext()).putString("weixin_refersh", wxAccessToken.refresh_token);
                        // Expiry is stored as an absolute millisecond time. For example,
                        // expires_in 7200 at now = 1000000 gives "8200000". Multiplying by 1000L
                        // keeps the product in long arithmetic.
                        PrefsHelper.getInstance(getApplicationContext()).putString("weixin_expires", (System.currentTimeMillis() + wxAccessToken.expires_in * 1000L) + "");
                        fetchWeixinUserInfo(wxAccessToken.access_token, wxAccessToken.openid);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Reuses the stored token only when a() returns true and e() is later than the current
     * millisecond time. Otherwise it runs getSinaAuthor, whose errors and start are ignored here.
     */
    private void loginSina() {
        final com.sina.weibo.sdk.a.b_2 accessToken = WeiboTokenStore.readAccessToken(getActivity());
        if (accessToken.a() && accessToken.e() > System.currentTimeMillis()) {
            fetchSinaUserInfo(accessToken);
        } else {
            getSinaAuthor(new SingleOperationCallback() {
                @Override
                public void onError(String msg) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String data) {
                    // The store is read again because the outer token was read before
                    // authorization. The data argument is not used.
                    final com.sina.weibo.sdk.a.b_2 accessToken = WeiboTokenStore.readAccessToken(getActivity());
                    fetchSinaUserInfo(accessToken);
                }
            });
        }
    }

    /**
     * Returns true only for a body that parses as a JSON object without an "errcode" key. Both
     * {"errcode":1} and text that is not JSON give false; parse errors are only printed.
     */
    private boolean isResponseOk(String s) {
        boolean ok = false;
        try {
            JSONObject jb = new JSONObject(s);
            if (!jb.has("errcode")) {
                ok = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * An empty or missing value becomes 0 and counts as expired. Otherwise the token is valid
     * while now < expires: with a stored 8200000, now = 8199999 gives true and now = 8200000 gives
     * false. A stored value that is not a number throws NumberFormatException.
     */
    private boolean isWeixinTokenValid() {
        String expiresTime = PrefsHelper.getInstance(getApplicationContext()).getString("weixin_expires");
        long expires = TextUtils.isEmpty(expiresTime) ? 0 : Long.parseLong(expiresTime);
        return expires != 0 && System.currentTimeMillis() - expires < 0;
    }

    /**
     * Uses the stored refresh token and replaces the access token, refresh token and expiry, but
     * not WX_OPEN_ID. The openid for the profile fetch comes from this response instead.
     */
    private void refreshWeixinToken() {
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WEIXIN_APP_ID&grant_type=refresh_token&refresh_token="
                + PrefsHelper.getInstance(getApplicationContext()).getString("weixin_refersh");
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                hideLoading();
                if (isResponseOk(s)) {
                    Gson gson = new Gson();
                    WXAccessToken token = gson.fromJson(s, WXAccessToken.class);
                    PrefsHelper.getInstance(getApplicationContext()).putString("WEIXIN_TOKEN", token.access_token);
                    PrefsHelper.getInstance(getApplicationContext()).putString("weixin_refersh", token.refresh_token);
                    PrefsHelper.getInstance(getApplicationContext()).putString("weixin_expires", (System.currentTimeMillis() + token.expires_in * 1000L) + "");
                    fetchWeixinUserInfo(token.access_token, token.openid);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideLoading();
            }
        });
        requestQueue.add(request);
    }

    /**
     * Returns the first row for the current user id and the given type, or null. Throughout this
     * class, null is the test for "not bound".
     */
    public OauthInfo findOauthInfo(String type) {
        Select select = new Select();
        return (OauthInfo) select.from(OauthInfo.class).where("uid=?", getCurrentUserId()).and("type=?", type).executeSingle();
    }

    /**
     * When mTencent.a() is true, the profile is fetched straight away. Otherwise mTencent.a is
     * called with "all" and qqLoginListener, whose success callback leads to the same fetch.
     */
    public void loginQq() {
        if (mTencent.a()) {
            fetchQqUserInfo();
        } else {
            mTencent.a(this, "all", qqLoginListener);
        }
    }

    /**
     * Only JSONObject results continue. initOpenidAndToken runs before fetchQqUserInfo, which
     * reads mTencent.c(), so that order must stay. The error and no-argument callbacks are empty,
     * so a failed or ended login leaves the screen unchanged.
     */
    b_2 qqLoginListener = new b_2() {
        @Override
        public void a(Object o) {
            if (o instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) o;
                if (o instanceof JSONObject) {
                    initOpenidAndToken(jsonObject);
                    fetchQqUserInfo();
                }
            }
        }

        @Override
        public void a(d error) {
        }

        @Override
        public void a() {
        }
    };

    /**
     * Adds "openid" from mTencent.c().d() to the profile JSON before posting it as type "2". If
     * that put throws, the profile is still posted, without the key.
     */
    public void fetchQqUserInfo() {
        a_2 qqUserInfo = new a_2(this, mTencent.c());
        qqUserInfo.a(new b_2() {
            @Override
            public void a(Object o) {
                if (o instanceof JSONObject) {
                    JSONObject userInfo = (JSONObject) o;
                    try {
                        userInfo.put("openid", mTencent.c().d());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String uInfo = userInfo.toString();
                    bindOauth("2", uInfo);
                    Logger.info(uInfo);
                }
            }

            @Override
            public void a(d error) {

            }

            @Override
            public void a() {

            }
        });
    }

    /**
     * setContentView must precede ButterKnife.bind so the views exist. mTencent, the queue and the
     * receiver are set up before the click listeners are attached, so no click reaches them
     * uninitialised. refreshBindings needs the bound labels.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);
        addToolbarSupport();
        setTitle(getString(R.string.account_info));
        mTencent = com.tencent.tauth.c.a("YOUR_QQ_APP_ID", this.getActivity());
        currentUser = getCurrentUser();
        requestQueue = Volley.newRequestQueue(this.getActivity());
        // From API 33 the receiver is registered as not exported, so only broadcasts from within
        // this app reach it. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(weixinCodeReceiver, new IntentFilter("cn.lannedor.feili.emoji.weixin"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(weixinCodeReceiver, new IntentFilter("cn.lannedor.feili.emoji.weixin"));
        }
        refreshBindings();
        tvAccountPhone.setText(currentUser.username);

        rlAccountPhoto.setOnClickListener(accountClickListener);
        rlAccountQq.setOnClickListener(accountClickListener);
        rlAccountSina.setOnClickListener(accountClickListener);
        rlAccountWeixin.setOnClickListener(accountClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Leaving the receiver registered would keep the
        // finished activity referenced.
        this.unregisterReceiver(weixinCodeReceiver);
    }

    /**
     * Each provider row decides from the local table alone: an existing binding leads to an unlink
     * confirmation, otherwise to that provider's login. The photo row has no action.
     */
    View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_account_photo:
                    break;
                case R.id.rl_account_qq:
                    if (findOauthInfo("2") != null) {
                        confirmUnbind(getString(R.string.unband_qq_msg), "2");
                    } else {
                        loginQq();
                    }
                    break;
                case R.id.rl_account_weixin:
                    if (findOauthInfo("1") != null) {
                        confirmUnbind(getString(R.string.unband_weixin_msg), "1");
                    } else {
                        loginWeixin();
                    }
                    break;
                case R.id.rl_account_sina:
                    if (findOauthInfo("3") != null) {
                        confirmUnbind(getString(R.string.unband_sina_msg), "3");
                    } else {
                        loginSina();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen; the event is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
