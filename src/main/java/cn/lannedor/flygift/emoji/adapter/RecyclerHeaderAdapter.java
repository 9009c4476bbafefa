/*
 * Base RecyclerView adapter that can put one header row before a data list. When the header is
 * shown, position 0 is the header and later positions map to data index position minus one.
 * Subclasses create and bind both kinds of row. hideHeader and showHeader toggle the header and
 * refresh the whole list.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class RecyclerHeaderAdapter<T,K extends RecyclerHeaderAdapter.ViewHolder> extends RecyclerView.Adapter<RecyclerHeaderAdapter.ViewHolder> {

    protected static final int VIEW_TYPE_HEAD = 2;

    private List<T> mData = null;

    private boolean hasHeader = true;

    public RecyclerHeaderAdapter(List<T> data) {
        this.mData = data;
    }

    /**
     * The count includes the header slot: with the header shown and 3 items this gives 4, and a
     * null list still gives 1 for the header alone.
     */
    private int getDataItemCount() {
        if(hasHeader) {
            return mData == null?1:mData.size()+1;
        }
        return mData == null? 0:mData.size();
    }

    /**
     * Maps an adapter position to a data index; for example, position 2 with the header shown
     * becomes index 1. Position 0 maps to 0, but with the header shown onBindViewHolder treats it
     * as the header first.
     */
    private int getItemPosition(int position) {
        if(hasHeader) {
            return  position > 0?position-1:0;
        }
        return position;
    }
    public T getItem(int index){
        return mData.get(index);
    }
    public void setItem(int index,T item) {
        mData.set(index,item);
    }

    @Override
    public int getItemCount() {
        return getDataItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0 && hasHeader) {
            return VIEW_TYPE_HEAD;
        }
        // Non-header rows use the base default type, which differs from VIEW_TYPE_HEAD.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerHeaderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_HEAD ? createHeadViewHolder(parent,viewType) : createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerHeaderAdapter.ViewHolder holder, int position) {
        if(getItemViewType(position) == VIEW_TYPE_HEAD) {
            bindHeadViewHolder(holder,position);
        } else {
            bindItemViewHolder(holder,getItemPosition(position));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract ViewHolder createHeadViewHolder(ViewGroup parent, int viewType);

    public abstract ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public abstract void bindItemViewHolder(RecyclerHeaderAdapter.ViewHolder holder, int position);

    public abstract void bindHeadViewHolder(RecyclerHeaderAdapter.ViewHolder holder, int position);

    /**
     * notifyDataSetChanged is called only on an actual change, since the count and every position
     * shift by one.
     */
    public void hideHeader() {
        if(hasHeader) {
            hasHeader = false;
            notifyDataSetChanged();
        }
    }

    public boolean isShowHead() {
        return hasHeader;
    }


    public void showHeader(){
        if(!hasHeader) {
            hasHeader = true;
            notifyDataSetChanged();
        }
    }
}
