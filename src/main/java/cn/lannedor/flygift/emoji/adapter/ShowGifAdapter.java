/*
 * Feeds a cover-flow widget with emoji entries that repeat. The count is Integer.MAX_VALUE, and
 * every position is mapped onto the list with modulo. getCoverFlowItem reuses or inflates a
 * fixed-size item, then binds the entry's midimg image, avatar and user name. It stores the
 * entry's img URL as the share view's tag. One ShowGifTagClickListener is shared by every item: on
 * click it reads that tag and hands it to the callback passed to the constructor.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.tools.q;
import cn.lannedor.flygift.emoji.widget.fancycoverflow.FancyCoverFlowAdapter;

import com.facebook.drawee.a.a.c_2;
import com.facebook.drawee.c.a_2;

import java.util.List;

public class ShowGifAdapter extends FancyCoverFlowAdapter {
    private Context mCxt = null;
    private List<EmojiInfo> mData = null;
    ShowGifAdapter$Callback mCallBack = null;

    private int width = 0;
    private int height = 0;

    View.OnClickListener listener = new ShowGifTagClickListener(this);

    /**
     * The list must be non-empty once items are requested, since every position is reduced with i
     * % mData.size(), which throws ArithmeticException for size 0.
     */
    public ShowGifAdapter(Context mCxt, List<EmojiInfo> data, ShowGifAdapter$Callback callback) {
        mCallBack = callback;
        this.mCxt = mCxt;
        mData = data;
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                240, mCxt.getResources().getDisplayMetrics());
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                290, mCxt.getResources().getDisplayMetrics());
    }

    // Endless scrolling: positions wrap around the data list
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int i) {
        // With 5 entries, position 12 maps to 12 % 5 = 2, the third entry.
        return mData.get(i % mData.size());
    }

    @Override
    public long getItemId(int i) {
        // The id is the wrapped index, so with 5 entries positions 2, 7 and 12 all get id 2.
        return i % mData.size();
    }

    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        ShowGifAdapter$ViewHolder vh;
        if (reuseableView == null) {
            reuseableView = LayoutInflater.from(mCxt).inflate(
                    2130968672, null);
            reuseableView.setLayoutParams(new Gallery.LayoutParams(width,
                    height));
            vh = new ShowGifAdapter$ViewHolder(reuseableView);
            reuseableView.setTag(vh);
        } else {
            vh = (ShowGifAdapter$ViewHolder) reuseableView.getTag();
        }
        // Binding runs for reused views too, so a recycled item always shows the entry for
        // position i rather than its previous one.
        EmojiInfo info = mData.get(i % mData.size());

        a_2 controller = ((c_2) com.facebook.drawee.a.a.a_2.a().a(info.midimg).a(true)).h();
        vh.draweeView.setController(controller);
        q.a(info.avatar, vh.circleImageView);

        vh.tv_name.setText(info.uname);
        // The tag holds the entry's img URL so the one shared listener knows which entry's share
        // view was clicked.
        vh.iv_share.setTag(info.img);
        vh.iv_share.setOnClickListener(listener);
        return reuseableView;
    }
}
