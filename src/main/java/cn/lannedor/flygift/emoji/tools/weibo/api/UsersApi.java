/*
 * Fetches one Weibo user's profile: requestUser sends a GET with the uid to the users/show
 * endpoint, and BaseWeiboRequest.execute hands the reply to the listener.
 */
package cn.lannedor.flygift.emoji.tools.weibo.api;

import android.content.Context;

import cn.lannedor.flygift.emoji.tools.weibo.request.BaseWeiboRequest;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博用户信息
 */
public class UsersApi extends BaseWeiboRequest {

    public UsersApi(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void requestUser(long uid, RequestListener listener) {
        // The parameters carry the app key passed to the constructor.
        WeiboParameters params = new WeiboParameters(this.appKey);
        params.put("uid", uid);
        this.execute("https://api.weibo.com/2/users/show.json", params, "GET", listener);
    }
}
