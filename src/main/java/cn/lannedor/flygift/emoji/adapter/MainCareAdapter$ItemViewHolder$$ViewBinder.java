/*
 * Wires every view field of a care-list row holder to its view in the row layout, and later
 * releases them. bind runs when ItemViewHolder's constructor calls ButterKnife.bind, and it
 * resolves each field by resource id within the row view. findRequiredView raises an error naming
 * the field if the id is missing. castView checks that the view's type matches the field's type.
 * unbind sets every field back to null, so the holder must be bound again before its views are
 * used.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.CircleImageView;
import cn.lannedor.flygift.emoji.widget.LikeBtnView;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;
import cn.lannedor.flygift.emoji.widget.SquareImageView;

/**
 * The type parameter lets this binder serve ItemViewHolder or any subclass, because it only
 * touches fields that ItemViewHolder declares.
 */
public class MainCareAdapter$ItemViewHolder$$ViewBinder<T extends MainCareAdapter.ItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // The string passed with each id only labels the field in the error raised when the view is
    // missing or has the wrong type.
    target.circleImgAvatar = (CircleImageView) finder.castView((View) finder.findRequiredView(source, R.id.circle_img_avatar, "field 'circleImgAvatar'"), R.id.circle_img_avatar, "field 'circleImgAvatar'");
    target.tvUserName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName'"), R.id.tv_user_name, "field 'tvUserName'");
    target.tvUserTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_user_time, "field 'tvUserTime'"), R.id.tv_user_time, "field 'tvUserTime'");
    target.btnUserCare = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btn_user_care, "field 'btnUserCare'"), R.id.btn_user_care, "field 'btnUserCare'");
    target.tvRecommend = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_recommend, "field 'tvRecommend'"), R.id.tv_recommend, "field 'tvRecommend'");
    // Each of the four tiles gets an animated image view, a like button and a frame, bound in
    // order from one to four; the fourth tile also gets an overlay and a count label.
    target.ivSquareImgOne = (SquareGifDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.iv_square_img_one, "field 'ivSquareImgOne'"), R.id.iv_square_img_one, "field 'ivSquareImgOne'");
    target.likeEmojiDetailOne = (LikeBtnView) finder.castView((View) finder.findRequiredView(source, R.id.like_emoji_detail_one, "field 'likeEmojiDetailOne'"), R.id.like_emoji_detail_one, "field 'likeEmojiDetailOne'");
    target.flItemOne = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.fl_item_one, "field 'flItemOne'"), R.id.fl_item_one, "field 'flItemOne'");
    target.ivSquareImgTwo = (SquareGifDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.iv_square_img_two, "field 'ivSquareImgTwo'"), R.id.iv_square_img_two, "field 'ivSquareImgTwo'");
    target.likeEmojiDetailTwo = (LikeBtnView) finder.castView((View) finder.findRequiredView(source, R.id.like_emoji_detail_two, "field 'likeEmojiDetailTwo'"), R.id.like_emoji_detail_two, "field 'likeEmojiDetailTwo'");
    target.flItemTwo = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.fl_item_two, "field 'flItemTwo'"), R.id.fl_item_two, "field 'flItemTwo'");
    target.llTop = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_top, "field 'llTop'"), R.id.ll_top, "field 'llTop'");
    target.ivSquareImgThree = (SquareGifDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.iv_square_img_three, "field 'ivSquareImgThree'"), R.id.iv_square_img_three, "field 'ivSquareImgThree'");
    target.likeEmojiDetailThree = (LikeBtnView) finder.castView((View) finder.findRequiredView(source, R.id.like_emoji_detail_three, "field 'likeEmojiDetailThree'"), R.id.like_emoji_detail_three, "field 'likeEmojiDetailThree'");
    target.flItemThree = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.fl_item_three, "field 'flItemThree'"), R.id.fl_item_three, "field 'flItemThree'");
    target.ivSquareImgFour = (SquareGifDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.iv_square_img_four, "field 'ivSquareImgFour'"), R.id.iv_square_img_four, "field 'ivSquareImgFour'");
    // ivBlack is resolved from the id fl_black, and the view there must be a SquareImageView for
    // the cast to pass.
    target.ivBlack = (SquareImageView) finder.castView((View) finder.findRequiredView(source, R.id.fl_black, "field 'ivBlack'"), R.id.fl_black, "field 'ivBlack'");
    // tvEmojiExNum is the label that the adapter fills with the number of emojis beyond four.
    target.tvEmojiExNum = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_emoji_ex_num, "field 'tvEmojiExNum'"), R.id.tv_emoji_ex_num, "field 'tvEmojiExNum'");
    target.likeEmojiDetailFour = (LikeBtnView) finder.castView((View) finder.findRequiredView(source, R.id.like_emoji_detail_four, "field 'likeEmojiDetailFour'"), R.id.like_emoji_detail_four, "field 'likeEmojiDetailFour'");
    target.flItemFour = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.fl_item_four, "field 'flItemFour'"), R.id.fl_item_four, "field 'flItemFour'");
    target.llBottom = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_bottom, "field 'llBottom'"), R.id.ll_bottom, "field 'llBottom'");
  }

  @Override
  public void unbind(T target) {
    // Releasing covers the same fields that bind filled, in the same order; any field added to
    // bind needs a matching line here.
    target.circleImgAvatar = null;
    target.tvUserName = null;
    target.tvUserTime = null;
    target.btnUserCare = null;
    target.tvRecommend = null;
    target.ivSquareImgOne = null;
    target.likeEmojiDetailOne = null;
    target.flItemOne = null;
    target.ivSquareImgTwo = null;
    target.likeEmojiDetailTwo = null;
    target.flItemTwo = null;
    target.llTop = null;
    target.ivSquareImgThree = null;
    target.likeEmojiDetailThree = null;
    target.flItemThree = null;
    target.ivSquareImgFour = null;
    target.ivBlack = null;
    target.tvEmojiExNum = null;
    target.likeEmojiDetailFour = null;
    target.flItemFour = null;
    target.llBottom = null;
  }
}
