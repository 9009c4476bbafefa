/*
 * Binds MainFragment's tab bar, pager and camera button to its fields and clears them again. bind
 * finds each required view by id, casts it to the field's type and assigns it, with the quoted
 * name used in error messages. unbind sets all three fields back to null.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class MainFragment$$ViewBinder<T extends MainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = (TabLayout) finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.view_page, "field 'viewPage'");
    target.viewPage = (ViewPager) finder.castView(view, R.id.view_page, "field 'viewPage'");
    view = finder.findRequiredView(source, R.id.iv_takepicture, "field 'ivTakepicture'");
    target.ivTakepicture = (ImageView) finder.castView(view, R.id.iv_takepicture, "field 'ivTakepicture'");
  }

  /**
   * Must clear every field that bind assigns, so the fragment does not keep its views alive.
   */
  @Override
  public void unbind(T target) {
    target.tabLayout = null;
    target.viewPage = null;
    target.ivTakepicture = null;
  }
}
