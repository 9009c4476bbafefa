/*
 * Binds each view of a video list row to its holder field by resource id, and clears those fields
 * again. bind looks up each id in source through the finder, which requires the view to exist,
 * then casts it to the field's type. The quoted field name is what the finder uses in its
 * messages. unbind sets the same eleven fields back to null.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class VideoBaseAdapter$VideoBaseHolder$$ViewBinder<T extends VideoBaseAdapter.VideoBaseHolder>
    implements ButterKnife.ViewBinder<T> {


    /**
     * Runs from ButterKnife.bind in the holder's constructor, so every field is set before the
     * constructor resizes mFl, mRl and the player. A missing id makes findRequiredView throw
     * instead of leaving a field null.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

      View view;
      view = finder.findRequiredView(source, R.id.video_item_player, "field 'gsyVideoPlayer'");
      target.gsyVideoPlayer = finder.castView(view, R.id.video_item_player, "field 'gsyVideoPlayer'");

      view = finder.findRequiredView(source, R.id.item_video_iv_cover, "field 'imageView'");
      target.imageView = finder.castView(view, R.id.item_video_iv_cover, "field 'imageView'");

      view = finder.findRequiredView(source, R.id.video_item_tag, "field 'mTvTag'");
      target.mTvTag = finder.castView(view, R.id.video_item_tag, "field 'mTvTag'");

      view = finder.findRequiredView(source, R.id.video_tv_play_number, "field 'mTvNumder'");
      target.mTvNumder = finder.castView(view, R.id.video_tv_play_number, "field 'mTvNumder'");

      view = finder.findRequiredView(source, R.id.video_item_title, "field 'mTvTitle'");
      target.mTvTitle = finder.castView(view, R.id.video_item_title, "field 'mTvTitle'");

      view = finder.findRequiredView(source, R.id.video_item_share, "field 'mIvShare'");
      target.mIvShare = finder.castView(view, R.id.video_item_share, "field 'mIvShare'");

      view = finder.findRequiredView(source, R.id.video_item_like, "field 'mIvike'");
      target.mIvike = finder.castView(view, R.id.video_item_like, "field 'mIvike'");

      view = finder.findRequiredView(source, R.id.video_top, "field 'mTop'");
      target.mTop = finder.castView(view, R.id.video_top, "field 'mTop'");

      view = finder.findRequiredView(source, R.id.video_rl_layout, "field 'mRl'");
      target.mRl = finder.castView(view, R.id.video_rl_layout, "field 'mRl'");

      view = finder.findRequiredView(source, R.id.video_fl_layout, "field 'mFl'");
      target.mFl = finder.castView(view, R.id.video_fl_layout, "field 'mFl'");

      view = finder.findRequiredView(source, R.id.fl_video_player, "field 'mLoadUrl'");
      target.mLoadUrl = finder.castView(view, R.id.fl_video_player, "field 'mLoadUrl'");
    }

    /**
     * Nulls exactly the fields that bind set, so the holder lets go of its row views; those fields
     * stay null until bind runs again.
     */
    @Override
    public void unbind(T target) {
      target.gsyVideoPlayer = null;
      target.imageView = null;
      target.mTvTag = null;
      target.mTvNumder = null;
      target.mTvTitle = null;
      target.mIvShare = null;
      target.mIvike = null;
      target.mTop = null;
      target.mRl = null;
      target.mFl = null;
      target.mLoadUrl = null;
    }
  }
