/*
 * Receives a non-empty URL string from EmptyTagClickListener when a tagged view is clicked.
 */
package cn.lannedor.flygift.emoji.adapter;

public interface EmptyShowGifAdapter$Callback {
    void callBack(String url);
}
