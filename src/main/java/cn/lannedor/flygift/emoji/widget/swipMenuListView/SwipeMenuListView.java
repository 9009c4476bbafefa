/*
 * MenuAdapter turns each row into a MenuRow: the wrapped adapter's view, with that row's menu
 * buttons placed just past its right edge. A gesture is tracked across onInterceptTouchEvent and
 * onTouchEvent. Touch down records the start point and the row under it, and closes any other open
 * row. A mostly horizontal move past the touch slop marks a swipe; after that, moves slide the row
 * and release snaps it fully open or shut. At most one row, openRow, stays open.
 */
package cn.lannedor.flygift.emoji.widget.swipMenuListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows slide left under the finger to show the menu that the SwipeMenuCreator
 * builds; a tap on a menu button is handed to the OnMenuItemClickListener, and the row closes
 * again unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private int touchSlop;
    /**
     * Start point of the current gesture in list coordinates; all drag distances are measured from
     * it.
     */
    private float downX, downY;
    /**
     * Set once the current gesture is judged a horizontal swipe. Cleared on the next down and on
     * up or cancel.
     */
    private boolean swiping = false;
    /**
     * The row under the finger at touch down. It is null when the down hit no row, or hit a header
     * or footer that is not a MenuRow.
     */
    private MenuRow touchedRow = null;
    /**
     * The row left open by the last swipe, or null. Touching another row, recycling this row, or
     * tapping one of its buttons closes it.
     */
    private MenuRow openRow = null;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                // pointToPosition gives an adapter position, so the first visible position is
                // subtracted to get the child index. A miss (-1) gives an out-of-range index, for
                // which getChildAt returns null.
                int position = pointToPosition((int) downX, (int) downY);
                View child = getChildAt(position - getFirstVisiblePosition());
                touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
                if (openRow != null && openRow != touchedRow) {
                    openRow.setOffset(0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A move counts as horizontal only when it passes the slop and is larger than the
                // vertical move. With a slop of 8, dx -20 and dy 5 is a swipe, while dx -20 and dy
                // 30 is left to the list to scroll. Returning true takes the rest of the gesture
                // away from the children.
                if (touchedRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no child took the down, events arrive here without further intercept calls, so the
        // same test is repeated. The copied CANCEL makes ListView drop its pending tap, long press
        // or scroll for this gesture.
        if (!swiping && touchedRow != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                swiping = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (!swiping || touchedRow == null) {
            return super.onTouchEvent(ev);
        }
        // An open row starts from its full menu width, so dragging right closes it.
        int start = touchedRow == openRow ? touchedRow.getMenuWidth() : 0;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moving left makes dx negative and the offset larger. With a menu width of 200, a
                // closed row dragged 120 pixels left gets offset 120; on release, 120 > 100, so it
                // opens to 200.
                touchedRow.setOffset(start - (int) (ev.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // past half of the menu the row opens fully, otherwise it closes
                boolean open = touchedRow.getOffset() > touchedRow.getMenuWidth() / 2;
                touchedRow.setOffset(open ? touchedRow.getMenuWidth() : 0);
                openRow = open ? touchedRow : null;
                swiping = false;
                break;
        }
        // Consumes every event of a swipe so the list neither scrolls nor clicks meanwhile.
        return true;
    }

    /** A row: the adapter's view, with the menu buttons laid out just past its right edge. */
    private class MenuRow extends ViewGroup {
        private View content;
        private SwipeMenu menu;
        private int offset = 0;
        private int position;

        MenuRow(Context context, View content, SwipeMenu menu) {
            super(context);
            this.content = content;
            this.menu = menu;
            // Child 0 is always the content and children 1..n are the buttons in menu order.
            // Measuring, layout and setContent all rely on this indexing.
            addView(content);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(context);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setGravity(Gravity.CENTER);
                button.setBackgroundDrawable(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row stays open only when a listener exists and returns true.
                        // Otherwise it closes and, if it was openRow, stops being openRow.
                        boolean keepOpen = menuItemClickListener != null
                                && menuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index);
                        if (!keepOpen) {
                            setOffset(0);
                            if (openRow == MenuRow.this) {
                                openRow = null;
                            }
                        }
                    }
                });
                addView(button);
            }
        }

        int getMenuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        int getOffset() {
            return offset;
        }

        void setOffset(int offset) {
            // Clamps the offset to 0..menu width: -30 becomes 0, and 250 with a 200 width becomes
            // 200. The offset is applied in onLayout, hence requestLayout.
            this.offset = Math.max(0, Math.min(offset, getMenuWidth()));
            requestLayout();
        }

        void setContent(View content, int position) {
            this.position = position;
            if (content != this.content) {
                removeViewAt(0);
                addView(content, 0);
                this.content = content;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content gets the full width and any height it wants. Its height then becomes
            // both the row's height and each button's height.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = content.getMeasuredHeight();
            for (int i = 1; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(menu.getMenuItems().get(i - 1).getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            // Everything shifts left by offset. With width 720 and offset 200, the content spans
            // -200..520 and the first button starts at 520.
            content.layout(-offset, 0, width - offset, b - t);
            int left = width - offset;
            for (int i = 1; i < getChildCount(); i++) {
                View button = getChildAt(i);
                button.layout(left, 0, left + button.getMeasuredWidth(), b - t);
                left += button.getMeasuredWidth();
            }
        }
    }

    /** Puts each of the wrapped adapter's views into a MenuRow. */
    private class MenuAdapter extends BaseAdapter {
        private ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every view this adapter returns is a MenuRow, so a convertView handed back by the
            // list is one too.
            MenuRow row = (MenuRow) convertView;
            if (row == null) {
                // A new row gets its own menu, filled once by menuCreator. Recycled rows keep
                // their menu, so a menu cannot vary by position.
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(getContext(), adapter.getView(position, null, parent), menu);
            } else {
                row.setContent(adapter.getView(position, row.content, parent), position);
                // A recycled row always comes back closed and is no longer the open row.
                row.setOffset(0);
                if (openRow == row) {
                    openRow = null;
                }
            }
            row.position = position;
            return row;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the wrapped adapter, so its data-change notifications
            // reach the list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
