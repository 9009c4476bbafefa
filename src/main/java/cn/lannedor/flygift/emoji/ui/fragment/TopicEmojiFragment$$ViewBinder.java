/*
 * Looks up the required view with id swipe_refresh_layout in source, casts it to
 * PullLoadMoreRecyclerView and stores it in the fragment's swipeRefreshLayout field; unbind sets
 * that field back to null.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

public class TopicEmojiFragment$$ViewBinder<T extends TopicEmojiFragment> implements ButterKnife.ViewBinder<T> {
  
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // findRequiredView reports the field description when the id is not found in source.
    view = (View) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (PullLoadMoreRecyclerView) finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
  }
  
  @Override
  public void unbind(T target) {
    target.swipeRefreshLayout = null;
  }
}
