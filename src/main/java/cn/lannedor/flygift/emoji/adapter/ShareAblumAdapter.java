/*
 * Shows a grid of emoji GIFs from which up to nine can be picked to share. The selection lives in
 * a map keyed by emoji id, so it survives row recycling. Binding shows the cover overlay for
 * selected ids, and the shared click listener toggles an id in or out of the map and reports the
 * new count through Callback. getSelectItems hands out the map in key order.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ShareAblumAdapter extends RecyclerView.Adapter<ShareAblumAdapter.ViewHolder> {

    /**
     * The TreeMap keeps selected emojis sorted by id string, not by tap order.
     */
    private TreeMap<String,EmojiInfo> mSelectSet = new TreeMap<>();
    private Callback mCallback = null;
    private RecyclerView mRecyclerView = null;
    private List<EmojiInfo> mData = null;

    public ShareAblumAdapter(RecyclerView recyclerView, List<EmojiInfo> data, Callback callback) {
        this.mCallback = callback;
        this.mData = data;
        this.mRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return mData == null?0:mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final EmojiInfo data = mData.get(position);
        if(data != null) {

            if(mSelectSet.containsKey(data.id)){
                holder.fl_cover.setVisibility(View.VISIBLE);
            } else {
                holder.fl_cover.setVisibility(View.GONE);
            }

            // Clears the recycled row's previous image before the new URI loads.
            holder.draweeView.setImageDrawable(null);
            // This is the fallback frame delay for when gif_delay cannot be parsed as an integer.
            int delay = 142;
            try {
                delay = Integer.valueOf(data.gif_delay);
            } catch (Exception e) {
                // keep the default delay
            }
            holder.draweeView.setUri(data.gif_jpg,delay);
            // The row root carries its position so the shared listener can look up the emoji.
            holder.view.setTag(position);
            holder.view.setOnClickListener(listener);
        }
    }
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            EmojiInfo data = mData.get(position);
            if(data != null) {
                // The clicked view is the row root, so its cover is found directly inside it.
                FrameLayout fl_cover = (FrameLayout) view.findViewById(R.id.fl_share_ablum_cover);
                if(mSelectSet.containsKey(data.id)){
                    fl_cover.setVisibility(View.GONE);
                    mSelectSet.remove(data.id);
                } else {
                    // At nine selections, a further pick is refused with a toast instead of being
                    // added.
                    if(mSelectSet.size() < 9) {

                        mSelectSet.put(data.id,data);
                        fl_cover.setVisibility(View.VISIBLE);
                    } else {
                        DialogUtils.showToast(view.getContext(), String.format(view.getContext().getString(R.string.over_more_choice),9));
                    }
                }
                // The callback fires after every tap, even a refused one, with the current count.
                if(mCallback != null) {
                    mCallback.onCallback(mSelectSet.size());
                }
            }
        }
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_share_ablum_item,null));
    }

    public interface Callback {
        void onCallback(int num);
    }

    public static class ViewHolder extends  RecyclerView.ViewHolder{

        private SquareGifDraweeView draweeView = null;
        private FrameLayout fl_cover = null;
        private View view = null;
        public ViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            draweeView = (SquareGifDraweeView) itemView.findViewById(R.id.drawee_view_img);
            fl_cover = (FrameLayout) itemView.findViewById(R.id.fl_share_ablum_cover);
        }
    }

    /**
     * Returns the adapter's own map, not a copy, so changes to it alter the selection shown.
     */
    public Map<String,EmojiInfo> getSelectItems(){
        return mSelectSet;
    }
}
