/*
 * Binds a list of themes to RecyclerView cells, showing each title and its minimg image. The
 * caller supplies one click listener that every cell shares. Each cell's container carries its
 * adapter position as a tag, so that listener can tell which theme was tapped. A null list yields
 * zero items.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lannedor.flygift.emoji.bean.ThemeInfo;
import cn.lannedor.flygift.emoji.tools.t;

import com.facebook.drawee.a.a.c_2;
import com.facebook.drawee.c.a_2;

import java.util.List;

/**
 * 表情主题适配器
 */
public class MoreThemeAdapter extends RecyclerView.Adapter<MoreThemeAdapter$ViewHolder> {


    private List<ThemeInfo> mData = null;
    private View.OnClickListener mClickListener = null;

    public MoreThemeAdapter(List<ThemeInfo> mData, View.OnClickListener listener) {
        this.mData = mData;
        mClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(MoreThemeAdapter$ViewHolder holder, int position) {
        ThemeInfo info = mData.get(position);
        // A null entry leaves the cell's earlier title and image in place, but the tag and
        // listener below are still set.
        if (info != null) {
            holder.tv_name.setText(info.title);
            t.a("img:"+info.minimg);
            a_2 controller = ((c_2) com.facebook.drawee.a.a.a_2.a().a(info.minimg).a(true)).h();
            holder.iv_img.setController(controller);
            holder.iv_img.setBackgroundResource(2130837685);
        }
        // 通过tag的方式绑定监听器,就可以通过tag值来确定哪个点击了
        holder.ll_container.setTag(position);
        // Every cell gets the same listener instance and only the tag differs; for example, the
        // third cell carries Integer 2.
        holder.ll_container.setOnClickListener(mClickListener);

    }

    @Override
    public MoreThemeAdapter$ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MoreThemeAdapter$ViewHolder(LayoutInflater.from(parent.getContext()).inflate(2130968669, null));
    }
}
