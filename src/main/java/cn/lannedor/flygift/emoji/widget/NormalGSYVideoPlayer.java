/*
 * Video player built on the library's standard player, with its own layout and start button
 * images. Before playback it checks the network: with no connection it shows a toast, on mobile
 * data with the configuration flag at 3 it shows an in-view prompt, and otherwise it starts
 * playing at once.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.Constant;

import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.NetworkUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class NormalGSYVideoPlayer extends StandardGSYVideoPlayer {
    /**
     * Prompt panel from the custom layout, shown while waiting for consent to play over mobile
     * data.
     */
    private LinearLayout netLayout;


    public NormalGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
        netLayout = (LinearLayout) findViewById(R.id.ll_net_layout);
    }

    public NormalGSYVideoPlayer(Context context) {
        super(context);
        netLayout = (LinearLayout) findViewById(R.id.ll_net_layout);
    }

    public NormalGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // netLayout is looked up in every constructor.
        netLayout = (LinearLayout) findViewById(R.id.ll_net_layout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout;
    }


    /**
     * Exposes the panel so callers can hide or show it outside showWifiDialog.
     */
    public LinearLayout getNetLayout() {
        return netLayout;
    }

    @Override
    public void showWifiDialog() {
        if (!NetworkUtils.isAvailable(mContext)) {
            //没有网络
            Toast.makeText(mContext, getResources().getString(R.string.no_net), Toast.LENGTH_LONG).show();
            return;
        } else if (!CommonUtil.isWifiConnected(mContext) && Constant.Config.isMobilePlay == 3) {
            netLayout.setVisibility(VISIBLE);
            Button button = (Button) this.findViewById(R.id.btn_net_player);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    netLayout.setVisibility(GONE);
                    startPlayLogic();
                    Constant.Config.isMobilePlay = 5;
                }
            });
        } else {
            startPlayLogic();
        }
    }


    @Override
    protected void updateStartImage() {
        ImageView imageView = (ImageView) mStartButton;
        // Only the playing state shows the stop image; error and every other state show the play
        // image.
        if (mCurrentState == CURRENT_STATE_PLAYING) {
            imageView.setImageResource(R.drawable.video_stop);
        } else if (mCurrentState == CURRENT_STATE_ERROR) {
            imageView.setImageResource(R.drawable.video_player);
        } else {
            imageView.setImageResource(R.drawable.video_player);
        }
    }
}
