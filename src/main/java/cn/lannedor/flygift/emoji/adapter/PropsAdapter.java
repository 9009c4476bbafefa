/*
 * Lists effect items in a RecyclerView, each with an image loaded from the item's img URL and its
 * name. The data and click listener arrive through PropsAdapter(...), a void method, so mData
 * stays null and the list is empty until it is called. After that, every image shares the one
 * listener.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.EffectInfo;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;

import java.util.List;

public class PropsAdapter extends RecyclerView.Adapter<PropsAdapter.ViewHolder> {

    private List<EffectInfo> mData = null;
    private View.OnClickListener mListener = null;
    public void PropsAdapter(List<EffectInfo> data,View.OnClickListener listener) {
        this.mData = data;
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so binding does not run before data is set.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EffectInfo info = mData.get(position);
        if (info != null) {
            ImageLoaderHelper.displayImage2(info.img, holder.iv_img);
            holder.tv_name.setText(info.name);
            // The same listener is passed to every image with no position attached, so the
            // listener has only the clicked view to go on.
            holder.iv_img.setOnClickListener(mListener);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_filter_item,null));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_img;
        private TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_filter_img);
            tv_name = (TextView) itemView.findViewById(R.id.tv_filter_name);
        }
    }
}
