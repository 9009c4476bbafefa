/*
 * Feeds one page of the emoji keyboard grid from a list of EmojiInfo. Each cell shows either the
 * camera label or the item's picture. The list is held by reference, not copied.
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
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * 表情键盘一页的网格适配器; id 为 "-9988" 的项是拍照入口
 */
public class KBEmojiAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<EmojiInfo> mData = null;

    public KBEmojiAdapter(Context context, ArrayList<EmojiInfo> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells. getItem and getView still index the list, so they are
        // only reached while the count is above zero.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public EmojiInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells keep the visibility and image of their last item, so both branches below
        // set both views.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_kb_emoji_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_kb_emoji);
        TextView camera = (TextView) convertView.findViewById(R.id.tv_kb_camera);
        EmojiInfo info = getItem(position);
        if ("-9988".equals(info.id)) {
            camera.setVisibility(View.VISIBLE);
            // Clears the picture a recycled cell may still hold, so the camera cell shows only its
            // label.
            image.setImageDrawable(null);
        } else {
            camera.setVisibility(View.GONE);
            // Uses min_jpg and falls back to gif_jpg only when min_jpg is null; an empty min_jpg
            // is still passed on.
            ImageLoaderHelper.displayImage2(info.min_jpg != null ? info.min_jpg : info.gif_jpg, image);
        }
        return convertView;
    }
}
