/*
 * Gives a RecyclerView a fixed set of four background drawables, each shown in a MainBGItemView,
 * and lets callers swap two of them to reorder the display.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.MainBGItemView;

public class MainBGAdapter extends RecyclerView.Adapter<MainBGAdapter.ViewHolder>{

    /**
     * Array order is the display order; switchItem swaps entries in place, so a new order lasts as
     * long as the adapter.
     */
    private int[] mImgs = {
            R.drawable.ic_main_bg_1,
            R.drawable.ic_main_bg_2,
            R.drawable.ic_main_bg_3,
            R.drawable.ic_main_bg_4,
    };

    @Override
    public int getItemCount() {
        return mImgs.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.bgView.setImageResource(mImgs[i]);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_main_bg, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Both indices must lie in 0..3 or the array access throws. E.g. switchItem(0, 2) turns bg_1,
     * bg_2, bg_3, bg_4 into bg_3, bg_2, bg_1, bg_4 and rebinds every item; equal indices change
     * nothing and skip the refresh.
     */
    public void switchItem(int from , int to) {
        if(from != to){
            int f = mImgs[from];
            int t = mImgs[to];
            mImgs[from] = t;
            mImgs[to] = f;
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        MainBGItemView bgView = null;

        public ViewHolder(View itemView) {
            super(itemView);
            bgView = (MainBGItemView) itemView.findViewById(R.id.main_bg_item);
        }
    }

}
