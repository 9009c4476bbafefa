// Stand-in for the Weibo SDK's response handler under its obfuscated name
// com.sina.weibo.sdk.api.a.e (not served by any registry): e.a (here a_2) is the handler of a
// share response, a(c).
package com.sina.weibo.sdk.api.a;

public interface e {
    interface a_2 {
        void a(c response);
    }
}
