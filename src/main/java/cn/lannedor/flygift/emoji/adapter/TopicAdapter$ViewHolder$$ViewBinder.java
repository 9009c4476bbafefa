/*
 * Binds the fields of TopicAdapter.ViewHolder to views in a topic list row using ButterKnife's
 * ViewBinder contract. bind looks up each id through the Finder and casts it to the field's
 * declared type; unbind sets the same ten fields back to null.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;

/**
 * The bound fields are package-private, so this class must stay in the same package as
 * TopicAdapter.
 */
public class TopicAdapter$ViewHolder$$ViewBinder<T extends TopicAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field in its message, when the row layout lacks this id.
    view = finder.findRequiredView(source, R.id.tv_topic_item_title, "field 'tvTopicItemTitle'");
    // castView casts to the field's declared type and raises a descriptive error if the view is of
    // another class.
    target.tvTopicItemTitle = finder.castView(view, R.id.tv_topic_item_title, "field 'tvTopicItemTitle'");
    view = finder.findRequiredView(source, R.id.tv_topic_item_time, "field 'tvTopicItemTime'");
    target.tvTopicItemTime = finder.castView(view, R.id.tv_topic_item_time, "field 'tvTopicItemTime'");
    view = finder.findRequiredView(source, R.id.tv_topic_item_description, "field 'tvTopicItemDescription'");
    target.tvTopicItemDescription = finder.castView(view, R.id.tv_topic_item_description, "field 'tvTopicItemDescription'");
    view = finder.findRequiredView(source, R.id.iv_topic_item_more, "field 'ivTopicItemMore'");
    target.ivTopicItemMore = finder.castView(view, R.id.iv_topic_item_more, "field 'ivTopicItemMore'");
    // The three sample-image slots are bound one by one; TopicAdapter fills as many of them as a
    // topic has emojis, up to three.
    view = finder.findRequiredView(source, R.id.iv_topic_item_img1, "field 'ivTopicItemImg1'");
    target.ivTopicItemImg1 = finder.castView(view, R.id.iv_topic_item_img1, "field 'ivTopicItemImg1'");
    view = finder.findRequiredView(source, R.id.iv_topic_item_img2, "field 'ivTopicItemImg2'");
    target.ivTopicItemImg2 = finder.castView(view, R.id.iv_topic_item_img2, "field 'ivTopicItemImg2'");
    view = finder.findRequiredView(source, R.id.iv_topic_item_img3, "field 'ivTopicItemImg3'");
    target.ivTopicItemImg3 = finder.castView(view, R.id.iv_topic_item_img3, "field 'ivTopicItemImg3'");
    view = finder.findRequiredView(source, R.id.ll_topic_item_imgs, "field 'llTopicItemImgs'");
    target.llTopicItemImgs = finder.castView(view, R.id.ll_topic_item_imgs, "field 'llTopicItemImgs'");
    view = finder.findRequiredView(source, R.id.iv_topic_item_cover, "field 'ivTopicItemCover'");
    target.ivTopicItemCover = finder.castView(view, R.id.iv_topic_item_cover, "field 'ivTopicItemCover'");
    // This container is the click target that TopicAdapter tags with each row's TopicInfo.
    view = finder.findRequiredView(source, R.id.ll_topic_item, "field 'llTopicItem'");
    target.llTopicItem = finder.castView(view, R.id.ll_topic_item, "field 'llTopicItem'");
  }

  /**
   * Clearing the fields lets the holder stop referencing its views.
   */
  @Override public void unbind(T target) {
    target.tvTopicItemTitle = null;
    target.tvTopicItemTime = null;
    target.tvTopicItemDescription = null;
    target.ivTopicItemMore = null;
    target.ivTopicItemImg1 = null;
    target.ivTopicItemImg2 = null;
    target.ivTopicItemImg3 = null;
    target.llTopicItemImgs = null;
    target.ivTopicItemCover = null;
    target.llTopicItem = null;
  }
}
