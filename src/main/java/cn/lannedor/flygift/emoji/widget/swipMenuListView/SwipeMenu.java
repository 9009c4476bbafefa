/*
 * Holds the Context and the ordered buttons of one row's menu. SwipeMenuListView lays them out
 * left to right in this order and reports a tapped button by its index in this list.
 */
package cn.lannedor.flygift.emoji.widget.swipMenuListView;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons behind one row of SwipeMenuListView, from left to right.
 */
public class SwipeMenu {
    private Context context;
    private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the list itself, so changes made through it change the menu.
        return menuItems;
    }
}
