/*
 * Binds emoji entries to cells of a RecyclerView adapter base that supports loading more. The
 * constructor keeps the list and hands the same reference to setList, and onBindItemViewHolder
 * reads entries from the kept field by position. Each bound cell shows the title, the likes value,
 * the full img image and minimg in the circular avatar view.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.tools.q;
import cn.lannedor.flygift.emoji.widget.recyclerviewutils.BaseLoadMoreRecyclerAdapter;

import com.facebook.drawee.a.a.c_2;
import com.facebook.drawee.c.a_2;

import java.util.List;

/**
 * 发现界面适配器
 */
public class SquareAdapter extends BaseLoadMoreRecyclerAdapter<EmojiInfo, SquareAdapter$ViewHolder> {

    private List<EmojiInfo> mData = null;

    public SquareAdapter(List<EmojiInfo> datas) {
        mData = datas;
        setList(mData);
    }

    @Override
    public void onBindItemViewHolder(SquareAdapter$ViewHolder holder, int position) {

        // Position indexes mData directly, and a null entry leaves the cell's earlier contents
        // untouched.
        EmojiInfo info = mData.get(position);
        if (info != null) {
            holder.tvSquareItemName.setText(info.title);
            holder.tvSquareItemGoodNum.setText(info.likes);

            q.a(info.minimg, holder.ivSquareItemAvatar);
            // The large cell image loads from the full img URL, while the circular view above is
            // given minimg.
            a_2 controller = ((c_2) com.facebook.drawee.a.a.a_2.a().a(info.img).a(true)).h();

            holder.ivSquareItemImg.setController(controller);
        }

    }

    @Override
    public SquareAdapter$ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new SquareAdapter$ViewHolder(LayoutInflater.from(parent.getContext()).inflate(2130968673, null));
    }
}
