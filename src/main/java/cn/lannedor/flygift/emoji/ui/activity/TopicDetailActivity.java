package cn.lannedor.flygift.emoji.ui.activity;

import android.os.Bundle;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.TopicInfo;

/**
 * 话题(活动)详情: topic_detail_activity:data 给出话题, 或 topic_detail_activity:aid 给出其id
 */
public class TopicDetailActivity extends BaseActivity {

    private TopicInfo topicInfo = null;
    private String topicId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        addToolbarSupport();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            topicInfo = extras.getParcelable("topic_detail_activity:data");
            topicId = topicInfo != null ? topicInfo.id : extras.getString("topic_detail_activity:aid");
        }
        setTitle(topicInfo == null ? "" : topicInfo.title);
    }
}
