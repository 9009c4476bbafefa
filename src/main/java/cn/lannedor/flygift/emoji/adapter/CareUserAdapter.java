/*
 * Specializes the user list adapter for followed users: opening a user center passes target_id as
 * the user id and also parcels the whole CareUserInfo into the bundle.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.os.Bundle;

import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.CareUserInfo;
import cn.lannedor.flygift.emoji.ui.activity.UserCenterActivity;

import java.util.List;

public class CareUserAdapter extends UsersAdapter{
    public CareUserAdapter(BaseActivity activity, List<CareUserInfo> data){
        super(activity,data);
    }

    @Override
    protected void toUserCenterActivity(CareUserInfo info) {
        // Returns silently when there is no item or no activity to start from.
        if (info == null || mActivity == null){
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("useractivity:extra_id",info.target_id);
        bundle.putParcelable("useractivity:extra_care", info);
        mActivity.toActivity(UserCenterActivity.class, bundle);
    }
}
