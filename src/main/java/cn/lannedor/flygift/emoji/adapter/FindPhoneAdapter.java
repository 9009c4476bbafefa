/*
 * Lists phone contacts as FindPhoneInfo rows. Members have sort 1 and get a follow button;
 * non-members have sort 0 and get an invite button. A section header appears where sort drops
 * below the previous row, and the divider is hidden where the next row's sort is lower. This fits
 * a list ordered with members before non-members. The button either follows a member through
 * BaseActivity.addCare or posts an invite request, and only when the user is logged in. A row
 * click opens UserCenterActivity for members only.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.bean.FindPhoneInfo;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.ui.activity.UserCenterActivity;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class FindPhoneAdapter extends RecyclerView.Adapter<FindPhoneAdapter.ViewHolder> {
	
	private BaseActivity mActivity = null;
	private ArrayList<FindPhoneInfo> mData = null;
	
	public FindPhoneAdapter(BaseActivity activity ,ArrayList<FindPhoneInfo> data){
		mActivity = activity;
		mData = data;
	}

	@Override
	public int getItemCount() {
		return mData == null ? 0:mData.size();
	}
	
	/**
	 * Does not change the row itself. It redraws the row on start and on error, and the redraw
	 * reads the follow state from mActivity.getFollowState.
	 */
	private void addCare(final int position ,String uid){
		if(mActivity != null ){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("fid", uid);
			mActivity.addCare(uid, new BaseActivity.SingleOperationCallback() {
				
				@Override
				public void onSuccess(String message) {
					
				}
				
				@Override
				public void onStart() {
					notifyItemChanged(position);
				}
				
				@Override
				public void onError(String message) {
					notifyItemChanged(position);
				}
			});
		}
	}
	
	/**
	 * Posts the contact's phone number as the invite. The loading indicator is shown on start and
	 * hidden on success or error, and each outcome ends with a toast.
	 */
	private void sendMsgInvit(int poistion){
		FindPhoneInfo info = mData.get(poistion);
		if( info != null ){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("contact", info.getTel());
			BaseStringRequest request = new BaseStringRequest(Request.Method.POST, "http://api.example/index.php?m=User&a=invite",params) {

				@Override
				protected void deliverResponse(String response) {
					mActivity.hideLoading();
					DialogUtils.showToast(mActivity, R.string.invite_phone_success);
				}

				@Override
				protected void error(VolleyError e) {
					mActivity.hideLoading();
					DialogUtils.showToast(mActivity, e.getMessage());
				}

				@Override
				protected void start() {
					mActivity.showLoading();
				}
			};
			
			mActivity.request(request);
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		FindPhoneInfo info = mData.get(position);
		if( info != null){
			ImageLoaderHelper.displayImage2(info.getAvatar_thumb(), holder.civUserAvatar);
			holder.tvUserName.setText(info.getNickname());
			
			//标题头
			if( position > 0 ){
				FindPhoneInfo _info = mData.get(position-1);
				if( info.sort < _info.sort ){
					holder.llItemHead.setVisibility(View.VISIBLE);
				}else{
					holder.llItemHead.setVisibility(View.GONE);
				}
				
			}
			// Hides the divider on the last row before sort falls. The last row keeps its divider
			// visibility from earlier.
			if( position+1 < mData.size() ){
				FindPhoneInfo _info = mData.get(position+1);
				if( info.sort > _info.sort ){
					holder.viewSpliteItem.setVisibility(View.GONE);
				}else{
					holder.viewSpliteItem.setVisibility(View.VISIBLE);
				}
			}
			
			// Replaces the stored follow state with the value mActivity.getFollowState returns for
			// this id and the current value, so the button reflects follows made elsewhere.
			info.isfollow = mActivity.getFollowState(info.id, info.isfollow);
			if( "1".equals(info.getIsfollow())){
				holder.btnUserCare.setVisibility(View.GONE);
				holder.ivUserDirection.setVisibility(View.VISIBLE);
			}else{
				holder.btnUserCare.setVisibility(View.VISIBLE);
				holder.ivUserDirection.setVisibility(View.GONE);
			}
			
			// A non-member has no avatar, and the button becomes a white invite button.
			if( info.sort == 0  ){//不是会员
				holder.civUserAvatar.setVisibility(View.GONE);
				holder.btnUserCare.setText(R.string.invite);
				holder.btnUserCare.setTextColor(mActivity.getResources().getColor(R.color.white));
				holder.btnUserCare.setBackgroundResource(R.drawable.shape_white_bound);
			}else{//是会员
				holder.btnUserCare.setText(R.string.care);
				holder.btnUserCare.setTextColor(mActivity.getResources().getColor(R.color.green));
				holder.btnUserCare.setBackgroundResource(R.drawable.shape_btn_green_bound);
				holder.civUserAvatar.setVisibility(View.VISIBLE);
			}
		}
		
		// The tags are set even when info is null, so the listeners can still read a position.
		holder.btnUserCare.setTag(position);
		holder.itemView.setTag(position);
		
		holder.btnUserCare.setOnClickListener(clickListener);
		holder.itemView.setOnClickListener(itemListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_user_care:
					if(mActivity.isLogin()){
						// The position comes from the tag set in onBindViewHolder. A sort other
						// than 0 or 1 does nothing.
						int poistion = (Integer) v.getTag();
						FindPhoneInfo info = mData.get(poistion);
						if( info != null && info.sort == 1){//是会员
							addCare(poistion,info.getId());
						}else if( info != null && info.sort == 0){//不是会员
							sendMsgInvit(poistion);
						}
					}else{
						mActivity.toLogin();
					}
					break;
			}
		}
	};
	
	
	/**
	 * Only member rows (sort 1) react. They pass the id and the whole info to UserCenterActivity
	 * in a Bundle.
	 */
	View.OnClickListener itemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int poistion = (Integer) v.getTag();
			FindPhoneInfo info = mData.get(poistion);
			if( info != null && info.sort == 1 ){
				if( mActivity != null ){
					Bundle extra = new Bundle();
					extra.putString("useractivity:extra_id", info.getId());
					extra.putParcelable("useractivity:extra_care", info);
					mActivity.toActivity(UserCenterActivity.class, extra);
				}
			}
		}
	};

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing a null parent means the root layout_ attributes of the item layout are not
		// applied against the RecyclerView. clickListener only acts on the btn_user_care id.
		ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_users_item, null));
		holder.btnUserCare.setOnClickListener(clickListener);
		holder.civUserAvatar.setOnClickListener(clickListener);
		return holder;
	}

	/**
	 * This is a non-static inner class. ButterKnife.bind fills its six annotated fields through
	 * the generated FindPhoneAdapter$ViewHolder$$ViewBinder.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder{
		
		@Bind(R.id.civ_user_avatar)CircleImageView civUserAvatar;
	    @Bind(R.id.tv_user_name)TextView tvUserName;
	    @Bind(R.id.btn_user_care)Button btnUserCare;
	    @Bind(R.id.iv_user_direction)ImageView ivUserDirection;
	    @Bind(R.id.ll_item_head)LinearLayout llItemHead;
	    @Bind(R.id.view_splite_item) View viewSpliteItem;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this,itemView);
		}
	}

}
