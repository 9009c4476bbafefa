/*
 * Lists category titles and marks the row whose index equals mSelectPosition by showing its check
 * image and coloring its title green; every other row hides the image and uses white text.
 * setSelectPosition moves the mark and triggers a full redraw. If the stored position is outside
 * the list, no row is marked.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.ShowThemeInfo;

import java.util.List;

public class CategoryAdapter extends BaseAdapter{
    private List<ShowThemeInfo> mData = null;
    private Context mCxt = null;
    /**
     * Starts at 0, so the first row is highlighted before any selection is made.
     */
    private int mSelectPosition = 0;
    public CategoryAdapter(Context context,List<ShowThemeInfo> data){
        mCxt = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData==null?0:mData.size();
    }

    @Override
    public ShowThemeInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getSelectPosition(){
        return mSelectPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null){
            convertView  = LayoutInflater.from(mCxt).inflate(R.layout.layout_category_item,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_title.setText(mData.get(position).title);

        // Both branches set visibility and color, because recycled views still carry the previous
        // row's state.
        if (mSelectPosition == position){
            holder.iv_selected.setVisibility(View.VISIBLE);
            holder.tv_title.setTextColor(mCxt.getResources().getColor(R.color.green));
        }else {
            // INVISIBLE rather than GONE keeps the image's space reserved, so the row layout does
            // not shift when the selection moves.
            holder.iv_selected.setVisibility(View.INVISIBLE);
            holder.tv_title.setTextColor(mCxt.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;

        // Without this call the previously selected row would keep its highlight until the list
        // happened to redraw.
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public ImageView iv_selected;
        public TextView tv_title;
        public ViewHolder(View view){
            tv_title = (TextView) view.findViewById(R.id.tv_category_item_title);
            iv_selected = (ImageView) view.findViewById(R.id.iv_category_item_selected);
        }
    }
}
