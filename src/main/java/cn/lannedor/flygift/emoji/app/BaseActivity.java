/*
 * Gives every screen a common base: login state from preferences and the local database, a shared
 * Volley queue that adds the session header, follow/like/share calls that report through
 * SingleOperationCallback, in-app broadcasts, a loading dialog, the toolbar title, navigation
 * helpers and runtime permissions. Follow calls write the expected state into a process-wide cache
 * before the request and reverse it on error, so getFollowState shows the new state at once. Weibo
 * authorization and permission requests each keep a handler or listener on the instance, and
 * onActivityResult and onRequestPermissionsResult pass the results back to it.
 */
package cn.lannedor.flygift.emoji.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.tools.WeiboTokenStore;
import cn.lannedor.flygift.emoji.ui.activity.CameraActivity;
import cn.lannedor.flygift.emoji.ui.activity.LoginActivity;
import cn.lannedor.flygift.emoji.widget.LoadDialog;

/**
 * 所有界面的基类：登录用户、网络请求、关注/点赞、广播、加载框、标题栏与跳转
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Every in-app action is this prefix plus a short name, e.g. "event" becomes
     * "cn.lannedor.flygift.emoji.event"; senders must add the same prefix, as finishEventPage
     * does.
     */
    public static final String ACTION_PREFIX = "cn.lannedor.flygift.emoji.";

    /**
     * registerEventReceiver 注册的全部应用内广播
     */
    private static final String[] EVENT_ACTIONS = {"event", "action_login", "weixin.logout", "item_change",
            "delete", "emoji_like", "emoji_change", "load_more", "load_more_done", "position", "add_care", "cancel_care"};

    /**
     * 关注/取消关注成功后置为true，关注列表据此刷新
     */
    public static boolean isFollowStateChanged = false;

    /**
     * 本次运行中关注状态的缓存：用户id -> "1"/"0"
     */
    private static final Map<String, String> sFollowStates = new HashMap<String, String>();

    /**
     * One queue for the whole process, created on the first request from the application context
     * rather than from an activity.
     */
    private static RequestQueue sRequestQueue = null;

    /**
     * Created on the first showLoading and reused for the life of this activity.
     */
    private LoadDialog mLoadDialog = null;

    /**
     * QQ 登录与分享（AccountActivity、LoginActivity 创建）
     */
    protected com.tencent.tauth.c mTencent = null;

    /**
     * Kept so that onActivityResult can pass the authorization result back; each getSinaAuthor
     * call replaces it.
     */
    private SsoHandler mSsoHandler = null;

    /**
     * 操作回调：onStart 先于请求调用，之后 onSuccess 或 onError
     */
    public interface SingleOperationCallback {
        void onStart();

        void onSuccess(String msg);

        void onError(String msg);
    }

    /**
     * 运行时权限的申请结果
     */
    public interface PermissionListener {
        void onSuccess();

        void onFail();
    }

    /**
     * One request code serves all permission requests. Only one listener is held, so a second
     * request made before the first is answered replaces the first listener.
     */
    private static final int REQUEST_PERMISSION = 0x99;
    private PermissionListener mPermissionListener = null;

    /**
     * 与FragmentPagerAdapter给页面的tag相同
     */
    public static String makeFragmentName(int viewId, long position) {
        // e.g. viewId 2131 and position 0 give "android:switcher:2131:0", which findFragmentByTag
        // can use to reach a page the pager already created.
        return "android:switcher:" + viewId + ":" + position;
    }

    public BaseActivity getActivity() {
        return this;
    }

    /**
     * 把布局中的 R.id.toolbar 设为ActionBar
     */
    public void addToolbarSupport() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The toolbar's own title is emptied, and showing the title is turned off below, so
            // only the custom toolbar_title view shows text.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            TextView titleView = (TextView) findViewById(R.id.toolbar_title);
            if (titleView != null) {
                // Seeds the custom title view with the current title; later changes reach it
                // through onTitleChanged.
                titleView.setText(getTitle());
            }
        }
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Mirrors each title change into the custom title view; layouts without one are left
        // alone.
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showLoading() {
        if (mLoadDialog == null) {
            mLoadDialog = new LoadDialog(this);
        }
        // A finishing activity does not show the dialog. The dialog is still created, so
        // hideLoading has something to dismiss.
        if (!isFinishing()) {
            mLoadDialog.show();
        }
    }

    public void hideLoading() {
        if (mLoadDialog != null) {
            mLoadDialog.dismiss();
        }
    }

    /**
     * 发送请求：带上会话头，按需清缓存
     */
    public void request(BaseRequest request) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // BaseRequest's session comes first. The stored user's session_id is used only when that
        // is empty, and with neither the header is left out.
        String session = BaseRequest.getSessionID();
        if (TextUtils.isEmpty(session)) {
            UserInfo user = getCurrentUser();
            session = user != null ? user.session_id : null;
        }
        if (!TextUtils.isEmpty(session)) {
            request.putHeader("msession", session);
        }
        // Removes this request's cached entry before it is queued, so the response cannot come
        // from that entry.
        if (request.isCleanCache()) {
            sRequestQueue.getCache().remove(request.getCacheKey());
        }
        // Each request gets an ErrorHandler bound to this activity.
        request.setErrorHandler(new ErrorHandler(this));
        sRequestQueue.add(request);
    }

    public void toActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void toActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 带共享元素动画打开界面
     */
    public void startActivity(Class<?> cls, Pair<View, String>[] pairs, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Without pairs this falls back to a plain start, so callers may pass null or an empty
        // array.
        if (pairs != null && pairs.length > 0) {
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, pairs).toBundle());
        } else {
            startActivity(intent);
        }
    }

    public void toLogin() {
        toActivity(LoginActivity.class, null);
    }

    public boolean isLogin() {
        // Being logged in depends only on a non-empty user_id in preferences; the database row is
        // not checked.
        return !TextUtils.isEmpty(getCurrentUserId());
    }

    /**
     * 登录用户的id（登录时写入 "user_id"，退出时清空），未登录为空串
     */
    public String getCurrentUserId() {
        String uid = PrefsHelper.getInstance(this).getString("user_id");
        return uid == null ? "" : uid;
    }

    /**
     * getUserId_2, getUserIdString, getLoginUserId and getUid all return exactly what
     * getCurrentUserId returns.
     */
    public String getUserId_2() {
        return getCurrentUserId();
    }

    public String getUserIdString() {
        return getCurrentUserId();
    }

    public String getLoginUserId() {
        return getCurrentUserId();
    }

    public String getUid() {
        return getCurrentUserId();
    }

    /**
     * 本地保存的登录用户，未登录返回null
     */
    public UserInfo getCurrentUser() {
        if (!isLogin()) {
            return null;
        }
        // Matches _id against the stored id. This can still give null when preferences hold an id
        // that has no row.
        return new Select().from(UserInfo.class).where("_id=?", getCurrentUserId()).executeSingle();
    }

    public void sendActionBroadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        // Limits delivery to this app's package, matching the not-exported registration in
        // registerEventReceiver.
        intent.setPackage(getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent);
    }

    /**
     * 注册接收应用内的全部事件广播，调用方自行 unregisterReceiver
     */
    public void registerEventReceiver(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        for (String action : EVENT_ACTIONS) {
            filter.addAction(ACTION_PREFIX + action);
        }
        // Context.RECEIVER_NOT_EXPORTED and the flagged overload exist from API 33. Older versions
        // use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * 关闭制作流程中的界面（它们收到 event 广播后结束）
     */
    public void finishEventPage() {
        sendActionBroadcast(ACTION_PREFIX + "event", null);
    }

    public void finishAppliction() {
        // Finishes this activity and every activity below it in the same task.
        finishAffinity();
    }

    public void postWorkerAtTime(Runnable r, long delayMillis) {
        EmojiApplication.postWorker(r, delayMillis);
    }

    public void postUIAtTime(Runnable r, long delayMillis) {
        EmojiApplication.postUI(r, delayMillis);
    }

    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    /**
     * 关注状态：本次运行中关注/取消过的用户取缓存，否则返回给定值
     */
    public String getFollowState(String userId, String isfollow) {
        // A user who is missing from the cache keeps the given value. e.g. after addCare("42") the
        // cache holds "1", so getFollowState("42", "0") returns "1".
        synchronized (sFollowStates) {
            String state = sFollowStates.get(userId);
            return state != null ? state : isfollow;
        }
    }

    /**
     * Empties the cache, so later reads return the values callers pass in.
     */
    public void recycleFollowState() {
        synchronized (sFollowStates) {
            sFollowStates.clear();
        }
    }

    public void addCare(String uid, SingleOperationCallback callback) {
        // addCare writes "1" and cacelCare writes "0" into the cache as the expected state for
        // uid.
        followRequest("http://api.example/index.php?m=follow&a=addFollow", uid, "1", callback);
    }

    public void cacelCare(String uid, SingleOperationCallback callback) {
        followRequest("http://api.example/index.php?m=follow&a=cancelFollow", uid, "0", callback);
    }

    private void followRequest(String url, final String uid, final String state, final SingleOperationCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("fid", uid);
        // the caller's onStart redraws from the cache, so it holds the new state first
        synchronized (sFollowStates) {
            sFollowStates.put(uid, state);
        }
        // On success only isFollowStateChanged is raised, because the cache already holds the new
        // state.
        operation(url, params, callback, new Runnable() {
            @Override
            public void run() {
                isFollowStateChanged = true;
            }
        }, new Runnable() {
            @Override
            public void run() {
                synchronized (sFollowStates) {
                    // Reverses the change by writing the opposite of the requested state, not the
                    // value held before. e.g. a failed addCare leaves "0".
                    sFollowStates.put(uid, "1".equals(state) ? "0" : "1");
                }
            }
        });
    }

    public void addEmojiLike(String emojiId, SingleOperationCallback callback) {
        // Like, unlike and share statistics send only eid and have no extra steps, so only the
        // callback learns the result.
        operation("http://api.example/index.php?m=like&a=addLike", emojiParams(emojiId), callback, null, null);
    }

    public void cacelEmojiLike(String emojiId, SingleOperationCallback callback) {
        operation("http://api.example/index.php?m=like&a=cancelLike", emojiParams(emojiId), callback, null, null);
    }

    /**
     * 分享统计
     */
    public void emojiShareCensus(String emojiId, SingleOperationCallback callback) {
        operation("http://api.example/index.php?m=emoji&a=shareCensus", emojiParams(emojiId), callback, null, null);
    }

    private Map<String, String> emojiParams(String emojiId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("eid", emojiId);
        return params;
    }

    /**
     * 一次性操作：GET url，成功时先执行 onDone，再回调 onSuccess(data)；失败时先执行 onError，再回调 onError(msg)
     */
    private void operation(String url, Map<String, String> params, final SingleOperationCallback callback, final Runnable onDone, final Runnable onError) {
        // Goes through request, so these calls also carry the session header and the activity's
        // ErrorHandler.
        request(new BaseStringRequest(Request.Method.GET, url, params) {
            @Override
            protected void start() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            protected void onSuccess(String response) {
                if (onDone != null) {
                    onDone.run();
                }
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            protected void error(VolleyError error) {
                if (onError != null) {
                    onError.run();
                }
                if (callback != null) {
                    // Passes the Volley error's message, which may be null.
                    callback.onError(error.getMessage());
                }
            }
        });
    }

    /**
     * 微博授权，成功后保存token并回调 onSuccess(uid)
     */
    public void getSinaAuthor(final SingleOperationCallback callback) {
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(this, authInfo);
        // Unlike operation, this method calls the callback without a null check, so callback must
        // not be null. onStart runs before the authorization screen opens.
        callback.onStart();
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                com.sina.weibo.sdk.a.b_2 token = Oauth2AccessToken.parseAccessToken(values);
                // Only a valid session is stored and reported as onSuccess(uid). Otherwise the
                // bundle's "code" value, or null when there is no bundle, goes to onError.
                if (token != null && token.isSessionValid()) {
                    WeiboTokenStore.writeAccessToken(getApplicationContext(), token);
                    callback.onSuccess(token.getUid());
                } else {
                    callback.onError(values == null ? null : values.getString("code"));
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                callback.onError(e.getMessage());
            }

            @Override
            public void onCancel() {
                // A cancel arrives as onError(null), the same call an error with no message would
                // make.
                callback.onError(null);
            }
        });
    }

    /**
     * 用QQ登录返回的 openid、access_token、expires_in 设置 mTencent
     */
    public void initOpenidAndToken(JSONObject json) {
        String openId = json.optString("openid");
        String token = json.optString("access_token");
        String expires = json.optString("expires_in");
        // Does nothing unless mTencent already exists and all three values are non-empty.
        if (mTencent != null && !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)) {
            mTencent.setAccessToken(token, expires);
            mTencent.setOpenId(openId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once getSinaAuthor has run in this activity, every later activity result is also passed
        // to the Weibo handler.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, PermissionListener listener) {
        mPermissionListener = listener;
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The listener is cleared before it runs, so each request is answered at most once. An
        // empty grantResults, as from a cancelled dialog, counts as failure.
        if (requestCode == REQUEST_PERMISSION && mPermissionListener != null) {
            PermissionListener listener = mPermissionListener;
            mPermissionListener = null;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
    }

    public void toCameraActivity() {
        toActivity(CameraActivity.class, null);
    }

    /**
     * 从按钮处展开打开拍摄界面
     */
    public void toCameraActivity(View sharedView) {
        Bundle extras = new Bundle();
        extras.putBoolean("camera:activity:animation", true);
        String name = getString(R.string.transition_camera);
        // A shared element needs a transition name, so sharedView is given
        // R.string.transition_camera before the pair is built.
        ViewCompat.setTransitionName(sharedView, name);
        Pair<View, String>[] pairs = new Pair[]{Pair.create(sharedView, name)};
        startActivity(CameraActivity.class, pairs, extras);
    }

    /**
     * 参加活动的拍摄：activityId 活动id，custom 是否允许自定义文字
     */
    public void toCameraActivity(String activityId, boolean custom) {
        Bundle extras = new Bundle();
        // The activity id and the custom-text flag travel as extras under these keys.
        extras.putString("camera:activity:aid", activityId);
        extras.putBoolean("camera:activity:customer", custom);
        toActivity(CameraActivity.class, extras);
    }

    /**
     * 拍摄完成后把结果带回（评论时用表情回复）
     */
    private static final int REQUEST_CAMERA_RESULT = 20;

    /**
     * Starts CameraActivity with request code 20. This class's onActivityResult only forwards
     * results to the Weibo handler, so reading the result is left to a subclass override.
     */
    public void toCameraAndResult() {
        Bundle extras = new Bundle();
        extras.putBoolean("camera:activity:need_result", true);
        toActivityForResult(CameraActivity.class, extras, REQUEST_CAMERA_RESULT);
    }
}
