/*
 * Lists share targets as one icon and title per row, taken from two parallel int arrays of
 * resource ids, with one listener for every row.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> {


    private int[] mTitles = null;
    private int[] mDrawes = null;
    private View.OnClickListener mListener = null;

    /**
     * drawables must have at least as many entries as titles, since the count comes from titles
     * alone.
     */
    public ShareAdapter(int[] titles,int[] drawables,View.OnClickListener listener) {
        this.mDrawes = drawables;
        this.mTitles = titles;
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mTitles == null?0:mTitles.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,int position) {
        // The title int goes to setText(int), which treats it as a string resource id.
        holder.tv_name.setText(mTitles[position]);
        holder.iv_img.setImageResource(mDrawes[position]);
        // The position in the container's tag tells the shared listener which target was tapped.
        holder.ll_container.setTag(position);
        holder.ll_container.setOnClickListener(mListener);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_share_item,null));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_img;
        private TextView tv_name;
        private LinearLayout ll_container = null;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_share_item);
            tv_name = (TextView) itemView.findViewById(R.id.tv_share_item);
            ll_container = (LinearLayout) itemView.findViewById(R.id.ll_share_item);
        }
    }
}
