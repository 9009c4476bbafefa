/*
 * Connects FriendsActivity's ten view fields to their layout ids through ButterKnife's Finder.
 * Clicks on five of them go to the activity's single onClick, which tells them apart by view id.
 * unbind nulls the same ten fields.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lannedor.flygift.emoji.R;

public class FriendsActivity$$ViewBinder<T extends FriendsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener is set on the view just found, after the
    // cast, so a missing id fails in findRequiredView before any listener is attached to that
    // view.
    View view;
    // The description names both the field and the onClick method, since a missing view breaks
    // both bindings.
    view = finder.findRequiredView(source, R.id.btn_user_change_group, "field 'btnUserChangeGroup' and method 'onClick'");
    target.btnUserChangeGroup = finder.castView(view, R.id.btn_user_change_group, "field 'btnUserChangeGroup'");
    // DebouncingOnClickListener filters out clicks that arrive before the previous one has been
    // processed on the main thread, then forwards the view to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.recycler_main, "field 'recyclerMain'");
    target.recyclerMain = finder.castView(view, R.id.recycler_main, "field 'recyclerMain'");
    view = finder.findRequiredView(source, R.id.rl_account_photo, "field 'rlAccountPhoto' and method 'onClick'");
    target.rlAccountPhoto = finder.castView(view, R.id.rl_account_photo, "field 'rlAccountPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_account_qq, "field 'rlAccountQq' and method 'onClick'");
    target.rlAccountQq = finder.castView(view, R.id.rl_account_qq, "field 'rlAccountQq'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_account_weixin, "field 'rlAccountWeixin' and method 'onClick'");
    target.rlAccountWeixin = finder.castView(view, R.id.rl_account_weixin, "field 'rlAccountWeixin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_account_weibo, "field 'rlAccountWeibo' and method 'onClick'");
    target.rlAccountWeibo = finder.castView(view, R.id.rl_account_weibo, "field 'rlAccountWeibo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The last four views are bound as fields only and get no click handling.
    view = finder.findRequiredView(source, R.id.lay_friend_top, "field 'layFriendTop'");
    target.layFriendTop = finder.castView(view, R.id.lay_friend_top, "field 'layFriendTop'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    target.collapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    view = finder.findRequiredView(source, R.id.coordinator_layout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinator_layout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.fl_show_container, "field 'flShowContainer'");
    target.flShowContainer = finder.castView(view, R.id.fl_show_container, "field 'flShowContainer'");
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.btnUserChangeGroup = null;
    target.recyclerMain = null;
    target.rlAccountPhoto = null;
    target.rlAccountQq = null;
    target.rlAccountWeixin = null;
    target.rlAccountWeibo = null;
    target.layFriendTop = null;
    target.collapsingToolbar = null;
    target.coordinatorLayout = null;
    target.flShowContainer = null;
  }
}
