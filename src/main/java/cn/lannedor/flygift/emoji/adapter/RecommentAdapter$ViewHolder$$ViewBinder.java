/*
 * Fills a comment-row ViewHolder's sixteen view fields by finding each child of source by resource
 * id and casting it into the matching field, and nulls those fields again in unbind. The row
 * layout holds a left-hand set and a right-hand set of the same widgets, and both sets are bound
 * here. RecommentAdapter.bindItemViewHolder then chooses which set is shown for each comment.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

/**
 * The generic bound accepts RecommentAdapter.ViewHolder or a subclass; only the fields declared on
 * that holder are written.
 */
public class RecommentAdapter$ViewHolder$$ViewBinder<T extends RecommentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup is followed immediately by a cast to the field's declared type. A missing
   * id or a widget of the wrong class makes ButterKnife throw here, and the quoted field name is
   * used in that error message.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_left_comment_avatar, "field 'ivLeftCommentAvatar'");
    target.ivLeftCommentAvatar = finder.castView(view, R.id.iv_left_comment_avatar, "field 'ivLeftCommentAvatar'");
    view = finder.findRequiredView(source, R.id.tv_left_comment_name, "field 'tvLeftCommentName'");
    target.tvLeftCommentName = finder.castView(view, R.id.tv_left_comment_name, "field 'tvLeftCommentName'");
    view = finder.findRequiredView(source, R.id.tv_left_comment_content, "field 'tvLeftCommentContent'");
    target.tvLeftCommentContent = finder.castView(view, R.id.tv_left_comment_content, "field 'tvLeftCommentContent'");
    view = finder.findRequiredView(source, R.id.tv_left_comment_title, "field 'tvLeftCommentTitle'");
    target.tvLeftCommentTitle = finder.castView(view, R.id.tv_left_comment_title, "field 'tvLeftCommentTitle'");
    view = finder.findRequiredView(source, R.id.gif_left_view_img, "field 'gifLeftViewImg'");
    target.gifLeftViewImg = finder.castView(view, R.id.gif_left_view_img, "field 'gifLeftViewImg'");
    view = finder.findRequiredView(source, R.id.tv_left_comment_time, "field 'tvLeftCommentTime'");
    target.tvLeftCommentTime = finder.castView(view, R.id.tv_left_comment_time, "field 'tvLeftCommentTime'");
    view = finder.findRequiredView(source, R.id.rl_left_content, "field 'rlLeftContent'");
    target.rlLeftContent = finder.castView(view, R.id.rl_left_content, "field 'rlLeftContent'");
    view = finder.findRequiredView(source, R.id.iv_right_comment_avatar, "field 'ivRightCommentAvatar'");
    target.ivRightCommentAvatar = finder.castView(view, R.id.iv_right_comment_avatar, "field 'ivRightCommentAvatar'");
    view = finder.findRequiredView(source, R.id.tv_right_comment_name, "field 'tvRightCommentName'");
    target.tvRightCommentName = finder.castView(view, R.id.tv_right_comment_name, "field 'tvRightCommentName'");
    view = finder.findRequiredView(source, R.id.tv_right_comment_content, "field 'tvRightCommentContent'");
    target.tvRightCommentContent = finder.castView(view, R.id.tv_right_comment_content, "field 'tvRightCommentContent'");
    view = finder.findRequiredView(source, R.id.tv_right_comment_title, "field 'tvRightCommentTitle'");
    target.tvRightCommentTitle = finder.castView(view, R.id.tv_right_comment_title, "field 'tvRightCommentTitle'");
    view = finder.findRequiredView(source, R.id.gif_right_view_img, "field 'gifRightViewImg'");
    target.gifRightViewImg = finder.castView(view, R.id.gif_right_view_img, "field 'gifRightViewImg'");
    view = finder.findRequiredView(source, R.id.tv_right_comment_time, "field 'tvRightCommentTime'");
    target.tvRightCommentTime = finder.castView(view, R.id.tv_right_comment_time, "field 'tvRightCommentTime'");
    view = finder.findRequiredView(source, R.id.rl_right_content, "field 'rlRightContent'");
    target.rlRightContent = finder.castView(view, R.id.rl_right_content, "field 'rlRightContent'");
    // The two outer item containers are bound last; the adapter attaches its click listener and
    // the RecommentInfo tag to them.
    view = finder.findRequiredView(source, R.id.ll_left_comment_item, "field 'llLeftCommentItem'");
    target.llLeftCommentItem = finder.castView(view, R.id.ll_left_comment_item, "field 'llLeftCommentItem'");
    view = finder.findRequiredView(source, R.id.ll_right_comment_item, "field 'llRightCommentItem'");
    target.llRightCommentItem = finder.castView(view, R.id.ll_right_comment_item, "field 'llRightCommentItem'");
  }

  /**
   * Releases all sixteen view references set in bind so the holder stops pointing at its views;
   * the left and right sets are both cleared.
   */
  @Override public void unbind(T target) {
    target.ivLeftCommentAvatar = null;
    target.tvLeftCommentName = null;
    target.tvLeftCommentContent = null;
    target.tvLeftCommentTitle = null;
    target.gifLeftViewImg = null;
    target.tvLeftCommentTime = null;
    target.rlLeftContent = null;
    target.ivRightCommentAvatar = null;
    target.tvRightCommentName = null;
    target.tvRightCommentContent = null;
    target.tvRightCommentTitle = null;
    target.gifRightViewImg = null;
    target.tvRightCommentTime = null;
    target.rlRightContent = null;
    target.llLeftCommentItem = null;
    target.llRightCommentItem = null;
  }
}
