/*
 * Shows a custom caption with a colored outline. A second TextView, never added to the layout,
 * carries a stroke-only paint. Before every draw, drawOutline copies this view's text and layout
 * settings onto it, lays it out at this view's size and draws it; the normal fill is then drawn on
 * top. StrokeEditText reuses both static helpers.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.app.Constant;
import cn.lannedor.flygift.emoji.bean.CustxtInfo;
import cn.lannedor.flygift.emoji.tools.Logger;

/**
 * 显示自定义文字(CustxtInfo: 文字、颜色、字体)的描边文字
 */
public class StrokeTextView extends TextView {
    /**
     * Off-screen view that holds the outline color and stroke paint; it is only ever drawn through
     * drawOutline.
     */
    private final TextView outline;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline = createOutline(context);
    }

    /** 按自定义文字设置内容、颜色、描边色和字体 */
    public void setCusData(CustxtInfo info) {
        setText(info.text);
        // color_position indexes both COLORS and COLORS_BOUND, so the two arrays are paired entry
        // by entry.
        setTextColor(Color.parseColor(Constant.TEXT.COLORS[info.color_position]));
        setStrokeColor(Color.parseColor(Constant.TEXT.COLORS_BOUND[info.color_position]));
        try {
            // createFromAsset throws a RuntimeException when the font cannot be loaded; the error
            // is logged and the caption falls back to the default typeface.
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), Constant.TEXT.FRONT[info.front_position]));
        } catch (RuntimeException e) {
            Logger.error("font " + Constant.TEXT.FRONT[info.front_position] + ": " + e);
            setTypeface(Typeface.DEFAULT);
        }
    }

    /** 清空文字, 恢复默认样式 */
    public void resetStyle() {
        setText("");
        setTextColor(Color.parseColor(Constant.TEXT.COLORS[0]));
        setStrokeColor(Color.parseColor(Constant.TEXT.COLORS_BOUND[0]));
        setTypeface(Typeface.DEFAULT);
    }

    public void setStrokeColor(int color) {
        outline.setTextColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawOutline(this, outline, canvas);
        super.onDraw(canvas);
    }

    static TextView createOutline(Context context) {
        TextView outline = new TextView(context);
        TextPaint paint = outline.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke is centered on the glyph edge, so about half of the 6dp shows outside the
        // fill. At density 2 this is a 12-pixel stroke.
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        outline.setTextColor(Color.BLACK);
        return outline;
    }

    /** 让轮廓与文字同样排版, 画在文字下面 */
    static void drawOutline(TextView view, TextView outline, Canvas canvas) {
        CharSequence text = view.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Skips setText when the outline already holds the same text.
        if (!TextUtils.equals(outline.getText(), text)) {
            outline.setText(text.toString());
        }
        outline.setTypeface(view.getTypeface());
        // Unit 0 is pixels, so the size is copied exactly, without being scaled a second time.
        outline.setTextSize(0, view.getTextSize());
        outline.setGravity(view.getGravity());
        outline.setLineSpacing(view.getLineSpacingExtra(), view.getLineSpacingMultiplier());
        // Copying the compound and extended paddings makes the outline's text start at the same
        // place as this view's text.
        outline.setPadding(view.getCompoundPaddingLeft(), view.getExtendedPaddingTop(),
                view.getCompoundPaddingRight(), view.getExtendedPaddingBottom());
        outline.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        outline.layout(0, 0, view.getWidth(), view.getHeight());
        outline.draw(canvas);
    }
}
