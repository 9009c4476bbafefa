/*
 * Connects HelpActivity's pager, open button and page indicator fields to the views in its layout,
 * and clears them again. bind looks up each view as required by its id, casts it to the field's
 * type and stores it on the target. unbind sets the same three fields back to null so the views
 * are no longer held after the screen is gone.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class HelpActivity$$ViewBinder<T extends cn.lannedor.flygift.emoji.ui.activity.HelpActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cover_flow_view_pager, "field 'coverFlowViewPager'");
    target.coverFlowViewPager = finder.castView(view, R.id.cover_flow_view_pager, "field 'coverFlowViewPager'");
    view = finder.findRequiredView(source, R.id.btn_help_open_now, "field 'btnHelpOpenNow'");
    target.btnHelpOpenNow = finder.castView(view, R.id.btn_help_open_now, "field 'btnHelpOpenNow'");
    view = finder.findRequiredView(source, R.id.pic_index_view, "field 'picIndexView'");
    target.picIndexView = finder.castView(view, R.id.pic_index_view, "field 'picIndexView'");
  }

  @Override
  public void unbind(T target) {
    target.coverFlowViewPager = null;
    target.btnHelpOpenNow = null;
    target.picIndexView = null;
  }
}
