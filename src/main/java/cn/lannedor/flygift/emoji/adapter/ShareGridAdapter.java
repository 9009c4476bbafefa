/*
 * Lists share targets as icon-plus-label cells, one per title. The icon is read at the same index,
 * so both arrays must have the same order. The item is the title's string resource id, and the id
 * is the position.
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

/**
 * Share-target grid of the share sheets, from parallel title and icon resource-id arrays
 * (Constant.SHARE); the sheet reads the tapped target from the position.
 */
public class ShareGridAdapter extends BaseAdapter {
    private Context mCxt = null;
    private int[] mTitles = null;
    private int[] mIcons = null;

    public ShareGridAdapter(Context context, int[] titles, int[] icons) {
        mCxt = context;
        mTitles = titles;
        mIcons = icons;
    }

    @Override
    public int getCount() {
        // The count follows the title array only, so the icon array must have at least as many
        // entries, or getView indexes past its end.
        return mTitles == null ? 0 : mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the int string resource id, boxed, not the text.
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mCxt).inflate(R.layout.layout_share_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.iv_share_item)).setImageResource(mIcons[position]);
        ((TextView) convertView.findViewById(R.id.tv_share_item)).setText(mTitles[position]);
        return convertView;
    }
}
