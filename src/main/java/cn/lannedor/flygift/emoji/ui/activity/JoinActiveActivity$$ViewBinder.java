/*
 * Stores JoinActiveActivity's toolbar title, toolbar, pull list, show container and commit button,
 * each found by a required id, on bind, and nulls them on unbind. The commit button also gets a
 * click listener that calls the activity's onClick, which starts the submit flow.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.lannedor.flygift.emoji.R;

public class JoinActiveActivity$$ViewBinder<T extends cn.lannedor.flygift.emoji.ui.activity.JoinActiveActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pull_recycler_view, "field 'pullRecyclerView'");
    target.pullRecyclerView = finder.castView(view, R.id.pull_recycler_view, "field 'pullRecyclerView'");
    view = finder.findRequiredView(source, R.id.fl_show_container, "field 'flShowContainer'");
    target.flShowContainer = finder.castView(view, R.id.fl_show_container, "field 'flShowContainer'");
    // The commit button's view is found by a numeric id. Its description names both the field and
    // the click method, so the error for a missing view reports both.
    view = finder.findRequiredView(source, 2131755216, "field 'btnCommit' and method 'onClick'");
    target.btnCommit = finder.castView(view, 2131755216, "field 'btnCommit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.toolbarTitle = null;
    target.toolbar = null;
    target.pullRecyclerView = null;
    target.flShowContainer = null;
    target.btnCommit = null;
  }
}
