/*
 * Receives a non-empty URL from ShowGifTagClickListener when an item's iv_share view is clicked.
 */
package cn.lannedor.flygift.emoji.adapter;

public interface ShowGifAdapter$Callback {
    void callBack(String url);
}
