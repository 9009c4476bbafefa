/*
 * Called once for each newly built row, to add buttons to that row's empty SwipeMenu.
 */
package cn.lannedor.flygift.emoji.widget.swipMenuListView;

/**
 * Fills the menu that a row of SwipeMenuListView shows when it is swiped to the left.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
