/*
 * ButterKnife binder: bind finds the required head_recycler_view in the source, failing with the
 * field name if it is missing, and casts it into the fragment's swipeRefreshLayout; unbind sets
 * that field back to null.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.pullToLoad.HeadRecyclerView;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.head_recycler_view, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.head_recycler_view, "field 'swipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
  }
}
