// Stand-in for the Xiaomi push SDK's MiPushClient (not served by any registry). Plain: it records
// the registration and the alias and sends nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static String appId;
    public static String alias;

    /**
     * The context and appKey are ignored and nothing is sent, so no command result broadcast ever
     * follows, unlike the push SDK.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
    }

    public static void setAlias(Context context, String alias, String category) {
        MiPushClient.alias = alias;
    }
}
