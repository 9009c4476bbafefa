package cn.lannedor.flygift.emoji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lannedor.flygift.emoji.tools.t;
import cn.lannedor.flygift.emoji.widget.coverflow.AbstractCoverFlowAdapter;

import com.facebook.drawee.a.a.c_2;
import com.facebook.drawee.c.a_2;

import java.util.List;

public class HelpAdapter extends AbstractCoverFlowAdapter<String> {

    private Context mCxt = null;

    public HelpAdapter(Context mCxt, List<String> items) {
        super(mCxt, items);
        this.mCxt = mCxt;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        t.a("getItemPosition:" + items.get(position));
        // No view is recycled here, so every call inflates a new page and adds exactly one child
        // to the container.
        View view = LayoutInflater.from(mCxt).inflate(2130968659, null);
        HelpViewHolder vh = new HelpViewHolder(view);
        // Only the first page plays its animation automatically
        a_2 controller = ((c_2) com.facebook.drawee.a.a.a_2.a().a("asset://" + items.get(position)).a(position == 0)).h();
        vh.draweeView.setController(controller);
        container.addView(view);
        return view;
    }
}
