/*
 * Shows a full-screen guide layout whose only interactive part is a touch area; tapping that area
 * closes the guide with RESULT_OK and no data.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;

public class EmojiDetailGuideOneActivity extends Activity {

    @Bind(R.id.v_touch_area)        View vTouchArea;
    @Bind(R.id.v_cover_top)         View vCoverTop;
    @Bind(R.id.rl_cover_bottom)     RelativeLayout rlCoverBottom;
    @Bind(R.id.tv_cover_text)       TextView tvCoverText;
    @Bind(R.id.iv_cover_dot)        ImageView ivCoverDot;
    @Bind(R.id.rl_cover_one)        RelativeLayout rlCoverOne;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_emoji_detail_guide_one);
        ButterKnife.bind(this);
        // Only vTouchArea gets a listener here, so taps elsewhere in the layout do not close the
        // guide from this class.
        vTouchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
