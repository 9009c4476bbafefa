/*
 * Binds eight SendEmojiActivity fields: bind finds each required view in the source by id, casts
 * it to the declared field type and assigns it, with the quoted field name used in ButterKnife's
 * error text if a view is missing. unbind resets the same eight fields to null, releasing the
 * target's references to its views.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.SquareImageView;

public class SendEmojiActivity$$ViewBinder<T extends SendEmojiActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup reuses the single view variable, and the ids are handled one by one, so a failed
   * lookup stops every later field from being assigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
    target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.image_area, "field 'imageArea'");
    target.imageArea = finder.castView(view, R.id.image_area, "field 'imageArea'");
    view = finder.findRequiredView(source, R.id.tv_share_more_title, "field 'tvShareMoreTitle'");
    target.tvShareMoreTitle = finder.castView(view, R.id.tv_share_more_title, "field 'tvShareMoreTitle'");
    view = finder.findRequiredView(source, R.id.ll_share_wechat, "field 'llShareWechat'");
    target.llShareWechat = finder.castView(view, R.id.ll_share_wechat, "field 'llShareWechat'");
    view = finder.findRequiredView(source, R.id.ll_share_qq, "field 'llShareQq'");
    target.llShareQq = finder.castView(view, R.id.ll_share_qq, "field 'llShareQq'");
    view = finder.findRequiredView(source, R.id.btn_mine_emoji, "field 'btnMineEmoji'");
    target.btnMineEmoji = finder.castView(view, R.id.btn_mine_emoji, "field 'btnMineEmoji'");
    view = finder.findRequiredView(source, R.id.btn_make_emoji, "field 'btnMakeEmoji'");
    target.btnMakeEmoji = finder.castView(view, R.id.btn_make_emoji, "field 'btnMakeEmoji'");
  }

  /**
   * Mirrors bind field for field, so any field added to bind needs a matching null here.
   */
  @Override public void unbind(T target) {
    target.ivClose = null;
    target.tvTitle = null;
    target.imageArea = null;
    target.tvShareMoreTitle = null;
    target.llShareWechat = null;
    target.llShareQq = null;
    target.btnMineEmoji = null;
    target.btnMakeEmoji = null;
  }
}
