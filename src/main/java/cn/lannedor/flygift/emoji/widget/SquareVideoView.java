/*
 * Sizes the video view to whatever width and height the parent offers, instead of using
 * VideoView's own aspect-ratio measuring.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoContainer 中的视频: 占满容器按视频比例给出的尺寸(不再按比例缩小), 超出正方形的部分可拖动查看
 */
public class SquareVideoView extends VideoView {

    public SquareVideoView(Context context) {
        super(context);
    }

    public SquareVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) returns the spec's size for exact or at-most specs and 0 for
        // unspecified ones. The view therefore has no content-based size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
