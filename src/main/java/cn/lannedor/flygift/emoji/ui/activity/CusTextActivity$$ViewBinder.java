/*
 * Connects the fourteen view fields of CusTextActivity to their views by id and clears them again.
 * bind looks up each id in the given source, casts the view to the field's declared type and
 * stores it on the target; unbind sets every one of those fields back to null. CusTextActivity
 * calls ButterKnife.bind(this) right after setContentView, so its listeners and setup code can use
 * the fields from then on.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.ColorPaneView;
import cn.lannedor.flygift.emoji.widget.StrokeEditText;

/**
 * T is bounded by CusTextActivity, and the binder sits in the same package, so it can write the
 * activity's package-private view fields directly.
 */
public class CusTextActivity$$ViewBinder<T extends CusTextActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup goes through findRequiredView, which throws if the layout has no view with that
     * id, and castView, which fails when the view's class does not match the field type. The
     * quoted field name only appears in those error messages. A layout missing any of these ids
     * therefore stops binding at the first missing one, and later fields stay unset.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fl_btn_recommend, "field 'flBtnRecommend'");
        target.flBtnRecommend = finder.castView(view, R.id.fl_btn_recommend, "field 'flBtnRecommend'");
        view = finder.findRequiredView(source, R.id.rl_custxt_content, "field 'rlCustxtContent'");
        target.rlCustxtContent = finder.castView(view, R.id.rl_custxt_content, "field 'rlCustxtContent'");
        view = finder.findRequiredView(source, R.id.ll_custxt_bottom, "field 'llCustxtBottom'");
        target.llCustxtBottom = finder.castView(view, R.id.ll_custxt_bottom, "field 'llCustxtBottom'");
        view = finder.findRequiredView(source, R.id.iv_custxt_recommend, "field 'ivCustxtRecommend'");
        target.ivCustxtRecommend = finder.castView(view, R.id.iv_custxt_recommend, "field 'ivCustxtRecommend'");
        view = finder.findRequiredView(source, R.id.et_custxt_content, "field 'etCustxtContent'");
        target.etCustxtContent = finder.castView(view, R.id.et_custxt_content, "field 'etCustxtContent'");
        view = finder.findRequiredView(source, R.id.tv_custxt_length, "field 'tvCustxtLength'");
        target.tvCustxtLength = finder.castView(view, R.id.tv_custxt_length, "field 'tvCustxtLength'");
        view = finder.findRequiredView(source, R.id.image_view_keybord, "field 'imageViewKeybord'");
        target.imageViewKeybord = finder.castView(view, R.id.image_view_keybord, "field 'imageViewKeybord'");
        view = finder.findRequiredView(source, R.id.image_view_front, "field 'imageViewFront'");
        target.imageViewFront = finder.castView(view, R.id.image_view_front, "field 'imageViewFront'");
        view = finder.findRequiredView(source, R.id.image_view_color, "field 'imageViewColor'");
        target.imageViewColor = finder.castView(view, R.id.image_view_color, "field 'imageViewColor'");
        view = finder.findRequiredView(source, R.id.iv_custxt_confirm, "field 'ivCustxtConfirm'");
        target.ivCustxtConfirm = finder.castView(view, R.id.iv_custxt_confirm, "field 'ivCustxtConfirm'");
        view = finder.findRequiredView(source, R.id.list_view_front, "field 'listViewFront'");
        target.listViewFront = finder.castView(view, R.id.list_view_front, "field 'listViewFront'");
        view = finder.findRequiredView(source, R.id.color_pane_view, "field 'colorPaneView'");
        target.colorPaneView = finder.castView(view, R.id.color_pane_view, "field 'colorPaneView'");
        view = finder.findRequiredView(source, R.id.frame_layout_custxt, "field 'frameLayoutCustxt'");
        target.frameLayoutCustxt = finder.castView(view, R.id.frame_layout_custxt, "field 'frameLayoutCustxt'");
        // castView here requires the ll_custxt_bg view to be a RelativeLayout, because that is the
        // type of the llCustxtBg field.
        view = finder.findRequiredView(source, R.id.ll_custxt_bg, "field 'llCustxtBg'");
        target.llCustxtBg = finder.castView(view, R.id.ll_custxt_bg, "field 'llCustxtBg'");
    }

    /**
     * Releases the view references so the target no longer holds its views; after this call any
     * use of these fields in the activity would throw a NullPointerException.
     */
    @Override public void unbind(T target) {
        target.flBtnRecommend = null;
        target.rlCustxtContent = null;
        target.llCustxtBottom = null;
        target.ivCustxtRecommend = null;
        target.etCustxtContent = null;
        target.tvCustxtLength = null;
        target.imageViewKeybord = null;
        target.imageViewFront = null;
        target.imageViewColor = null;
        target.ivCustxtConfirm = null;
        target.listViewFront = null;
        target.colorPaneView = null;
        target.frameLayoutCustxt = null;
        target.llCustxtBg = null;
    }
}
