/*
 * Copies the eight views of the main screen layout into the matching fields of a NewMainActivity,
 * and clears them again. bind must run after the layout is set, because every lookup is required.
 * unbind nulls exactly the fields that bind filled, so the activity stops holding those views.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class NewMainActivity$$ViewBinder<T extends NewMainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two calls: findRequiredView looks the id up in source, then castView casts
   * the result to the field's declared type. The quoted field name only labels the error raised
   * when a view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.iv_main_user, "field 'ivMainUser'");
    target.ivMainUser = finder.castView(view, R.id.iv_main_user, "field 'ivMainUser'");
    view = finder.findRequiredView(source, R.id.iv_main_first, "field 'ivMainFirst'");
    target.ivMainFirst = finder.castView(view, R.id.iv_main_first, "field 'ivMainFirst'");
    view = finder.findRequiredView(source, R.id.tv_main_first, "field 'tvMainFirst'");
    target.tvMainFirst = finder.castView(view, R.id.tv_main_first, "field 'tvMainFirst'");
    view = finder.findRequiredView(source, R.id.iv_main_second, "field 'ivMainSecond'");
    target.ivMainSecond = finder.castView(view, R.id.iv_main_second, "field 'ivMainSecond'");
    view = finder.findRequiredView(source, R.id.tv_main_second, "field 'tvMainSecond'");
    target.tvMainSecond = finder.castView(view, R.id.tv_main_second, "field 'tvMainSecond'");
    view = finder.findRequiredView(source, R.id.iv_main_three, "field 'ivMainThree'");
    target.ivMainThree = finder.castView(view, R.id.iv_main_three, "field 'ivMainThree'");
    view = finder.findRequiredView(source, R.id.tv_main_three, "field 'tvMainThree'");
    target.tvMainThree = finder.castView(view, R.id.tv_main_three, "field 'tvMainThree'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.ivMainUser = null;
    target.ivMainFirst = null;
    target.tvMainFirst = null;
    target.ivMainSecond = null;
    target.tvMainSecond = null;
    target.ivMainThree = null;
    target.tvMainThree = null;
  }
}
