/*
 * Caches the child views of one ShowGifAdapter item, found once by resource id when the item is
 * first inflated. ShowGifAdapter keeps the holder as the view's tag and, on every bind, sets the
 * image controller, avatar, user name and share tag through these fields.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ShowGifAdapter$ViewHolder {
    public SimpleDraweeView draweeView = null;
    public CircleImageView circleImageView = null;
    public TextView tv_name = null;
    public ImageView iv_share = null;
    public RelativeLayout rl_user = null;

    /**
     * A field is left null when the view lacks a matching id, and binding through it would then
     * throw NullPointerException.
     */
    public ShowGifAdapter$ViewHolder(View view) {
        draweeView = (SimpleDraweeView) view.findViewById(R.id.draweeview);
        circleImageView = (CircleImageView) view.findViewById(R.id.iv_avatar);
        tv_name = (TextView) view.findViewById(R.id.tv_user_name);
        iv_share = (ImageView) view.findViewById(R.id.iv_share);
        rl_user = (RelativeLayout) view.findViewById(R.id.rl_user);
    }
}
