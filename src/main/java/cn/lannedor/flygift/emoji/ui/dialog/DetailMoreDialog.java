/*
 * Shows a bottom-anchored action sheet for one emoji item, with an action grid that depends on
 * whether the viewer owns the item. The owner sees four actions (open/private toggle, delete,
 * report, feedback) and others see two (report, feedback). GridItemAdapter draws the cells from
 * paired title and icon arrays, and the item click listener maps each position back to an action.
 * Report, delete and the toggle are left to subclasses through abstract callbacks, while feedback
 * opens FeedBackActivity through the hosting BaseActivity. The class also receives share-response
 * callbacks and turns their status into toasts.
 */
package cn.lannedor.flygift.emoji.ui.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.ui.activity.FeedBackActivity;

import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.m;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.c;

/**
 * @Description 详情页更多操作的对话框
 */
public abstract class DetailMoreDialog extends Dialog implements e.a_2 {
    private BaseActivity activity = null;
    private c qqShareApi = null;
    private IWXAPI wxApi = null;
    private f weiboShareApi = null;
    private EmojiInfo emojiInfo = null;
    private boolean isOwner = false;
    @Bind(R.id.gridview_share)
    GridView gridviewShare;
    @Bind(R.id.tv_share_cancel)
    TextView tvShareCancel;
    @Bind(R.id.ll_share_container)
    LinearLayout llShareContainer;
    /**
     * Icon and title arrays are paired by index. At draw time, entry 0 of the owner pair is
     * replaced by the open/private toggle.
     */
    private static int[] shareIconsNormal = {R.drawable.btn_report, R.drawable.btn_feedback};
    private static int[] shareIconsOwner = {R.drawable.btn_setopen, R.drawable.btn_delete, R.drawable.btn_report, R.drawable.btn_feedback};
    private static int[] shareTitlesNormal = {R.string.report, R.string.feedback};
    private static int[] shareTitlesOwner = {R.string.set_to_open, R.string.delete, R.string.report, R.string.feedback};
    private Bitmap thumbnail = null;

    /**
     * Only stores its arguments; the SDK handles, adapter and listeners are set up in onCreate,
     * which runs on the first show().
     */
    public DetailMoreDialog(BaseActivity context, EmojiInfo item, boolean isOwner) {
        super(context, R.style.Mydialog);
        this.activity = context;
        this.emojiInfo = item;
        this.isOwner = isOwner;
    }

    @Override
    public void a(com.sina.weibo.sdk.api.a.c baseResponse) {
        // Status 0, 1 and 2 show the success, cancel and failure toasts in that order; any other
        // value shows nothing.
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

    /**
     * Called from the grid click listener, which does not dismiss the dialog itself; subclasses
     * decide what report, delete and set-open do.
     */
    protected abstract void onReportClicked();

    protected abstract void onDeleteClicked();

    protected abstract void onSetOpenClicked();

    @Override
    public void dismiss() {
        // Exceptions from the framework dismiss are printed and swallowed so they never reach the
        // caller; show() does the same.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_detail_more);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        // getAttributes returns the window's own parameters object and setLayout writes into it,
        // so the height ends as MATCH_PARENT. The window therefore fills the screen with bottom
        // gravity, and taps on llShareContainer reach its click listener and dismiss the dialog.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setAttributes(layoutParams);
        weiboShareApi = m.a(activity, "YOUR_WEIBO_APP_KEY");
        weiboShareApi.a();
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID");
        qqShareApi = c.a("YOUR_QQ_APP_ID", activity);
        gridviewShare.setOnItemClickListener(itemClickListener);
        llShareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvShareCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The owner arrays are four entries long and the normal arrays two, which is what the
        // click listener's positions assume.
        if (isOwner) {
            gridviewShare.setAdapter(new GridItemAdapter(shareTitlesOwner, shareIconsOwner));
        } else {
            gridviewShare.setAdapter(new GridItemAdapter(shareTitlesNormal, shareIconsNormal));
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.info("gridview item click:" + position);
            // Positions 0 and 1 mean different actions for the owner and for everyone else.
            // Positions 2 and 3 exist only in the owner's four-cell grid, so they need no
            // ownership check.
            switch (position) {
                case 0://我的emoji 设为公开 : 举报
                    if (isOwner) {
                        onSetOpenClicked();
                    } else {
                        onReportClicked();
                    }
                    break;
                case 1://我的emoji 删除 : 意见反馈
                    if (isOwner) {
                        onDeleteClicked();
                    } else {
                        activity.toActivity(FeedBackActivity.class, null);
                    }
                    break;
                case 2://举报
                    onReportClicked();
                    break;
                case 3://反馈
                    activity.toActivity(FeedBackActivity.class, null);
                    break;
            }

        }
    };

    protected class GridItemAdapter extends BaseAdapter {
        private int[] titleIds = null;
        private int[] iconIds = null;

        public GridItemAdapter(int[] titleIds, int[] iconIds) {
            this.titleIds = titleIds;
            this.iconIds = iconIds;
        }

        @Override
        public int getCount() {
            // The count comes from titleIds alone, so iconIds must be at least as long or getView
            // would index past its end.
            return this.titleIds == null ? 0 : this.titleIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Holders are kept in the view tag so recycled cells skip rebinding.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.layout_detail_more_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // For the owner, cell 0 ignores the arrays and reflects the item's current open value.
            // "1" offers set-to-private with its icon; any other value, null included, offers
            // set-to-open. The grid must be redrawn after open changes for the label to follow.
            if (isOwner && position == 0) {
                String open = DetailMoreDialog.this.emojiInfo.open;
                if ("1".equals(open)) {
                    holder.ivIcon.setImageResource(R.drawable.btn_setsecret);
                    holder.tvTitle.setText(R.string.set_to_private);
                } else {
                    holder.ivIcon.setImageResource(R.drawable.btn_setopen);
                    holder.tvTitle.setText(R.string.set_to_open);
                }
            } else {
                holder.ivIcon.setImageResource(this.iconIds[position]);
                holder.tvTitle.setText(this.titleIds[position]);
            }
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.iv_icon)
            ImageView ivIcon;
            @Bind(R.id.tv_title)
            TextView tvTitle;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
