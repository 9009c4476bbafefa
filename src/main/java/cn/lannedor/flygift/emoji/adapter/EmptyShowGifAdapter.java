/*
 * Cover-flow adapter that reports zero items, returns null from getItem and 0 from getItemId for
 * any position. It keeps a callback field and one shared EmptyTagClickListener, which reads the
 * callback from this adapter when a click arrives. When getCoverFlowItem is called, it inflates a
 * fixed-size item on first use and tags it with an EmptyShowGifAdapter$ViewHolder.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import cn.lannedor.flygift.emoji.widget.fancycoverflow.FancyCoverFlowAdapter;

public class EmptyShowGifAdapter extends FancyCoverFlowAdapter {
    private Context mCxt = null;
    EmptyShowGifAdapter$Callback mCallBack = null;

    private int width = 0;
    private int height = 0;

    View.OnClickListener listener = new EmptyTagClickListener(this);

    public EmptyShowGifAdapter(Context mCxt) {
        this.mCxt = mCxt;
        // Converts 240 dp by 290 dp into pixels for the screen density; at density 2.0 that gives
        // 480 by 580 px, with any fraction dropped by the int cast.
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                240, mCxt.getResources().getDisplayMetrics());
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                290, mCxt.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        EmptyShowGifAdapter$ViewHolder vh;
        // With no view to recycle, a new one is inflated, sized and tagged with its holder;
        // otherwise the holder is read back from the tag set here earlier.
        if (reuseableView == null) {
            reuseableView = LayoutInflater.from(mCxt).inflate(
                    2130968672, null);
            reuseableView.setLayoutParams(new Gallery.LayoutParams(width,
                    height));
            vh = new EmptyShowGifAdapter$ViewHolder(reuseableView);
            reuseableView.setTag(vh);
        } else {
            vh = (EmptyShowGifAdapter$ViewHolder) reuseableView.getTag();
        }
        return reuseableView;
    }
}
