/*
 * Sets per-item offsets so that neighboring items are mSpacing pixels apart. In a grid, each
 * column's share is split so that every column ends up the same width.
 */
package cn.lannedor.flygift.emoji.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项间距；网格时按列平分，includeEdge 时四周也留出间距
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;
    private final boolean mIncludeEdge;

    public ListSpacingDecoration(int spacing) {
        this(spacing, false);
    }

    public ListSpacingDecoration(int spacing, boolean includeEdge) {
        this.mSpacing = spacing;
        this.mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position (-1) gets no offsets.
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        // Assumes every item takes one span. With edges, spacing 10 and 3 columns, columns 0, 1
        // and 2 get left/right of 10/3, 7/6 and 4/10. Every inner gap is therefore 10, and so is
        // each outer edge.
        int column = position % spanCount;
        if (mIncludeEdge) {
            outRect.left = mSpacing - column * mSpacing / spanCount;
            outRect.right = (column + 1) * mSpacing / spanCount;
            if (position < spanCount) {
                outRect.top = mSpacing;
            }
            outRect.bottom = mSpacing;
        } else {
            // Without edges the same case gives 0/7, 3/4 and 6/0. Inner gaps are still 10, outer
            // edges are 0, and only rows after the first get a top gap.
            outRect.left = column * mSpacing / spanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / spanCount;
            if (position >= spanCount) {
                outRect.top = mSpacing;
            }
        }
    }
}
