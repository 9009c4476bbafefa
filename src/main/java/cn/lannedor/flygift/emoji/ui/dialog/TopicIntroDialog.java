/*
 * Bottom-anchored dialog showing a topic's title, optional date range, and intro and rule text
 * over a blurred, darkened snapshot of the owning activity. setTopicInfo only stores the topic,
 * and onCreate fills the views from it once. The topic must therefore be set before the first
 * show; a later setTopicInfo does not refresh what is shown.
 */
package cn.lannedor.flygift.emoji.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.TopicInfo;
import cn.lannedor.flygift.emoji.tools.TimeUtil;

import jp.wasabeef.blurry.Blurry;

public class TopicIntroDialog extends Dialog {

	@Bind(R.id.tv_topic_intro_title)
	TextView tvTopicIntroTitle;
	@Bind(R.id.tv_topic_detail_time)
	TextView tvTopicDetailTime;
	@Bind(R.id.ll_topic_detail_time)
	LinearLayout llTopicDetailTime;
	@Bind(R.id.tv_topic_intro_content)
	TextView tvTopicIntroContent;
	@Bind(R.id.scroll_view)
	ScrollView scrollView;
	@Bind(R.id.iv_topic_intro_close)
	ImageView ivTopicIntroClose;
	@Bind(R.id.rl_topic_intro)
	RelativeLayout rlTopicIntro;
	@Bind(R.id.iv_topic_intro_bg)
	ImageView ivTopicIntroBg;

	private TopicInfo topicInfo = null;
	private BaseActivity baseActivity = null;

	/**
	 * baseActivity is both the dialog's context and the window whose decor view is blurred for the
	 * background.
	 */
	public TopicIntroDialog(BaseActivity baseActivity) {
		super(baseActivity, R.style.Mydialog);
		this.baseActivity = baseActivity;
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The background blurs at radius 25 on a capture downscaled by 4 and tints it black at alpha
	 * 200 of 255. The snapshot is taken only here, so it reflects the activity as it looked at
	 * first show.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_topic_detail_intro);
		ButterKnife.bind(this);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		this.getWindow().setAttributes(lp);
		ivTopicIntroClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		updateViews();
		// blurred snapshot of the activity as the dialog background
		Blurry.with(getContext()).radius(25).sampling(4).color(Color.argb(200, 0, 0, 0)).capture(baseActivity.getWindow().getDecorView()).into(ivTopicIntroBg);
	}

	private void updateViews() {
		if (topicInfo == null) {
			return;
		}
		tvTopicIntroTitle.setText(topicInfo.title);
		// An end_time of 0 hides the time row. Otherwise seconds become milliseconds, computed in
		// long by the 1000L factor: a start_time of 86400 becomes 86400000 ms, and the two MM-dd
		// strings are joined with a tilde.
		if (topicInfo.end_time != 0L) {
			llTopicDetailTime.setVisibility(View.VISIBLE);
			String startTime = TimeUtil.formatDate("MM-dd", topicInfo.start_time * 1000L);
			String endTime = TimeUtil.formatDate("MM-dd", topicInfo.end_time * 1000L);
			String time = startTime + "~" + endTime;
			tvTopicDetailTime.setText(time);
		} else {
			llTopicDetailTime.setVisibility(View.GONE);
		}
		tvTopicIntroContent.setText(buildIntroText());
	}

	/**
	 * Builds the topic_intro heading, newline, introduction, blank line, topic_rule heading,
	 * newline, then the rule. A null introduction or activity_rule is appended by StringBuilder as
	 * the text null.
	 */
	private String buildIntroText() {
		if (topicInfo == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		builder.append(getContext().getResources().getString(R.string.topic_intro)).append("\n");
		builder.append(topicInfo.introduction).append("\n\n");
		builder.append(getContext().getResources().getString(R.string.topic_rule)).append("\n");
		builder.append(topicInfo.activity_rule);
		return builder.toString();
	}

	public void setTopicInfo(TopicInfo topicInfo) {
		this.topicInfo = topicInfo;
	}
}
