/*
 * Shows a list of found users in a RecyclerView, one row per FindUserInfo, with an avatar, a name
 * and either a follow button or a direction arrow. Each bind stores the row position as a tag on
 * the button and on the row. The shared listeners read that tag back to find the entry. The follow
 * button asks the activity to follow that user, or starts the login flow if no one is logged in. A
 * tap on the row opens that user's center page.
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
import cn.lannedor.flygift.emoji.bean.FindUserInfo;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.ui.activity.UserCenterActivity;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindUserAdapter extends RecyclerView.Adapter<FindUserAdapter.ViewHolder> {

    /**
     * Host activity that supplies the login state, the cached follow state, the follow request and
     * screen navigation.
     */
    private BaseActivity mActivity = null;
    private List<FindUserInfo> mData = null;

    public FindUserAdapter(BaseActivity activity, List<FindUserInfo> mData) {
        mActivity = activity;
        this.mData = mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row root gets no layout params from the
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
        FindUserInfo data = mData.get(position);
        if (data != null) {
            ImageLoaderHelper.displayImage2(data.avatar_thumb, holder.civUserAvatar);
            holder.tvUserName.setText(data.uname);
            // The activity's follow state for this id overrides the list value and is written back
            // into the entry. Later binds, and the parcel built by the row listener, then carry
            // that value.
            data.isfollow = mActivity.getFollowState(data.id, data.isfollow);
            // Followed ("1") hides the follow button and shows the arrow. Any other value, null
            // included, shows the button.
            if ("1".equals(data.isfollow)) {
                holder.btnUserCare.setVisibility(View.GONE);
                holder.ivUserDirection.setVisibility(View.VISIBLE);
            } else {
                holder.btnUserCare.setVisibility(View.VISIBLE);
                holder.ivUserDirection.setVisibility(View.GONE);
            }
        }
        // The listeners are shared by all rows, so each bind stores the position as a tag. A
        // recycled holder gets its new position here.
        holder.btnUserCare.setTag(position);
        holder.itemView.setTag(position);
        holder.btnUserCare.setOnClickListener(clickListener);
        holder.itemView.setOnClickListener(itemListener);
    }

    /**
     * Hands the follow to the activity and redraws the row when the request starts and when it
     * fails. Each redraw reruns onBindViewHolder, which reads the follow state from the activity
     * again. Success triggers no redraw here.
     */
    private void addCare(final int position, String fid) {
        if (mActivity != null) {
            Map<String, String> map = new HashMap<>();
            map.put("fid", fid);
            mActivity.addCare(fid, new BaseActivity.SingleOperationCallback() {
                @Override
                public void onStart() {
                    notifyItemChanged(position);
                }

                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onError(String error) {
                    notifyItemChanged(position);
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
     * Shared by every row. Only the follow button's id is handled, and its tag holds the position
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
                        FindUserInfo data = mData.get(position);
                        addCare(position, data.id);
                    } else {
                        // When no one is logged in, no request is made and the activity's login
                        // flow starts instead.
                        mActivity.toLogin();
                    }
                    break;
            }
        }
    };

    /**
     * Opens the user center for the tapped row, passing the user id and the whole entry. Because
     * of putParcelable, FindUserInfo must be Parcelable.
     */
    View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            FindUserInfo data = mData.get(position);
            if (data != null && mActivity != null) {
                Bundle bundle = new Bundle();
                bundle.putString("useractivity:extra_id", data.id);
                bundle.putParcelable("useractivity:extra_care", data);
                mActivity.toActivity(UserCenterActivity.class, bundle);
            }
        }
    };

    /**
     * Row views are filled by ButterKnife.bind in the constructor, through
     * FindUserAdapter$ViewHolder$$ViewBinder.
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
        /**
         * The same view the superclass holds as itemView, kept in a field of its own.
         */
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
