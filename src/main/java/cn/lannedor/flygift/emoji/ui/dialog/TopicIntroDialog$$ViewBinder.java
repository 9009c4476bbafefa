/*
 * Looks up the eight views of TopicIntroDialog's layout by id, assigns each to the dialog field of
 * the same name, and nulls them all on unbind. The views range from the title and time texts
 * through the scroll view and close button to the background image.
 */
package cn.lannedor.flygift.emoji.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

/**
 * T may be TopicIntroDialog or a subclass. The fields are assigned directly, so they must stay
 * non-private in the dialog.
 */
public class TopicIntroDialog$$ViewBinder<T extends cn.lannedor.flygift.emoji.ui.dialog.TopicIntroDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView throws when its id is missing, naming the field in the message. A
    // layout lacking any of these eight ids therefore fails at bind time rather than later with a
    // null field.
    view = finder.findRequiredView(source, R.id.tv_topic_intro_title, "field 'tvTopicIntroTitle'");
    target.tvTopicIntroTitle = finder.castView(view, R.id.tv_topic_intro_title, "field 'tvTopicIntroTitle'");
    view = finder.findRequiredView(source, R.id.tv_topic_detail_time, "field 'tvTopicDetailTime'");
    target.tvTopicDetailTime = finder.castView(view, R.id.tv_topic_detail_time, "field 'tvTopicDetailTime'");
    view = finder.findRequiredView(source, R.id.ll_topic_detail_time, "field 'llTopicDetailTime'");
    target.llTopicDetailTime = finder.castView(view, R.id.ll_topic_detail_time, "field 'llTopicDetailTime'");
    view = finder.findRequiredView(source, R.id.tv_topic_intro_content, "field 'tvTopicIntroContent'");
    target.tvTopicIntroContent = finder.castView(view, R.id.tv_topic_intro_content, "field 'tvTopicIntroContent'");
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scroll_view, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.iv_topic_intro_close, "field 'ivTopicIntroClose'");
    target.ivTopicIntroClose = finder.castView(view, R.id.iv_topic_intro_close, "field 'ivTopicIntroClose'");
    view = finder.findRequiredView(source, R.id.rl_topic_intro, "field 'rlTopicIntro'");
    target.rlTopicIntro = finder.castView(view, R.id.rl_topic_intro, "field 'rlTopicIntro'");
    view = finder.findRequiredView(source, R.id.iv_topic_intro_bg, "field 'ivTopicIntroBg'");
    target.ivTopicIntroBg = finder.castView(view, R.id.iv_topic_intro_bg, "field 'ivTopicIntroBg'");
  }

  @Override
  public void unbind(T target) {
    target.tvTopicIntroTitle = null;
    target.tvTopicDetailTime = null;
    target.llTopicDetailTime = null;
    target.tvTopicIntroContent = null;
    target.scrollView = null;
    target.ivTopicIntroClose = null;
    target.rlTopicIntro = null;
    target.ivTopicIntroBg = null;
  }
}
