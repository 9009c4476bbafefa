/*
 * Shows one theme category as a horizontal row of items, with an optional custom entry at position
 * 0 that shifts every theme's data index down by one. A tap or a call to setSelectPosition changes
 * the single selected position, rebinds the rows whose look depends on it, and reports the choice
 * to a ThemeItemClickListener and an ItemSelectListener. setSelectListener supplies the
 * ItemSelectListener and the RecyclerView that selection scrolls. When the selected row is bound,
 * mDownloadPrecent decides whether it shows a progress label.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.ThemeCategory;
import cn.lannedor.flygift.emoji.bean.ThemeInfo;
import cn.lannedor.flygift.emoji.widget.GifDraweeView;

import java.util.List;

/**
 * 主题信息适配
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder>{

    /**
     * Same list object as the category's resource field, not a copy; with the custom entry
     * enabled, adapter position p reads index p - 1.
     */
    public List<ThemeInfo> mData = null;//主题数据
    private ThemePageAdapter.ThemeItemClickListener mListener = null;//点击事件回调接口
    /**
     * -1 means nothing is selected; with the custom entry enabled, 0 is the custom entry,
     * otherwise it is the first theme.
     */
    private int mSelectPosition = -1;//选中的位置
    /**
     * Shown as a progress label only on the selected row, and only while strictly between 0 and
     * 100.
     */
    private int mDownloadPrecent = 0;//下载百分比
    private Context mCxt = null;
    public ThemeCategory mCategory = null;//主题分类
    private Handler mHandler = null;

    /**
     * When true, the row count gains one and theme i is drawn at adapter position i + 1.
     */
    private boolean isSupportCustomer = true;

    private RecyclerView mRecyclerView;
    private ThemePageAdapter.ItemSelectListener mSelectListener;

    /**
     * Only the theme click listener checks this flag; taps on the custom entry are handled
     * whatever its value.
     */
    boolean mClickable = true;
    /**
     *
     * @param cxt
     * @param category 主题分类
     * @param listener 点击事件回调接口
     */
    public ThemeAdapter(Context cxt, ThemeCategory category, ThemePageAdapter.ThemeItemClickListener listener){
        mCategory = category;
        // A null category leaves mData null, so getCount returns 1 with the custom entry enabled
        // and 0 without it.
        mData = mCategory != null ? mCategory.resource : null;
        mCxt = cxt;
        mListener = listener;
        // The context must be non-null here, because its main looper is read.
        mHandler = new Handler(mCxt.getMainLooper());
    }

    public boolean isSupportCustomer() {
        return isSupportCustomer;
    }

    public void setSupportCustomer(boolean supportCustomer) {
        isSupportCustomer = supportCustomer;
    }

    /**
     * 返回条目数量(支持自定义时包含自定义项)
     * @return
     */
    public int getCount(){
        // For example, 5 themes give 6 rows with the custom entry and 5 without it; a null list
        // still gives the custom entry its single row.
        if(isSupportCustomer){
            return mData == null ? 1 : mData.size() +1 ;
        }else{
            return mData == null ? 0 : mData.size();
        }
    }
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mClickable) {
                // The old position is kept before it is overwritten, so that both rows are
                // rebound: the new one gains the mask and green name, the old one loses them.
                int lastPosition = mSelectPosition;
                // The tag is the adapter position stored in onBindViewHolder, so this unboxes an
                // Integer.
                int pos = (int) v.getTag();
                mSelectPosition = pos;
                notifyItemChanged(mSelectPosition);
                if (lastPosition != -1) {
                    notifyItemChanged(lastPosition);
                }
                // For example, with the custom entry enabled, tapping position 3 loads mData index
                // 2.
                ThemeInfo themeInfo = mData.get(isSupportCustomer ? pos - 1 : pos);//自定义占一个位置
                if (mListener != null) {
                    mListener.startLoadTheme(mCategory, themeInfo);
                }
                if (mSelectListener != null) {
                    // The ItemSelectListener receives the adapter position, which still counts the
                    // custom entry, not the data index.
                    mSelectListener.itemSelect(mCategory, pos);
                }
            }
        }
    };

    View.OnClickListener customListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int lastPosition = mSelectPosition;
            // The custom entry always sits at position 0, so the selection is set directly without
            // reading a tag.
            mSelectPosition = 0;
            notifyItemChanged(mSelectPosition);
            if (lastPosition != -1)
                notifyItemChanged(lastPosition);
            if (mListener != null) {
                mListener.onCustomer(mCategory);
            }
            if (mSelectListener != null) {
                mSelectListener.itemSelect(mCategory, 0);
            }
        }
    };

    @Override
    public int getItemCount() {
        return getCount();
    }

    /**
     * 返回选中的位置
     * @return
     */
    public int getSelectPosition(){
        return mSelectPosition;
    }



    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Position 0 is the custom entry only while it is enabled; every other position maps to a
        // theme.
        if(isSupportCustomer && position == 0) {
            holder.iv_customer.setVisibility(View.VISIBLE);
            holder.tv_progress.setVisibility(View.GONE);
            holder.tv_name.setText(R.string.custom_gif);
            // The mask is hidden first and then set again just below, so a recycled holder never
            // keeps the mask from an earlier binding.
            holder.v_cover.setVisibility(View.GONE);
            if (mSelectPosition == position) {
                holder.v_cover.setVisibility(View.VISIBLE);
                holder.tv_name.setTextColor(mCxt.getResources().getColor(R.color.green));
            } else {
                holder.v_cover.setVisibility(View.GONE);
                holder.tv_name.setTextColor(mCxt.getResources().getColor(R.color.text_gray));
            }
            holder.fl_container.setOnClickListener(customListener);
        }else{
            holder.iv_customer.setVisibility(View.GONE);
            holder.iv_img.setVisibility(View.VISIBLE);
            ThemeInfo themeInfo = mData.get(isSupportCustomer ? position - 1 : position);//自定义占一个位置
            if(themeInfo != null) {
                holder.tv_name.setText(themeInfo.title);
                // Falls back to 142 when gif_delay is null or not an integer, because
                // Integer.valueOf throws in both cases.
                int delay = 142;
                try{
                    delay = Integer.valueOf(themeInfo.gif_delay);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The image view is tagged with the full image URI even when the smaller one is
                // loaded.
                holder.iv_img.setTag(themeInfo.img);
                holder.iv_img.setBitmapConfig(Bitmap.Config.ARGB_4444);
                // For category id "-2" the holder is kept out of recycling; mCategory and its id
                // must be non-null by this point.
                if(mCategory.id.equals("-2")){
                    holder.setIsRecyclable(false);
                }
                // Loads minimg when it is present and falls back to img when minimg is null or
                // empty.
                holder.iv_img.setUri(TextUtils.isEmpty(themeInfo.minimg)?themeInfo.img:themeInfo.minimg, delay);
                holder.iv_img.setBackgroundResource(R.drawable.ic_theme_bg);
                if (mSelectPosition == position) {
                    holder.v_cover.setVisibility(View.VISIBLE);
                    holder.tv_name.setTextColor(mCxt.getResources().getColor(R.color.green));
                    // For example, at 0 or 100 the label is hidden, and at 37 it reads "37%".
                    if (mDownloadPrecent > 0 && mDownloadPrecent < 100) {
                        holder.tv_progress.setVisibility(View.VISIBLE);
                        holder.tv_progress.setText(mDownloadPrecent + "%");
                    } else {
                        holder.tv_progress.setVisibility(View.GONE);
                    }
                } else {
                    holder.v_cover.setVisibility(View.GONE);
                    holder.tv_progress.setVisibility(View.GONE);
                    holder.tv_name.setTextColor(mCxt.getResources().getColor(R.color.text_gray));
                }
                holder.tv_progress.setTag(themeInfo.img);
            }
            // The shared listener reads this tag to learn which row was tapped.
            holder.fl_container.setTag(position);
            holder.fl_container.setOnClickListener(listener);
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // The GIF view is released when its holder is recycled, so an off-screen row does not keep
        // its frames.
        if(holder != null && holder.iv_img instanceof GifDraweeView){
            GifDraweeView gifImgView = (GifDraweeView)holder.iv_img;
            gifImgView.recycle();
        }
    }

    @Override
    public ThemeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflated with the parent but not attached, because the RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.layout_theme_item, viewGroup, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout fl_container = null;
        private GifDraweeView iv_img;//主题封面
        private TextView tv_name;//主题名称
        private View v_cover;//选中显示的mask
        private TextView tv_progress;//下载进度
        private ImageView iv_customer = null;

        public ViewHolder(View view) {
            super(view);
            fl_container = (FrameLayout)view.findViewById(R.id.fl_container);
            iv_img = (GifDraweeView)view.findViewById(R.id.iv_theme_img);
            tv_name = (TextView)view.findViewById(R.id.tv_them_name);
            v_cover = view.findViewById(R.id.v_cover);
            tv_progress = (TextView)view.findViewById(R.id.tv_theme_progress);
            iv_customer = (ImageView)view.findViewById(R.id.iv_theme_customer);
        }
    }

    /**
     * 设置主题选中的位置
     * @param position
     */
    public void setSelectPosition(int position){
        // Unlike a tap, this does not call the ItemSelectListener. A value of -1 clears the
        // selection, calls no listener and rebinds all rows.
        mSelectPosition = position;
        ThemeInfo themeInfo = null;
        // Slot 0 picks a theme unless it is the custom entry.
        if(mSelectPosition > 0 || (!isSupportCustomer && mSelectPosition == 0)) {
            // For example, with the custom entry enabled, position 2 loads mData index 1 and
            // scrolls the row to position 2.
            themeInfo = mData.get(isSupportCustomer ? mSelectPosition - 1 : mSelectPosition);
            if (mListener != null) {
                mListener.startLoadTheme(mCategory, themeInfo);
            }
            if(mRecyclerView != null){
                mRecyclerView.scrollToPosition(position);
            }
        }else if(isSupportCustomer && mSelectPosition == 0){
            // The custom entry reports onCustomer and does not scroll.
            if(mListener != null){
                mListener.onCustomer(mCategory);
            }
        }
        // All rows are rebound because the previously selected position is not kept here.
        notifyDataSetChanged();
    }

    public void setItemClickable(boolean flag){
        mClickable = flag;
    }

    /**
     * 设置选中item监听
     * @param recyclerView 选中时滚动到指定位置
     * @param listener
     */
    public void setSelectListener(RecyclerView recyclerView, ThemePageAdapter.ItemSelectListener listener){
        // Both are replaced whenever a page is recreated, so scrolling always targets the
        // RecyclerView currently showing this adapter.
        mSelectListener = listener;
        mRecyclerView = recyclerView;
    }

}
