/*
 * Fills and clears the two image fields of the care list's header holder. bind looks up each field
 * by id in the inflated header and raises an error if the view is absent. unbind nulls both fields
 * so the holder stops referencing the views.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class MainCareAdapter$HeadViewHolder$$ViewBinder<T extends MainCareAdapter.HeadViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.ivCareTopIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_care_top_icon, "field 'ivCareTopIcon'"), R.id.iv_care_top_icon, "field 'ivCareTopIcon'");
    target.ivCareTopDirection = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_care_top_direction, "field 'ivCareTopDirection'"), R.id.iv_care_top_direction, "field 'ivCareTopDirection'");
  }

  @Override
  public void unbind(T target) {
    target.ivCareTopIcon = null;
    target.ivCareTopDirection = null;
  }
}
