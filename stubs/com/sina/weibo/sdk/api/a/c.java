// Stand-in for the Weibo SDK's share response under its obfuscated name
// com.sina.weibo.sdk.api.a.c (not served by any registry): b is the result code (0 success,
// 1 cancel, 2 failure), c its message, a the request's transaction.
package com.sina.weibo.sdk.api.a;

public class c {
    public String a;
    public int b;
    public String c;
}
