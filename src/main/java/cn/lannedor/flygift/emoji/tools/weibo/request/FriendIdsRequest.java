/*
 * Fetches the friend ids of a given uid, paged by count and cursor, as an HTTP GET through the
 * inherited execute method.
 */
package cn.lannedor.flygift.emoji.tools.weibo.request;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class FriendIdsRequest extends BaseWeiboRequest {

	public FriendIdsRequest(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    public void getFriendIds(long uid, int count, int cursor, RequestListener listener) {
        // Parameters are built with the app key. execute adds the access token later, and the
        // result arrives asynchronously on the listener.
        WeiboParameters params = new WeiboParameters(this.appKey);
        params.put("uid", uid);
        params.put("count", count);
        params.put("cursor", cursor);
        this.execute("https://api.weibo.com/2/friendships/friends/ids.json", params, "GET", listener);
    }

}
