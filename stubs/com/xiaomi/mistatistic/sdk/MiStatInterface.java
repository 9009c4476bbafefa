// Stand-in for the Xiaomi statistics SDK (not served by any registry). Plain: it reports nothing.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

public class MiStatInterface {
    /**
     * Empty in this stub, unlike the SDK's own initialize, which sets up statistics collection.
     */
    public static void initialize(Context context, String appId, String appKey, String channel) {
    }

    public static void setUploadPolicy(int policy, long interval) {
    }
}
