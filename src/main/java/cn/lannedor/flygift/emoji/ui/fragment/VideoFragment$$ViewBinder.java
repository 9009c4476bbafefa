/*
 * Finds the pull-to-load list in the inflated layout and assigns it to
 * VideoFragment.pullMoreRecyclerView, throwing if it is absent, then sets the field back to null
 * on unbind. The binding is the same as TopicListFragment's, for a different target.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

public class VideoFragment$$ViewBinder<T extends VideoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pull_more_recycler_view, "field 'pullMoreRecyclerView'");
    target.pullMoreRecyclerView = finder.castView(view, R.id.pull_more_recycler_view, "field 'pullMoreRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.pullMoreRecyclerView = null;
  }
}
