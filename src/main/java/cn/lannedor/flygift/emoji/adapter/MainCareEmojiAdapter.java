/*
 * Feeds a grid with at most four emoji GIF previews from a list, each with a like button. When the
 * list holds more than four, the fourth cell becomes a dimmed "+N" tile counting the items left
 * out. Cells are reused through a ViewHolder kept as the convert view's tag. One shared
 * LikeListener serves every like button: it finds the item from the position stored on the
 * button's tag and asks BaseActivity to add or cancel the like. On success it updates info.islike,
 * and on error it puts the button back without animation.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.widget.LikeBtnView;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;

import java.util.List;

public class MainCareEmojiAdapter extends BaseAdapter {
    private BaseActivity mActivity = null;
    private List<EmojiInfo> mList = null;

    public MainCareEmojiAdapter(BaseActivity activity, List<EmojiInfo> list) {
        mActivity = activity;
        mList = list;
    }

    @Override
    public int getCount() {
        // Caps the count at four; e.g. a list of 7 shows 4 cells, the last labelled +3. mList must
        // be non-null.
        return mList.size() <= 4 ? mList.size() : 4;
    }

    @Override
    public EmojiInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_care_grid_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EmojiInfo info = mList.get(position);
        // Drops any image left from a reused cell before the new URI is set.
        holder.ivSquareItemImg.setImageDrawable(null);

        holder.likeEmojiDetail.setLikeBtnBackground(R.drawable.v21_btn_like, R.drawable.v21_btn_likehover);
        // islike is a string flag: only exactly "1" counts as liked, and anything else, null
        // included, shows as not liked.
        holder.likeEmojiDetail.setLikeNum("1".equals(info.islike));
        // Fallback frame delay when gif_delay is null or not an integer; the parse error is
        // swallowed.
        int gif_delay = 142;
        try {
            gif_delay = Integer.valueOf(info.gif_delay);
        } catch (Exception ex) {
        }
        holder.ivSquareItemImg.setUri(info.gif_jpg, gif_delay);
        // Only index 3 becomes the overflow tile, and only when items are hidden; e.g. 5 items
        // give "+1". Its like button is hidden there.
        if(position == 3 && mList.size() > 4){
            holder.tvEmojiExNum.setText("+"+(mList.size()-4));
            holder.tvEmojiExNum.setVisibility(View.VISIBLE);
            holder.likeEmojiDetail.setVisibility(View.GONE);
            holder.ivBlack.setVisibility(View.VISIBLE);
        }else{
            // All three views are reset here because a reused cell may have been the overflow
            // tile.
            holder.tvEmojiExNum.setVisibility(View.GONE);
            holder.likeEmojiDetail.setVisibility(View.VISIBLE);
            holder.ivBlack.setVisibility(View.GONE);
        }
        holder.likeEmojiDetail.setLikeListener(likeListener);
        // The position is read back by the shared listener through getItem to find which item was
        // liked.
        holder.likeEmojiDetail.setTag(Integer.valueOf(position));
        return convertView;
    }

    /**
     * Shared by every cell; login checks and the like requests are passed to the activity.
     */
    LikeBtnView.LikeListener likeListener = new LikeBtnView.LikeListener() {

        @Override
        public boolean isLogin() {
            return mActivity.isLogin();
        }

        @Override
        public void toLogin() {
            mActivity.toLogin();
        }

        @Override
        public void like(final LikeBtnView view) {
            int position = (Integer) view.getTag();
            final EmojiInfo info = getItem(position);
            if (info != null) {
                Logger.info("like:" + info.title);
                mActivity.addEmojiLike(info.id, new BaseActivity.SingleOperationCallback() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String data) {
                        // Setting the flag on success makes later getView calls show the item as
                        // liked.
                        info.islike = "1";
                    }

                    @Override
                    public void onError(String error) {
                        // The request failed, so the button returns to not liked without
                        // animation; islike was never changed and still matches.
                        view.unLikeNoAnima();
                    }
                });
            }
        }

        @Override
        public void unLike(final LikeBtnView view) {
            int position = (Integer) view.getTag();
            final EmojiInfo info = getItem(position);
            if (info != null) {
                Logger.info("unlike:" + info.title);
                mActivity.cacelEmojiLike(info.id, new BaseActivity.SingleOperationCallback() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String data) {
                        // Setting the flag on success makes later getView calls show the item as
                        // not liked.
                        info.islike = "0";
                    }

                    @Override
                    public void onError(String error) {
                        // The cancel failed, so the button returns to liked without animation,
                        // matching the unchanged islike.
                        view.likeNoAnima();
                    }
                });
            }
        }
    };

    /**
     * Replaces the list and redraws; getCount caps the new size at four again.
     */
    public void refresh(List<EmojiInfo> list){
        mList = list;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        @Bind(R.id.iv_square_item_img)
        SquareGifDraweeView ivSquareItemImg;
        @Bind(R.id.tv_emoji_ex_num)
        TextView tvEmojiExNum;
        @Bind(R.id.like_emoji_detail)
        LikeBtnView likeEmojiDetail;
        @Bind(R.id.iv_black)
        ImageView ivBlack;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
}
