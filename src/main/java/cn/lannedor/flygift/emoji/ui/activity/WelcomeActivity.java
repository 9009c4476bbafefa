/*
 * Shows a splash screen with two fixed text lines, then after 2.5 seconds routes the user onward
 * and finishes itself. The delayed Runnable and the handler's handleMessage both lead into
 * navigateNext, which reads a stored boolean to choose between HelpActivity and MainActivity.
 * openActivity refuses to start anything once the activity is finishing, and onDestroy drops
 * pending callbacks.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;

public class WelcomeActivity extends Activity {
    @Bind(R.id.tv_flygift)
    TextView tvFlygift;
    @Bind(R.id.tv_welcome_copyright)
    TextView tvWelcomeCopyright;
    private ImageView logoView = null;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            navigateNext();
        }
    };

    private void navigateNext() {
        // When the stored "first_luancher" flag reads false, the help screen opens and
        // "open_min_picture" is stored as the string "true"; when it reads true, MainActivity
        // opens. This activity only reads the flag and never writes it.
        if(!PrefsHelper.getInstance(getApplicationContext()).getBoolean("first_luancher")){
            openActivity(HelpActivity.class,null);
            PrefsHelper.getInstance(this).putString("open_min_picture","true");
        }else{
            openActivity(MainActivity.class,null);
        }
        // Finishing right after starting the next screen keeps the splash out of the back stack.
        finish();
    }

    public void openActivity(Class<? extends Activity> cls, Bundle extras) {
        if (!isFinishing()) {
            Intent intent = new Intent(this, cls);
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Passing null as the token clears every message and callback on this handler at once, not
        // just one specific Runnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        tvFlygift.setText("Example Studio\u51fa\u54c1");
        tvWelcomeCopyright.setText("Copyright \u00a9 Example Studio");
        // The Runnable is removed in onDestroy; until then openActivity's isFinishing check
        // keeps it from opening a screen after the activity finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateNext();
            }
        },2500);
    }
}
