package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.AreaAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.AreaInfo;
import cn.lannedor.flygift.emoji.db.TLocationContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：选择所在地，先选省份再选城市，结果以"location:province"和"location:city"返回
 */
public class LocationActivity extends BaseActivity {

    private ListView listView = null;
    private List<AreaInfo> areas = null;
    private AreaInfo province = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        addToolbarSupport();
        setTitle(getString(R.string.choice_location));
        listView = (ListView) findViewById(R.id.lv_location);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AreaInfo area = areas.get(position);
                if (province == null) {
                    province = area;
                    showAreas(area.id);
                    // a province without cities is returned on its own
                    if (areas.isEmpty()) {
                        returnResult("");
                    }
                } else {
                    returnResult(area.name);
                }
            }
        });
        showAreas("0");
    }

    @Override
    public void onBackPressed() {
        if (province != null) {
            province = null;
            showAreas("0");
        } else {
            super.onBackPressed();
        }
    }

    private void returnResult(String city) {
        Intent intent = new Intent();
        intent.putExtra("location:province", province.name);
        intent.putExtra("location:city", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 显示上级地区为upid的地区，省份的upid为"0"
     */
    private void showAreas(String upid) {
        areas = queryAreas(upid);
        listView.setAdapter(new AreaAdapter(this, areas));
    }

    private List<AreaInfo> queryAreas(String upid) {
        List<AreaInfo> list = new ArrayList<AreaInfo>();
        Cursor cursor = getContentResolver().query(TLocationContentProvider.CONTENT_URI,
                new String[]{"_id", "name", "upid", "lev"}, "upid=?", new String[]{upid}, "id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AreaInfo area = new AreaInfo();
                area.id = cursor.getString(0);
                area.name = cursor.getString(1);
                area.upid = cursor.getString(2);
                area.level = cursor.getString(3);
                list.add(area);
            }
            cursor.close();
        }
        return list;
    }
}
