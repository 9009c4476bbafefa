/*
 * Hosts three tabs in a fragment tab host, starts on the middle one, and keeps their notification
 * dots current. onCreate sets the layout, binds views, builds the tabs and registers a receiver
 * for login, logout and video-category broadcasts. onResume starts a one-minute tip poll that
 * onPause cancels, so polling runs only while the screen is in front. Each tip response sets the
 * third tab's dot flag and the red dot beside the user button. Back presses go from a full-screen
 * video, to the middle tab, to a double-press exit.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.bean.ShareInfo;
import cn.lannedor.flygift.emoji.bean.TipInfo;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.tools.StateHelper;
import cn.lannedor.flygift.emoji.ui.fragment.CareFragment;
import cn.lannedor.flygift.emoji.ui.fragment.MainFragment;
import cn.lannedor.flygift.emoji.ui.fragment.TopicListFragment;
import cn.lannedor.flygift.emoji.widget.MyFragmentTabHost;
import cn.lannedor.flygift.emoji.widget.NormalGSYVideoPlayer;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.e.a.b_2;
import com.google.gson.reflect.TypeToken;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    @Bind(R.id.fl_main_toolbar)
    FrameLayout flMainToolbar;
    @Bind(R.id.btn_main_topbar)
    Button btnMainTopbar;

    private MyFragmentTabHost tabHost = null;

    //下面这三个数组一定要保证他们的顺序的一致性
    private Class<?>[] fragmentClasses = new Class<?>[]{TopicListFragment.class, MainFragment.class, CareFragment.class};
    /**
     * The titles also serve as tab tags: initTabs uses each string as the TabSpec id, and both the
     * tab listener and onBackPressed compare tags against these same strings, so two equal titles
     * could not be told apart.
     */
    private int[] tabTitleRes = new int[]{R.string.category_video, R.string.square, R.string.care};
    /**
     * Holds one flag per tab: 1 shows that tab's dot and any other value hides it. Only index 2 is
     * changed after setup, from the tip response.
     */
    private int[] tabNotifyFlags = new int[]{0, 0, 0};
    /**
     * The middle tab is selected after setup; onBackPressed returns to the same index 1 before
     * allowing an exit.
     */
    private int defaultTab = 1;

    private ImageButton userButton = null;
    private ImageView redRadiusImage = null;
    private ShareInfo shareInfo = null;
    private StateHelper stateHelper = null;
    /**
     * Each startPolling creates a new timer and stopPolling drops it. stopPolling assumes it is
     * non-null, so the two calls must stay paired through onResume and onPause.
     */
    private Timer pollTimer = null;

    /**
     * Set by the first back press on the middle tab and cleared 3000 ms later, so only a second
     * press inside that window finishes the app.
     */
    private boolean backPressedOnce = false;

    /**
     * Builds the indicator for tab pos from its title. A flag of 1 shows the notify dot and any
     * other value hides it, the same rule refreshTabNotify applies later.
     */
    private View createTabIndicator(int pos, int flag) {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.layout_main_tab_item, null);
        TextView textView = (TextView) v.findViewById(R.id.tv_tab_txt);
        textView.setText(tabTitleRes[pos]);

        final ImageView notifyImage = (ImageView) v.findViewById(R.id.iv_tab_notify);
        if (flag == 1) {
            notifyImage.setVisibility(View.VISIBLE);
        } else {
            notifyImage.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Must run after setContentView, because it looks up the tab host and buttons in the inflated
     * layout. Each tab's tag, title and fragment come from the same index of the arrays.
     */
    private void initTabs() {
        tabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(getActivity(), getSupportFragmentManager(), R.id.fl_container);
        for (int i = 0; i < tabTitleRes.length; i++) {
            TabHost.TabSpec spec = tabHost.newTabSpec(getString(tabTitleRes[i]));
            spec.setIndicator(createTabIndicator(i, tabNotifyFlags[i]));
            tabHost.addTab(spec, fragmentClasses[i], null);
        }

        userButton = (ImageButton) findViewById(R.id.iv_main_user);
        redRadiusImage = (ImageView) findViewById(R.id.iv_red_radius);

        // The initial tab is set before the listener is attached, so the first selection reports
        // no event.
        tabHost.setCurrentTab(defaultTab);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Compares the tag with each title and passes a fixed event name to b_2.a along
                // with the activity. A tag that matches none of the titles sends nothing.
                if (tabId.equals(getString(tabTitleRes[0]))) {
                    b_2.a(getActivity(), "u_guangChangAction");
                } else if (tabId.equals(getString(tabTitleRes[1]))) {
                    b_2.a(getActivity(), "u_huodongAction");
                } else if (tabId.equals(getString(tabTitleRes[2]))) {
                    b_2.a(getActivity(), "u_followlistAction");
                }
            }
        });

        userButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-in user opens UserCenterActivity with their own id under
                // useractivity:extra_id; anyone else is sent to login.
                if (isLogin()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("useractivity:extra_id", getCurrentUserId());
                    toActivity(UserCenterActivity.class, bundle);
                } else {
                    toLogin();
                }
            }
        });

        showVideoGuide();
    }

    /**
     * Shows the guide overlay only while the stored first_video_guide flag does not read true.
     * Both dismiss paths store the flag; tapping tv_video also switches to tab 0, while tapping
     * the overlay only hides it.
     */
    private void showVideoGuide() {
        if (PrefsHelper.getInstance(getActivity()).getBoolean("first_video_guide")) return;
        final FrameLayout videoLayout = (FrameLayout) findViewById(R.id.fl_video_layout);
        videoLayout.setVisibility(View.VISIBLE);
        TextView tvVideo = (TextView) findViewById(R.id.tv_video);
        tvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLayout.setVisibility(View.GONE);
                tabHost.setCurrentTab(0);
                PrefsHelper.getInstance(getActivity()).putString("first_video_guide", "true");
            }
        });
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLayout.setVisibility(View.GONE);
                PrefsHelper.getInstance(getActivity()).putString("first_video_guide", "true");
            }
        });
    }

    /**
     * After login, appends the user id as emojiuid to the share url; the contains check stops a
     * repeat login from appending it twice. Logout drops the share info, and the video-category
     * action switches to tab 0.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("cn.lannedor.flygift.emoji.action_login")) {
                if (isLogin() && shareInfo != null && !shareInfo.url.contains("&emojiuid=")) {
                    shareInfo.url += "&emojiuid=" + getCurrentUserId();
                }
            } else if (action.equals("cn.lannedor.flygift.emoji.weixin.logout")) {
                shareInfo = null;
            } else if (action.equals("cn.lannedor.flygift.emoji.video_category")) {
                tabHost.setCurrentTab(0);
            }
        }
    };

    /**
     * Runs at once and then every 60000 ms. The Timer runs on its own thread, so each tick posts
     * checkNewTips to the UI thread, whose response handler changes views.
     */
    private void startPolling() {
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkNewTips();
                    }
                });
            }
        }, 0, 1000 * 60);
    }

    /**
     * Cancels any pending ticks and drops the timer. A cancelled Timer cannot schedule again, so
     * the next onResume builds a new one.
     */
    private void stopPolling() {
        pollTimer.cancel();
        pollTimer = null;
    }

    /**
     * 刷新关注时候的红点
     */
    private void refreshTabNotify() {
        // Walks the existing indicators by index and applies tabNotifyFlags to each dot. The cast
        // expects every indicator root to be the LinearLayout inflated by createTabIndicator.
        for (int i = 0; i < tabTitleRes.length; i++) {
            LinearLayout v = (LinearLayout) tabHost.getTabWidget().getChildTabViewAt(i);
            ImageView notifyImage = (ImageView) v.findViewById(R.id.iv_tab_notify);
            if (tabNotifyFlags[i] == 1) {
                notifyImage.setVisibility(View.VISIBLE);
            } else {
                notifyImage.setVisibility(View.GONE);
            }
        }
    }

    public View getTopbarButton() {
        return btnMainTopbar;
    }

    /**
     * Sends one GET whose body is parsed through the TypeToken into a TipInfo. Error and start do
     * nothing, so the dots keep their last state until a later poll succeeds.
     */
    public void checkNewTips() {
        BaseRequest r = new BaseRequest(Request.Method.GET, "http://api.example/index.php?m=Socket&a=isNewTips", null) {
            @Override
            public TypeToken<TipInfo> getToken() {
                return new TypeToken<TipInfo>() {
                };
            }

            @Override
            protected void deliverResponse(Object o) {
                handleTipInfo((TipInfo) o);
            }

            protected void handleTipInfo(TipInfo obj) {
                // Parses isTip as an int into the third tab's flag, so "1" shows the CareFragment
                // tab's dot. A non-numeric value throws NumberFormatException before any view
                // changes.
                tabNotifyFlags[2] = Integer.parseInt(obj.followTip.isTip);
                refreshTabNotify();
                // Shows the red dot by the user button only for exactly "1".
                if (obj.messageTip.isTip.equals("1")) {
                    redRadiusImage.setVisibility(View.VISIBLE);
                } else {
                    redRadiusImage.setVisibility(View.GONE);
                }
            }

            @Override
            protected void error(VolleyError e) {

            }

            @Override
            protected void start() {

            }
        };
        request(r);
    }

    /**
     * Order matters. On tab 0, a true result from NormalGSYVideoPlayer.backFromWindowFull ends the
     * press. On any other tab the press returns to the middle tab. On the middle tab the first
     * press shows a toast and a second within 3000 ms finishes the app. Without a tab host, the
     * default behavior applies.
     */
    @Override
    public void onBackPressed() {
        if (tabHost != null) {
            if (tabHost.getCurrentTabTag().equals(getString(tabTitleRes[0])) &&
                    NormalGSYVideoPlayer.backFromWindowFull(this)) {
                return;
            }

            if (!tabHost.getCurrentTabTag().equals(getString(tabTitleRes[1]))) {
                tabHost.setCurrentTab(1);
            } else if (!backPressedOnce) {
                backPressedOnce = true;
                DialogUtils.showToast(getActivity(), R.string.pressed_again_finish);
                postWorkerAtTime(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 3000);
            } else {
                finishAppliction();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Binding follows setContentView so the bound ids exist; initTabs depends on the same
        // layout.
        ButterKnife.bind(this);

        initTabs();

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.lannedor.flygift.emoji.weixin.logout");
        filter.addAction("cn.lannedor.flygift.emoji.action_login");
        filter.addAction("cn.lannedor.flygift.emoji.video_category");
        registerReceiver(actionReceiver, filter);

        stateHelper = new StateHelper(this);
        stateHelper.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate; a receiver left registered would keep the
        // destroyed activity reachable.
        unregisterReceiver(actionReceiver);
        recycleFollowState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startPolling in onResume, so at most one timer exists at a time.
        stopPolling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPolling();
    }
}
