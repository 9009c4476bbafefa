/*
 * Static helpers that package content into requests and send them. Through the WeChat SDK they
 * share emoji and web pages to chats or the timeline and send a login request; link, local image
 * and Qzone shares go to the object c as bundles. WeChat methods do nothing when the api is null
 * or isWXAppInstalled returns false. QQ methods send only when tencent.a(activity) returns true
 * and otherwise show a toast. readFileBytes supplies the emoji thumbnail bytes.
 */
package cn.lannedor.flygift.emoji.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.lannedor.flygift.emoji.R;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.c;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class ShareHelper {

    /**
     * Appends the current epoch milliseconds to the type as a per-request transaction tag. For
     * example, type "emoji" at millis 123 gives "emoji123", and a null type gives just "123".
     */
    private static String buildTransactionId(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信登陆
     *
     * @param iwxapi
     */
    public static void sendWxLogin(IWXAPI iwxapi) {
        // The snsapi_userinfo scope asks for the user's profile rather than identity alone, and
        // the fixed state string comes back with the login response.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "state_wx_login";
        iwxapi.sendReq(req);
    }

    /**
     * 分享Emoji
     *
     * @param wxapi
     * @param emojiPath
     */
    public static void shareEmoji(IWXAPI wxapi, String emojiPath, String imagePath) {
        if ((wxapi != null) && wxapi.isWXAppInstalled()) {
            // 初始化一个WXEmojiObject对象
            WXEmojiObject emoji = new WXEmojiObject();
            emoji.emojiPath = emojiPath;

            // 用WXMediaMessage包装emoji对象
            WXMediaMessage msg = new WXMediaMessage(emoji);
            msg.title = "Emoji Title";
            msg.description = "Emoji Description";

            // 缩略图
            File file = new File(imagePath);
            // The whole thumbnail file is read; if imagePath does not exist, its length is 0 and
            // thumbData becomes null.
            msg.thumbData = readFileBytes(imagePath, 0, (int) file.length());

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("emoji");
            req.message = msg;
            // 分享到朋友会话
            req.scene = SendMessageToWX.Req.WXSceneSession;

            // 调用api接口发送数据到微信
            wxapi.sendReq(req);
        }
    }


    /**
     * 分享普通网页到微信时间轴
     *
     * @param title
     * @param description
     * @param url
     */
    public static void shareWebpageToTimeline(IWXAPI wxapi, String title, String description, String url, Bitmap thumbBmp) {
        if ((wxapi != null) && wxapi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            // A null bitmap leaves the message without a thumbnail rather than failing.
            if(thumbBmp!=null){
                msg.setThumbImage(thumbBmp);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("webpage");
            req.message = msg;
            // The timeline scene is the only difference from shareWebpageToSession, which builds
            // the same message.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxapi.sendReq(req);
        }
    }

    /**
     * 分享普通网页到微信好友
     *
     * @param title
     * @param description
     * @param url
     */
    public static void shareWebpageToSession(IWXAPI wxapi, String title, String description, String url, Bitmap thumbBmp) {
        if ((wxapi != null) && wxapi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            if(thumbBmp!=null){
                msg.setThumbImage(thumbBmp);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxapi.sendReq(req);
        }
    }

    /**
     * 分享QQ
     * @param tencent
     * @param activity
     * @param title
     * @param summary
     * @param targetUrl
     * @param imageUrl
     */
    public static void shareToQq(c tencent, Activity activity, String title, String summary, String targetUrl, String imageUrl,QQShareListener QQShareListener){
        // The share goes ahead only when tencent.a(activity) returns true; otherwise the user sees
        // the no_install_qq toast and the listener is never called.
        boolean isInstall = tencent.a(activity);
        if(isInstall){
            Bundle bundle = new Bundle();
            // The bundle keys and the req_type value 1 are passed through unchanged as share
            // parameters; the app name comes from the app_name string resource.
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            bundle.putString("summary", summary);
            bundle.putString("targetUrl", targetUrl);
            bundle.putString("imageUrl", imageUrl);
            bundle.putString("appName", activity.getString(R.string.app_name));
            tencent.a(activity, bundle, QQShareListener);
        }else{
            DialogUtils.showToast(activity, R.string.no_install_qq);

        }
    }


    /**
     * 分享QQ
     * @param tencent
     * @param activity
     * @param imageLocalUrl
     */
    public static void shareImageToQq(c tencent, Activity activity, String imageLocalUrl){
        boolean isInstall = tencent.a(activity);
        if(isInstall){
            Bundle bundle = new Bundle();
            // req_type 5 carries imageLocalUrl in place of a title and link. A new QQShareListener
            // is created here, so the caller gets no result callback.
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl", imageLocalUrl);
            bundle.putString("appName",  activity.getString(R.string.app_name));
            tencent.a(activity, bundle, new QQShareListener());
        }else{
            DialogUtils.showToast(activity, R.string.no_install_qq);

        }
    }



    /**
     * 分享QQ空间
     * @param tencent
     * @param activity
     * @param title
     * @param summary
     * @param targetUrl
     * @param imageUrl
     * @param QQShareListener
     */
    public static void shareToQzone(c tencent, Activity activity, String title, String summary, String targetUrl, String imageUrl, QQShareListener QQShareListener){
        boolean isInstall = tencent.a(activity);
        if(isInstall){
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", targetUrl);
            // imageUrl is wrapped as a one-element string list under the same key, and is left out
            // entirely when null.
            if(imageUrl!=null) {
                ArrayList<String> imageUrls = new ArrayList<String>();
                imageUrls.add(imageUrl);
                params.putStringArrayList("imageUrl", imageUrls);
            }
            // Unlike the other two QQ methods, this one hands the bundle to tencent.b.
            tencent.b(activity, params, QQShareListener);
        }else{
            DialogUtils.showToast(activity, R.string.no_install_qq);

        }
    }



    /**
     * Reads contentLength bytes starting at startPosition, with -1 meaning the whole file. Returns
     * null for a null name, a missing file, or a range outside the file.
     */
    public static byte[] readFileBytes(String fileName, int startPosition, int contentLength) {
        byte[] filecontent = null;
        if (fileName != null) {
            File file = new File(fileName);
            if (file.exists()) {
                if (contentLength == -1) {
                    contentLength = (int) file.length();
                }

                // For example, a 100-byte file with start 90 and length 20 fails here since 110 >
                // 100, returning null. Start 0 with length -1 reads all 100 bytes.
                if (startPosition >= 0 && contentLength > 0 && (startPosition + contentLength) <= (int) file.length()) {
                    try {
                        RandomAccessFile rf = new RandomAccessFile(fileName, "r");
                        filecontent = new byte[contentLength];
                        rf.seek(startPosition);
                        rf.readFully(filecontent);
                        rf.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return filecontent;
    }
}
