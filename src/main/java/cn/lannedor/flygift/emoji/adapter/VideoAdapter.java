/*
 * Shows local videos in a RecyclerView, each row holding a thumbnail loaded from a file path and a
 * formatted duration. Every bind stores the row's VideoInfo as the row view's tag. The adapter
 * itself is the click listener for all rows. A click passes the view and that tag to the listener
 * registered through setOnItemClickListener.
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
import cn.lannedor.flygift.emoji.bean.VideoInfo;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.TimeUtil;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> implements View.OnClickListener {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view ,VideoInfo data);
    }

    private BaseActivity mActivity = null;
    private List<VideoInfo> mData = null;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;


    public VideoAdapter(BaseActivity activity,List<VideoInfo> data){

        this.mActivity = activity;
        this.mData = data;

    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        VideoInfo data = mData.get(i);
        ImageLoaderHelper.displayImage2("file://"+data.thumbPath,viewHolder.ivVideoThumb);
        viewHolder.tvVideoTime.setText(TimeUtil.formatDuration(data.duration));
        // Replaced on every bind because holders are reused, so a click always reports the item
        // currently shown.
        viewHolder.itemView.setTag(data);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_video_item, null);
        ViewHolder mViewHolder = new ViewHolder(itemView);
        // Attached once per created view, not per bind, since the clicked item comes from the tag.
        itemView.setOnClickListener(this);
        return mViewHolder;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener itemClickListener){
        mOnItemClickListener = itemClickListener;
    }

    /**
     * Expects setOnItemClickListener to have been called first. The stored listener is invoked
     * directly with the tapped view and its VideoInfo tag.
     */
    @Override
    public void onClick(View v) {

        mOnItemClickListener.onItemClick(v, (VideoInfo) v.getTag());

    }


    /**
     * An inner, non-static holder whose two view fields are filled by ButterKnife from the row
     * view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        @Bind(R.id.iv_video_thumb)
        ImageView ivVideoThumb;
        @Bind(R.id.tv_video_time)
        TextView tvVideoTime;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
