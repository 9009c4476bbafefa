/*
 * Binds the six views that VideoDetailActivity uses to its fields, and releases them again. bind
 * looks up each view by its resource id through the finder, then casts it to the field's type.
 * unbind sets each field back to null.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

public class VideoDetailActivity$$ViewBinder<T extends cn.lannedor.flygift.emoji.ui.activity.VideoDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife.bind(this) in onCreate calls this with the activity as the source.
   * findRequiredView throws when an id is absent, and the quoted field name goes into its message.
   * A missing view stops the remaining lookups.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, cn.lannedor.flygift.emoji.R.id.play_btn, "field 'playBtn'");
    target.playBtn = finder.castView(view, cn.lannedor.flygift.emoji.R.id.play_btn, "field 'playBtn'");
    view = finder.findRequiredView(source, cn.lannedor.flygift.emoji.R.id.frame_play_area, "field 'framePlayArea'");
    target.framePlayArea = finder.castView(view, cn.lannedor.flygift.emoji.R.id.frame_play_area, "field 'framePlayArea'");
    view = finder.findRequiredView(source, cn.lannedor.flygift.emoji.R.id.text_hint_capture, "field 'textHintCapture'");
    target.textHintCapture = finder.castView(view, cn.lannedor.flygift.emoji.R.id.text_hint_capture, "field 'textHintCapture'");
    view = finder.findRequiredView(source, cn.lannedor.flygift.emoji.R.id.video_capture_view, "field 'videoCaptureView'");
    target.videoCaptureView = finder.castView(view, cn.lannedor.flygift.emoji.R.id.video_capture_view, "field 'videoCaptureView'");
    view = finder.findRequiredView(source, cn.lannedor.flygift.emoji.R.id.btn_next_step, "field 'btnNextStep'");
    target.btnNextStep = finder.castView(view, cn.lannedor.flygift.emoji.R.id.btn_next_step, "field 'btnNextStep'");
    view = finder.findRequiredView(source, cn.lannedor.flygift.emoji.R.id.video_container, "field 'videoContainer'");
    target.videoContainer = finder.castView(view, cn.lannedor.flygift.emoji.R.id.video_container, "field 'videoContainer'");
  }

  @Override
  public void unbind(T target) {
    target.playBtn = null;
    target.framePlayArea = null;
    target.textHintCapture = null;
    target.videoCaptureView = null;
    target.btnNextStep = null;
    target.videoContainer = null;
  }
}
