/*
 * Collects Weibo ids through FriendIdsRequest, sends them to the app server and lists the returned
 * users with their follow state. Loading is a chain: loadData either reuses the collected ids or
 * runs authorizeAndFetch, which may call getSinaAuthor before fetchWeiboIds. parseWeiboIds then
 * joins the ids into followIds, requestFollowStatus posts them, and parsePhoneFriends fills
 * phoneInfos for the adapter. The broadcast receiver keeps each row's follow flag in step with
 * add_care and cancel_care events.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.FindWeiboAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.bean.FindPhoneInfo;
import cn.lannedor.flygift.emoji.bean.IFollow;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.JsonUtils;
import cn.lannedor.flygift.emoji.tools.WeiboTokenStore;
import cn.lannedor.flygift.emoji.tools.weibo.request.FriendIdsRequest;
import cn.lannedor.flygift.emoji.widget.EmptyView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.c.c;
import com.sina.weibo.sdk.net.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博发现好友
 */
public class FindWeiboActivity extends BaseActivity {

    @Bind(R.id.recycler_main)
    RecyclerView recyclerMain;
    @Bind(R.id.fl_show_container)
    FrameLayout flShowContainer;

    private FindWeiboAdapter adapter = null;
    private EmptyView emptyView = null;

    /**
     * Shared by reference with FindWeiboAdapter, so it is only cleared and refilled, never
     * replaced; refreshAdapter relies on this when it just calls notifyDataSetChanged.
     */
    private ArrayList<FindPhoneInfo> phoneInfos = new ArrayList<>();
    /**
     * Comma-separated ids, sent as strlist. An empty string means no ids have been collected, and
     * loadData uses that to decide whether to go back to Weibo.
     */
    private String followIds = "";

    /**
     * The extras carry an IFollow under "follow", matched to a row by id. add_care sets that row's
     * isfollow to "1" and cancel_care sets it to "0", then the list is redrawn. Events with no
     * extras or no matching row change nothing.
     */
    private BroadcastReceiver followReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            IFollow follow = null;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                follow = bundle.getParcelable("follow");
            }
            int index = -1;
            FindPhoneInfo info = null;
            switch (action) {
                case "cn.lannedor.flygift.emoji.add_care":
                    if (follow != null) {
                        index = indexOfFollow(follow);
                        if (index != -1) {
                            info = phoneInfos.get(index);
                            if (info != null) {
                                info.setIsfollow("1");
                            }
                            phoneInfos.set(index, info);
                            refreshAdapter();
                        }
                    }
                    break;
                case "cn.lannedor.flygift.emoji.cancel_care":
                    if (follow != null) {
                        index = indexOfFollow(follow);
                        if (index != -1) {
                            info = phoneInfos.get(index);
                            if (info != null) {
                                info.setIsfollow("0");
                            }
                            phoneInfos.set(index, info);
                            refreshAdapter();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Linear scan for the first row whose id equals follow.id, or -1 when none matches; for rows
     * with ids "7" and "9" and follow.id "9" it returns 1.
     */
    private int indexOfFollow(IFollow follow) {
        if (phoneInfos != null) {
            for (int i = 0 ; i < phoneInfos.size() ; i++) {
                FindPhoneInfo info = phoneInfos.get(i);
                if (info.getId().equals(follow.id)) return i;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Requests ids for token.b() parsed as a long, with the arguments 5000 and 0. The string
     * callback parses the reply, then shows the no-friend state without its button if followIds is
     * still empty, or moves on to requestFollowStatus. The c callback toasts the message and shows
     * the error state.
     */
    private void fetchWeiboIds(b_2 token) {
        new FriendIdsRequest(getActivity(), "YOUR_WEIBO_APP_KEY", token).getFriendIds(Long.parseLong(token.b()), 5000, 0, new d() {
            @Override
            public void a(String s) {
                try {
                    parseWeiboIds(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(followIds.equals("")){
                    emptyView.setEmptyBtnVisibility(false);
                    emptyView.setEmptyText(getString(R.string.no_weibo_friend));
                    emptyView.showEmpty();
                }else {
                    requestFollowStatus();
                }
            }

            @Override
            public void a(c exception) {
                DialogUtils.showToast(getActivity(), exception.getMessage());
                emptyView.showError();
            }
        });
    }

    /**
     * Appends each element of "ids" plus a comma, then cuts the trailing comma: [11, 22] gives
     * "11,22," and then "11,22". An empty array appends nothing, so a followIds of "" stays empty.
     */
    private void parseWeiboIds(String jsonObjectstr) throws JSONException {
        JSONArray array = new JSONObject(jsonObjectstr).getJSONArray("ids");
        for (int i = 0 ; i < array.length() ; i++) {
            followIds += array.get(i) + ",";
        }
        if (followIds.length() > 1) {
            followIds = followIds.substring(0, followIds.length() - 1);
        }
    }

    /**
     * Must run after ButterKnife.bind because it uses both bound views. The empty view overlays
     * flShowContainer; its retry dismisses it and reruns loadData.
     */
    private void initView() {
        addToolbarSupport();
        setTitle(getString(R.string.weibo_friend));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayout.VERTICAL);
        recyclerMain.setLayoutManager(manager);
        recyclerMain.setHasFixedSize(true);
        emptyView = new EmptyView(getActivity(), flShowContainer, getString(R.string.no_weibo_friend), R.drawable.ic_load_empty, new EmptyView.onRetryListener() {
            @Override
            public void onRetry() {
                emptyView.dimiss();
                loadData();
            }
        });
    }

    /**
     * Clears phoneInfos, then parses each value of the map from JsonUtils.jsonToMap as a JSON
     * object. Entries whose isUser string is "0" are skipped; the rest copy isfollow, isUser and
     * the nested user fields into a FindPhoneInfo. A missing key throws and ends the loop, keeping
     * the rows added so far.
     */
    private void parsePhoneFriends(String jsonStr) throws JSONException {
        phoneInfos.clear();

        Map<String, String> map = JsonUtils.jsonToMap(jsonStr);

        for (Map.Entry<String, String> e : map.entrySet()) {
            JSONObject obj = new JSONObject(e.getValue());
            boolean isUser = "0".equals(obj.getString("isUser"));

            if (isUser) continue;

            FindPhoneInfo info = new FindPhoneInfo();
            info.setIsfollow(obj.getString("isfollow"));
            info.setIsUser(obj.getInt("isUser"));
            JSONObject user = obj.getJSONObject("user");
            info.setAvatar_thumb(user.getString("avatar_thumb"));
            info.setUsername(user.getString("username"));
            info.setId(user.getString("id"));
            info.setUname(user.getString("uname"));
            info.setNickname(user.getString("nickname"));

            phoneInfos.add(info);
        }
    }

    /**
     * The first call creates the adapter over phoneInfos and attaches it; later calls only notify,
     * since the adapter already holds that list.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new FindWeiboAdapter(this, phoneInfos);
            recyclerMain.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Used for the first load and for retry: once ids are collected, only the server request is
     * repeated.
     */
    private void loadData() {
        if (!followIds.equals("")) {
            requestFollowStatus();
        } else {
            authorizeAndFetch();
        }
    }

    /**
     * Calls getSinaAuthor when token.a() is false or token.e() is not after the current time in
     * milliseconds; otherwise it fetches with the stored token. After success the token is read
     * again from WeiboTokenStore instead of reusing the one read before.
     */
    private void authorizeAndFetch() {
        b_2 token = WeiboTokenStore.readAccessToken(getActivity());
        if (!token.a()
                || token.e() <= System.currentTimeMillis()) {
            getSinaAuthor(new SingleOperationCallback() {
                @Override public void onStart() { }
                @Override public void onError(String message) {
                    emptyView.showError();
                }
                @Override public void onSuccess(String uid) {
                    b_2 token = WeiboTokenStore.readAccessToken(getActivity());
                    fetchWeiboIds(token);
                }
            });
        } else {
            fetchWeiboIds(token);
        }
    }

    /**
     * The loading indicator spans start to either outcome. A failure shows the error state, while
     * a null or empty reply only hides the indicator. After a parse failure the rows parsed so far
     * are still shown, because refreshAdapter runs after the catch.
     */
    private void requestFollowStatus() {
        request(new BaseStringRequest(
                Request.Method.POST,
                "http://api.example/index.php?m=follow&a=isInvitationWeibo",
                getRequestParams()) {
            @Override protected void error(VolleyError e) {
                hideLoading();
                emptyView.showError();
            }
            @Override protected void start() {
                showLoading();
            }
            @Override protected void deliverResponse(String s) {
                hideLoading();
                if (s != null && !s.equals("")) {
                    try {
                        parsePhoneFriends(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshAdapter();
                }
            }
        });
    }

    public Map<String,String> getRequestParams(){
        Map<String,String> map=new HashMap<>();
        map.put("strlist", followIds);
        return map;
    }

    /**
     * Views are bound before initView uses them, and emptyView exists before loadData's callbacks
     * can reach it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_weibo);
        ButterKnife.bind(this);

        initView();

        loadData();

        registerEventReceiver(followReceiver);
    }
}
