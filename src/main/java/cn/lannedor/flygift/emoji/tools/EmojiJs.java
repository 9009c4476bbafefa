/*
 * Bridges a WebView page to the hosting BaseActivity: the page calls the JavascriptInterface
 * methods with string arguments to open the camera, show a share dialog, log in or get a vote
 * callback. Share data arrives as JSON through shareActivity, or from setShareInfo, and is kept in
 * mShareInfo. Both share entry points need it and do nothing without it. Only one share dialog is
 * held, and a showing one is dismissed before a new one replaces it.
 */
package cn.lannedor.flygift.emoji.tools;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.ShareInfo;
import cn.lannedor.flygift.emoji.ui.activity.LoginActivity;
import cn.lannedor.flygift.emoji.ui.dialog.ShareUrlDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

public class EmojiJs {
    private BaseActivity mCxt = null;
    private ShareInfo mShareInfo = null;
    private ShareUrlDialog mShareDialog = null;
    private WebView mWebView = null;

    public EmojiJs(BaseActivity cxt, ShareInfo shareInfo, WebView webView) {
        mCxt = cxt;
        mShareInfo = shareInfo;
        mWebView = webView;
    }

    @JavascriptInterface
    public void makeEmoji(String paramJson) {
        try {
            Logger.info(paramJson);
            JSONObject json = new JSONObject(paramJson);
            // A payload without aid is ignored. An aid of "0" opens the camera with no arguments.
            // Any other aid also needs an integer iscustom, where 1 means true; a missing iscustom
            // throws JSONException, which is caught below, so nothing opens.
            if (json.has("aid")) {
                String aid = json.getString("aid");
                Logger.info("aid:" + aid);
                if (!"0".equals(aid)) {
                    int iscustom = json.getInt("iscustom");
                    mCxt.toCameraActivity(aid, iscustom == 1);
                } else {
                    mCxt.toCameraActivity();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void sharePage(String param) {
        Logger.info("sharePage:" + param);
        if (mShareInfo != null) {
            if (mShareDialog != null && mShareDialog.isShowing()) {
                mShareDialog.dismiss();
            }
            mShareDialog = new ShareUrlDialog(mCxt, mShareInfo, false, -1, mCxt);
            mShareDialog.show();
        }
    }

    public void toSharePage() {
        if (mShareInfo != null) {
            if (mShareDialog != null && mShareDialog.isShowing()) {
                mShareDialog.dismiss();
            }
            mShareDialog = new ShareUrlDialog(mCxt, mShareInfo, false, -1, mCxt);
            mShareDialog.show();
        }
    }

    @JavascriptInterface
    public void userLogin(String param) {
        Intent intent = new Intent(mCxt, LoginActivity.class);
        mCxt.startActivity(intent);
    }

    @JavascriptInterface
    public void checkLoginStatus(final String param) {
        if (mCxt != null && mCxt.isLogin()) {
            Logger.info("checkLoginStatus:" + param);
            // JavascriptInterface methods are invoked off the UI thread, while WebView calls must
            // run on it, hence the post.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // param is spliced in as JavaScript source, so it must already be a valid
                    // expression, such as a JSON literal or a number.
                    mWebView.loadUrl("javascript:voteCallback(" + param + ")");
                }
            });
        } else
            userLogin(param);
    }

    @JavascriptInterface
    public void shareActivity(String param) {
        try {
            Logger.error(param);
            Gson gson = new Gson();
            Type type = new TypeToken<ShareInfo>() {}.getType();
            // A parse failure is caught and leaves the previous mShareInfo in place.
            mShareInfo = gson.fromJson(param, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ShareInfo getShareInfo() {
        return mShareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        mShareInfo = shareInfo;
    }
}
