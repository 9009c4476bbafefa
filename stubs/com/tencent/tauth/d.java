// Stand-in for the QQ SDK's error under its obfuscated name com.tencent.tauth.d (not served by
// any registry): a(code), b(message), c(detail). UiError is the same error under its plain name.
package com.tencent.tauth;

public class d {
    public final int a;
    public final String b;
    public final String c;

    public d(int code, String message, String detail) {
        a = code;
        b = message;
        c = detail;
    }
}
