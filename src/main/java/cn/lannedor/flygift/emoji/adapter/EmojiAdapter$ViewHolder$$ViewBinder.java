/*
 * Fills the five annotated view fields of an EmojiAdapter.ViewHolder. For each field, it finds the
 * view with the matching id in the source through the ButterKnife finder, then casts it to the
 * field's type. unbind sets the same five fields back to null. The quoted field name is the
 * description the finder uses when a required view is missing or has the wrong type. The
 * image_lock and image_lock_status fields are not touched here.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class EmojiAdapter$ViewHolder$$ViewBinder<T extends EmojiAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawee_view_img, "field 'draweeViewImg'");
    target.draweeViewImg = finder.castView(view, R.id.drawee_view_img, "field 'draweeViewImg'");
    view = finder.findRequiredView(source, R.id.image_share, "field 'imageShare'");
    target.imageShare = finder.castView(view, R.id.image_share, "field 'imageShare'");
    view = finder.findRequiredView(source, R.id.image_delete, "field 'imageDelete'");
    target.imageDelete = finder.castView(view, R.id.image_delete, "field 'imageDelete'");
    view = finder.findRequiredView(source, R.id.ll_user_emoji, "field 'llUserEmoji'");
    target.llUserEmoji = finder.castView(view, R.id.ll_user_emoji, "field 'llUserEmoji'");
    view = finder.findRequiredView(source, R.id.fl_user_emoji, "field 'flUserEmoji'");
    target.flUserEmoji = finder.castView(view, R.id.fl_user_emoji, "field 'flUserEmoji'");
  }

  @Override public void unbind(T target) {
    target.draweeViewImg = null;
    target.imageShare = null;
    target.imageDelete = null;
    target.llUserEmoji = null;
    target.flUserEmoji = null;
  }
}
