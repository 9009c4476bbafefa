// Stand-in for the QQ SDK's UserInfo under its obfuscated name com.tencent.connect.a (here a_2;
// not served by any registry): a(listener) = getUserInfo(listener). It extends UserInfo.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class a_2 extends UserInfo {
    public a_2(Context context, QQToken token) {
        super(context, token);
    }

    public void a(IUiListener listener) {
        getUserInfo(listener);
    }
}
