/*
 * RecyclerView holder for one theme cell that looks up the image, title, cover view and container
 * once per created view. MoreThemeAdapter writes the title and image into these fields and
 * attaches its click listener to the container.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.SquareDraweeView;

public class MoreThemeAdapter$ViewHolder extends RecyclerView.ViewHolder {

    public SquareDraweeView iv_img;
    public TextView tv_name;
    public View v_cover;
    public LinearLayout ll_container;


    public MoreThemeAdapter$ViewHolder(View itemView) {
        super(itemView);
        iv_img = (SquareDraweeView) itemView.findViewById(R.id.iv_img);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        v_cover = itemView.findViewById(R.id.v_cover);
        ll_container = (LinearLayout) itemView.findViewById(R.id.ll_container);
    }
}
