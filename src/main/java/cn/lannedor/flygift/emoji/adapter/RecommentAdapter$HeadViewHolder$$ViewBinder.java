/*
 * Fills a HeadViewHolder's sixteen view fields by looking up each child view of source by resource
 * id and casting it to the field's type, and clears the same fields in unbind. ButterKnife.bind in
 * the HeadViewHolder constructor reaches this class, so the fields below are usable as soon as
 * that constructor returns.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

/**
 * The type bound lets this binder fill a HeadViewHolder or any subclass of it, since only the
 * declared fields are touched.
 */
public class RecommentAdapter$HeadViewHolder$$ViewBinder<T extends RecommentAdapter.HeadViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Views are looked up and cast one at a time in field order; the quoted field names appear only
   * in the error message ButterKnife raises when a lookup or cast fails.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is absent from source, so a
    // header layout missing any of these ids fails during holder construction rather than later
    // during binding.
    view = finder.findRequiredView(source, R.id.circle_img_avatar, "field 'circleImgAvatar'");
    target.circleImgAvatar = finder.castView(view, R.id.circle_img_avatar, "field 'circleImgAvatar'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tv_user_name, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.tv_create_time, "field 'tvCreateTime'");
    target.tvCreateTime = finder.castView(view, R.id.tv_create_time, "field 'tvCreateTime'");
    view = finder.findRequiredView(source, R.id.btn_add_care, "field 'btnAddCare'");
    target.btnAddCare = finder.castView(view, R.id.btn_add_care, "field 'btnAddCare'");
    view = finder.findRequiredView(source, R.id.rl_emoji_detail_user, "field 'rlEmojiDetailUser'");
    target.rlEmojiDetailUser = finder.castView(view, R.id.rl_emoji_detail_user, "field 'rlEmojiDetailUser'");
    view = finder.findRequiredView(source, R.id.gif_view_img, "field 'gifViewImg'");
    target.gifViewImg = finder.castView(view, R.id.gif_view_img, "field 'gifViewImg'");
    view = finder.findRequiredView(source, R.id.iv_emoji_detail_lock, "field 'ivEmojiDetailLock'");
    target.ivEmojiDetailLock = finder.castView(view, R.id.iv_emoji_detail_lock, "field 'ivEmojiDetailLock'");
    view = finder.findRequiredView(source, R.id.like_emoji_detail_min, "field 'likeEmojiDetailMin'");
    target.likeEmojiDetailMin = finder.castView(view, R.id.like_emoji_detail_min, "field 'likeEmojiDetailMin'");
    view = finder.findRequiredView(source, R.id.avatars_view, "field 'avatarsView'");
    target.avatarsView = finder.castView(view, R.id.avatars_view, "field 'avatarsView'");
    view = finder.findRequiredView(source, R.id.tv_emoji_detail_like_empty, "field 'tvEmojiDetailLikeEmpty'");
    target.tvEmojiDetailLikeEmpty = finder.castView(view, R.id.tv_emoji_detail_like_empty, "field 'tvEmojiDetailLikeEmpty'");
    view = finder.findRequiredView(source, R.id.relative_layout_avatar, "field 'relativeLayoutAvatar'");
    target.relativeLayoutAvatar = finder.castView(view, R.id.relative_layout_avatar, "field 'relativeLayoutAvatar'");
    view = finder.findRequiredView(source, R.id.tv_emoji_detail_num, "field 'tvEmojiDetailNum'");
    target.tvEmojiDetailNum = finder.castView(view, R.id.tv_emoji_detail_num, "field 'tvEmojiDetailNum'");
    view = finder.findRequiredView(source, R.id.btn_send_to_friend, "field 'btnSendToFriend'");
    target.btnSendToFriend = finder.castView(view, R.id.btn_send_to_friend, "field 'btnSendToFriend'");
    view = finder.findRequiredView(source, R.id.btn_guide_collect, "field 'btnGuideCollect'");
    target.btnGuideCollect = finder.castView(view, R.id.btn_guide_collect, "field 'btnGuideCollect'");
    view = finder.findRequiredView(source, R.id.tv_label_recomment, "field 'tvLabelRecomment'");
    target.tvLabelRecomment = finder.castView(view, R.id.tv_label_recomment, "field 'tvLabelRecomment'");
    view = finder.findRequiredView(source, R.id.tv_recomment_num, "field 'tvRecommentNum'");
    target.tvRecommentNum = finder.castView(view, R.id.tv_recomment_num, "field 'tvRecommentNum'");
  }

  /**
   * Drops every reference that bind set, so the holder no longer points at the inflated views; no
   * view is looked up here and nothing beyond these sixteen fields is reset.
   */
  @Override public void unbind(T target) {
    target.circleImgAvatar = null;
    target.tvUserName = null;
    target.tvCreateTime = null;
    target.btnAddCare = null;
    target.rlEmojiDetailUser = null;
    target.gifViewImg = null;
    target.ivEmojiDetailLock = null;
    target.likeEmojiDetailMin = null;
    target.avatarsView = null;
    target.tvEmojiDetailLikeEmpty = null;
    target.relativeLayoutAvatar = null;
    target.tvEmojiDetailNum = null;
    target.btnSendToFriend = null;
    target.btnGuideCollect = null;
    target.tvLabelRecomment = null;
    target.tvRecommentNum = null;
  }
}
