/*
 * Holds a page view and its drawee view, found once, so HelpAdapter can set the image controller
 * on it.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

class HelpViewHolder {
    public SimpleDraweeView draweeView = null;
    public View view = null;

    public HelpViewHolder(View view) {
        draweeView = (SimpleDraweeView) view.findViewById(2131624257);
        this.view = view;
    }
}
