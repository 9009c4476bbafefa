/*
 * Shows the home feed in a RecyclerView, one row per EmojiInfo, with an author avatar, an animated
 * image, a like count, a title and the author name. Each bind tags the clickable views with the
 * row's entry. This lets the caller's item listener, the like button and the local clickListener
 * read the entry straight from the clicked view. Binding also moves a tracked index, read through
 * getSelected, that trails the bound positions when scrolling forward. The context is held weakly,
 * so the adapter does not keep it alive.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.ui.activity.UserCenterActivity;
import cn.lannedor.flygift.emoji.widget.CircleImageView;
import cn.lannedor.flygift.emoji.widget.LikeBtnView;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;

import com.qiniu.android.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    /**
     * Read with get() when rows are inflated and when a profile is opened.
     */
    private WeakReference<Context> mCxt = null;
    private List<EmojiInfo> mData = null;
    private View.OnClickListener mItemClickListener = null;
    private LikeBtnView.LikeListener mLikeListener = null;

    public HomeAdapter(Context cxt, List<EmojiInfo> data, View.OnClickListener itemListener, LikeBtnView.LikeListener likeListener) {
        mCxt = new WeakReference<>(cxt);
        mData = data;
        mItemClickListener = itemListener;
        mLikeListener = likeListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mCxt.get()).inflate(R.layout.layout_home_item, null);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Runs before the null check, so the tracked index moves for every bound position.
        updateSelected(position);
        EmojiInfo data = mData.get(position);
        if (data != null) {
            ImageLoaderHelper.displayImage2(data.avatar_thumb, holder.ivSquareItemAvatar);
            // Fallback delay passed to the image view when gif_delay is missing or not a number.
            // For example, "abc" leaves 142.
            int time = 142;
            try {
                time = Integer.valueOf(data.gif_delay);
            } catch (Exception e) {
            }
            holder.ivSquareItemImg.setUri(data.gif_jpg, time);
            // setLikeNum is skipped when likes is empty. islike "1" marks the entry as already
            // liked.
            if (!StringUtils.isNullOrEmpty(data.likes)) {
                holder.ivSquareItemGood.setLikeNum(Integer.valueOf(data.likes), "1".equals(data.islike));
            }
            holder.tvSquareItemName.setText(data.title);
            holder.getTvSquareItemUName.setText(data.uname);
            Logger.info("uname:" + data.uname);
        }
        // Tags are set even when data is null. clickListener checks for null before using them.
        holder.ivSquareItemGood.setTag(data);
        holder.ivSquareItemGood.setLikeListener(mLikeListener);
        // A tap anywhere in the like area is handled by the like button's own click listener.
        holder.ll_good.setOnClickListener(holder.ivSquareItemGood.getLikeClickListener());
        holder.ll_item1.setOnClickListener(mItemClickListener);
        holder.ivSquareItemAvatar.setOnClickListener(clickListener);
        holder.getTvSquareItemUName.setOnClickListener(clickListener);
        holder.tvSquareItemName.setOnClickListener(clickListener);
        holder.ll_item1.setTag(data);
        holder.ll_good.setTag(data);
        holder.ivSquareItemAvatar.setTag(data);
        holder.getTvSquareItemUName.setTag(data);
        holder.tvSquareItemName.setTag(data);
    }

    /**
     * The title, avatar and author name all open the author's user center, passing uid and the
     * entry. Other ids do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            EmojiInfo data = (EmojiInfo) v.getTag();
            if (data != null) {
                switch (viewId) {
                    case R.id.tv_square_item_name:
                    case R.id.iv_square_item_avatar1:
                    case R.id.tv_square_item_uname:
                        Bundle bundle = new Bundle();
                        bundle.putString("useractivity:extra_id", data.uid);
                        bundle.putParcelable("useractivity:extra_care", data);
                        Intent intent = new Intent(mCxt.get(), UserCenterActivity.class);
                        intent.putExtras(bundle);
                        mCxt.get().startActivity(intent);
                        break;
                }
            }
        }
    };

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Replaces the list reference only. The caller must notify the adapter for the rows to change.
     */
    public void setmData(List<EmojiInfo> data) {
        mData = data;
    }

    /**
     * Finds its views by id once, in the constructor. getTvSquareItemUName is a field that holds
     * the author name view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SquareGifDraweeView ivSquareItemImg = null;
        public CircleImageView ivSquareItemAvatar = null;
        public LikeBtnView ivSquareItemGood = null;
        public TextView tvSquareItemName = null;
        public TextView getTvSquareItemUName = null;
        public LinearLayout ll_item1 = null;
        public LinearLayout ll_good = null;

        public ViewHolder(View view) {
            super(view);
            ivSquareItemImg = (SquareGifDraweeView) view.findViewById(R.id.iv_square_item_img1);
            ivSquareItemAvatar = (CircleImageView) view.findViewById(R.id.iv_square_item_avatar1);
            ivSquareItemGood = (LikeBtnView) view.findViewById(R.id.like_square_item);
            tvSquareItemName = (TextView) view.findViewById(R.id.tv_square_item_name);
            getTvSquareItemUName = (TextView) view.findViewById(R.id.tv_square_item_uname);
            ll_item1 = (LinearLayout) view.findViewById(R.id.ll_square_item_1);
            ll_good = (LinearLayout) view.findViewById(R.id.ll_square_item_good1);
        }
    }

    /**
     * Tracked index, updated by updateSelected on every bind and returned by getSelected.
     */
    private int position = 0;

    /**
     * Binding a higher position than the one tracked sets the index to 0 for positions up to 5,
     * and to position minus 4 above that. Binding a lower position sets it to that position. For
     * example, from 0, binding 8 gives 4, then binding 3 gives 3, then binding 5 gives 0 because 5
     * <= 5.
     */
    private void updateSelected(int position) {
        if (this.position < position) {//向右移动
            if (position <= 5) {
                this.position = 0;
            } else {
                this.position = position - 4;
            }
        } else if (this.position > position) {//向左移动
            this.position = position;
        }
        // Keeps the index at 0 or above even if a negative position is passed.
        if (this.position < 0) this.position = 0;
    }

    public int getSelected() {
        return position;
    }
}
