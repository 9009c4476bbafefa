/*
 * Lists users from the server page by page and offers four ways to reach friends: contacts, QQ,
 * WeChat and Weibo. onCreate binds views, sets up the list and empty view, and loads the first
 * page through loadUserList, which refills the shared users list and refreshes FindUserAdapter.
 * The change-group button raises page and loads again. The QQ and WeChat rows fetch share details
 * and pass them to ShareHelper, and the WeChat path loads the share image as a bitmap first.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.FindUserAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.bean.FindUserInfo;
import cn.lannedor.flygift.emoji.bean.OauthInfo;
import cn.lannedor.flygift.emoji.bean.ShareInfo;
import cn.lannedor.flygift.emoji.bean.ShareWechatInfo;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.QQShareListener;
import cn.lannedor.flygift.emoji.tools.ShareHelper;
import cn.lannedor.flygift.emoji.widget.EmptyView;

import com.activeandroid.query.Select;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.e.a.b_2;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐好友
 */
public class FriendsActivity extends BaseActivity {

    @Bind(R.id.btn_user_change_group)
    Button btnUserChangeGroup;
    @Bind(R.id.recycler_main)
    RecyclerView recyclerMain;
    @Bind(R.id.rl_account_photo)
    RelativeLayout rlAccountPhoto;
    @Bind(R.id.rl_account_qq)
    RelativeLayout rlAccountQq;
    @Bind(R.id.rl_account_weixin)
    RelativeLayout rlAccountWeixin;
    @Bind(R.id.rl_account_weibo)
    RelativeLayout rlAccountWeibo;
    @Bind(R.id.lay_friend_top)
    LinearLayout layFriendTop;
    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;
    @Bind(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;
    @Bind(R.id.fl_show_container)
    FrameLayout flShowContainer;

    private FindUserAdapter adapter = null;

    /**
     * Sent with every user-list request. It starts at 1 and only grows, by one per change-group
     * click, so the first click asks for page 2.
     */
    private int page = 1;
    /**
     * Shared by reference with FindUserAdapter; cleared and refilled, never replaced.
     */
    private List<FindUserInfo> users = new ArrayList<>();

    // QQ相关
    private Tencent tencent = null;
    // 微信相关
    private IWXAPI wxApi = null;

    private EmptyView emptyView = null;

    /**
     * Fetches share details with a GET, showing the loading indicator until the reply or a
     * failure, which toasts the message. Type 1 shares to QQ at once with the image URL. Type 2
     * needs a bitmap, so the WeChat share only happens once the image has loaded. Any other type
     * does nothing after the reply.
     */
    private void shareByType(final int type) {
        BaseRequest<ShareWechatInfo> request = new BaseRequest<ShareWechatInfo>(
                Request.Method.GET,
                "http://api.example/index.php?m=emoji&a=getshareURL",
                null) {
            @Override
            protected void error(VolleyError e) {
                hideLoading();
                DialogUtils.showToast(getActivity(), e.getMessage());
            }

            @Override
            protected void start() {
                showLoading();
            }

            @Override
            protected void deliverResponse(ShareWechatInfo response) {
                hideLoading();

                final ShareInfo info = new ShareInfo(response);

                SimpleImageLoadingListener listener = null;

                switch (type) {
                    case 1:
                        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", FriendsActivity.this);
                        b_2.a(FriendsActivity.this, "shareQQ");
                        ShareHelper.shareToQq(tencent, FriendsActivity.this,
                                info.sharetitle,
                                info.shareinfo,
                                info.url,
                                info.shareimg,
                                new QQShareListener());
                        break;
                    case 2:
                        // The client is kept in a field, and the listener below reads wxApi when
                        // the image arrives.
                        wxApi = WXAPIFactory.createWXAPI(FriendsActivity.this, "YOUR_WEIXIN_APP_ID");
                        b_2.a(FriendsActivity.this, "shareWechat");
                        listener = new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                ShareHelper.shareWebpageToSession(wxApi,
                                        info.sharetitle,
                                        info.shareinfo,
                                        info.url,
                                        loadedImage);
                            }
                        };
                        loadShareImage(listener, info);
                        break;
                }
            }

            @Override
            public TypeToken<ShareWechatInfo> getToken() {
                return new TypeToken<ShareWechatInfo>() {
                };
            }
        };

        request(request);
    }

    /**
     * Loads info.shareimg fitted to 100x100 with IN_SAMPLE_INT scaling. Only onLoadingComplete is
     * overridden, so a failed or cancelled load sends no share and shows no message.
     */
    private void loadShareImage(SimpleImageLoadingListener listener, ShareInfo info) {
        ImageSize targetSize = new ImageSize(100, 100); // result Bitmap will be fit to this size
        ImageLoader.getInstance().loadImage(info.shareimg,
                targetSize,
                ImageLoaderHelper.buildDisplayOptions(ImageScaleType.IN_SAMPLE_INT),
                listener);
    }

    /**
     * GETs the current page with a limit of 10. start dismisses the empty view. A null or empty
     * reply shows it again and leaves users untouched, while a non-empty reply replaces users with
     * the new rows. Failures are ignored.
     */
    private void loadUserList() {
        BaseRequest<ArrayList<FindUserInfo>> request = new BaseRequest<ArrayList<FindUserInfo>>(
                Request.Method.GET,
                "http://api.example/index.php?m=follow&a=get_UserList",
                getRequestParams()) {
            @Override
            protected void error(VolleyError e) {

            }

            @Override
            protected void start() {
                emptyView.dimiss();
            }

            @Override
            protected void deliverResponse(ArrayList<FindUserInfo> response) {
                if (response == null || response.size() == 0) {
                    emptyView.showEmpty();
                    emptyView.setTvImgMargintop();
                } else {
                    users.clear();
                    for (int i = 0; i < response.size(); i++) {
                        users.add(response.get(i));
                    }
                    refreshAdapter();
                }
            }

            @Override
            public TypeToken<ArrayList<FindUserInfo>> getToken() {
                return new TypeToken<ArrayList<FindUserInfo>>() {
                };
            }
        };

        request(request);
    }

    /**
     * Creates and attaches the adapter on first use and afterwards only notifies, because the
     * adapter holds the users list itself.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new FindUserAdapter(this, users);
            recyclerMain.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens FindPhoneActivity at once when READ_CONTACTS is held. Otherwise it asks for the
     * permission, then opens the screen if granted or toasts no_permission if refused.
     */
    private void openPhoneFriends() {
        if (checkPermission(Manifest.permission.READ_CONTACTS)) {
            toActivity(FindPhoneActivity.class, null);
        } else {
            requestPermission(Manifest.permission.READ_CONTACTS, new PermissionListener() {
                @Override
                public void onSuccess() {
                    toActivity(FindPhoneActivity.class, null);
                }

                @Override
                public void onFail() {
                    DialogUtils.showToast(getActivity(), R.string.no_permission);
                }
            });
        }
    }

    /**
     * Goes to FindWeiboActivity when the current user has an OauthInfo row of type "3", and to
     * BandWeiboActivity otherwise.
     */
    private void openWeiboFriends() {
        OauthInfo oauthInfo = findOauthInfo("3");
        if (oauthInfo != null) {
            toActivity(FindWeiboActivity.class, null);
        } else {
            toActivity(BandWeiboActivity.class, null);
        }
    }

    /**
     * ActiveAndroid query for the first OauthInfo row matching both the current user id and the
     * given type; executeSingle yields null when none matches.
     */
    public OauthInfo findOauthInfo(String type) {
        return new Select()
                .from(OauthInfo.class)
                .where("uid=?", getCurrentUserId())
                .and("type=?", type)
                .executeSingle();
    }

    /**
     * Both values go as strings; with page 3 this gives page="3" and limit="10".
     */
    public Map<String, String> getRequestParams() {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", "10");
        return map;
    }

    /**
     * The QQ and WeChat rows pass share types 1 and 2 to the same shareByType.
     */
    @OnClick({R.id.rl_account_photo, R.id.rl_account_qq, R.id.rl_account_weixin, R.id.rl_account_weibo, R.id.btn_user_change_group})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_account_photo:
                openPhoneFriends();
                break;
            case R.id.rl_account_qq:
                shareByType(1);
                break;
            case R.id.rl_account_weixin:
                shareByType(2);
                break;
            case R.id.rl_account_weibo:
                openWeiboFriends();
                break;
            case R.id.btn_user_change_group:
                // page is raised before the request is sent, so each click moves on by one page
                // whatever the previous load's outcome.
                page++;
                loadUserList();
                b_2.a(this, "u_HaoYouHuanYiPi");
                break;
        }
    }

    /**
     * Views are bound first because everything after uses them. The empty view sits on
     * recyclerMain, and its retry reloads the same page. refreshAdapter runs before the first
     * load, so the list already has an adapter over the empty users list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        ButterKnife.bind(this);

        addToolbarSupport();
        setTitle(getString(R.string.find_friend));

        emptyView = new EmptyView(getActivity(), recyclerMain, getString(R.string.empty_recommend_user), R.drawable.ic_load_empty, new EmptyView.onRetryListener() {
            @Override
            public void onRetry() {
                loadUserList();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayout.VERTICAL);
        recyclerMain.setLayoutManager(manager);
        recyclerMain.setHasFixedSize(true);
        refreshAdapter();

        loadUserList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The adapter exists after onCreate, so every resume, including the first, redraws the rows
     * from users.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            refreshAdapter();
        }
    }
}
