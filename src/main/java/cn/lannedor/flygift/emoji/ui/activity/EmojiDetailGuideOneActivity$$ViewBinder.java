/*
 * Binds the six views of EmojiDetailGuideOneActivity by id when ButterKnife.bind is called on it,
 * and clears them again in unbind. Each lookup throws if the id is missing from the layout.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class EmojiDetailGuideOneActivity$$ViewBinder<T extends EmojiDetailGuideOneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // vCoverTop and vTouchArea are plain View fields, so they need no cast. The other four go
    // through castView and must match their field types.
    view = finder.findRequiredView(source, R.id.v_cover_top, "field 'vCoverTop'");
    target.vCoverTop = view;
    view = finder.findRequiredView(source, R.id.v_touch_area, "field 'vTouchArea'");
    target.vTouchArea = view;
    view = finder.findRequiredView(source, R.id.rl_cover_bottom, "field 'rlCoverBottom'");
    target.rlCoverBottom = finder.castView(view, R.id.rl_cover_bottom, "field 'rlCoverBottom'");
    view = finder.findRequiredView(source, R.id.tv_cover_text, "field 'tvCoverText'");
    target.tvCoverText = finder.castView(view, R.id.tv_cover_text, "field 'tvCoverText'");
    view = finder.findRequiredView(source, R.id.iv_cover_dot, "field 'ivCoverDot'");
    target.ivCoverDot = finder.castView(view, R.id.iv_cover_dot, "field 'ivCoverDot'");
    view = finder.findRequiredView(source, R.id.rl_cover_one, "field 'rlCoverOne'");
    target.rlCoverOne = finder.castView(view, R.id.rl_cover_one, "field 'rlCoverOne'");
  }

  /**
   * After this call, the activity's view fields are null and must not be used.
   */
  @Override public void unbind(T target) {
    target.vCoverTop = null;
    target.vTouchArea = null;
    target.rlCoverBottom = null;
    target.tvCoverText = null;
    target.ivCoverDot = null;
    target.rlCoverOne = null;
  }
}
