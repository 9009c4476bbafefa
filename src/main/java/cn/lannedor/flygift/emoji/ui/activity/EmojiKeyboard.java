/*
 * Builds the two-page emoji panel for the comment bar: a ViewPager with the own-emoji and
 * liked-emoji fragments, kept in step with two tab labels in both directions. Callers add getView
 * to their layout and pass one listener that both fragments share. They call onShow when the panel
 * appears and push freshly made emoji into the first page.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.ui.fragment.KBLEmojiFragment;
import cn.lannedor.flygift.emoji.ui.fragment.KBMEmojiFragment;

/**
 * 评论栏里的表情键盘: 第一页是自己的表情(带拍照入口), 第二页是赞过的表情
 */
public class EmojiKeyboard {

    public interface EmojiSelectListener {
        void openCamera();

        void selectEmoji(String eid);
    }

    private View mView = null;
    private ViewPager mViewPager = null;
    private TextView mTabMine = null;
    private TextView mTabLike = null;
    private KBMEmojiFragment mMineFragment = null;
    private KBLEmojiFragment mLikeFragment = null;

    public EmojiKeyboard(FragmentActivity activity) {
        // Inflated without a parent; the caller attaches getView.
        mView = LayoutInflater.from(activity).inflate(R.layout.layout_emoji_keyboard, null);
        mViewPager = (ViewPager) mView.findViewById(R.id.vp_emoji_keyboard);
        mTabMine = (TextView) mView.findViewById(R.id.tv_kb_mine);
        mTabLike = (TextView) mView.findViewById(R.id.tv_kb_like);
        mMineFragment = new KBMEmojiFragment();
        mLikeFragment = new KBLEmojiFragment();
        mViewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the two fragments made in the constructor, so setEmojiSelectListener and
                // addEmoji reach the same objects the pager shows.
                return position == 0 ? mMineFragment : mLikeFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any clicked view other than the mine tab selects page 1.
                mViewPager.setCurrentItem(v == mTabMine ? 0 : 1);
            }
        };
        mTabMine.setOnClickListener(tabListener);
        mTabLike.setOnClickListener(tabListener);
        // The page listener fires only on change, so the initial tab is marked here.
        selectTab(0);
    }

    private void selectTab(int position) {
        mTabMine.setSelected(position == 0);
        mTabLike.setSelected(position == 1);
    }

    public View getView() {
        return mView;
    }

    public void setEmojiSelectListener(EmojiSelectListener listener) {
        // The same listener goes to both fragments, each through its own setter.
        mMineFragment.setKeyboardListener(listener);
        mLikeFragment.setOnEmojiSelectListener(listener);
    }

    /**
     * 表情面板显示时, 当前页没有数据就加载
     */
    public void onShow() {
        Fragment current = mViewPager.getCurrentItem() == 0 ? mMineFragment : mLikeFragment;
        // A fragment that is not resumed yet is skipped; a resumed one is told again that it is
        // visible.
        if (current.isResumed()) {
            current.setUserVisibleHint(true);
        }
    }

    /**
     * 拍照做好的新表情放到"我的"第一位
     */
    public void addEmoji(EmojiInfo info) {
        mMineFragment.addEmoji(info);
    }

    /**
     * 面板上的点击位置; 网格自己处理点击, 这里不需要再处理
     */
    public void onClickXY(int x, int y) {
    }
}
