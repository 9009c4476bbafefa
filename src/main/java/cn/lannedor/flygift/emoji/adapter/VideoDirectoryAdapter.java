/*
 * Lists video directories in a RecyclerView, showing each one's first video thumbnail, its name
 * and its video count. onBindViewHolder stores the VideoDirectoryInfo as the row's tag. The
 * adapter itself is the click listener of every row, so onClick reads that tag and passes it to
 * the item listener.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.VideoDirectoryInfo;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.Logger;

import java.util.List;

public class VideoDirectoryAdapter extends RecyclerView.Adapter<VideoDirectoryAdapter.ViewHolder>
        implements View.OnClickListener {
    private BaseActivity mActivity = null;
    private List<VideoDirectoryInfo> mData = null;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public VideoDirectoryAdapter(BaseActivity activity, List<VideoDirectoryInfo> data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoDirectoryInfo info = mData.get(position);
        if (info.list != null && info.list.size() > 0) {
            String url = "file://" + info.list.get(0).thumbPath;
            Logger.info("thumbPath:" + url);
            ImageLoaderHelper.displayImage2(url, holder.ivDirectoryThumb);
        }
        holder.tvDirectoryName.setText(info.display_name);
        // This runs outside the check above, so a null or empty list shows "(0)".
        holder.tvDirectoryNum.setText("(" + (info.list == null ? 0 : info.list.size()) + ")");
        // onClick relies on this tag to know which directory was tapped.
        holder.itemView.setTag(info);
    }

    /**
     * setOnItemClickListener must be called before any row is tapped, because this calls the
     * listener without a check.
     */
    @Override
    public void onClick(View v) {
        mOnItemClickListener.onItemClick(v, (VideoDirectoryInfo) v.getTag());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_directory_item, null);
        ViewHolder holder = new ViewHolder(view);
        // Each row view gets the adapter as its click listener once, when it is created; the tag
        // set on each bind keeps the click pointing at the current item.
        view.setOnClickListener(this);
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.iv_directory_thumb)
        ImageView ivDirectoryThumb;
        @Bind(R.id.tv_directory_name)
        TextView tvDirectoryName;
        @Bind(R.id.tv_directory_num)
        TextView tvDirectoryNum;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, VideoDirectoryInfo info);
    }
}
