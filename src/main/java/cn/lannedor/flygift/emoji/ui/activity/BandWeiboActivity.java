/*
 * Presents one button that links a Sina Weibo account to the signed-in user and then moves on to
 * FindWeiboActivity. A click reuses a stored, unexpired token or else runs authorization. It then
 * fetches the Weibo profile for the token's uid and posts it with type "3" to the server. A
 * successful reply replaces every local OauthInfo row with the returned list and saves the user.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.OauthInfo;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.WeiboTokenStore;
import cn.lannedor.flygift.emoji.tools.weibo.api.UsersApi;

import com.activeandroid.query.Delete;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.a.b_2;

import java.util.HashMap;

public class BandWeiboActivity extends BaseActivity {

    @Bind(R.id.btn_band_weibo)
    Button btnBandWeibo;

    private void setupToolbar() {
        addToolbarSupport();
        setTitle(getString(R.string.weibo_friend));
    }

    /**
     * accessToken.b() must parse as a long uid, or NumberFormatException is thrown. A request
     * failure only shows a toast, and the screen stays open.
     */
    private void fetchWeiboUserInfo(b_2 accessToken) {
        UsersApi usersAPI = new UsersApi(getActivity(), "YOUR_WEIBO_APP_KEY", accessToken);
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
     * After any delivered reply, including a null one, the screen finishes and opens
     * FindWeiboActivity; the success toast appears only for a non-null reply. The local table is
     * cleared before the returned rows are saved, so saving first would lose them. A network error
     * only hides the loader.
     */
    private void bindOauth(String type, String oauth) {
        HashMap<String, String> params = new HashMap<>();
        params.put("oauth", oauth);
        params.put("type", type);
        BaseRequest request = new BaseRequest<UserInfo>(Request.Method.POST, "https://emoji.example/index.php?m=Socket&a=bindOauth", params) {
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
                    DialogUtils.showToast(getActivity(), R.string.band_success);
                }
                finish();
                toActivity(FindWeiboActivity.class, null);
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

    /**
     * The stored token is used when a() is true and e() is a future millisecond time. A failed
     * authorization closes this screen, while a successful one reads the store again, because the
     * outer token predates it.
     */
    private void loginWeibo() {
        final b_2 accessToken = WeiboTokenStore.readAccessToken(getActivity());
        if (accessToken.a() && accessToken.e() > System.currentTimeMillis()) {
            fetchWeiboUserInfo(accessToken);
        } else {
            getSinaAuthor(new SingleOperationCallback() {
                @Override
                public void onError(String msg) {
                    finish();
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String data) {
                    final b_2 accessToken = WeiboTokenStore.readAccessToken(getActivity());
                    fetchWeiboUserInfo(accessToken);
                }
            });
        }
    }

    @OnClick(R.id.btn_band_weibo)
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_band_weibo:
                loginWeibo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_band);
        ButterKnife.bind(this);
        setupToolbar();
    }
}
