/*
 * ButterKnife binder for LikeBtnView. bind looks up three required child views by id in the source
 * and casts each into the matching field of the target. unbind nulls those same fields. If a view
 * is missing, the finder reports it using the quoted field name.
 */
package cn.lannedor.flygift.emoji.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class LikeBtnView$$ViewBinder<T extends LikeBtnView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.iv_like_btns_normal, "field 'ivLikeBtnsNormal'");
    target.ivLikeBtnsNormal = finder.castView(view, R.id.iv_like_btns_normal, "field 'ivLikeBtnsNormal'");
    view = (View) finder.findRequiredView(source, R.id.iv_like_btns_pressed, "field 'ivLikeBtnsPressed'");
    target.ivLikeBtnsPressed = finder.castView(view, R.id.iv_like_btns_pressed, "field 'ivLikeBtnsPressed'");
    view = (View) finder.findRequiredView(source, R.id.tv_likes_num, "field 'tvLikesNum'");
    target.tvLikesNum = finder.castView(view, R.id.tv_likes_num, "field 'tvLikesNum'");
  }

  @Override
  public void unbind(T target) {
    // Clears only the three bound references and leaves the views themselves untouched.
    target.ivLikeBtnsNormal = null;
    target.ivLikeBtnsPressed = null;
    target.tvLikesNum = null;
  }
}
