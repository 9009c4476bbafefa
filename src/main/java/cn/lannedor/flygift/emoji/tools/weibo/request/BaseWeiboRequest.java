/*
 * Base for Weibo API calls that holds the context, app key and access token. Subclasses build
 * parameters with the app key and call execute, which adds the token and sends the request
 * asynchronously; the result goes to the listener.
 */
package cn.lannedor.flygift.emoji.tools.weibo.request;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

public abstract class BaseWeiboRequest {

	protected Context context;
    protected Oauth2AccessToken accessToken;
    protected String appKey;
    private static final String TAG = BaseWeiboRequest.class.getName();

    public BaseWeiboRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.context = context;
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    // 附加 access_token 后异步发送请求
    protected void execute(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        // If the token, URL, method, parameters or listener is missing, the call only logs an
        // error and the listener is never invoked. The token is written into the caller's own
        // params object.
        if(this.accessToken != null && !TextUtils.isEmpty(url) && params != null && !TextUtils.isEmpty(httpMethod) && listener != null) {
            params.put("access_token", this.accessToken.getToken());
            AsyncWeiboRunner runner = new AsyncWeiboRunner(this.context);
            runner.requestAsync(url, params, httpMethod, listener);
        } else {
            LogUtil.e(TAG, "Argument error!");
        }
    }
}
