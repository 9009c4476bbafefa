/*
 * Home screen with a user icon, three entry icons with labels, and a two-column grid of background
 * tiles. On the first resume the three icons pop in one after another, and each label appears as
 * its icon settles. The end of that intro schedules switchRunnable, a three-second loop that swaps
 * two random tiles by sliding them into each other's places and then swapping their adapter items.
 * onPause stops the loop and later resumes restart it. A share link prefetched in onCreate is kept
 * in shareInfo, tagged with the user id on login, dropped on logout, and opened by the third icon.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.MainBGAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.bean.ShareInfo;
import cn.lannedor.flygift.emoji.tools.AlphaScaleAnimators;
import cn.lannedor.flygift.emoji.tools.StateHelper;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.LoggingAnimatorListener;
import cn.lannedor.flygift.emoji.widget.ListSpacingDecoration;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Random;

@Deprecated
public class NewMainActivity extends BaseActivity {

    @Bind(R.id.recycler_view)
    RecyclerView recyclerView;
    @Bind(R.id.iv_main_user)
    ImageView ivMainUser;
    @Bind(R.id.iv_main_first)
    ImageView ivMainFirst;
    @Bind(R.id.tv_main_first)
    TextView tvMainFirst;
    @Bind(R.id.iv_main_second)
    ImageView ivMainSecond;
    @Bind(R.id.tv_main_second)
    TextView tvMainSecond;
    @Bind(R.id.iv_main_three)
    ImageView ivMainThree;
    @Bind(R.id.tv_main_three)
    TextView tvMainThree;

    /**
     * Created once by setupAdapter, after which later calls only notify it; the swap listener
     * checks it before swapping items.
     */
    private MainBGAdapter bgAdapter = null;
    private Handler handler = new Handler();
    /**
     * The tile swap now playing, if any; switchRunnable skips a swap while it runs.
     */
    private AnimatorSet animatorSet = null;
    /**
     * Static, so it is shared by every instance and kept across recreation. It is set when a swap
     * ends, and the next swap needs more than 3000 ms to have passed since then; its starting
     * value of 0 lets the first check pass.
     */
    private static long lastSwitchTime = 0;
    /**
     * True until the intro ends. While it is true, onResume plays the intro and checks for
     * updates; otherwise it restarts the swap loop.
     */
    private boolean introPending = true;
    /**
     * Null until the activity URL request answers, and null again after a logout broadcast.
     */
    private ShareInfo shareInfo = null;
    private StateHelper userManager = null;

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("cn.lannedor.flygift.emoji.action_login")){
                if(isLogin() && shareInfo != null){
                    // The contains check keeps the id from being appended twice when login is
                    // broadcast again; for example, a url ending in ?a=1 becomes
                    // ?a=1&emojiuid=<user id> only once.
                    if(!shareInfo.url.contains("&emojiuid=")){
                        shareInfo.url += "&emojiuid=" + getCurrentUserId();
                    }
                }
            }else if(action.equals("cn.lannedor.flygift.emoji.weixin.logout")){
                shareInfo = null;
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_main_user:
                    if(isLogin()){
                        Bundle extra = new Bundle();
                        extra.putString("useractivity:extra_id", getCurrentUserId());
                        toActivity(UserCenterActivity.class, extra);
                    }else{
                        toLogin();
                    }
                    break;
                case R.id.iv_main_first:
                    toActivity(CameraActivity.class, null);
                    break;
                case R.id.iv_main_three:
                    openWebView();
                    break;
            }
        }
    };


    /**
     * Builds a pop-in for one view in two steps played back to back. First, 200 ms growing from
     * scale 0 to 1.2 while alpha goes from 0 to 0.8; then 100 ms settling to scale 1 and full
     * alpha, for 300 ms in all with a slight overshoot.
     */
    private AnimatorSet createBounceAnimation(View view){
        AnimatorSet owner = new AnimatorSet();
        AnimatorSet third = new AnimatorSet();
        AnimatorSet four = new AnimatorSet();
        third.playTogether(AlphaScaleAnimators.scaleX(view, 0, 1.2f), AlphaScaleAnimators.scaleY(view, 0, 1.2f),
                AlphaScaleAnimators.alpha(view, 0, 0.8f));
        third.setDuration(200);
        four.playTogether(AlphaScaleAnimators.scaleX(view, 1.2f, 1f), AlphaScaleAnimators.scaleY(view, 1.2f, 1f),
                AlphaScaleAnimators.alpha(view, 0.8f, 1f));
        four.setDuration(100);
        owner.play(third).before(four);
        return owner;
    }

    /**
     * With showProgress true (from openWebView), the request shows the loading indicator and opens
     * the web view once the link arrives. With false (from onCreate), it only stores shareInfo.
     * Success and error both call hideLoading in either case.
     */
    private void requestActivityUrl(final boolean showProgress){
        request(new BaseRequest(Request.Method.GET, "http://api.example/index.php?m=emoji&a=getActivityURL", null, true) {
            @Override
            protected void deliverResponse(Object object) {
                onShareInfo((ShareInfo) object);
            }

            @Override
            protected void error(VolleyError error) {
                hideLoading();
            }

            protected void onShareInfo(ShareInfo shareInfo) {
                hideLoading();
                NewMainActivity.this.shareInfo = shareInfo;
                if(showProgress){
                    Bundle bundle = new Bundle();
                    bundle.putString("webViewActivity:url", shareInfo.url);
                    bundle.putString("webViewActivity:title", getString(R.string.all_play));
                    bundle.putParcelable("wevViewActivity:share", shareInfo);
                    toActivity(WebViewActivity.class, bundle);
                }
            }

            @Override
            protected void start() {
                if(showProgress){
                    showLoading();
                }
            }

            // The anonymous subclass keeps the ShareInfo type at run time, and deliverResponse
            // casts its object to that same type.
            @Override
            public TypeToken<ShareInfo> getToken() {
                return new TypeToken<ShareInfo>() {
                };
            }
        });
    }

    /**
     * Shows a warning dialog only when the two host strings compared here are equal.
     */
    private void checkTestHost(){
        //如果是测试环境，弹出提示对话框
        if("http://api.example/".equals("http://test.example/")){
            DialogUtils.showAlertDialog(this, -1, getString(R.string.waring),
                    getString(R.string.hint_test_host));
        }
    }

    /**
     * Runs on every resume so the push alias follows the login state: the user id when one is set,
     * otherwise a null alias.
     */
    private void updateAlias(){
        String alias = "";
        if(!TextUtils.isEmpty(getCurrentUserId())){
            alias = getCurrentUserId();
            MiPushClient.setAlias(getApplicationContext(), alias, null);
        }else{
            MiPushClient.setAlias(getApplicationContext(), null, null);
        }
    }

    private void openWebView(){
        // A cached link opens straight away. Without one, requestActivityUrl(true) fetches the
        // link and opens the web view itself.
        if(shareInfo != null){
            Bundle bundle = new Bundle();
            bundle.putString("webViewActivity:url", shareInfo.url);
            bundle.putString("webViewActivity:title", getString(R.string.all_play));
            bundle.putParcelable("wevViewActivity:share", shareInfo);
            toActivity(WebViewActivity.class, bundle);
        }else{
            requestActivityUrl(true);
        }
    }

    private void setupAdapter(){
        if(bgAdapter == null){
            bgAdapter = new MainBGAdapter();
            recyclerView.setAdapter(bgAdapter);
        }else{
            bgAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Plays the three bounces together, with start delays of 0, 200 and 400 ms, inside a set that
     * is itself delayed 300 ms. Each bounce lasts 300 ms, so the icons settle about 600, 800 and
     * 1000 ms after start, and the outer set ends with the third. The local animatorSet hides the
     * field of the same name.
     */
    private void playIntroAnimation(){
        AnimatorSet animatorSet = new AnimatorSet();
        AnimatorSet first = createBounceAnimation(ivMainFirst);
        AnimatorSet second = createBounceAnimation(ivMainSecond);
        AnimatorSet third = createBounceAnimation(ivMainThree);
        first.addListener(new LoggingAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animator) {
                tvMainFirst.setAlpha(1f);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });
        second.setStartDelay(200);
        second.addListener(new LoggingAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animator) {
                tvMainSecond.setAlpha(1f);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });
        third.setStartDelay(400);
        animatorSet.playTogether(first, second, third);
        animatorSet.addListener(new LoggingAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animator) {
                tvMainThree.setAlpha(1f);
                // The first tile swap comes 3000 ms after the intro. Clearing introPending makes
                // later resumes restart the loop instead of replaying the intro.
                handler.postDelayed(switchRunnable, 3000);
                introPending = false;
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });
        animatorSet.setStartDelay(300);
        animatorSet.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        ButterKnife.bind(this);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new ListSpacingDecoration(0));
        recyclerView.setNestedScrollingEnabled(false);

        setupAdapter();

        ivMainFirst.setOnClickListener(clickListener);
        ivMainSecond.setOnClickListener(clickListener);
        ivMainThree.setOnClickListener(clickListener);
        ivMainUser.setOnClickListener(clickListener);

        // Icons and labels start invisible, and only the intro animation and its listeners bring
        // them back, so this must happen before the first onResume.
        ViewHelper.setAlpha(ivMainThree, 0f);
        ViewHelper.setAlpha(ivMainFirst, 0f);
        ViewHelper.setAlpha(ivMainSecond, 0f);
        tvMainFirst.setAlpha(0f);
        tvMainSecond.setAlpha(0f);
        tvMainThree.setAlpha(0f);

        // Silent prefetch of the share link, so that a later tap on the third icon usually finds
        // shareInfo already set.
        requestActivityUrl(false);

        userManager = new StateHelper(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.lannedor.flygift.emoji.weixin.logout");
        filter.addAction("cn.lannedor.flygift.emoji.action_login");
        registerReceiver(loginReceiver, filter);

        checkTestHost();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pending swap while the screen is hidden; run reposts itself only when it
        // actually executes.
        handler.removeCallbacks(switchRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(introPending){
            playIntroAnimation();
            userManager.checkUpdate(false);
        }else{
            handler.postDelayed(switchRunnable, 3000);
        }
        updateAlias();
    }

    /**
     * Every 3000 ms, swaps two tiles among the grid's first four children. A swap starts only if
     * more than 3000 ms have passed since the last one ended. For example, a swap started at t=0
     * ends near t=800, so the run at t=3000 sees 2200 ms and skips, and the next swap comes at
     * t=6000.
     */
    Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            if(recyclerView != null && System.currentTimeMillis() - lastSwitchTime > 3000){
                int i1 = new Random().nextInt(4);
                int i2 = new Random().nextInt(4);
                // Forces the two indices to differ; for example, both being 3 gives i2 = (3 + 1) %
                // 4 = 0.
                if(i1 == i2){
                    i2 = (i1 + 1) % 4;
                }
                // Orders the pair so that i1 is the larger index; for example, i1=1, i2=3 becomes
                // i1=3, i2=1.
                int tempI1 = i1 > i2 ? i1 : i2;
                int tempI2 = i2 >= i1 ? i1 : i2;
                i1 = tempI1;
                i2 = tempI2;
                Logger.info("i1:" + i1 + " i2:" + i2);
                final int fromIndex = i1;
                final int toIndex = i2;
                final View view1 = recyclerView.getChildAt(i1);
                final View view2 = recyclerView.getChildAt(i2);
                if(view1 != null && view2 != null){
                    // Returning here also skips the repost at the end of run, so this call does
                    // not schedule the next one.
                    if(animatorSet != null && animatorSet.isRunning()){
                        return;
                    }
                    // view1 moves by -dx, -dy onto view2's spot, and view2 moves by +dx, +dy onto
                    // view1's. For example, view1 at left 300 and view2 at left 0 give dx=300, so
                    // view1 slides from 0 to -300 and view2 from 0 to 300.
                    int dx = view1.getLeft() - view2.getLeft();
                    int dy = view1.getTop() - view2.getTop();
                    int fromX = view2.getLeft();
                    int fromY = view2.getTop();
                    animatorSet = new AnimatorSet();
                    ValueAnimator tranX1 = null;
                    ValueAnimator tranY1 = null;
                    ValueAnimator scale1 = null;
                    ValueAnimator tranX2 = null;
                    ValueAnimator tranY2 = null;
                    ValueAnimator scale2 = null;

                    tranX1 = AlphaScaleAnimators.translationX(view1, 0, -dx);
                    tranY1 = AlphaScaleAnimators.translationY(view1, 0, -dy);
                    scale1 = AlphaScaleAnimators.alpha(view1, 0.8f, 1f);
                    tranX2 = AlphaScaleAnimators.translationX(view2, 0, -(fromX - view1.getLeft()));
                    tranY2 = AlphaScaleAnimators.translationY(view2, 0, -(fromY - view1.getTop()));
                    scale2 = AlphaScaleAnimators.alpha(view2, 0.8f, 1f);
                    animatorSet.playTogether(scale1, tranX1, tranY1, tranX2, tranY2, scale2);
                    // Both tiles move for 800 ms with easing while fading from 0.8 to full alpha.
                    animatorSet.setDuration(800);
                    animatorSet.addListener(new LoggingAnimatorListener(){

                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if(bgAdapter != null){
                                // Swaps the two items in the adapter and resets the translations,
                                // so the views sit back in their layout places showing each
                                // other's content. lastSwitchTime is set only here, when a swap
                                // completes.
                                bgAdapter.switchItem(fromIndex, toIndex);
                                view1.setTranslationX(0);
                                view1.setTranslationY(0);
                                view2.setTranslationX(0);
                                view2.setTranslationY(0);
                                lastSwitchTime = System.currentTimeMillis();
                            }
                        }
                    });
                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorSet.start();
                }
            }
            handler.postDelayed(this, 3000);
        }
    };
}
