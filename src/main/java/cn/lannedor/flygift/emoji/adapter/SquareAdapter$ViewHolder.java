/*
 * RecyclerView holder for one SquareAdapter cell that resolves the image, avatar, good icon, good
 * count and name views once when the cell is created. The fields are package-private, so
 * SquareAdapter, in the same package, binds into them directly.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 发现界面ViewHolder
 */
public class SquareAdapter$ViewHolder extends RecyclerView.ViewHolder {

    SimpleDraweeView ivSquareItemImg;
    CircleImageView ivSquareItemAvatar;
    ImageView ivSquareItemGood;
    TextView tvSquareItemGoodNum;
    TextView tvSquareItemName;


    public SquareAdapter$ViewHolder(View itemView) {
        super(itemView);
        ivSquareItemImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_square_item_img);
        ivSquareItemAvatar = (CircleImageView) itemView.findViewById(R.id.iv_square_item_avatar);
        ivSquareItemGood = (ImageView) itemView.findViewById(R.id.iv_square_item_good);
        tvSquareItemGoodNum = (TextView) itemView.findViewById(R.id.tv_square_item_gooid_num);
        tvSquareItemName = (TextView) itemView.findViewById(R.id.tv_square_item_name);

    }
}
