/*
 * Shows a list of plain strings, one per row, as black text on white in the platform's
 * simple_list_item_1 layout.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;

import java.util.ArrayList;

public class ChoiceAdapter extends BaseAdapter{
    private ArrayList<String> mData = null;
    private Context mCxt = null;
    public ChoiceAdapter(Context cxt,ArrayList<String> data){
        mCxt = cxt;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return mData==null?0:mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = null;
        if (convertView == null){
            convertView = LayoutInflater.from(mCxt).inflate(android.R.layout.simple_list_item_1,null);
            tv = (TextView) convertView.findViewById(android.R.id.text1);
            // Colors are applied only on first inflation; recycled rows reuse them, and the
            // TextView tag avoids repeated lookups.
            tv.setTextColor(mCxt.getResources().getColor(R.color.text_black));
            tv.setBackgroundColor(mCxt.getResources().getColor(android.R.color.white));
            convertView.setTag(tv);
        }else {
            tv = (TextView) convertView.getTag();
        }
        // The row text is the string at that index as given, with no formatting.
        tv.setText(mData.get(position));
        return convertView;
    }
}
