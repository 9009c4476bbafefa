/*
 * Plain settings for one button, read when a row builds its buttons: the title, its color and
 * size, the background, and a width in pixels. Values that are never set stay 0 or null.
 */
package cn.lannedor.flygift.emoji.widget.swipMenuListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: a title on a background, of a fixed width in pixels.
 */
public class SwipeMenuItem {
    private Context context;
    private String title;
    private int titleColor;
    private int titleSize;
    private Drawable background;
    /**
     * Used as the button's exact width, and summed over all items to give the distance a row
     * slides open. A width of 0 makes a button that takes no space.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
