/*
 * Renders rows that pair a title from one array with a drawable resource from a parallel array at
 * the same index. The title array sets the row count; the drawable array is optional and may be
 * shorter, in which case the extra rows get no image set.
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

public class ChoiceImgAdapter extends BaseAdapter {
    private Context mCxt = null;
    private String[] mData = null;
    /**
     * Resource ids, matched to mData by index.
     */
    private int[] mDrawables = null;

    public ChoiceImgAdapter(Context cxt, String[] data, int[] drawables) {
        mCxt = cxt;
        mData = data;
        mDrawables = drawables;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mCxt).inflate(R.layout.layout_choice_img_item, null);

            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_choice_img_item_img);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_choice_img_item_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Guards against a null or short drawable array; for 4 titles and 3 drawables, row 3 skips
        // setImageResource and its ImageView keeps whatever a recycled view last showed.
        if (mDrawables != null && mDrawables.length > position){
            holder.iv_img.setImageResource(mDrawables[position]);
        }

        holder.tv_title.setText(mData[position]);

        return convertView;
    }

    class ViewHolder {
        public ImageView iv_img;
        public TextView tv_title;
    }

}
