/*
 * Binds the three SaveGuideActivity views by id: bind looks each one up in the source, casts it to
 * its field's type and stores it on the target, and unbind clears the same three fields. The
 * quoted field names appear in ButterKnife's error text when a required view is absent or has the
 * wrong type.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class SaveGuideActivity$$ViewBinder<T extends SaveGuideActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_save_guide_touch_left, "field 'ivSaveGuideTouchLeft'");
    target.ivSaveGuideTouchLeft = finder.castView(view, R.id.iv_save_guide_touch_left, "field 'ivSaveGuideTouchLeft'");
    view = finder.findRequiredView(source, R.id.iv_save_guide_touch_right, "field 'ivSaveGuideTouchRight'");
    target.ivSaveGuideTouchRight = finder.castView(view, R.id.iv_save_guide_touch_right, "field 'ivSaveGuideTouchRight'");
    view = finder.findRequiredView(source, R.id.ll_save_guide_container, "field 'llSaveGuideContainer'");
    target.llSaveGuideContainer = finder.castView(view, R.id.ll_save_guide_container, "field 'llSaveGuideContainer'");
  }

  /**
   * Nulls exactly the fields bind set, so the target stops holding references to its views.
   */
  @Override public void unbind(T target) {
    target.ivSaveGuideTouchLeft = null;
    target.ivSaveGuideTouchRight = null;
    target.llSaveGuideContainer = null;
  }
}
