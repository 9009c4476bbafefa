/*
 * Binds two views in the inflated layout to UserCareFragment: the pull-to-refresh list and the
 * scroll view shown as its empty state. Each lookup throws if its id is missing from the layout,
 * and unbind sets both fields back to null.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

public class UserCareFragment$$ViewBinder<T extends UserCareFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pull_recycler_view, "field 'pullRecyclerView'");
    target.pullRecyclerView = finder.castView(view, R.id.pull_recycler_view, "field 'pullRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty_area, "field 'mEmptyAreaScrollView'");
    // castView converts the found view to the field's declared type, NestedScrollView here.
    target.mEmptyAreaScrollView = finder.castView(view, R.id.empty_area, "field 'mEmptyAreaScrollView'");
  }

  @Override public void unbind(T target) {
    target.pullRecyclerView = null;
    target.mEmptyAreaScrollView = null;
  }
}
