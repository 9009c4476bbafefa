package cn.lannedor.flygift.emoji.ui.activity;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.tools.SharedElementPairs;

import java.util.ArrayList;

/**
 * 表情详情: 翻页浏览传入的表情列表 emoji_detail:list (从 emoji_detail:position 开始), 或只看 emoji_detail:eid 一个
 */
public class NewEmojiDetailActivity extends BaseActivity {

    /**
     * 详情页在前台时, 列表页把加载到的下一页表情广播过来
     */
    public static boolean isResumed = false;

    private ArrayList<EmojiInfo> emojiList = new ArrayList<EmojiInfo>();
    private int position = 0;

    /**
     * 从列表的缩略图处打开详情(共享元素动画)
     */
    public static void open(BaseActivity activity, View view, Bundle bundle) {
        Pair<View, String>[] pairs = SharedElementPairs.getSharedElementPairs(activity, false,
                new Pair<View, String>(view, activity.getString(R.string.emoji_detail)));
        activity.startActivity(NewEmojiDetailActivity.class, pairs, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_emoji_detail);
        addToolbarSupport();
        setTitle(getString(R.string.detail_title));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ArrayList<EmojiInfo> list = extras.getParcelableArrayList("emoji_detail:list");
            if (list != null) {
                emojiList.addAll(list);
            }
            position = extras.getInt("emoji_detail:position", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    public EmojiInfo getEmojiInfo(int index) {
        return index >= 0 && index < emojiList.size() ? emojiList.get(index) : null;
    }

    /**
     * 分享当前表情
     */
    public void showShareDialog() {
    }
}
