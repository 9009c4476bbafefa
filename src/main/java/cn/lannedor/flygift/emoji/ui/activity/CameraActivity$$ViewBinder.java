/*
 * Copies each view field of a CameraActivity from its layout by id, and clears those fields again.
 * bind looks up every required id in the source and casts the view to its field's type. unbind
 * sets the same seventeen fields back to null. bind must run before the activity reads any of
 * these fields.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.opengl.GLSurfaceView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.GifDraweeView;
import cn.lannedor.flygift.emoji.widget.SlidContianLayout;
import cn.lannedor.flygift.emoji.widget.StrokeTextView;

public class CameraActivity$$ViewBinder<T extends CameraActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each line asks the finder for a required view by id, then casts it to the field's type. The
   * quoted field description is what ButterKnife puts in its error when an id is absent from the
   * layout or the view has a different type, so binding fails at once rather than leaving a field
   * null. Order has no effect because the lookups are independent.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.ivClose = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_close, "field 'ivClose'"), R.id.iv_close, "field 'ivClose'");
    target.ivFlash = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_flash, "field 'ivFlash'"), R.id.iv_flash, "field 'ivFlash'");
    target.ivSwitch = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_switch, "field 'ivSwitch'"), R.id.iv_switch, "field 'ivSwitch'");
    target.gifViewArea = (GifDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.gif_view, "field 'gifViewArea'"), R.id.gif_view, "field 'gifViewArea'");
    target.tvCustomText = (StrokeTextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_custom_text, "field 'tvCustomText'"), R.id.tv_custom_text, "field 'tvCustomText'");
    target.progressTakephoto = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.progress_takephoto, "field 'progressTakephoto'"), R.id.progress_takephoto, "field 'progressTakephoto'");
    target.takepicture = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.takepicture, "field 'takepicture'"), R.id.takepicture, "field 'takepicture'");
    target.progressSaving = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.progress_saving, "field 'progressSaving'"), R.id.progress_saving, "field 'progressSaving'");
    target.glsurfaceviewCamera = (GLSurfaceView) finder.castView((View) finder.findRequiredView(source, R.id.glsurfaceview_camera, "field 'glsurfaceviewCamera'"), R.id.glsurfaceview_camera, "field 'glsurfaceviewCamera'");
    target.tabLayout = (TabLayout) finder.castView((View) finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'"), R.id.tab_layout, "field 'tabLayout'");
    target.viewPage = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.view_page, "field 'viewPage'"), R.id.view_page, "field 'viewPage'");
    target.llThemeContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_theme_container, "field 'llThemeContainer'"), R.id.ll_theme_container, "field 'llThemeContainer'");
    target.llCustomText = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_custom_text, "field 'llCustomText'"), R.id.ll_custom_text, "field 'llCustomText'");
    target.llImportVideo = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_import_video, "field 'llImportVideo'"), R.id.ll_import_video, "field 'llImportVideo'");
    target.sildContianLayout = (SlidContianLayout) finder.castView((View) finder.findRequiredView(source, R.id.sild_contian_layout, "field 'sildContianLayout'"), R.id.sild_contian_layout, "field 'sildContianLayout'");
    target.flCamera = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.fl_camera, "field 'flCamera'"), R.id.fl_camera, "field 'flCamera'");
    target.rlCameraParent = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_camera_parent, "field 'rlCameraParent'"), R.id.rl_camera_parent, "field 'rlCameraParent'");
  }

  /**
   * Nulls every field that bind set, one for one, so the activity holds no view references after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.ivClose = null;
    target.ivFlash = null;
    target.ivSwitch = null;
    target.gifViewArea = null;
    target.tvCustomText = null;
    target.progressTakephoto = null;
    target.takepicture = null;
    target.progressSaving = null;
    target.glsurfaceviewCamera = null;
    target.tabLayout = null;
    target.viewPage = null;
    target.llThemeContainer = null;
    target.llCustomText = null;
    target.llImportVideo = null;
    target.sildContianLayout = null;
    target.flCamera = null;
    target.rlCameraParent = null;
  }
}
