/*
 * Fills the dialog's view fields from its inflated layout and clears them again. bind looks up
 * each of the ten ids on the source, casts the view to the field's declared type and stores it on
 * the target. unbind sets the same ten fields back to null. bind must run after the layout is set,
 * because every lookup is required and none has a fallback.
 */
package cn.lannedor.flygift.emoji.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;

public class ShareEmojiDialog$$ViewBinder<T extends ShareEmojiDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * For each field, findRequiredView fetches the view by id and castView converts it to the
   * field's type. The quoted field name is used only to describe the failure when the id is absent
   * or the view has another type. One local variable is reused across all ten lookups.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gif_drawee_view, "field 'gifDraweeView'");
    target.gifDraweeView = finder.castView(view, R.id.gif_drawee_view, "field 'gifDraweeView'");
    view = finder.findRequiredView(source, R.id.ll_share_wechat, "field 'llShareWechat'");
    target.llShareWechat = finder.castView(view, R.id.ll_share_wechat, "field 'llShareWechat'");
    view = finder.findRequiredView(source, R.id.ll_share_qq, "field 'llShareQq'");
    target.llShareQq = finder.castView(view, R.id.ll_share_qq, "field 'llShareQq'");
    view = finder.findRequiredView(source, R.id.tv_share_more_title, "field 'tvShareMoreTitle'");
    target.tvShareMoreTitle = finder.castView(view, R.id.tv_share_more_title, "field 'tvShareMoreTitle'");
    view = finder.findRequiredView(source, R.id.rl_share_more_title, "field 'rlShareMoreTitle'");
    target.rlShareMoreTitle = finder.castView(view, R.id.rl_share_more_title, "field 'rlShareMoreTitle'");
    view = finder.findRequiredView(source, R.id.iv_share_type_circle, "field 'ivShareTypeCircle'");
    target.ivShareTypeCircle = finder.castView(view, R.id.iv_share_type_circle, "field 'ivShareTypeCircle'");
    view = finder.findRequiredView(source, R.id.iv_share_type_qzone, "field 'ivShareTypeQzone'");
    target.ivShareTypeQzone = finder.castView(view, R.id.iv_share_type_qzone, "field 'ivShareTypeQzone'");
    view = finder.findRequiredView(source, R.id.iv_share_type_sina, "field 'ivShareTypeSina'");
    target.ivShareTypeSina = finder.castView(view, R.id.iv_share_type_sina, "field 'ivShareTypeSina'");
    view = finder.findRequiredView(source, R.id.tv_share_cancel, "field 'tvShareCancel'");
    target.tvShareCancel = finder.castView(view, R.id.tv_share_cancel, "field 'tvShareCancel'");
    view = finder.findRequiredView(source, R.id.rl_share_emoji_content, "field 'rlShareEmojiContent'");
    target.rlShareEmojiContent = finder.castView(view, R.id.rl_share_emoji_content, "field 'rlShareEmojiContent'");
  }

  /**
   * Nulls exactly the fields that bind set, so after unbind the target holds no view references
   * and any later use of them meets null.
   */
  @Override public void unbind(T target) {
    target.gifDraweeView = null;
    target.llShareWechat = null;
    target.llShareQq = null;
    target.tvShareMoreTitle = null;
    target.rlShareMoreTitle = null;
    target.ivShareTypeCircle = null;
    target.ivShareTypeQzone = null;
    target.ivShareTypeSina = null;
    target.tvShareCancel = null;
    target.rlShareEmojiContent = null;
  }
}
