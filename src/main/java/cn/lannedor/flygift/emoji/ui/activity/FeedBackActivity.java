package cn.lannedor.flygift.emoji.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.tools.DialogUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * 意见反馈: 把填写的内容发给服务器, 空内容不发送
 */
public class FeedBackActivity extends BaseActivity {

    private EditText etFeedback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        addToolbarSupport();
        setTitle(getString(R.string.feedback));
        etFeedback = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.btn_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback(etFeedback.getText().toString().trim());
            }
        });
    }

    private void sendFeedback(String content) {
        if (TextUtils.isEmpty(content)) {
            DialogUtils.showToast(this, R.string.feedback_empty);
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        request(new BaseStringRequest(Request.Method.POST, "http://api.example/index.php?m=User&a=feedback", params) {
            @Override
            protected void start() {
                showLoading();
            }

            @Override
            protected void error(VolleyError error) {
                hideLoading();
                DialogUtils.showToast(FeedBackActivity.this, error.getMessage());
            }

            @Override
            protected void onSuccess(String response) {
                hideLoading();
                DialogUtils.showToast(FeedBackActivity.this, R.string.feedback_success);
                finish();
            }
        });
    }
}
