/*
 * Fills the toolbar, title, container and swipe list fields of a NotificationActivity from its
 * layout, and nulls them again on unbind. It runs when NotificationActivity.onCreate calls
 * ButterKnife.bind right after setContentView, before any of these fields is used.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.swipMenuListView.SwipeMenuListView;

public class NotificationActivity$$ViewBinder<T extends NotificationActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A missing id, or a view whose type differs from its field, makes findRequiredView or castView
   * fail with the quoted field name in the message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.fl_show_container, "field 'flShowContainer'");
    target.flShowContainer = finder.castView(view, R.id.fl_show_container, "field 'flShowContainer'");
    view = finder.findRequiredView(source, R.id.swipe_menu_listview, "field 'swipeMenuListview'");
    target.swipeMenuListview = finder.castView(view, R.id.swipe_menu_listview, "field 'swipeMenuListview'");
  }

  @Override public void unbind(T target) {
    target.toolbarTitle = null;
    target.toolbar = null;
    target.flShowContainer = null;
    target.swipeMenuListview = null;
  }
}
