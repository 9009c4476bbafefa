/*
 * Fills the four view fields of a JoinActiveAdapter.ViewHolder by finding each view by its id in
 * the source and casting it to the field's type, and sets them back to null on unbind. Each lookup
 * goes through findRequiredView, so the item layout is expected to hold all four ids; the quoted
 * text names the field in the finder's messages.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class JoinActiveAdapter$ViewHolder$$ViewBinder<T extends JoinActiveAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_square_img_one, "field 'ivSquareImgOne'");
    target.ivSquareImgOne = finder.castView(view, R.id.iv_square_img_one, "field 'ivSquareImgOne'");
    view = finder.findRequiredView(source, R.id.lay_camera, "field 'layCamera'");
    target.layCamera = finder.castView(view, R.id.lay_camera, "field 'layCamera'");
    view = finder.findRequiredView(source, R.id.lay_gif, "field 'layGif'");
    target.layGif = finder.castView(view, R.id.lay_gif, "field 'layGif'");
    view = finder.findRequiredView(source, R.id.lay_choose, "field 'layChoose'");
    target.layChoose = finder.castView(view, R.id.lay_choose, "field 'layChoose'");
  }

  /**
   * Clears the same four fields so the holder no longer refers to the item views.
   */
  @Override public void unbind(T target) {
    target.ivSquareImgOne = null;
    target.layCamera = null;
    target.layGif = null;
    target.layChoose = null;
  }
}
