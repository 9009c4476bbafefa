/*
 * Binds the single avatar field of a LikeUserAdapter.ViewHolder by finding the view with its id in
 * the source and casting it, and sets that field back to null on unbind.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class LikeUserAdapter$ViewHolder$$ViewBinder<T extends LikeUserAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.circle_img_avatar, "field 'circleImgAvatar'");
    target.circleImgAvatar = finder.castView(view, R.id.circle_img_avatar, "field 'circleImgAvatar'");
  }

  @Override public void unbind(T target) {
    target.circleImgAvatar = null;
  }
}
