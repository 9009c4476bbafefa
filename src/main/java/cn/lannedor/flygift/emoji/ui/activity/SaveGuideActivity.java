/*
 * Shows a save guide whose container is sized to the screen width plus 100dp, with two touch
 * images sliding horizontally on repeat, and closes it on any touch down. The animators are built
 * once in onCreate, started in onResume and cancelled in onPause, so they run only while the
 * screen is in the foreground.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.AlphaScaleAnimators;

import com.nineoldandroids.animation.ValueAnimator;

public class SaveGuideActivity extends Activity {

    @Bind(R.id.iv_save_guide_touch_left) ImageView ivSaveGuideTouchLeft;
    @Bind(R.id.iv_save_guide_touch_right) ImageView ivSaveGuideTouchRight;
    @Bind(R.id.ll_save_guide_container) RelativeLayout llSaveGuideContainer;

    /**
     * Both stay null until onCreate builds them, and onResume and onPause rely on them existing.
     */
    private ValueAnimator leftAnimator = null,rightAnimator = null;



    private void startTouchAnimations(){
        // 54dp in pixels: at density 2.0 this is 108, with the int cast truncating any fraction.
        int distance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,54, getResources().getDisplayMetrics());
        leftAnimator = AlphaScaleAnimators.translationX(ivSaveGuideTouchLeft, 0, distance);
        // The right image gets the negated distance, mirroring the left image's horizontal
        // movement.
        rightAnimator = AlphaScaleAnimators.translationX(ivSaveGuideTouchRight, 0, -distance);
        leftAnimator.setRepeatMode(ValueAnimator.RESTART);
        rightAnimator.setRepeatMode(ValueAnimator.RESTART);
        leftAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rightAnimator.setRepeatCount(ValueAnimator.INFINITE);
        leftAnimator.setDuration(800);
        rightAnimator.setDuration(800);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_guide);
        ButterKnife.bind(this);
        DisplayMetrics display = getResources().getDisplayMetrics();
        // The height is the screen width in pixels plus 100dp: a 1080px-wide screen at density 3.0
        // gives 1080 + 300 = 1380.
        int guideHeight = (int) (display.widthPixels + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()
        ));
        llSaveGuideContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, guideHeight
        ));
        startTouchAnimations();
    }

    @Override
    protected void onResume() {
        super.onResume();
        leftAnimator.start();
        rightAnimator.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        leftAnimator.cancel();
        rightAnimator.cancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first contact finishes the activity, and the event still goes on to the default
        // handler.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            finish();
        }
        return super.onTouchEvent(event);
    }


}
