/*
 * Binds the four views of a MainCareEmojiAdapter.ViewHolder: the GIF preview, the extra-count
 * text, the like button and the dark overlay. Each is found by id in the source and cast to its
 * field's type, and on unbind all four are set back to null.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class MainCareEmojiAdapter$ViewHolder$$ViewBinder<T extends MainCareEmojiAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_square_item_img, "field 'ivSquareItemImg'");
    target.ivSquareItemImg = finder.castView(view, R.id.iv_square_item_img, "field 'ivSquareItemImg'");
    view = finder.findRequiredView(source, R.id.tv_emoji_ex_num, "field 'tvEmojiExNum'");
    target.tvEmojiExNum = finder.castView(view, R.id.tv_emoji_ex_num, "field 'tvEmojiExNum'");
    view = finder.findRequiredView(source, R.id.like_emoji_detail, "field 'likeEmojiDetail'");
    target.likeEmojiDetail = finder.castView(view, R.id.like_emoji_detail, "field 'likeEmojiDetail'");
    view = finder.findRequiredView(source, R.id.iv_black, "field 'ivBlack'");
    target.ivBlack = finder.castView(view, R.id.iv_black, "field 'ivBlack'");
  }

  @Override public void unbind(T target) {
    target.ivSquareItemImg = null;
    target.tvEmojiExNum = null;
    target.likeEmojiDetail = null;
    target.ivBlack = null;
  }
}
