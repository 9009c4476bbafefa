package cn.lannedor.flygift.emoji.ui.activity;

import android.os.Bundle;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.CategoryInfo;
import cn.lannedor.flygift.emoji.ui.fragment.CategoryFragment;

/**
 * 某一类表情的列表, 类别由 EmojiListByType:title 给出; 列表、点赞和打开详情都是该类别的 CategoryFragment
 */
public class EmojiListByTypeActivity extends BaseActivity {

    private CategoryInfo category = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_list_by_type);
        addToolbarSupport();
        if (getIntent().getExtras() != null) {
            category = getIntent().getExtras().getParcelable("EmojiListByType:title");
        }
        setTitle(category == null ? "" : category.typename);
        if (category != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_emoji_list_by_type, CategoryFragment.newInstance(category)).commit();
        }
    }
}
