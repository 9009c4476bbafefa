/*
 * Click listener that reads a URL String from the clicked view's tag and passes it to the
 * adapter's callback, skipping null or empty tags and an unset callback.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.text.TextUtils;
import android.view.View;

class ShowGifTagClickListener implements View.OnClickListener {
    final ShowGifAdapter adapter;

    ShowGifTagClickListener(ShowGifAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        String url = (String) v.getTag();
        if (!TextUtils.isEmpty(url)) {
            if (adapter.mCallBack != null) {
                adapter.mCallBack.callBack(url);
            }
        }
    }
}
