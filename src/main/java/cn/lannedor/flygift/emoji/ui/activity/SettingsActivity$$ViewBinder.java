/*
 * Binds the settings screen's views into the matching fields of a SettingsActivity and clears them
 * again. bind looks each view up by resource id in the given source, casts it to the field's
 * declared type, and stores it straight into the activity's package-visible field. unbind sets the
 * same seventeen fields back to null. ButterKnife.bind on the activity reaches this class, so the
 * layout must already be set when that call happens.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView fetches the view by id from source, and castView
   * converts it to the target field's type. The quoted field name is used only in ButterKnife's
   * error message. If an id is missing from the layout, or its view has the wrong type,
   * ButterKnife throws and binding stops at that field. Fields assigned before it stay set and
   * later ones stay null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_mine_account_info, "field 'rlMineAccountInfo'");
    target.rlMineAccountInfo = finder.castView(view, R.id.rl_mine_account_info, "field 'rlMineAccountInfo'");
    view = finder.findRequiredView(source, R.id.rl_mine_help_maker, "field 'rlMineHelpMaker'");
    target.rlMineHelpMaker = finder.castView(view, R.id.rl_mine_help_maker, "field 'rlMineHelpMaker'");
    view = finder.findRequiredView(source, R.id.rl_mine_about, "field 'rlMineAbout'");
    target.rlMineAbout = finder.castView(view, R.id.rl_mine_about, "field 'rlMineAbout'");
    view = finder.findRequiredView(source, R.id.rl_feedback, "field 'rlFeedback'");
    target.rlFeedback = finder.castView(view, R.id.rl_feedback, "field 'rlFeedback'");
    view = finder.findRequiredView(source, R.id.rl_clean_cache, "field 'rlCleanCache'");
    target.rlCleanCache = finder.castView(view, R.id.rl_clean_cache, "field 'rlCleanCache'");
    view = finder.findRequiredView(source, R.id.btn_logout, "field 'btnLogout'");
    target.btnLogout = finder.castView(view, R.id.btn_logout, "field 'btnLogout'");
    view = finder.findRequiredView(source, R.id.iv_update_version, "field 'ivUpdateVersion'");
    target.ivUpdateVersion = finder.castView(view, R.id.iv_update_version, "field 'ivUpdateVersion'");
    view = finder.findRequiredView(source, R.id.rl_update, "field 'rlUpdate'");
    target.rlUpdate = finder.castView(view, R.id.rl_update, "field 'rlUpdate'");
    view = finder.findRequiredView(source, R.id.tv_clean_cache_size, "field 'tvCleanCacheSize'");
    target.tvCleanCacheSize = finder.castView(view, R.id.tv_clean_cache_size, "field 'tvCleanCacheSize'");
    view = finder.findRequiredView(source, R.id.rl_mine_find_friend, "field 'rlMineFindFriend'");
    target.rlMineFindFriend = finder.castView(view, R.id.rl_mine_find_friend, "field 'rlMineFindFriend'");
    view = finder.findRequiredView(source, R.id.iv_help_maker, "field 'ivHelpMaker'");
    target.ivHelpMaker = finder.castView(view, R.id.iv_help_maker, "field 'ivHelpMaker'");
    view = finder.findRequiredView(source, R.id.tv_about, "field 'tvAbout'");
    target.tvAbout = finder.castView(view, R.id.tv_about, "field 'tvAbout'");
    view = finder.findRequiredView(source, R.id.iv_about, "field 'ivAbout'");
    target.ivAbout = finder.castView(view, R.id.iv_about, "field 'ivAbout'");
    view = finder.findRequiredView(source, R.id.tv_feedback, "field 'tvFeedback'");
    target.tvFeedback = finder.castView(view, R.id.tv_feedback, "field 'tvFeedback'");
    view = finder.findRequiredView(source, R.id.iv_feedback, "field 'ivFeedback'");
    target.ivFeedback = finder.castView(view, R.id.iv_feedback, "field 'ivFeedback'");
    view = finder.findRequiredView(source, R.id.tv_update, "field 'tvUpdate'");
    target.tvUpdate = finder.castView(view, R.id.tv_update, "field 'tvUpdate'");
    view = finder.findRequiredView(source, R.id.tv_clean_cache, "field 'tvCleanCache'");
    target.tvCleanCache = finder.castView(view, R.id.tv_clean_cache, "field 'tvCleanCache'");
  }

  /**
   * Drops every reference that bind stored, so the views can be freed. Any later use of these
   * fields on the target will hit null.
   */
  @Override public void unbind(T target) {
    target.rlMineAccountInfo = null;
    target.rlMineHelpMaker = null;
    target.rlMineAbout = null;
    target.rlFeedback = null;
    target.rlCleanCache = null;
    target.btnLogout = null;
    target.ivUpdateVersion = null;
    target.rlUpdate = null;
    target.tvCleanCacheSize = null;
    target.rlMineFindFriend = null;
    target.ivHelpMaker = null;
    target.tvAbout = null;
    target.ivAbout = null;
    target.tvFeedback = null;
    target.ivFeedback = null;
    target.tvUpdate = null;
    target.tvCleanCache = null;
  }
}
