/*
 * Saves and restores the four fields of a b_2 in the "com_weibo_sdk_android" preferences, under
 * uid, access_token, refresh_token and expires_in. A null context makes reading return null and
 * writing do nothing, and writing also does nothing for a null token.
 */
package cn.lannedor.flygift.emoji.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 微博token
 */
public class WeiboTokenStore {
    public static com.sina.weibo.sdk.a.b_2 readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        com.sina.weibo.sdk.a.b_2 token = new com.sina.weibo.sdk.a.b_2();
        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        token.a(pref.getString("uid", ""));
        token.b(pref.getString("access_token", ""));
        token.c(pref.getString("refresh_token", ""));
        // A missing expires_in reads as 0.
        token.a(pref.getLong("expires_in", 0));
        return token;
    }

    public static void writeAccessToken(Context context, com.sina.weibo.sdk.a.b_2 token) {
        if (context == null || token == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("uid", token.b());
        editor.putString("access_token", token.c());
        editor.putString("refresh_token", token.d());
        editor.putLong("expires_in", token.e());
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }
}
