/*
 * Shows a centered, full-width list dialog whose rows come from a string array, with an optional
 * title. Callers set the items, title visibility, title text and a click listener, then call
 * show(). The first show runs onCreate, which inflates the layout and wires the list, and show
 * then applies the stored settings to those views. Tapping any row forwards the click to the
 * caller's listener, if one is set, and dismisses the dialog.
 */
package cn.lannedor.flygift.emoji.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;

public class ChoiceDialog extends Dialog {
    private TextView titleView = null;
    private ListView listView = null;
    private String[] items = null;
    private AdapterView.OnItemClickListener itemClickListener = null;
    private ListAdapter adapter = null;
    private boolean showTitle = false;
    private String title = null;

    public  ChoiceDialog(Context context){
        super(context, R.style.Transparent);
        // The context must be an Activity, since it is cast to one to become the owner.
        setOwnerActivity((Activity) context);
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(itemClickHandler);
    }
    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
    public void setItems(String[] items) {
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_choice_dialog);
        initViews();
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stores the text; show() applies it to the view.
        this.title = title.toString();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first call, so titleView and listView exist only after
        // this line. Settings must be made before show() to take effect.
        super.show();
        if(!showTitle){
            titleView.setVisibility(View.GONE);
        } else{
            // If the title is shown but empty or null, the layout's own text is left in place.
            if(!TextUtils.isEmpty(title)){
                titleView.setText(title);
            }
        }
        // A preset adapter takes precedence over items. With neither, the list gets no adapter and
        // shows no rows.
        if(adapter != null){
            listView.setAdapter(adapter);
        } else{
            if(items != null){
                listView.setAdapter(new ChoiceAdapter());
            }
        }
    }

    AdapterView.OnItemClickListener itemClickHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(itemClickListener != null){
                itemClickListener.onItemClick(parent,view,position,id);
            }
            // Dismissal happens after the caller's listener runs, and also when no listener was
            // set.
            dismiss();
        }
    };

    class ChoiceAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemText = null;
            // The row's TextView is cached as the view's tag, so recycled rows skip findViewById.
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_choice_dialog_item,null);
                itemText = (TextView) convertView.findViewById(R.id.tv_choice_dialog_item);
                convertView.setTag(itemText);
            } else{
                itemText = (TextView) convertView.getTag();
            }
            itemText.setText(items[position]);
            return convertView;
        }
    }
}
