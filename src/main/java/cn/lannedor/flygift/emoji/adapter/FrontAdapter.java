/*
 * Lists font files to pick from, showing the same sample text in each font. The constructor starts
 * a background thread that loads one Typeface per asset path, in order, into mTypeface. getView
 * reads that array on the UI thread. setSelectPosition and setText change what every row shows,
 * and both redraw the whole list.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.Logger;

public class FrontAdapter extends BaseAdapter {

    private Context mCxt = null;
    private String[] mData = null;
    /**
     * -1 means no row is selected, since no position equals it.
     */
    private int mSelectPosition = -1;
    /**
     * Sample text shown in every row. It starts as the default_text_front string.
     */
    private String mText = null;
    private Typeface[] mTypeface = null;

    public FrontAdapter(Context cxt, String[] data) {
        mCxt = cxt;
        mData = data;
        mText = mCxt.getString(R.string.default_text_front);
        // Index i holds the font for path i. data must be non-null, because its length sizes this
        // array.
        mTypeface = new Typeface[mData.length];
        new Thread(new Runnable() {
            @Override
            public void run() {

                // getView may run meanwhile and see a null entry until loading reaches that index.
                for (int i = 0; i < mData.length; i++) {
                    long start = System.currentTimeMillis();
                    // Loads one asset path per step and logs each load time in milliseconds.
                    Typeface typeface = Typeface.createFromAsset(mCxt.getAssets(), mData[i]);
                    mTypeface[i] = typeface;
                    long end = System.currentTimeMillis();
                    Logger.verbose("typeface:" + (end - start));
                }
            }
        }).start();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length;
    }

    @Override
    public String getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows keep their holder in the tag, so findViewById runs only once per inflated
        // row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mCxt).inflate(R.layout.layout_front_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the row at mSelectPosition is drawn selected. Rows reused from another position are
        // reset.
        if (mSelectPosition == position) {
            holder.textView.setSelected(true);
        } else {
            holder.textView.setSelected(false);
        }
        holder.textView.setText(mText);
        holder.textView.setTypeface(mTypeface[position]);
        return convertView;
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Null or empty text falls back to the default sample string instead of blanking the rows.
     */
    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mText = text;
        } else {
            mText = mCxt.getString(R.string.default_text_front);
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView textView = null;

        public ViewHolder(View convertView) {
            textView = (TextView) convertView.findViewById(R.id.tv_front);
        }
    }
}
