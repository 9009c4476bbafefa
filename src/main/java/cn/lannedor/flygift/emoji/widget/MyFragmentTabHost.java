/*
 * Adds nothing to FragmentTabHost; it only passes both constructors through, so it behaves exactly
 * like the support library's tab host.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 首页底部标签（FragmentTabHost）
 */
public class MyFragmentTabHost extends FragmentTabHost {

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
