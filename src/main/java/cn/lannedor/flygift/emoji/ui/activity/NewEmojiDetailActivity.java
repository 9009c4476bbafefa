package cn.lannedor.flygift.emoji.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.tools.SharedElementPairs;
import cn.lannedor.flygift.emoji.ui.dialog.DetailMoreDialog;
import cn.lannedor.flygift.emoji.ui.dialog.ShareEmojiDialog;
import cn.lannedor.flygift.emoji.ui.fragment.EmojiDetailFragment;
import cn.lannedor.flygift.emoji.widget.ReplyView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 表情详情: 翻页浏览传入的表情列表 emoji_detail:list (从 emoji_detail:position 开始), 或只看 emoji_detail:eid 一个;
 * 翻到列表末尾时请求来源列表 (emoji_detail:type / category / uid) 加载下一页
 */
public class NewEmojiDetailActivity extends BaseActivity {

    /**
     * 详情页在前台时, 列表页把加载到的下一页表情广播过来
     */
    public static boolean isResumed = false;

    private static final int REQUEST_GUIDE = 31;

    private ArrayList<EmojiInfo> emojiList = new ArrayList<EmojiInfo>();
    private int position = 0;
    private int type = -1;
    private String category = null;
    private String uid = null;
    private boolean loadingMore = false;

    private ViewPager viewPager = null;
    private ReplyView replyView = null;
    private EmojiKeyboard emojiKeyboard = null;
    private DetailPagerAdapter pagerAdapter = null;
    private DetailMoreDialog moreDialog = null;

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
        viewPager = (ViewPager) findViewById(R.id.vp_emoji_detail);
        replyView = (ReplyView) findViewById(R.id.reply_view);
        emojiKeyboard = new EmojiKeyboard(this);
        replyView.setEmojiPane(this, emojiKeyboard);
        findViewById(R.id.tv_detail_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
        registerEventReceiver(loadMoreReceiver);
        watchKeyboard();

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        ArrayList<EmojiInfo> list = extras.getParcelableArrayList("emoji_detail:list");
        position = extras.getInt("emoji_detail:position", 0);
        type = extras.getInt("emoji_detail:type", -1);
        category = extras.getString("emoji_detail:category");
        uid = extras.getString("emoji_detail:uid");
        if (list != null && list.size() > 0) {
            emojiList.addAll(list);
            setupPager();
        } else if (!TextUtils.isEmpty(extras.getString("emoji_detail:eid"))) {
            loadEmoji(extras.getString("emoji_detail:eid"));
        }
        // 还没用表情评论过: 先显示引导, 点过后评论栏直接打开表情面板
        if (isLogin() && !"true".equals(PrefsHelper.getInstance(this).getString("first_emoji_guide"))) {
            toActivityForResult(EmojiDetailGuideOneActivity.class, null, REQUEST_GUIDE);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(loadMoreReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 软键盘弹出、收起时告诉评论栏 (窗口可见高度比根布局矮出四分之一屏以上即为键盘弹出)
     */
    private void watchKeyboard() {
        final View root = getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean keyboardShown = false;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                boolean shown = root.getHeight() - visible.bottom > root.getHeight() / 4;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (shown) {
                        replyView.onShow();
                    } else {
                        replyView.onHide();
                    }
                }
            }
        });
    }

    /**
     * 引导层点过后打开表情评论; 从表情键盘拍摄做好的新表情: 放进"我的"表情并作为评论发到当前表情下
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GUIDE) {
            if (resultCode == RESULT_OK) {
                replyView.setShowGuide(true);
                replyView.activityReply();
            }
            return;
        }
        EmojiInfo made = resultCode == RESULT_OK && data != null ? (EmojiInfo) data.getParcelableExtra("data") : null;
        EmojiDetailFragment fragment = getCurrentFragment();
        if (made != null && fragment != null) {
            emojiKeyboard.addEmoji(made);
            fragment.sendEmojiReply(made.id);
        }
    }

    /**
     * 只给了表情id时, 先取到表情再显示
     */
    private void loadEmoji(String eid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", eid);
        request(new BaseRequest<EmojiInfo>(Request.Method.GET, "http://emoji.api.example/index.php?m=emoji&a=get_emojiLikelist", params) {
            @Override
            protected void start() {
                showLoading();
            }

            @Override
            protected void error(VolleyError error) {
                hideLoading();
                DialogUtils.showToast(NewEmojiDetailActivity.this, error.getMessage());
            }

            @Override
            protected void onSuccess(EmojiInfo info) {
                hideLoading();
                if (TextUtils.isEmpty(info.eid)) {
                    info.eid = info.id;
                }
                emojiList.add(info);
                position = 0;
                setupPager();
            }

            @Override
            public TypeToken<EmojiInfo> getToken() {
                return new TypeToken<EmojiInfo>() {
                };
            }
        });
    }

    private void setupPager() {
        if (position < 0 || position >= emojiList.size()) {
            position = 0;
        }
        pagerAdapter = new DetailPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                position = index;
                replyView.hideReply();
                EmojiDetailFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.setReplyView(replyView);
                }
                Bundle bundle = sourceBundle();
                bundle.putInt("emoji_detail:position", index);
                sendActionBroadcast("cn.lannedor.flygift.emoji.position", bundle);
                // 翻到倒数第二页时让来源列表加载下一页
                if (index >= emojiList.size() - 2 && !loadingMore && type != -1) {
                    loadingMore = true;
                    sendActionBroadcast("cn.lannedor.flygift.emoji.load_more", sourceBundle());
                }
            }
        });
    }

    private Bundle sourceBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("emoji_detail:type", type);
        if (category != null) {
            bundle.putString("emoji_detail:category", category);
        }
        if (uid != null) {
            bundle.putString("emoji_detail:uid", uid);
        }
        return bundle;
    }

    /**
     * 来源列表加载完下一页后把新表情发过来
     */
    private BroadcastReceiver loadMoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"cn.lannedor.flygift.emoji.load_more_done".equals(intent.getAction()) || intent.getExtras() == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle.getInt("emoji_detail:type", -2) != type
                    || !TextUtils.equals(bundle.getString("emoji_detail:category"), category)
                    || !TextUtils.equals(bundle.getString("emoji_detail:uid"), uid)) {
                return;
            }
            loadingMore = false;
            ArrayList<EmojiInfo> list = bundle.getParcelableArrayList("emoji_detail:list");
            if (list != null && list.size() > 0 && pagerAdapter != null) {
                emojiList.addAll(list);
                pagerAdapter.notifyDataSetChanged();
            }
        }
    };

    private EmojiDetailFragment getCurrentFragment() {
        return pagerAdapter == null ? null : pagerAdapter.fragments.get(viewPager.getCurrentItem());
    }

    private class DetailPagerAdapter extends FragmentStatePagerAdapter {
        HashMap<Integer, EmojiDetailFragment> fragments = new HashMap<Integer, EmojiDetailFragment>();

        DetailPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int index) {
            return EmojiDetailFragment.newInstance(index);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {
            EmojiDetailFragment fragment = (EmojiDetailFragment) super.instantiateItem(container, index);
            fragments.put(index, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object object) {
            fragments.remove(index);
            super.destroyItem(container, index, object);
        }

        @Override
        public int getCount() {
            return emojiList.size();
        }
    }

    public EmojiInfo getEmojiInfo(int index) {
        return index >= 0 && index < emojiList.size() ? emojiList.get(index) : null;
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    public ReplyView getReplyView() {
        return replyView;
    }

    public EmojiDetailFragment.KeyboardListener getGuideListener() {
        return guideListener;
    }

    /**
     * 评论栏收起时收起软键盘
     */
    private EmojiDetailFragment.KeyboardListener guideListener = new EmojiDetailFragment.KeyboardListener() {
        @Override
        public void onKeyboardVisibilityChanged(boolean visiable) {
            if (!visiable) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        }
    };

    /**
     * 评论操作时收起引导层
     */
    public void hideGuide() {
        finishActivity(REQUEST_GUIDE);
    }

    /**
     * 分享当前表情
     */
    public void showShareDialog() {
        EmojiInfo info = getEmojiInfo(getCurrentPosition());
        if (info == null) {
            return;
        }
        int delay = 142;
        try {
            delay = Integer.valueOf(info.gif_delay);
        } catch (Exception e) {
        }
        new ShareEmojiDialog(this, info.gif_jpg, delay, info.title, info.share_url,
                getString(R.string.app_name), TextUtils.isEmpty(info.eid) ? info.id : info.eid).show();
    }

    /**
     * 更多操作: 自己的表情可设公开/私密、删除, 都可举报、反馈
     */
    private void showMoreDialog() {
        // 用页面自己的那份: 它重新加载表情, 设公开/私密也改在它上面
        EmojiDetailFragment page = getCurrentFragment();
        final EmojiInfo info = page != null ? page.getEmojiInfo() : getEmojiInfo(getCurrentPosition());
        if (info == null) {
            return;
        }
        boolean isOwner = isLogin() && getCurrentUserId().equals(info.uid);
        moreDialog = new DetailMoreDialog(this, info, isOwner) {
            @Override
            protected void onReportClicked() {
                dismiss();
                emojiOperation("http://api.example/index.php?m=emoji&a=report", info, R.string.report_success, false);
            }

            @Override
            protected void onDeleteClicked() {
                dismiss();
                DialogUtils.showConfirmDialog(NewEmojiDetailActivity.this, -1, null, getString(R.string.delete_emoji), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            emojiOperation("http://api.example/index.php?m=emoji&a=delEmoji", info, R.string.delete_success, true);
                        }
                    }
                });
            }

            @Override
            protected void onSetOpenClicked() {
                dismiss();
                EmojiDetailFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.toggleEmojiLock();
                }
            }
        };
        moreDialog.show();
    }

    private void emojiOperation(String url, final EmojiInfo info, final int successText, final boolean delete) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("eid", TextUtils.isEmpty(info.eid) ? info.id : info.eid);
        request(new BaseStringRequest(Request.Method.GET, url, params) {
            @Override
            protected void start() {
                showLoading();
            }

            @Override
            protected void error(VolleyError error) {
                hideLoading();
                DialogUtils.showToast(NewEmojiDetailActivity.this, error.getMessage());
            }

            @Override
            protected void onSuccess(String response) {
                hideLoading();
                DialogUtils.showToast(NewEmojiDetailActivity.this, successText);
                if (delete) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("data", info);
                    sendActionBroadcast("cn.lannedor.flygift.emoji.delete", bundle);
                    finish();
                }
            }
        });
    }
}
