/*
 * Binds twenty view fields of UserCenterActivity to the views with matching ids in the inflated
 * layout, and clears them again. bind looks up each id through the ButterKnife Finder in the given
 * source, casts the view to the field's type and stores it on the target. unbind sets each of
 * those same fields back to null. bind can only find the views after the activity's layout has
 * been set.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

/**
 * The type parameter lets the same binder fill UserCenterActivity or any subclass of it, because
 * it only writes fields declared on UserCenterActivity.
 */
public class UserCenterActivity$$ViewBinder<T extends cn.lannedor.flygift.emoji.ui.activity.UserCenterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required. findRequiredView fails with the quoted field description when the id
   * is missing from source, and castView fails with the same description when the view is not of
   * the field's type. So a layout that drops or retypes one of these views fails at bind time
   * instead of leaving a null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each line names the id twice: once for the lookup, and once so castView can name it in its
    // error. Both must change together when an id changes.
    target.ivUserBg = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_user_bg, "field 'ivUserBg'"), R.id.iv_user_bg, "field 'ivUserBg'");
    target.frameBackground = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.frame_background, "field 'frameBackground'"), R.id.frame_background, "field 'frameBackground'");
    // CircleImageView is the app's own widget class, so the layout must use that class for this id
    // or the cast fails.
    target.circleImgAvatar = (CircleImageView) finder.castView((View) finder.findRequiredView(source, R.id.circle_img_avatar, "field 'circleImgAvatar'"), R.id.circle_img_avatar, "field 'circleImgAvatar'");
    target.textViewLocation = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_view_location, "field 'textViewLocation'"), R.id.text_view_location, "field 'textViewLocation'");
    target.textViewIntro = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_view_intro, "field 'textViewIntro'"), R.id.text_view_intro, "field 'textViewIntro'");
    target.llUserInfo = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_user_info, "field 'llUserInfo'"), R.id.ll_user_info, "field 'llUserInfo'");
    target.imageToolbarLeft = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.image_toolbar_left, "field 'imageToolbarLeft'"), R.id.image_toolbar_left, "field 'imageToolbarLeft'");
    target.toolbarTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'"), R.id.toolbar_title, "field 'toolbarTitle'");
    target.imageToolbarRight = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.image_toolbar_right, "field 'imageToolbarRight'"), R.id.image_toolbar_right, "field 'imageToolbarRight'");
    target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.collapsingToolbar = (CollapsingToolbarLayout) finder.castView((View) finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'"), R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    target.tabLayout = (TabLayout) finder.castView((View) finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'"), R.id.tab_layout, "field 'tabLayout'");
    target.appbar = (AppBarLayout) finder.castView((View) finder.findRequiredView(source, R.id.appbar, "field 'appbar'"), R.id.appbar, "field 'appbar'");
    target.coordinatorLayout = (CoordinatorLayout) finder.castView((View) finder.findRequiredView(source, R.id.coordinator_layout, "field 'coordinatorLayout'"), R.id.coordinator_layout, "field 'coordinatorLayout'");
    target.textUserShare = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_user_share, "field 'textUserShare'"), R.id.text_user_share, "field 'textUserShare'");
    target.btnUserCare = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btn_user_care, "field 'btnUserCare'"), R.id.btn_user_care, "field 'btnUserCare'");
    target.viewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'"), R.id.view_pager, "field 'viewPager'");
    target.toolbarTitleLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_title_layout, "field 'toolbarTitleLayout'"), R.id.toolbar_title_layout, "field 'toolbarTitleLayout'");
    target.ivViewLocation = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_view_location, "field 'ivViewLocation'"), R.id.iv_view_location, "field 'ivViewLocation'");
    target.ivUserTopRevise = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_user_top_revise, "field 'ivUserTopRevise'"), R.id.iv_user_top_revise, "field 'ivUserTopRevise'");
  }

  /**
   * Nulls the same twenty fields that bind sets, in the same order, so the target keeps no
   * references to the views. A field added to bind needs a matching line here.
   */
  @Override
  public void unbind(T target) {
    target.ivUserBg = null;
    target.frameBackground = null;
    target.circleImgAvatar = null;
    target.textViewLocation = null;
    target.textViewIntro = null;
    target.llUserInfo = null;
    target.imageToolbarLeft = null;
    target.toolbarTitle = null;
    target.imageToolbarRight = null;
    target.toolbar = null;
    target.collapsingToolbar = null;
    target.tabLayout = null;
    target.appbar = null;
    target.coordinatorLayout = null;
    target.textUserShare = null;
    target.btnUserCare = null;
    target.viewPager = null;
    target.toolbarTitleLayout = null;
    target.ivViewLocation = null;
    target.ivUserTopRevise = null;
  }
}
