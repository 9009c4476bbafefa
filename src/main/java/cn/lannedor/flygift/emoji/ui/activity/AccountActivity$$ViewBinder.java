/*
 * Looks up the account screen's eight views by id in the given source and assigns each one, cast
 * to the field's type, to the matching field of the target activity. unbind clears those same
 * fields. bind needs the layout to be in place first, because every lookup is required and fails
 * when its id is absent.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class AccountActivity$$ViewBinder<T extends AccountActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: a required lookup, then a cast. The description string names the
   * field, so a missing id or a wrong view type is reported against that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_account_phone, "field 'tvAccountPhone'");
    target.tvAccountPhone = finder.castView(view, R.id.tv_account_phone, "field 'tvAccountPhone'");
    view = finder.findRequiredView(source, R.id.rl_account_photo, "field 'rlAccountPhoto'");
    target.rlAccountPhoto = finder.castView(view, R.id.rl_account_photo, "field 'rlAccountPhoto'");
    view = finder.findRequiredView(source, R.id.tv_account_qq, "field 'tvAccountQq'");
    target.tvAccountQq = finder.castView(view, R.id.tv_account_qq, "field 'tvAccountQq'");
    view = finder.findRequiredView(source, R.id.rl_account_qq, "field 'rlAccountQq'");
    target.rlAccountQq = finder.castView(view, R.id.rl_account_qq, "field 'rlAccountQq'");
    view = finder.findRequiredView(source, R.id.tv_account_weixin, "field 'tvAccountWeixin'");
    target.tvAccountWeixin = finder.castView(view, R.id.tv_account_weixin, "field 'tvAccountWeixin'");
    view = finder.findRequiredView(source, R.id.rl_account_weixin, "field 'rlAccountWeixin'");
    target.rlAccountWeixin = finder.castView(view, R.id.rl_account_weixin, "field 'rlAccountWeixin'");
    view = finder.findRequiredView(source, R.id.tv_account_sina, "field 'tvAccountSina'");
    target.tvAccountSina = finder.castView(view, R.id.tv_account_sina, "field 'tvAccountSina'");
    view = finder.findRequiredView(source, R.id.rl_account_sina, "field 'rlAccountSina'");
    target.rlAccountSina = finder.castView(view, R.id.rl_account_sina, "field 'rlAccountSina'");
  }

  /**
   * Clears only the fields that bind set, so the target stops holding references to the views. It
   * does no lookups and does not touch listeners.
   */
  @Override public void unbind(T target) {
    target.tvAccountPhone = null;
    target.rlAccountPhoto = null;
    target.tvAccountQq = null;
    target.rlAccountQq = null;
    target.tvAccountWeixin = null;
    target.rlAccountWeixin = null;
    target.tvAccountSina = null;
    target.rlAccountSina = null;
  }
}
