/*
 * Shows a user's profile: a header with avatar, blurred background, intro, location and gender, a
 * follow button, and tabs over a pager of that user's lists. onCreate reads the user id and
 * optional follow state, registers for login, logout and item-change broadcasts, and starts
 * loadUserInfo. Each reply goes through refreshUserInfoViews, whose first run builds the
 * fragments, pager and tabs and whose later runs only rewrite the counts. isSelf, set by comparing
 * the id with the logged-in user, decides which tabs, icons and menu appear. Follow taps update
 * the button at once, roll back on error, and are broadcast from onPause when changed.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.bean.IFollow;
import cn.lannedor.flygift.emoji.bean.TipInfo;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.CountChangeListener;
import cn.lannedor.flygift.emoji.ui.fragment.BaseFragment;
import cn.lannedor.flygift.emoji.ui.fragment.CollectionFragment;
import cn.lannedor.flygift.emoji.ui.fragment.EmojiFragment;
import cn.lannedor.flygift.emoji.ui.fragment.FansFragment;
import cn.lannedor.flygift.emoji.ui.fragment.UserCareFragment;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

/**
 * 个人中心界面
 */
public class UserCenterActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {


    /**
     * Log tag used when the header blur throws.
     */
    private final String tag = "UserCenterActivity";
    @Bind(R.id.iv_user_bg)
    ImageView ivUserBg;
    @Bind(R.id.frame_background)
    FrameLayout frameBackground;
    @Bind(R.id.circle_img_avatar)
    CircleImageView circleImgAvatar;
    @Bind(R.id.text_view_location)
    TextView textViewLocation;
    @Bind(R.id.text_view_intro)
    TextView textViewIntro;
    @Bind(R.id.ll_user_info)
    LinearLayout llUserInfo;
    @Bind(R.id.image_toolbar_left)
    ImageView imageToolbarLeft;
    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.image_toolbar_right)
    ImageView imageToolbarRight;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;
    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    @Bind(R.id.appbar)
    AppBarLayout appbar;
    @Bind(R.id.coordinator_layout)
    CoordinatorLayout coordinatorLayout;
    @Bind(R.id.text_user_share)
    TextView textUserShare;
    @Bind(R.id.btn_user_care)
    Button btnUserCare;
    @Bind(R.id.view_pager)
    ViewPager viewPager;
    @Bind(R.id.toolbar_title_layout)
    LinearLayout toolbarTitleLayout;
    @Bind(R.id.iv_view_location)
    ImageView ivViewLocation;
    @Bind(R.id.iv_user_top_revise)
    ImageView ivUserTopRevise;
    /**
     * Id of the profile shown, taken from the intent extras. It is used for the user-info request,
     * every fragment and the follow calls.
     */
    private String userId = null;
    /**
     * True when userId is the logged-in user's id. It is set in readIntentExtras and can later
     * only go from false to true, on the login broadcast.
     */
    private boolean isSelf = false;
    /**
     * Titles from the user_tab_text array, indexed like getStatCount: title i goes with stat i.
     */
    private String[] tabTitles = null;
    /**
     * Stays null until the first refreshUserInfoViews that has user info. The pager adapter and
     * setFragmentsExpanded read it.
     */
    private List<Fragment> fragments = null;
    private UserInfo userInfo = null;
    /**
     * Follow state of the viewed user. While it is null the follow button stays hidden and taps do
     * nothing.
     */
    private IFollow follow = null;
    /**
     * Holds 1 when the server reports new tips, which shows the red dot on the notification icon;
     * any other value hides the dot.
     */
    private int tipState = 0;
    /**
     * Follow value when the page opened, or when the server first supplied one. onPause broadcasts
     * only if follow.isfollow differs from it.
     */
    private String initialFollow = "0";
    /**
     * Receives logout, login and item-change broadcasts. It is registered in onCreate and
     * unregistered only in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Logout closes the page.
            if (action.equals("cn.lannedor.flygift.emoji.weixin.logout")) {
                finish();
            } else if (action.equals("cn.lannedor.flygift.emoji.action_login")) {
                // When the user who just logged in is the one being viewed, the page switches to
                // own-profile mode and rebuilds the toolbar and follow button through initViews.
                if (!isSelf && userId.equals(getCurrentUserId())) {
                    isSelf = true;
                    initViews();
                    userInfo = null;
                }
            } else if (action.equals("cn.lannedor.flygift.emoji.item_change")) {
                // An item change drops the cached info and requests it again, so the header and
                // tab counts are redrawn from the reply.
                userInfo = null;
                loadUserInfo();
            }
        }
    };
    /**
     * Follows or unfollows userId based on follow.isfollow, where "0" means not yet followed.
     * onStart flips the value and redraws the button before the request finishes, and onError
     * flips it back, so the user sees the new state at once. A logged-out user is sent to login
     * instead.
     */
    View.OnClickListener careClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isLogin()) {
                if (follow != null) {
                    if (follow.isfollow.equals("0")) {//关注
                        addCare(userId, new BaseActivity.SingleOperationCallback() {
                            @Override
                            public void onStart() {
                                follow.isfollow = "1";
                                updateCareButton();
                            }

                            @Override
                            public void onSuccess(String message) {

                            }

                            @Override
                            public void onError(String message) {
                                follow.isfollow = "0";
                                updateCareButton();
                            }

                        });
                    } else {//取消关注
                        cacelCare(userId, new BaseActivity.SingleOperationCallback() {
                            @Override
                            public void onStart() {
                                follow.isfollow = "0";
                                updateCareButton();
                            }

                            @Override
                            public void onSuccess(String message) {

                            }

                            @Override
                            public void onError(String message) {
                                follow.isfollow = "1";
                                updateCareButton();
                            }
                        });
                    }
                }
            } else {
                toLogin();
            }
        }
    };

    /**
     * Fragments report their list size here, and the result must be an Integer. Tab positions
     * shift for other users because they have no collection tab. For example, on someone else's
     * page UserCareFragment updates tab 1 and FansFragment tab 2, against 2 and 3 on one's own
     * page.
     */
    CountChangeListener fragmentChangeListener = new CountChangeListener() {
        @Override
        public void onCountChanged(Fragment fragment, Object result) {
            int num = (Integer) result;
            Logger.verbose("notifyChange " + num);
            if (fragment instanceof EmojiFragment) {
                updateTabNum(0, num);
            } else if (fragment instanceof CollectionFragment) {
                updateTabNum(1, num);
            } else if (fragment instanceof UserCareFragment) {
                updateTabNum(isSelf ? 2 : 1, num);
            } else if (fragment instanceof FansFragment) {
                updateTabNum(isSelf ? 3 : 2, num);
            }
        }
    };

    /**
     * 生成一个自定义的view
     */
    private View createTabView(String title, String num) {
        // Inflated with no parent so the TabLayout can apply its own layout params.
        View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_tab_item, null);
        TextView textNum = (TextView) tabView.findViewById(R.id.tv_tab_num);
        TextView textTitle = (TextView) tabView.findViewById(R.id.tv_tab_title);
        // A null or empty count shows as 0.
        textNum.setText(TextUtils.isEmpty(num) ? "0" : num);
        textTitle.setText(title);
        return tabView;
    }

    /**
     * 从userInfo中获取点赞、爱上，粉丝、表情数量
     */
    private String getStatCount(int i) {
        // Maps a stat index to a count field: 0 emoji, 1 like, 2 follow, 3 target. With no user
        // info yet, or an index outside 0 to 3, it returns "0".
        if (userInfo != null) {
            switch (i) {
                case 0: {
                    return userInfo.emojiCnt;
                }
                case 1: {
                    return userInfo.likeCnt;
                }
                case 2: {
                    return userInfo.followCnt;
                }
                case 3:
                    return userInfo.targetCnt;
            }
        }
        return "0";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before ButterKnife.bind. The intent must be read before
        // initViews, since isSelf and follow decide the toolbar padding and the button state.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        ButterKnife.bind(this);
        readIntentExtras();
        initViews();
        IntentFilter filter = new IntentFilter("cn.lannedor.flygift.emoji.weixin.logout");
        filter.addAction("cn.lannedor.flygift.emoji.action_login");
        filter.addAction("cn.lannedor.flygift.emoji.item_change");
        // Registered before the first request is sent. It is unregistered in onDestroy.
        registerReceiver(receiver, filter);
        loadUserInfo();
    }

    /**
     * 读取传递过来的数据
     */
    private void readIntentExtras() {
        // With no extras, userId stays null and isSelf stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userId = bundle.getString("useractivity:extra_id");
            isSelf = userId.equals(getCurrentUserId());
            // The follow extra is optional. When present, its isfollow becomes the baseline that
            // onPause compares against.
            follow = bundle.getParcelable("useractivity:extra_care");
            if (follow != null) {
                initialFollow = follow.isfollow;
            }
        }
    }

    /**
     * Writes num into the count view of the tab at index. Indexes at or past the tab count are
     * ignored, which covers counts reported before the tabs exist.
     */
    private void updateTabNum(int index, int num) {
        if (tabLayout.getTabCount() > index) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                View tabView = tab.getCustomView();
                TextView tabNum = (TextView) tabView.findViewById(R.id.tv_tab_num);
                Logger.info("update tabNum:" + index + "/" + num);
                tabNum.setText(num + "");
                tabLayout.invalidate();
            }
        }
    }


    /**
     * Looks up each page by the tag makeFragmentName gives for the pager id and position. Pages
     * not yet added return null and are skipped, and only BaseFragment pages are told.
     */
    private void setFragmentsExpanded(boolean expanded) {
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(makeFragmentName(viewPager.getId(), i));
                if (fragment != null && fragment instanceof BaseFragment)
                    ((BaseFragment) fragment).setPullRefreshEnabled(expanded);
            }
        }


    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // An offset of 0 means the app bar is fully expanded, so pull-to-refresh is on only then.
        // Any negative offset, as the bar collapses, turns it off.
        setFragmentsExpanded(verticalOffset == 0);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This also runs again from the login broadcast.
     */
    private void initViews() {
        //初始化Tab标签
        tabTitles = getResources().getStringArray(R.array.user_tab_text);
        addToolbarSupport();
        if (isSelf) {
            // Own profile: the title row has no right padding, and the edit icon opens
            // MineActivity.
            toolbarTitleLayout.setPadding(0, 0, 0, 0);
            //修改信息在top右边
            ivUserTopRevise.setVisibility(View.VISIBLE);
            ivUserTopRevise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toActivity(MineActivity.class, null);
                }
            });
        } else {
            // Other users: the title row gets 48dp of right padding, and the edit icon is removed
            // from the layout.
            toolbarTitleLayout.setPadding(0, 0, DensityUtil.dipToPx(getActivity(), 48), 0);
            ivUserTopRevise.setVisibility(View.GONE);
        }
        // Hides the follow button on one's own profile and shows it otherwise once a follow state
        // is known.
        updateCareButton();
    }

    /**
     * 更新关注按钮状态
     */
    private void updateCareButton() {
        if (btnUserCare != null) {
            // Hidden on one's own profile and when no follow state is known.
            if (isSelf || follow == null) {
                btnUserCare.setVisibility(View.GONE);
            } else {
                btnUserCare.setVisibility(View.VISIBLE);
                // Before drawing, isfollow is replaced with what getFollowState returns for this
                // user given the current value. "1" draws the gray followed style; anything else
                // draws the green follow style.
                follow.isfollow = getFollowState(userId, follow.isfollow);
                if ("1".equals(follow.isfollow)) {
                    btnUserCare.setBackgroundResource(R.drawable.shape_btn_gray_bound);
                    btnUserCare.setTextColor(getResources().getColor(R.color.text_gray));
                    btnUserCare.setText(R.string.has_care);
                } else {
                    btnUserCare.setBackgroundResource(R.drawable.shape_btn_green_bound);
                    btnUserCare.setTextColor(getResources().getColor(R.color.green));
                    btnUserCare.setText(R.string.care);
                }
                // The same listener instance is set each time, so repeated calls do not stack
                // handlers.
                btnUserCare.setOnClickListener(careClickListener);
            }
        }
    }

    /**
     * 更新Tab
     */
    private void updateTabs() {
        // The first call builds one tab per title, skipping title 1 (collection) for other users,
        // so four titles give four tabs for oneself and three otherwise. Later calls keep the tabs
        // and only rewrite their counts.
        if (tabLayout.getTabCount() == 0) {
            for (int i = 0; i < tabTitles.length; i++) {
                if (i == 1 && !isSelf) {
                    continue;
                }
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setCustomView(createTabView(tabTitles[i], getStatCount(i)));
                tabLayout.addTab(tab);
            }
        } else {
            // For other users the index-1 (collection) stat has no tab, so the tabs after the
            // first take the stat one further on.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    // For example, tab 2 on another user's page shows stat 3.
                    int stat = (!isSelf && i > 0) ? i + 1 : i;
                    View tabView = tab.getCustomView();
                    TextView tabNum = (TextView) tabView.findViewById(R.id.tv_tab_num);
                    Logger.info("set tab text :" + i + "/" + getStatCount(stat));
                    tabNum.setText(getStatCount(stat) + "");
                    tabLayout.invalidate();
                }
            }
        }
    }

    /**
     * 创建Fragement
     */
    private void createFragments() {
        // All four fragments are created and get the count listener. The collection fragment is
        // added to the list only on one's own profile, which keeps the list in step with the tabs
        // updateTabs builds.
        fragments = new ArrayList<Fragment>();
        EmojiFragment emojiFragment = EmojiFragment.newInstance(userId);
        // The emoji fragment is handed the share text view.
        emojiFragment.setShareView(textUserShare);
        CollectionFragment collectionFragment = CollectionFragment.newInstance(userId);
        UserCareFragment userCareFragment = UserCareFragment.newInstance(userId);
        FansFragment fansFragment = FansFragment.newInstance(userId);

        emojiFragment.setCountChangeListener(fragmentChangeListener);
        collectionFragment.setCountChangeListener(fragmentChangeListener);
        userCareFragment.setCountChangeListener(fragmentChangeListener);
        fansFragment.setCountChangeListener(fragmentChangeListener);

        fragments.add(emojiFragment);
        if (isSelf) {
            fragments.add(collectionFragment);
        }
        fragments.add(userCareFragment);
        fragments.add(fansFragment);
    }

    /**
     * 设置关联的ViewPager
     */
    private void setupViewPager() {
        // The adapter reads fragments, so createFragments must run before this.
        UserCenterPagerAdapter adapter = new UserCenterPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every created page attached instead of
        // recreating it when swiped away.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Tab taps move the pager, and the next listener makes pager moves select the matching
        // tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The share text shows only while the pager is on page 0 of one's own profile.
                // onPageScrolled fires throughout each scroll, so the text follows the page as the
                // user swipes.
                if (position == 0 && isSelf) {
                    textUserShare.setVisibility(View.VISIBLE);
                    textUserShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toActivity(ShareAblumActivity.class, null);
                        }
                    });
                } else {
                    textUserShare.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // On one's own profile the stored current user is shown at once, and the server copy then
        // replaces it. For other users nothing is shown until the reply arrives.
        if (isSelf) {
            userInfo = getCurrentUser();
            refreshUserInfoViews();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", userId);
        // Errors and start are not handled, so a failed request leaves the page as it was.
        request(new BaseRequest<UserInfo>(Request.Method.GET, "http://api.example/index.php?m=Socket&a=get_userinfo", params) {
            @Override
            protected void error(VolleyError error) {

            }

            @Override
            protected void start() {

            }

            @Override
            protected void deliverResponse(UserInfo response) {
                onUserInfoLoaded(response);
            }

            @Override
            public TypeToken<UserInfo> getToken() {
                return new TypeToken<UserInfo>() {
                };
            }

            protected void onUserInfoLoaded(UserInfo response) {
                Logger.info("refresh UserInfo success!");
                // The reply replaces userInfo even when it is null, in which case
                // refreshUserInfoViews draws nothing.
                userInfo = response;
                if (userInfo != null) {
                    // A follow state from the server is used only when none came with the intent.
                    // It also becomes initialFollow, so onPause does not broadcast it as a change.
                    if (follow == null && !TextUtils.isEmpty(userInfo.isfollow)) {
                        follow = new IFollow();
                        follow.id = userInfo.id;
                        follow.isfollow = userInfo.isfollow;
                        initialFollow = userInfo.isfollow;
                    }
                }
                refreshUserInfoViews();
            }
        });
    }

    /**
     * 刷新UserInfo控件
     */
    private void refreshUserInfoViews() {
        if (userInfo != null) {
            // The avatar is drawn twice: into the round image here, and below as the header
            // background that gets blurred.
            ImageLoaderHelper.displayImage2(userInfo.avatar, circleImgAvatar);
            if (!TextUtils.isEmpty(userInfo.intro)) {
                textViewIntro.setText(userInfo.intro);
            } else {
                textViewIntro.setText(getString(R.string.default_empty_signture));
            }
            // Own profile shows the nickname; other users show uname.
            setTitle(isSelf ? userInfo.nickname : userInfo.uname);

            final ImageView imgGender = (ImageView) findViewById(R.id.image_toolbar_right);
            // Gender "1" shows the male icon and "2" the female icon. Any other value hides the
            // icon but keeps its space (INVISIBLE).
            if ("1".equals(userInfo.gender)) {
                imgGender.setVisibility(View.VISIBLE);
                imgGender.setImageResource(R.drawable.icon_male);
            } else if ("2".equals(userInfo.gender)) {
                imgGender.setVisibility(View.VISIBLE);
                imgGender.setImageResource(R.drawable.icon_female);
            } else {
                imgGender.setVisibility(View.INVISIBLE);
            }
            ImageLoader.getInstance().displayImage(userInfo.avatar, ivUserBg, ImageLoaderHelper.buildDisplayOptions(ImageScaleType.IN_SAMPLE_INT), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Once the image loads, the background frame is sized to full width and to the
                    // info block's current height.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, llUserInfo.getHeight());
                    frameBackground.setLayoutParams(params);

                    ViewTreeObserver vto = frameBackground.getViewTreeObserver();
                    // The blur waits for the next pre-draw so the frame has its new size. The
                    // listener removes itself so it runs once per load, and the earlier blur
                    // overlay is deleted before a new one (radius 25, sampling 2) is drawn. Any
                    // exception is only logged, and returning true lets the frame draw.
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            frameBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (frameBackground != null) {
                                try {
                                    // blur the header background once it has been laid out
                                    Blurry.delete(frameBackground);
                                    Blurry.with(getActivity()).radius(25).sampling(2)
                                            .onto(frameBackground);
                                } catch (Exception ex) {
                                    Log.e(tag, ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                            return true;
                        }
                    });
                }
            });

            // Shows province and city joined by a space if either is set; otherwise it shows the
            // default empty-location string.
            if (!TextUtils.isEmpty(userInfo.province) || !TextUtils.isEmpty(userInfo.city)) {
                textViewLocation.setText(userInfo.province + " " + userInfo.city);
            } else {
                textViewLocation.setText(R.string.default_empty_location);
            }
            ivViewLocation.setVisibility(View.VISIBLE);

            // Fragments, pager and tabs are built on the first call that has user info. Later
            // calls leave them in place and only refresh counts through updateTabs.
            if (tabLayout.getTabCount() == 0) {
                createFragments();
                setupViewPager();
            }
            updateTabs();
            // Tapping the info block opens MineActivity only on one's own profile.
            llUserInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelf) {
                        toActivity(MineActivity.class, null);
                    }
                }
            });
            if (isSelf) {
                ivUserTopRevise.setVisibility(View.VISIBLE);
            } else {
                ivUserTopRevise.setVisibility(View.GONE);
            }
            // Runs last so that a follow state just taken from the reply shows the button.
            updateCareButton();
        }
    }

    private void loadTipInfo() {
        request(new BaseRequest<TipInfo>(Request.Method.GET, "http://api.example/index.php?m=Socket&a=isNewTips", null) {
            @Override
            protected void error(VolleyError error) {

            }

            @Override
            protected void start() {

            }

            @Override
            protected void deliverResponse(TipInfo response) {
                onTipInfoLoaded(response);
            }

            @Override
            public TypeToken<TipInfo> getToken() {
                return new TypeToken<TipInfo>() {
                };
            }

            protected void onTipInfoLoaded(TipInfo response) {
                // The isTip string is parsed to tipState, and the menu is invalidated so
                // onPrepareOptionsMenu redraws the red dot to match.
                tipState = Integer.parseInt(response.messageTip.isTip);
                refreshOptionsMenu();
            }
        });
    }

    private void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings and notification items exist only on one's own menu, so on other pages every id
        // goes straight to the default handling.
        if (isSelf) {
            switch (item.getItemId()) {
                case R.id.action_settings:
                    toActivity(SettingsActivity.class, null);
                    break;
                case R.id.action_notification:
                    toActivity(NotificationActivity.class, null);
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tip check reruns on each resume, so the dot is rechecked every time the page comes
        // back to the front.
        loadTipInfo();
        // The offset listener is attached only while the page is resumed and is removed in
        // onPause.
        appbar.addOnOffsetChangedListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A follow state that differs from the baseline is broadcast as add or cancel care, with
        // the IFollow under the key follow. Following and then unfollowing in one visit sends
        // nothing.
        if (follow != null && !follow.isfollow.equals(initialFollow)) {
            Bundle args = new Bundle();
            args.putParcelable("follow", follow);
            sendActionBroadcast("1".equals(follow.isfollow) ? "cn.lannedor.flygift.emoji.add_care" : "cn.lannedor.flygift.emoji.cancel_care", args);
        }
        appbar.removeOnOffsetChangedListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt on every invalidate, and other users get an empty menu.
        menu.clear();
        if (isSelf) {
            getMenuInflater().inflate(R.menu.menu_person, menu);
            // The notification item's icon is replaced by a custom view: the bell image centered
            // in a RelativeLayout, with a red dot placed right of and above it. The dot's -4dp
            // left and bottom margins pull it over the bell's corner.
            MenuItem item = menu.findItem(R.id.action_notification);
            RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            noticeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ImageView noticeImageView = new ImageView(this);
            // The bell takes the item id so the dot's RIGHT_OF and ABOVE rules can refer to it.
            noticeImageView.setId(R.id.action_notification);
            noticeImageView.setLayoutParams(noticeParams);
            noticeImageView.setBackgroundResource(R.drawable.btn_notice);
            // Clicks on a custom action view do not reach onOptionsItemSelected, so this listener
            // opens NotificationActivity itself.
            noticeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshOptionsMenu();
                    toActivity(NotificationActivity.class, null);
                }
            });

            RelativeLayout.LayoutParams stateViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            stateViewParams.setMargins(DensityUtil.dipToPx(this, -4.0F), 0, 0, DensityUtil.dipToPx(this, -4.0F));
            stateViewParams.addRule(RelativeLayout.RIGHT_OF, noticeImageView.getId());
            stateViewParams.addRule(RelativeLayout.ABOVE, noticeImageView.getId());
            ImageView stateView = new ImageView(this);
            stateView.setLayoutParams(stateViewParams);
            stateView.setBackgroundResource(R.drawable.red_radius);
            // The dot shows only when tipState is 1.
            if (tipState == 1) {
                stateView.setVisibility(View.VISIBLE);
            } else {
                stateView.setVisibility(View.GONE);
            }

            RelativeLayout relativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(relativeLayoutParams);
            relativeLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(noticeImageView, noticeParams);
            relativeLayout.addView(stateView, stateViewParams);
            item.setActionView(relativeLayout);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Pages come straight from the fragments list in position order, so the list must be filled
     * before the adapter is set on the pager.
     */
    public class UserCenterPagerAdapter extends FragmentPagerAdapter {

        public UserCenterPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
