/*
 * Page indicator that draws one image per page in a centered row: the current page with the
 * selected drawable and width, the others with the unselected ones. setTotalPage and
 * setCurrentPage keep the index in range and redraw. Nothing is drawn for one page or fewer.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.ImageUtils;

public class PicIndexView extends View {
    private int mCurrentPage = 0;
    private int mTotalPage = 0;
    private Drawable unselectBG = null;
    private Drawable selectBG = null;
    private int space = 8;
    private int size = 16;
    /**
     * Widths of an unselected indicator and the selected one; every indicator is size pixels high.
     * Both stay 0 with the one-argument constructor.
     */
    private int unselectSize = 0;
    private int selectSize = 0;

    public PicIndexView(Context context) {
        super(context);
    }

    public PicIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PicIndexView);
        if (a != null) {
            unselectBG = a.getDrawable(R.styleable.PicIndexView_unselectBG);
            selectBG = a.getDrawable(R.styleable.PicIndexView_selectBG);
            space = a.getDimensionPixelSize(R.styleable.PicIndexView_space, space);
            // size is read before the two widths, so they default to the resolved size.
            size = a.getDimensionPixelSize(R.styleable.PicIndexView_size, size);
            unselectSize = a.getDimensionPixelSize(R.styleable.PicIndexView_unselectSize, size);
            selectSize = a.getDimensionPixelSize(R.styleable.PicIndexView_selectSize, size);
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        // Values outside 0 to total-1, or equal to the current page, are ignored without a redraw.
        if (currentPage >= 0 && currentPage < mTotalPage) {
            if (this.mCurrentPage != currentPage) {
                this.mCurrentPage = currentPage;
                invalidate();
            }
        }
    }

    public void setTotalPage(int totalPage) {
        this.mTotalPage = totalPage;
        // Clamps the current page to the last one: changing the total from 5 to 3 moves page 4 to
        // 2, and a total of 0 leaves it at -1.
        if (mCurrentPage >= this.mTotalPage) {
            mCurrentPage = this.mTotalPage - 1;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas lCanvas) {
        super.onDraw(lCanvas);
        if (mTotalPage > 1) {
            Paint lPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            lPaint.setStyle(Paint.Style.FILL);
            lPaint.setColor(Color.BLACK);

            Rect lSrc;
            Rect lDst = new Rect();

            this.getDrawingRect(lDst);
            int tSize = 0;
            // Row width: 3 pages with unselected 16, selected 24 and space 8 give 16*2 + 24 + 8*2
            // = 72, centered by halving the spare width.
            int tWidth = unselectSize * (mTotalPage - 1) + selectSize + space * (mTotalPage - 1);
            int tHeight = size;
            int startH = (lDst.width() - tWidth) / 2;
            int startV = (lDst.height() - tHeight) / 2;
            Bitmap bitmap = null;
            for (int index = 0; index < mTotalPage; index++) {
                bitmap = ImageUtils.drawableToBitmap(unselectBG);
                if (index == mCurrentPage) {
                    tSize = selectSize;
                    bitmap = ImageUtils.drawableToBitmap(selectBG);
                } else {
                    tSize = unselectSize;
                }
                // A null source rect draws the whole bitmap scaled into the destination rect.
                lSrc = null;
                lDst = new Rect();
                lDst.left = startH;
                lDst.top = startV;
                lDst.right = startH + tSize;
                lDst.bottom = startV + tHeight;
                lCanvas.drawBitmap(bitmap, lSrc, lDst, lPaint);
                startH += (tSize + space);
            }
        }
    }

}
