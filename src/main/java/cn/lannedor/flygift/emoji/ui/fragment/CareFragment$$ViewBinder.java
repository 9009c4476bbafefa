/*
 * Finds three required views by id (the pull-to-load list, the coordinator layout and the
 * take-picture image) and casts each into the matching field of the target. Unbinding sets all
 * three back to null.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

public class CareFragment$$ViewBinder<T extends CareFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if the id is missing from the source, so the layout must contain all
   * three ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_main, "field 'recyclerMain'");
    target.recyclerMain = finder.castView(view, R.id.recycler_main, "field 'recyclerMain'");
    view = finder.findRequiredView(source, R.id.coordinator_layout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinator_layout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.iv_takepicture, "field 'ivTakepicture'");
    target.ivTakepicture = finder.castView(view, R.id.iv_takepicture, "field 'ivTakepicture'");
  }

  @Override public void unbind(T target) {
    target.recyclerMain = null;
    target.coordinatorLayout = null;
    target.ivTakepicture = null;
  }
}
