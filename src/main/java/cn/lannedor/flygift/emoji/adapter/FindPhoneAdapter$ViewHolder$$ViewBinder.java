/*
 * Fills the six annotated view fields of a FindPhoneAdapter.ViewHolder. For each field, it finds
 * the view with the matching id through the ButterKnife finder and, where the field has a narrower
 * type, casts it. unbind sets all six fields back to null. FindPhoneAdapter.ViewHolder's
 * constructor reaches this code through ButterKnife.bind. The quoted field name is the description
 * the finder uses when the required view is missing.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class FindPhoneAdapter$ViewHolder$$ViewBinder<T extends FindPhoneAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.civ_user_avatar, "field 'civUserAvatar'");
    target.civUserAvatar = finder.castView(view, R.id.civ_user_avatar, "field 'civUserAvatar'");
    view = finder.findRequiredView(source, R.id.tv_user_name, "field 'tvUserName'");
    target.tvUserName = finder.castView(view, R.id.tv_user_name, "field 'tvUserName'");
    view = finder.findRequiredView(source, R.id.btn_user_care, "field 'btnUserCare'");
    target.btnUserCare = finder.castView(view, R.id.btn_user_care, "field 'btnUserCare'");
    view = finder.findRequiredView(source, R.id.iv_user_direction, "field 'ivUserDirection'");
    target.ivUserDirection = finder.castView(view, R.id.iv_user_direction, "field 'ivUserDirection'");
    view = finder.findRequiredView(source, R.id.ll_item_head, "field 'llItemHead'");
    target.llItemHead = finder.castView(view, R.id.ll_item_head, "field 'llItemHead'");
    // No cast is needed here because the viewSpliteItem field is a plain View.
    view = finder.findRequiredView(source, R.id.view_splite_item, "field 'viewSpliteItem'");
    target.viewSpliteItem = view;
  }

  @Override public void unbind(T target) {
    target.civUserAvatar = null;
    target.tvUserName = null;
    target.btnUserCare = null;
    target.ivUserDirection = null;
    target.llItemHead = null;
    target.viewSpliteItem = null;
  }
}
