// Stand-in for the QQ SDK's IUiListener (com.tencent.tauth, not served by any registry): what the
// QQ API answers a sign-in, user-info or share call with.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
