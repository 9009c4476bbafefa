/*
 * Shows a list of users in a RecyclerView, each row with an avatar, a name, and either a follow
 * button or an arrow icon depending on the user's follow flag. onBindViewHolder stores the row
 * position as a tag on the button and on the row, and the two shared click listeners read that tag
 * back to find the user. A button tap from a logged-in user sets the flag to "1" at once, redraws
 * the row and sends a follow request through the activity. On success the request broadcasts the
 * user; on failure it restores "0". A row tap opens the user center screen, and a logged-out
 * button tap goes to login instead.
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
import cn.lannedor.flygift.emoji.bean.CareUserInfo;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.ui.activity.UserCenterActivity;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {


    /**
     * Kept as the caller's list reference and read by index. A null list is shown as zero rows.
     */
    private List<CareUserInfo> mData = null;
    protected BaseActivity mActivity = null;

    public UsersAdapter(BaseActivity activity,List<CareUserInfo> data){
        mActivity = activity;
        this.mData = data;
    }

    @Override
    public int getItemCount() {
        return mData ==  null ? 0 : mData.size();
    }


    /**
     * One listener instance shared by every row's follow button.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mActivity.isLogin()){
                // The Integer tag written in onBindViewHolder, unboxed back to the adapter
                // position.
                int position = (int) v.getTag();
                final CareUserInfo data = mData.get(position);
                if (data != null){
                    // Mark as followed right away; reverted if the request fails
                    data.isfollow = "1";
                    notifyItemChanged(position);
                    addCare(position,data.uid);
                }
            }else{
                mActivity.toLogin();
            }
        }
    };
    /**
     * Shared by every row view; it opens the user center for the user at the tagged position.
     */
    View.OnClickListener itemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            CareUserInfo data = mData.get(position);
            toUserCenterActivity(data);
        }
    };

    /**
     * Sends a GET with the user id as "fid". The final position is captured so the callbacks can
     * re-read the same list slot when the response arrives.
     */
    private void addCare(final int position,String uid){

        if (mActivity != null){

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("fid", uid);

            mActivity.request(new BaseStringRequest(Request.Method.GET, "http://api.example/index.php?m=follow&a=addFollow",params) {
                @Override
                protected void deliverResponse(String response) {
                    // On success the entry at the captured position is put in a Bundle under
                    // "follow" and broadcast with the add_care action through the activity.
                    CareUserInfo data = mData.get(position);

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("follow",data);
                    mActivity.sendActionBroadcast("cn.lannedor.flygift.emoji.add_care", bundle);
                }

                @Override
                protected void start() {

                }

                @Override
                protected void error(VolleyError error) {
                    // On failure the optimistic "1" is set back to "0", and the redraw brings the
                    // follow button back.
                    CareUserInfo data = mData.get(position);
                    if (data != null){
                        data.isfollow = "0";
                        notifyItemChanged(position);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        CareUserInfo data = mData.get(i);
        if (data != null){
            ImageLoaderHelper.displayImage2(data.avatar_thumb, viewHolder.civUserAvatar);
            viewHolder.tvUserName.setText(data.uname);
            // Only the exact string "1" counts as followed. Any other value, including null, shows
            // the follow button and hides the arrow.
            if ("1".equals(data.isfollow)){
                viewHolder.btnUserCare.setVisibility(View.GONE);
                viewHolder.ivUserDirection.setVisibility(View.VISIBLE);
            }else{
                viewHolder.btnUserCare.setVisibility(View.VISIBLE);
                viewHolder.ivUserDirection.setVisibility(View.GONE);
            }
        }

        // Tags are rewritten on every bind because holders are reused for different positions.
        viewHolder.btnUserCare.setTag(i);
        viewHolder.itemView.setTag(i);
        viewHolder.btnUserCare.setOnClickListener(listener);
        viewHolder.itemView.setOnClickListener(itemListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_users_item, null);
        return new ViewHolder(view);
    }



    public static class ViewHolder extends RecyclerView.ViewHolder{

        View itemView;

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
            this.itemView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The parameter is a whole CareUserInfo. Both its uid string and the object itself are passed
     * as extras, and nothing happens if either it or mActivity is null.
     */
    protected void toUserCenterActivity(CareUserInfo uid) {
        if (uid != null &&  mActivity != null){
            Bundle extras = new Bundle();
            extras.putString("useractivity:extra_id", uid.uid);
            extras.putParcelable("useractivity:extra_care", uid);
            mActivity.toActivity(UserCenterActivity.class, extras);
        }
    }
}
