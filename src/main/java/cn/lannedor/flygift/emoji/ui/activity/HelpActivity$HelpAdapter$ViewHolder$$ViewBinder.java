/*
 * Stores the page's ImageView, found by its id in the page view passed as source, into the
 * ViewHolder's ivLinkpage on bind, and nulls that field on unbind.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class HelpActivity$HelpAdapter$ViewHolder$$ViewBinder<T extends cn.lannedor.flygift.emoji.ui.activity.HelpActivity.HelpAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_linkpage, "field 'ivLinkpage'");
    target.ivLinkpage = finder.castView(view, R.id.iv_linkpage, "field 'ivLinkpage'");
  }

  @Override
  public void unbind(T target) {
    target.ivLinkpage = null;
  }
}
