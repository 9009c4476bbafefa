/*
 * Shows one topic. The topic comes from the launching extras, or is fetched by id when only the id
 * is given. It then builds a two-page tab pager of that topic's emoji and wires the intro, share
 * and join buttons. Every button handler returns early while topicInfo is null, so the buttons do
 * nothing until a topic is present. Joining opens JoinActiveActivity for a result, and a
 * successful result resets every page fragment already created, so those lists reload from the
 * start.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.ShareInfo;
import cn.lannedor.flygift.emoji.bean.TopicInfo;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.ui.dialog.ShareUrlDialog;
import cn.lannedor.flygift.emoji.ui.dialog.TopicIntroDialog;
import cn.lannedor.flygift.emoji.ui.fragment.TopicEmojiFragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * 话题(活动)详情: topic_detail_activity:data 给出话题, 或 topic_detail_activity:aid 给出其id;
 * 最新/最热两页表情, 活动介绍, 分享, 参加活动
 */
public class TopicDetailActivity extends BaseActivity {

    /**
     * Request code for the join screen; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_JOIN = 21;

    private TopicInfo topicInfo = null;
    private String topicId = null;
    /**
     * Slots 0 and 1 match the pager positions and are filled only when the pager adapter creates
     * that page, so an entry stays null until then.
     */
    private TopicEmojiFragment[] fragments = new TopicEmojiFragment[2];
    /**
     * Built on the first intro tap and reused for every later tap.
     */
    private TopicIntroDialog introDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        addToolbarSupport();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            topicInfo = extras.getParcelable("topic_detail_activity:data");
            // A full topic wins: its id is used and the aid extra is ignored. Without a topic, the
            // id comes from topic_detail_activity:aid and may be null.
            topicId = topicInfo != null ? topicInfo.id : extras.getString("topic_detail_activity:aid");
        }
        findViewById(R.id.tv_topic_detail_intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIntro();
            }
        });
        findViewById(R.id.tv_topic_detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTopic();
            }
        });
        findViewById(R.id.tv_topic_detail_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinTopic();
            }
        });
        // With neither a topic nor a non-empty id, nothing is loaded and the pager is never set
        // up.
        if (topicInfo != null) {
            showTopic();
        } else if (!TextUtils.isEmpty(topicId)) {
            loadTopic();
        }
    }

    private void loadTopic() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("aid", topicId);
        // GET with aid as the only parameter. The loading indicator is shown in start and hidden
        // on both error and success.
        request(new BaseRequest<TopicInfo>(Request.Method.GET, "http://emoji.example/index.php?m=emoji_activity&a=activity_info", params) {
            @Override
            protected void start() {
                showLoading();
            }

            @Override
            protected void error(VolleyError error) {
                hideLoading();
                DialogUtils.showToast(TopicDetailActivity.this, error.getMessage());
            }

            @Override
            protected void onSuccess(TopicInfo info) {
                hideLoading();
                // Stored before showTopic because showTopic and all three button handlers read
                // topicInfo.
                topicInfo = info;
                showTopic();
            }

            @Override
            public TypeToken<TopicInfo> getToken() {
                return new TypeToken<TopicInfo>() {
                };
            }
        });
    }

    private void showTopic() {
        setTitle(topicInfo.title);
        // isend == 1 hides the join button; any other value shows it.
        findViewById(R.id.tv_topic_detail_join).setVisibility(topicInfo.isend == 1 ? View.GONE : View.VISIBLE);
        // The order fixes the tabs: position 0 is the newest list and position 1 the hottest, and
        // that same position is passed to the fragment as its tab id.
        final int[] titles = {R.string.topic_new, R.string.topic_hot};
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_topic_detail);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // tabid 0: 最新, 1: 最热
                fragments[position] = TopicEmojiFragment.newInstance(position, topicInfo.id);
                return fragments[position];
            }

            @Override
            public int getCount() {
                // Two pages, one per entry in titles.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tab_topic_detail)).setupWithViewPager(viewPager);
    }

    private void showIntro() {
        if (topicInfo == null) {
            return;
        }
        // The topic is handed to the dialog only when it is built, so every later tap shows that
        // same topic.
        if (introDialog == null) {
            introDialog = new TopicIntroDialog(this);
            introDialog.setTopicInfo(topicInfo);
        }
        introDialog.show();
    }

    /**
     * 分享活动页: 话题的分享标题、内容、图片和地址
     */
    private void shareTopic() {
        // Sharing needs a share url, so with no topic or an empty shareurl the tap is ignored.
        if (topicInfo == null || TextUtils.isEmpty(topicInfo.shareurl)) {
            return;
        }
        ShareInfo share = new ShareInfo();
        share.url = topicInfo.shareurl;
        share.sharetitle = topicInfo.sharetitle;
        share.shareinfo = topicInfo.shareinfo;
        share.shareimg = topicInfo.shareimg;
        new ShareUrlDialog(this, share, false, -1, this).show();
    }

    /**
     * 参加活动: 选自己的表情提交 (可选 bits 个)
     */
    private void joinTopic() {
        if (topicInfo == null) {
            return;
        }
        // A user who is not logged in is sent to login, and the join screen is not opened.
        if (!isLogin()) {
            toLogin();
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("joinactiveactivity:aid", topicInfo.id);
        // bits is passed through unchanged, and iscustom becomes true only when it equals 1.
        bundle.putInt("joinactiveactivity:bits", topicInfo.bits);
        bundle.putBoolean("joinactiveactivity:custom", topicInfo.iscustom == 1);
        toActivityForResult(JoinActiveActivity.class, bundle, REQUEST_JOIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 参加成功后列表从头重新加载
        if (requestCode == REQUEST_JOIN && resultCode == RESULT_OK) {
            // Only fragments already created are reset; null slots for pages not yet built are
            // skipped.
            for (TopicEmojiFragment fragment : fragments) {
                if (fragment != null) {
                    fragment.resetList();
                }
            }
        }
    }
}
