/*
 * Connects ShareDialog's grid, cancel text and container fields to the gridview_share,
 * tv_share_cancel and ll_share_container views, and sets them back to null on unbind.
 */
package cn.lannedor.flygift.emoji.ui.dialog;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class ShareDialog$$ViewBinder<T extends ShareDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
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
