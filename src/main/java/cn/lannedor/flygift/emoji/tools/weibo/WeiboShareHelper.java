/*
 * Shares a web page with a preview image to Weibo through a supplied IWeiboShareAPI. share builds
 * a webpage object and an image object from the same bitmap. shareMessage wraps them in a
 * multi-message request, attaches the stored access token and sends it. When the SDK reports a
 * completed authorization, the returned token is written back to WeiboTokenStore so later shares
 * reuse it.
 */
package cn.lannedor.flygift.emoji.tools.weibo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.lannedor.flygift.emoji.tools.WeiboTokenStore;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareHelper{

	/**
	 * The caller supplies the share API and activity, and both are used for every request; the
	 * activity also provides the application context for token storage.
	 */
	private IWeiboShareAPI shareApi = null;
	private Activity activity = null;
	
	public WeiboShareHelper(Activity activity,IWeiboShareAPI shareApi){
		this.shareApi = shareApi;
		this.activity = activity;
	}
	
	
	private ImageObject createImageObject(Bitmap bitmap){
	    ImageObject imageObject = new ImageObject();
	    imageObject.setImageObject(bitmap);
	    return imageObject;
	}
	
	/**
	 * A null argument is simply left out of the message, so share, which passes no text, sends
	 * only the image and the page.
	 */
	private void shareMessage(TextObject textObject,ImageObject imageObject,WebpageObject webpageObject) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (textObject != null) {
            weiboMessage.textObject = textObject;
        }
        if (imageObject != null) {
            weiboMessage.imageObject = imageObject;
        }
        if (webpageObject != null) {
            weiboMessage.mediaObject = webpageObject;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the transaction id of this request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo mAuthInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Without a stored token, an empty string is passed as the token.
        Oauth2AccessToken accessToken = WeiboTokenStore.readAccessToken(activity.getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        shareApi.sendRequest(activity, request, mAuthInfo, token, new WeiboAuthListener() {

            // The bundle returned by authorization is parsed into a token and stored. Errors and
            // cancellation are ignored.
            @Override
            public void onComplete(Bundle values) {
            	// 保存授权返回的令牌
            	com.sina.weibo.sdk.a.b_2 newToken = Oauth2AccessToken.parseAccessToken(values);
            	WeiboTokenStore.writeAccessToken(activity.getApplicationContext(), newToken);
            }

            @Override
            public void onWeiboException(WeiboException e) {
            	
            }

            @Override
            public void onCancel() {
            }
        });
    }
	/**
	 * 分享网页到微博
	 * @param title 网页标题
	 * @param description 网页描述
	 * @param url 网页链接
	 * @param bitmap 预览图片
	 */
	public void share(String title,String description,String url,Bitmap bitmap){
		WebpageObject webpageObject = createWebpageObject(title, description, url, bitmap);
        // The same bitmap serves as both the attached image and the page thumbnail.
        ImageObject imageObject = createImageObject(bitmap);
        shareMessage(null, imageObject, webpageObject);
	}
	
	private WebpageObject createWebpageObject(String title,String description,String url,Bitmap bitmap){
		WebpageObject webpageObject = new WebpageObject();
        // Each page object gets a fresh GUID as its identifier, and defaultText is left empty.
        webpageObject.identify = Utility.generateGUID();
        webpageObject.title = title;
        webpageObject.description = description;
        webpageObject.setThumbImage(bitmap);
        webpageObject.actionUrl = url;
        webpageObject.defaultText = "";
        
        return webpageObject;
	}
}
