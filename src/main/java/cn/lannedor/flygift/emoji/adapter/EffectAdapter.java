/*
 * Supplies a RecyclerView with effect tiles, each showing the image and name from an EffectInfo.
 * Every tile's image shares the single click listener passed to the constructor, so that listener
 * receives only the clicked ImageView and has to work out from it which effect was tapped.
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

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
    private List<EffectInfo> mData = null;
    private View.OnClickListener mListener = null;

    public EffectAdapter(List<EffectInfo> data, View.OnClickListener listener) {
        mData = data;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EffectInfo info = mData.get(position);
        // Null entries are skipped, which leaves the holder with the content and listener of
        // whatever item it showed before.
        if (info != null) {
            ImageLoaderHelper.displayImage2(info.img, holder.iv_img);
            holder.tv_name.setText(info.name);
            holder.iv_img.setOnClickListener(mListener);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout parameters of the item XML root are not
        // applied by the inflater.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_filter_item, null));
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
