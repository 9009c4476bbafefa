/*
 * Lists topics in a RecyclerView. Each row shows a title, an introduction and a time-status line,
 * plus either up to three sample emoji GIFs or one cover image. Tapping a row puts its TopicInfo
 * in a Bundle, opens TopicDetailActivity through the host BaseActivity and records an analytics
 * event. The host is held weakly, and showTime and onClick dereference it without a null check, so
 * both require the activity to still exist.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.TopicInfo;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.TimeUtil;
import cn.lannedor.flygift.emoji.ui.activity.TopicDetailActivity;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;

import com.analytics.stats.StatsAgent;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 话题列表适配器
 */
public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.ViewHolder> implements View.OnClickListener {

    private List<TopicInfo> mData = null;//数据源
    /**
     * A weak reference, so this adapter alone does not keep the activity in memory.
     */
    private WeakReference<BaseActivity> mRefer = null;

    public TopicAdapter(BaseActivity activity, List<TopicInfo> data){
        this.mData = data;
        mRefer = new WeakReference<BaseActivity>(activity);
    }

    @Override
    public TopicAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.layout_topic_list_item, null);
        return new ViewHolder(view);
    }

    /**
     * 设置图片
     * @param squareGifDraweeView
     * @param info
     */
    private void setImgs(SquareGifDraweeView squareGifDraweeView, EmojiInfo info){
        if (squareGifDraweeView == null || info == null) return;
        try {
            Logger.info("EmojiInfo gif_delay:" + info.gif_delay + "/" + info.gif_jpg);
            // If gif_delay does not parse, setUri is skipped entirely and the view keeps whatever
            // it showed before; unlike the theme list, there is no default delay here.
            int delay = Integer.valueOf(info.gif_delay);
            // The small jpg is loaded, while gif_jpg is only logged.
            squareGifDraweeView.setUri(info.min_jpg, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示活动时间状态
     * @param viewHolder
     * @param topicInfo
     */
    private void showTime(ViewHolder viewHolder, TopicInfo topicInfo){
        if (viewHolder == null || topicInfo == null) return;
        // An end time of 0 leaves the status line empty.
        if (topicInfo.end_time == 0L) {
            viewHolder.tvTopicItemTime.setText("");
        } else {
            // start_time and end_time are in seconds and are scaled by 1000 to compare with
            // currentTimeMillis; for example, an end_time of 100 becomes 100000 ms. The topic
            // counts as finished when isend is 1 or that moment has passed.
            if (topicInfo.isend != 1 && System.currentTimeMillis() <= topicInfo.end_time * 1000L) {
                // The topic counts as running only when isstart is non-zero and the start moment
                // has been reached; otherwise it shows the not-started text.
                if (topicInfo.isstart != 0 && System.currentTimeMillis() >= topicInfo.start_time * 1000L) {
                    String head = mRefer.get().getString(R.string.topic_runing);
                    String tail = TimeUtil.daysUntil(topicInfo.end_time*1000L) + mRefer.get().getString(R.string.day);
                    String s = head + tail;
                    // The span passed runs from the end of the running text to one character
                    // before the end of the string, which covers the day count.
                    viewHolder.tvTopicItemTime.setText(DensityUtil.highlightText(s, head.length(), s.length()-1, mRefer.get().getResources().getColor(R.color.green)));
                } else {
                    viewHolder.tvTopicItemTime.setText(R.string.topic_nostart);
                }
            } else {
                //活动结束
                viewHolder.tvTopicItemTime.setText(R.string.topic_finish);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        TopicInfo info = mData.get(i);
        if (info != null) {
            viewHolder.tvTopicItemTitle.setText(info.title);//标题
            viewHolder.tvTopicItemDescription.setText(info.introduction);//活动说明
            showTime(viewHolder, info);
            // All three slots are reset to INVISIBLE first, so a recycled holder does not keep
            // images from a topic that had more emojis; INVISIBLE keeps their space in the row.
            if (info.emojilist != null && info.emojilist.size() > 0) {
                viewHolder.llTopicItemImgs.setVisibility(View.VISIBLE);
                viewHolder.ivTopicItemCover.setVisibility(View.GONE);
                viewHolder.ivTopicItemImg1.setVisibility(View.INVISIBLE);
                viewHolder.ivTopicItemImg2.setVisibility(View.INVISIBLE);
                viewHolder.ivTopicItemImg3.setVisibility(View.INVISIBLE);
                // With more than three emojis, only the first three are shown.
                if (info.emojilist.size() >= 3) {
                    viewHolder.ivTopicItemImg1.setVisibility(View.VISIBLE);
                    viewHolder.ivTopicItemImg2.setVisibility(View.VISIBLE);
                    viewHolder.ivTopicItemImg3.setVisibility(View.VISIBLE);
                    setImgs(viewHolder.ivTopicItemImg1, info.emojilist.get(0));//示例图
                    setImgs(viewHolder.ivTopicItemImg2, info.emojilist.get(1));//示例图
                    setImgs(viewHolder.ivTopicItemImg3, info.emojilist.get(2));//示例图
                } else if (info.emojilist.size() == 2) {
                    viewHolder.ivTopicItemImg1.setVisibility(View.VISIBLE);
                    viewHolder.ivTopicItemImg2.setVisibility(View.VISIBLE);
                    viewHolder.ivTopicItemImg3.setVisibility(View.INVISIBLE);
                    setImgs(viewHolder.ivTopicItemImg1, info.emojilist.get(0));//示例图
                    setImgs(viewHolder.ivTopicItemImg2, info.emojilist.get(1));//示例图
                } else if (info.emojilist.size() == 1) {
                    viewHolder.ivTopicItemImg1.setVisibility(View.VISIBLE);
                    viewHolder.ivTopicItemImg2.setVisibility(View.INVISIBLE);
                    viewHolder.ivTopicItemImg3.setVisibility(View.INVISIBLE);
                    setImgs(viewHolder.ivTopicItemImg1, info.emojilist.get(0));//示例图
                }
            } else {
                // With no emojis, the strip is hidden and the topic's img is shown as a cover
                // instead.
                viewHolder.llTopicItemImgs.setVisibility(View.GONE);
                viewHolder.ivTopicItemCover.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImage2(info.img, viewHolder.ivTopicItemCover);
            }
            // The TopicInfo is stored as the tag so that onClick can read it back.
            viewHolder.llTopicItem.setTag(info);
            viewHolder.llTopicItem.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was set in onBindViewHolder; an untagged view is ignored.
        TopicInfo topic = (TopicInfo) v.getTag();
        if (topic != null) {
            Bundle bundle = new Bundle();
            // TopicDetailActivity receives the topic under this key as a Parcelable.
            bundle.putParcelable("topic_detail_activity:data", topic);
            mRefer.get().toActivity(TopicDetailActivity.class,  bundle);
            StatsAgent.onEvent(mRefer.get(), "u_CheckHuoDongDetail");
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_topic_item_title)
        TextView tvTopicItemTitle;
        @Bind(R.id.tv_topic_item_time)
        TextView tvTopicItemTime;
        @Bind(R.id.tv_topic_item_description)
        TextView tvTopicItemDescription;
        @Bind(R.id.iv_topic_item_more)
        ImageView ivTopicItemMore;
        @Bind(R.id.iv_topic_item_img1)
        SquareGifDraweeView ivTopicItemImg1;
        @Bind(R.id.iv_topic_item_img2)
        SquareGifDraweeView ivTopicItemImg2;
        @Bind(R.id.iv_topic_item_img3)
        SquareGifDraweeView ivTopicItemImg3;
        @Bind(R.id.ll_topic_item_imgs)
        LinearLayout llTopicItemImgs;
        @Bind(R.id.iv_topic_item_cover)
        ImageView ivTopicItemCover;
        @Bind(R.id.ll_topic_item)
        LinearLayout llTopicItem;

        public ViewHolder(View view) {
            super(view);
            // Fills the @Bind fields through TopicAdapter$ViewHolder$$ViewBinder.
            ButterKnife.bind(this, view);
        }
    }
}
