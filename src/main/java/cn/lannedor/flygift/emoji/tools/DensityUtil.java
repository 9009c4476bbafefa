/*
 * Converts dp values to pixels using the screen density, and wraps text in a span that colours one
 * character range.
 */
package cn.lannedor.flygift.emoji.tools;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * 尺寸换算与文字着色
 */
public class DensityUtil {

    /**
     * dp 转 px（四舍五入）
     */
    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 is 27.5, and adding 0.5 gives 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把 text 中 [start, end) 的文字设为 color
     */
    public static CharSequence highlightText(CharSequence text, int start, int end, int color) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
