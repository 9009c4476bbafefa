/*
 * Shows found contacts in a RecyclerView, one row per FindPhoneInfo, using the same row layout as
 * the user list. When a logged-in user taps follow, the entry is marked followed at once and the
 * row is redrawn. A GET follow request is then sent through the activity, and if it fails the
 * entry goes back to not followed and is redrawn. Row positions pass as view tags from
 * onBindViewHolder to the shared listeners. A tap on the row opens the user center for that entry.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.bean.FindPhoneInfo;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.ui.activity.UserCenterActivity;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FindWeiboAdapter extends RecyclerView.Adapter<FindWeiboAdapter.ViewHolder> {

    private BaseActivity mActivity = null;
    private ArrayList<FindPhoneInfo> mData = null;

    public FindWeiboAdapter(BaseActivity activity, ArrayList<FindPhoneInfo> mData) {
        mActivity = activity;
        this.mData = mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row root takes no layout params from the
        // RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_users_item, null);
        ViewHolder viewHolder = new ViewHolder(v);
        viewHolder.btnUserCare.setOnClickListener(clickListener);
        viewHolder.civUserAvatar.setOnClickListener(clickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //填充数据
        FindPhoneInfo data = mData.get(position);
        if (data != null) {
            ImageLoaderHelper.displayImage2(data.getAvatar_thumb(), holder.civUserAvatar);
            holder.tvUserName.setText(data.getNickname());
            // Visibility comes only from the entry's own isfollow. "1" hides the button and shows
            // the arrow, and anything else shows the button.
            if ("1".equals(data.getIsfollow())) {
                holder.btnUserCare.setVisibility(View.GONE);
                holder.ivUserDirection.setVisibility(View.VISIBLE);
            } else {
                holder.btnUserCare.setVisibility(View.VISIBLE);
                holder.ivUserDirection.setVisibility(View.GONE);
            }
        }
        // The listeners are shared, so each bind stores its position in the tags. A recycled
        // holder gets its current position here.
        holder.btnUserCare.setTag(position);
        holder.itemView.setTag(position);
        holder.btnUserCare.setOnClickListener(clickListener);
        holder.itemView.setOnClickListener(itemListener);
    }

    /**
     * Sends the follow request for fid through the activity. start and a successful response do
     * nothing, because the click listener has already marked the entry followed.
     */
    private void addCare(final int position, final String fid) {
        if (mActivity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("fid", fid);
            mActivity.request(new BaseStringRequest(Request.Method.GET, "http://app-server.example/index.php?m=follow&a=addFollow", map) {
                @Override
                protected void start() {
                }

                @Override
                protected void deliverResponse(String response) {
                }

                // Undoes the early "1": the entry at the position captured at click time goes back
                // to "0", and that row is redrawn.
                @Override
                protected void error(VolleyError volleyError) {
                    FindPhoneInfo data = mData.get(position);
                    if (data != null) {
                        data.isfollow = "0";
                        notifyItemChanged(position);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Shared by every row. Only the follow button id is handled, and its tag holds the position
     * set in onBindViewHolder.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_user_care:
                    if (mActivity.isLogin()) {
                        int position = (int) v.getTag();
                        FindPhoneInfo data = mData.get(position);
                        if (data != null) {
                            // The row switches to the arrow before the request is sent. For
                            // example, an entry with isfollow "0" shows the arrow at once and
                            // switches back only if error runs.
                            data.isfollow = "1";
                            notifyItemChanged(position);
                            addCare(position, data.id);
                        }
                    } else {
                        // When no one is logged in, the login flow starts and nothing is sent.
                        mActivity.toLogin();
                    }
                    break;
            }
        }
    };

    /**
     * Opens the user center for the tapped row with the id and the whole entry. FindPhoneInfo must
     * be Parcelable for putParcelable.
     */
    View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            FindPhoneInfo data = mData.get(position);
            if (data != null && mActivity != null) {
                Bundle bundle = new Bundle();
                bundle.putString("useractivity:extra_id", data.id);
                bundle.putParcelable("useractivity:extra_care", data);
                mActivity.toActivity(UserCenterActivity.class, bundle);
            }
        }
    };

    /**
     * Fields are filled by ButterKnife.bind in the constructor, through
     * FindWeiboAdapter$ViewHolder$$ViewBinder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.civ_user_avatar)
        CircleImageView civUserAvatar;
        @Bind(R.id.tv_user_name)
        TextView tvUserName;
        @Bind(R.id.btn_user_care)
        Button btnUserCare;
        @Bind(R.id.iv_user_direction)
        ImageView ivUserDirection;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
