// Stand-in for the QQ SDK's listener under its obfuscated name com.tencent.tauth.b (here b_2; not
// served by any registry). It is an IUiListener whose answers arrive in a(Object) (complete),
// a(d) (error) and a() (cancel), so the QQ API takes either kind.
package com.tencent.tauth;

public interface b_2 extends IUiListener {
    void a(Object response);

    void a(d error);

    void a();

    @Override
    default void onComplete(Object response) {
        a(response);
    }

    @Override
    default void onError(UiError error) {
        a((d) error);
    }

    @Override
    default void onCancel() {
        a();
    }
}
