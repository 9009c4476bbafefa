/*
 * An EditText that draws a stroked outline of its text underneath the normal text. It uses
 * StrokeTextView's off-screen outline view and helpers, and setStrokeColor recolors the outline
 * and redraws.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 带描边的输入框: 先用描边色画一层加粗的轮廓, 再画文字本身
 */
public class StrokeEditText extends EditText {
    private final TextView outline;

    public StrokeEditText(Context context) {
        this(context, null);
    }

    public StrokeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline = StrokeTextView.createOutline(context);
    }

    public void setStrokeColor(int color) {
        outline.setTextColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline must be drawn before super.onDraw so that the filled glyphs and the cursor
        // paint over it.
        StrokeTextView.drawOutline(this, outline, canvas);
        super.onDraw(canvas);
    }
}
