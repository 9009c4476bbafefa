/*
 * Shows active emoji items in a RecyclerView, where position 0 is a camera tile and every other
 * position shows an animated GIF preview with a selection overlay. Every row shares one click
 * listener, which reads a Tag (position, item, holder) stored on the item view. For GIF rows that
 * listener toggles info.isSelect and the overlay, capped at bits selections and counted in
 * bitsNum, and then reports the tap to the OnItemClickListener. The selection state lives on the
 * ActiveEmojiInfo objects themselves, so setMaxJoin recounts it from the list.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.ActiveEmojiInfo;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.widget.SquareFrameLayout;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;

import java.util.List;

public class JoinActiveAdapter extends RecyclerView.Adapter<JoinActiveAdapter.ViewHolder> {
    private BaseActivity mActivity;
    private OnItemClickListener mCallback = null;

    private RecyclerView mRecyView = null;
    private List<ActiveEmojiInfo> mData = null;
    private boolean isMine = false;
    /**
     * Most GIF items that may be selected at once; set by the constructor and by setMaxJoin.
     */
    private int bits = 0;
    /**
     * Count of currently selected GIFs: kept in step with info.isSelect by clicks on this
     * adapter's items, and counted again from the list when the list is reloaded (setMaxJoin).
     */
    private int bitsNum = 0;

    public JoinActiveAdapter(BaseActivity activity, List<ActiveEmojiInfo> data, int bits, OnItemClickListener callback) {
        mActivity = activity;
        mData = data;
        mCallback = callback;
        this.bits = bits;
    }

    private void hideSelectView(View view) {
        if (view != null) {
            ((LinearLayout) view.findViewById(R.id.ll_user_emoji)).setVisibility(View.GONE);
        }
    }

    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        ActiveEmojiInfo info = mData.get(position);
        Logger.error("bindView Position :" + position);
        if (info != null) {
            // Position 0 is the camera tile whatever its item holds: the camera layer is shown and
            // the GIF layer hidden.
            if (position != 0) {
                holder.layCamera.setVisibility(View.GONE);
                holder.layGif.setVisibility(View.VISIBLE);

                // Fallback frame delay used when gif_delay is null or not an integer; the
                // exception is swallowed so the GIF still displays.
                int delay = 142;
                try {
                    delay = Integer.valueOf(info.gif_delay);
                } catch (Exception ex) {
                }
                holder.ivSquareImgOne.setUri(info.gif_jpg, delay);
                // Set both ways because holders are reused and may still carry an earlier item's
                // overlay state.
                if (info.isSelect) {
                    holder.layChoose.setVisibility(View.VISIBLE);
                } else {
                    holder.layChoose.setVisibility(View.GONE);
                }
            } else {
                holder.layCamera.setVisibility(View.VISIBLE);
                holder.layGif.setVisibility(View.GONE);
            }
            // A new Tag is attached on each bind so the shared listener sees this holder's current
            // position and item.
            Tag tag = new Tag(position, info, holder);
            holder.itemView.setOnClickListener(listener);
            holder.itemView.setTag(tag);
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Example with bits = 3: taps on three unselected GIFs raise bitsNum to 3; a fourth
            // unselected tap reaches the else branch and returns without calling back, while
            // tapping a selected one clears it and drops the count to 2.
            Tag tag = (Tag) view.getTag();
            // Camera tile taps skip the selection logic and go straight to the callback.
            if (tag.position != 0) {
                if (tag.info.isSelect) {
                    tag.info.isSelect = false;
                    tag.holder.layChoose.setVisibility(View.GONE);
                    bitsNum--;
                } else if (bitsNum < bits) {
                    tag.info.isSelect = true;
                    tag.holder.layChoose.setVisibility(View.VISIBLE);
                    bitsNum++;
                } else {
                    return;
                }
            }
            mCallback.onItemClick(tag.position, tag.info);
        }
    };

    /**
     * Changes the selection cap after a reload; selections the list still holds are kept (and
     * counted) even if they exceed the new cap.
     */
    public void setMaxJoin(int num) {
        bits = num;
        // Recounted from the list rather than kept, since its items may have changed; e.g. two
        // items with isSelect true give bitsNum 2 even when num is 1, and then nothing more can be
        // selected until one is cleared. mData must be non-null here.
        bitsNum = 0;
        for (ActiveEmojiInfo info : mData) {
            if (info != null && info.isSelect) {
                bitsNum++;
            }
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_join_active_item, null));
    }

    /**
     * Position, item and holder of one row, attached to its item view so the shared listener can
     * act on them without a lookup.
     */
    static class Tag {
        public int position;
        public ActiveEmojiInfo info;
        public ViewHolder holder;

        public Tag(int position, ActiveEmojiInfo info, ViewHolder holder) {
            this.position = position;
            this.info = info;
            this.holder = holder;
        }
    }

    /**
     * Fields are filled by ButterKnife.bind through the matching ViewBinder, which assigns them
     * directly, so they must not be private.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iv_square_img_one)
        SquareGifDraweeView ivSquareImgOne;
        @Bind(R.id.lay_camera)
        SquareFrameLayout layCamera;
        @Bind(R.id.lay_gif)
        FrameLayout layGif;
        @Bind(R.id.lay_choose)
        SquareFrameLayout layChoose;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Called for camera taps and for GIF taps that changed the selection; taps refused at the cap
     * are not reported.
     */
    public static interface OnItemClickListener {
        public void onItemClick(int position, ActiveEmojiInfo info);
    }
}
