/*
 * Binds the three views of the KBMEmojiFragment layout to the fragment's fields and clears them
 * again. bind looks up each id through the finder, casts the view to the field's type and assigns
 * it, with the quoted string naming the field for error messages. unbind sets the same three
 * fields back to null so the fragment stops holding those views.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class KBMEmojiFragment$$ViewBinder<T extends KBMEmojiFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_page, "field 'viewPage'");
    target.viewPage = (ViewPager) finder.castView(view, R.id.view_page, "field 'viewPage'");
    view = finder.findRequiredView(source, R.id.tv_keyboard_emoji_index, "field 'tvKeyboardEmojiIndex'");
    target.tvKeyboardEmojiIndex = (TextView) finder.castView(view, R.id.tv_keyboard_emoji_index, "field 'tvKeyboardEmojiIndex'");
    view = finder.findRequiredView(source, R.id.rl_keyboard_emoji, "field 'rlKeyboardEmoji'");
    target.rlKeyboardEmoji = (RelativeLayout) finder.castView(view, R.id.rl_keyboard_emoji, "field 'rlKeyboardEmoji'");
  }

  /**
   * Must cover every field that bind sets, so that no view outlives ButterKnife.unbind on the
   * fragment.
   */
  @Override
  public void unbind(T target) {
    target.viewPage = null;
    target.tvKeyboardEmojiIndex = null;
    target.rlKeyboardEmoji = null;
  }
}
