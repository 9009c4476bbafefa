/*
 * Attaches FindWeiboActivity's list and container fields to the views with ids recycler_main and
 * fl_show_container through ButterKnife's Finder, and nulls both fields again on unbind.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class FindWeiboActivity$$ViewBinder<T extends FindWeiboActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source; the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.recycler_main, "field 'recyclerMain'");
    target.recyclerMain = finder.castView(view, R.id.recycler_main, "field 'recyclerMain'");
    view = finder.findRequiredView(source, R.id.fl_show_container, "field 'flShowContainer'");
    target.flShowContainer = finder.castView(view, R.id.fl_show_container, "field 'flShowContainer'");
  }

  @Override public void unbind(T target) {
    target.recyclerMain = null;
    target.flShowContainer = null;
  }
}
