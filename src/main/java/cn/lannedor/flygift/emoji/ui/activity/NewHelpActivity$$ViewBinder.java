/*
 * Connects NewHelpActivity's view fields to the views of its inflated layout, and releases them
 * again, in the form ButterKnife expects of a view binder. bind looks up each id through the
 * Finder, which searches the given source and casts the view to the field's type. unbind clears
 * the same twelve fields so the activity no longer holds the views.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class NewHelpActivity$$ViewBinder<T extends NewHelpActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id here is required: if findRequiredView finds no view for an id, ButterKnife raises an
   * error naming the quoted field, so the layout must contain all twelve ids before
   * ButterKnife.bind runs. The shared local is reused for each lookup, and the order of the
   * lookups carries no meaning.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_phone, "field 'ivPhone'");
    target.ivPhone = finder.castView(view, R.id.iv_phone, "field 'ivPhone'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.iv_message, "field 'ivMessage'");
    target.ivMessage = finder.castView(view, R.id.iv_message, "field 'ivMessage'");
    view = finder.findRequiredView(source, R.id.btn_help_open_now, "field 'btnHelpOpenNow'");
    target.btnHelpOpenNow = finder.castView(view, R.id.btn_help_open_now, "field 'btnHelpOpenNow'");
    view = finder.findRequiredView(source, R.id.iv_bg, "field 'ivBg'");
    target.ivBg = finder.castView(view, R.id.iv_bg, "field 'ivBg'");
    view = finder.findRequiredView(source, R.id.iv_image, "field 'ivImage'");
    target.ivImage = finder.castView(view, R.id.iv_image, "field 'ivImage'");
    view = finder.findRequiredView(source, R.id.iv_template, "field 'ivTemplate'");
    target.ivTemplate = finder.castView(view, R.id.iv_template, "field 'ivTemplate'");
    view = finder.findRequiredView(source, R.id.tv_big_green1, "field 'tvBigGreen1'");
    target.tvBigGreen1 = finder.castView(view, R.id.tv_big_green1, "field 'tvBigGreen1'");
    view = finder.findRequiredView(source, R.id.tv_small_wt1, "field 'tvSmallWt1'");
    target.tvSmallWt1 = finder.castView(view, R.id.tv_small_wt1, "field 'tvSmallWt1'");
    view = finder.findRequiredView(source, R.id.tv_big_green2, "field 'tvBigGreen2'");
    target.tvBigGreen2 = finder.castView(view, R.id.tv_big_green2, "field 'tvBigGreen2'");
    view = finder.findRequiredView(source, R.id.tv_small_wt2, "field 'tvSmallWt2'");
    target.tvSmallWt2 = finder.castView(view, R.id.tv_small_wt2, "field 'tvSmallWt2'");
    view = finder.findRequiredView(source, R.id.lay_content, "field 'layContent'");
    target.layContent = finder.castView(view, R.id.lay_content, "field 'layContent'");
  }

  /**
   * Sets exactly the fields that bind filled back to null, so any code that touches them
   * afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.ivPhone = null;
    target.viewPager = null;
    target.ivMessage = null;
    target.btnHelpOpenNow = null;
    target.ivBg = null;
    target.ivImage = null;
    target.ivTemplate = null;
    target.tvBigGreen1 = null;
    target.tvSmallWt1 = null;
    target.tvBigGreen2 = null;
    target.tvSmallWt2 = null;
    target.layContent = null;
  }
}
