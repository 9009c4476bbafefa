// Stand-in for the QQ SDK's Tencent (com.tencent.tauth, not served by any registry): the QQ API
// under its plain name. It extends its obfuscated twin c, which holds the work (see c).
package com.tencent.tauth;

import android.content.Context;

public class Tencent extends c {
    protected Tencent(String appId, Context context) {
        super(appId, context);
    }

    /**
     * Each call here makes a new object with its own empty token. The QQ SDK keeps one shared
     * instance per app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }
}
