/*
 * Stores HomeHotActivity's pull-to-load list, found by its required id, into pullMoreRecyclerView
 * on bind, and nulls it on unbind. bind fails if the layout lacks that id.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class HomeHotActivity$$ViewBinder<T extends cn.lannedor.flygift.emoji.ui.activity.HomeHotActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pull_more_recycler_view, "field 'pullMoreRecyclerView'");
    target.pullMoreRecyclerView = finder.castView(view, R.id.pull_more_recycler_view, "field 'pullMoreRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.pullMoreRecyclerView = null;
  }
}
