package cn.lannedor.flygift.emoji.ui.activity;

import android.os.Bundle;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.CategoryInfo;

/**
 * 某一类表情的列表, 类别由 EmojiListByType:title 给出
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
    }
}
