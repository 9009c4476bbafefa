/*
 * Connects the three view fields of a KBLEmojiFragment to views found by id in the given source,
 * and clears them again on unbind. bind fails at findRequiredView when an id is absent, and unbind
 * nulls all three fields, so the fragment must bind again before using them.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class KBLEmojiFragment$$ViewBinder<T extends KBLEmojiFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView locates the view by id and castView converts it to the field's type; the
    // quoted text names the field in failure messages.
    view = finder.findRequiredView(source, R.id.view_page, "field 'viewPage'");
    target.viewPage = finder.castView(view, R.id.view_page, "field 'viewPage'");
    view = finder.findRequiredView(source, R.id.tv_keyboard_emoji_index, "field 'tvKeyboardEmojiIndex'");
    target.tvKeyboardEmojiIndex = finder.castView(view, R.id.tv_keyboard_emoji_index, "field 'tvKeyboardEmojiIndex'");
    view = finder.findRequiredView(source, R.id.rl_keyboard_emoji, "field 'rlKeyboardEmoji'");
    target.rlKeyboardEmoji = finder.castView(view, R.id.rl_keyboard_emoji, "field 'rlKeyboardEmoji'");
  }

  @Override
  public void unbind(T target) {
    target.viewPage = null;
    target.tvKeyboardEmojiIndex = null;
    target.rlKeyboardEmoji = null;
  }
}
