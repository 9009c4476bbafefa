/*
 * Binds the seven view fields of ShareAblumActivity to views in the given source and later
 * releases them. bind finds each id with findRequiredView, casts the view to the field's type with
 * castView and stores it on the target. unbind sets the same fields back to null, so the activity
 * no longer holds references to its views. The quoted string passed with each id names the field
 * and is the description the Finder reports if that lookup fails.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

public class ShareAblumActivity$$ViewBinder<T extends ShareAblumActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view here is required, so a missing id makes findRequiredView fail instead of leaving
   * the field null. When bind returns, all seven fields are therefore set. The lookup then cast
   * pair repeats once per field, and the same id is given to both calls.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.iv_share_type_circle, "field 'ivShareTypeCircle'");
    target.ivShareTypeCircle = finder.castView(view, R.id.iv_share_type_circle, "field 'ivShareTypeCircle'");
    view = finder.findRequiredView(source, R.id.iv_share_type_sina, "field 'ivShareTypeSina'");
    target.ivShareTypeSina = finder.castView(view, R.id.iv_share_type_sina, "field 'ivShareTypeSina'");
    view = finder.findRequiredView(source, R.id.iv_share_type_qzone, "field 'ivShareTypeQzone'");
    target.ivShareTypeQzone = finder.castView(view, R.id.iv_share_type_qzone, "field 'ivShareTypeQzone'");
    view = finder.findRequiredView(source, R.id.iv_share_type_weixin, "field 'ivShareTypeWeixin'");
    target.ivShareTypeWeixin = finder.castView(view, R.id.iv_share_type_weixin, "field 'ivShareTypeWeixin'");
    view = finder.findRequiredView(source, R.id.iv_share_type_qq, "field 'ivShareTypeQq'");
    target.ivShareTypeQq = finder.castView(view, R.id.iv_share_type_qq, "field 'ivShareTypeQq'");
    view = finder.findRequiredView(source, R.id.ll_share_bottom, "field 'llShareBottom'");
    target.llShareBottom = finder.castView(view, R.id.ll_share_bottom, "field 'llShareBottom'");
  }

  /**
   * Clears exactly the fields that bind assigns. Any field added to bind needs a matching line
   * here, or the activity keeps holding that view after unbind.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.ivShareTypeCircle = null;
    target.ivShareTypeSina = null;
    target.ivShareTypeQzone = null;
    target.ivShareTypeWeixin = null;
    target.ivShareTypeQq = null;
    target.llShareBottom = null;
  }
}
