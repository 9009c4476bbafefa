/*
 * Shows a bottom-anchored share sheet whose grid cells come from the shared Constant.SHARE titles
 * and icons. The caller supplies both behaviors: the item listener decides what each share target
 * does, and the cancel listener handles the cancel text. Any touch on the outer container
 * dismisses the dialog. It also receives share-response callbacks and turns their status into
 * toasts.
 */
package cn.lannedor.flygift.emoji.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.ShareGridAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.app.Constant;
import cn.lannedor.flygift.emoji.tools.DialogUtils;

import com.sina.weibo.sdk.api.a.c;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.m;

public class ShareDialog extends Dialog implements e.a_2 {
    private BaseActivity activity = null;
    private f weiboShareApi = null;
    @Bind(R.id.gridview_share)
    GridView gridviewShare;
    @Bind(R.id.tv_share_cancel)
    TextView tvShareCancel;
    @Bind(R.id.ll_share_container)
    LinearLayout llShareContainer;
    View.OnClickListener cancelClickListener;
    AdapterView.OnItemClickListener itemClickListener;

    public ShareDialog(BaseActivity context, AdapterView.OnItemClickListener itemClickListener, View.OnClickListener cancelClickListener) {
        super(context, R.style.Mydialog);
        this.activity = context;
        this.itemClickListener = itemClickListener;
        this.cancelClickListener = cancelClickListener;

    }

    @Override
    public void a(c baseResponse) {
        // Status 0 maps to the success toast, 1 to cancel and 2 to failure; other values are
        // ignored.
        switch (baseResponse.b) {
            case 0:
                DialogUtils.showToast(activity, R.string.share_success);
                break;
            case 1:
                DialogUtils.showToast(activity, R.string.share_cancel);
                break;
            case 2:
                DialogUtils.showToast(activity, R.string.share_fail);
                break;
        }
    }

    @Override
    public void dismiss() {
        // Framework exceptions during dismiss or show are printed and swallowed instead of
        // reaching the caller.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        // setLayout writes into the same parameters object just read, so the height set above is
        // replaced by MATCH_PARENT and the window covers the whole screen, anchored to the bottom.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setAttributes(layoutParams);
        // The dialog does not dismiss itself on cancel; the caller's listener has to do that if it
        // is wanted.
        tvShareCancel.setOnClickListener(cancelClickListener);
        llShareContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismissal fires on the first touch event of a gesture, such as the down event.
                // Returning false leaves that event unconsumed.
                dismiss();
                return false;
            }
        });
        weiboShareApi = m.a(activity, "YOUR_WEIBO_APP_KEY");
        weiboShareApi.a();
        gridviewShare.setAdapter(new ShareGridAdapter(activity, Constant.SHARE.TITLE, Constant.SHARE.ICONS));
        gridviewShare.setOnItemClickListener(this.itemClickListener);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
