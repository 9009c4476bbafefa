/*
 * Feeds a list view with one text row per AreaInfo, showing its name field as white text on the
 * while_07 background in the platform's simple_list_item_1 layout.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.AreaInfo;

import java.util.List;

public class AreaAdapter extends BaseAdapter {
    private Context mCxt = null;
    private List<AreaInfo> mData = null;
    public AreaAdapter(Context con,List<AreaInfo> data){
        mCxt = con;
        mData = data;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown; getItem and getView still index mData
        // directly.
        return mData==null?0:mData.size();
    }

    @Override
    public AreaInfo getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = null;
        if (convertView == null){
            // Styling happens only when a row is first inflated; recycled rows keep the background
            // and text color set here, so only the text changes per position.
            convertView = LayoutInflater.from(mCxt).inflate(android.R.layout.simple_list_item_1,null);
            convertView.setBackgroundResource(R.color.while_07);
            tv  = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setTextColor(mCxt.getResources().getColor(R.color.text_white));
            // The TextView itself is stored as the tag, so recycled rows skip findViewById.
            convertView.setTag(tv);
        }else {

            tv = (TextView)convertView.getTag();
        }

        tv.setText(mData.get(position).name);

        return convertView;
    }
}
