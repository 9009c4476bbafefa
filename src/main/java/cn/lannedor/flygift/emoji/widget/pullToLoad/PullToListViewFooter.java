/*
 * A centered text footer that switches between the idle prompt (normal) and the loading message
 * (loading). show and hide only change visibility, so text and visibility are set separately.
 */
package cn.lannedor.flygift.emoji.widget.pullToLoad;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;

/**
 * 列表底部的加载更多提示
 */
public class PullToListViewFooter extends TextView {

    public PullToListViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, 16, 0, 16);
        // Starts out showing the idle text.
        normal();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 空闲：上拉加载更多
     */
    public void normal() {
        setText(R.string.pull_load_more);
    }

    public void loading() {
        setText(R.string.loading_more);
    }
}
