/*
 * Looks up the three views ShareUrlDialog needs by resource id, stores each in the dialog field of
 * the matching name and type, and clears all three again on unbind.
 */
package cn.lannedor.flygift.emoji.ui.dialog;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class ShareUrlDialog$$ViewBinder<T extends cn.lannedor.flygift.emoji.ui.dialog.ShareUrlDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, using the quoted field description in its
    // message. castView then casts the found view to the target field's type.
    view = finder.findRequiredView(source, R.id.gridview_share, "field 'gridviewShare'");
    target.gridviewShare = finder.castView(view, R.id.gridview_share, "field 'gridviewShare'");
    view = finder.findRequiredView(source, R.id.tv_share_cancel, "field 'tvShareCancel'");
    target.tvShareCancel = finder.castView(view, R.id.tv_share_cancel, "field 'tvShareCancel'");
    view = finder.findRequiredView(source, R.id.ll_share_container, "field 'llShareContainer'");
    target.llShareContainer = finder.castView(view, R.id.ll_share_container, "field 'llShareContainer'");
  }

  @Override
  public void unbind(T target) {
    target.gridviewShare = null;
    target.tvShareCancel = null;
    target.llShareContainer = null;
  }
}
