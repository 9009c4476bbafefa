/*
 * Lists user avatars in a RecyclerView, one circular image per CareUserInfo, each loaded from
 * avatar_thumb through ImageLoaderHelper.displayImage2. The list given to the constructor is kept
 * by reference, and nothing here replaces it.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.CareUserInfo;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

import java.util.List;

public class LikeUserAdapter extends RecyclerView.Adapter<LikeUserAdapter.ViewHolder> {
    private List<CareUserInfo> mData = null;

    public LikeUserAdapter(List<CareUserInfo> data) {
        mData = data;
    }

    public int getItemCount() {
        // A null list shows as empty, so onBindViewHolder is not reached with a null list.
        return mData == null ? 0 : mData.size();
    }

    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        CareUserInfo info = mData.get(i);
        // Null entries are skipped, so no image load is started for them.
        if (info != null) {
            Logger.info("onBindViewHolder avatar:" + mData.get(i).avatar_thumb);
            ImageLoaderHelper.displayImage2(mData.get(i).avatar_thumb, viewHolder.circleImgAvatar);
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_like_user_avatar, null));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.circle_img_avatar)
        CircleImageView circleImgAvatar;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
