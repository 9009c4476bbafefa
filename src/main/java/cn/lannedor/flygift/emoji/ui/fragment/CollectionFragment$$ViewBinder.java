/*
 * Fills CollectionFragment's two view fields from an inflated root. bind looks up each required id
 * through the Finder and casts it into the matching field. unbind sets both fields back to null so
 * the fragment no longer holds those views.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

public class CollectionFragment$$ViewBinder<T extends CollectionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is handed to findRequiredView so that a missing id can be
    // reported by field name.
    view = finder.findRequiredView(source, R.id.pull_recycler_view, "field 'pullRecyclerView'");
    target.pullRecyclerView = finder.castView(view, R.id.pull_recycler_view, "field 'pullRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty_area, "field 'mEmptyAreaScrollView'");
    target.mEmptyAreaScrollView = finder.castView(view, R.id.empty_area, "field 'mEmptyAreaScrollView'");
  }

  @Override public void unbind(T target) {
    target.pullRecyclerView = null;
    target.mEmptyAreaScrollView = null;
  }
}
