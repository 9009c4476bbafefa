package cn.lannedor.flygift.emoji.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.FrameLayout;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.FindPhoneAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.ContactInfo;
import cn.lannedor.flygift.emoji.download.FindPhoneLoader;
import cn.lannedor.flygift.emoji.tools.ContactUtil;
import cn.lannedor.flygift.emoji.widget.EmptyView;

import java.util.HashMap;

/**
 * 通讯录好友：已在应用里的可关注，其余的可邀请
 */
public class FindPhoneActivity extends BaseActivity {

    private RecyclerView recyclerMain = null;
    private EmptyView emptyView = null;
    private FindPhoneLoader loader = null;

    private void loadContacts() {
        HashMap<String, ContactInfo> contacts = ContactUtil.readContacts(this);
        if (contacts.isEmpty()) {
            emptyView.showEmpty();
            return;
        }
        loader = new FindPhoneLoader(this, contacts, TextUtils.join(",", contacts.keySet()), new FindPhoneLoader.Callback() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onProgress(float percent) {

            }

            @Override
            public void onError(String errmsg) {
                hideLoading();
                emptyView.showError();
            }

            @Override
            public void onComplete() {
                hideLoading();
                recyclerMain.setAdapter(new FindPhoneAdapter(FindPhoneActivity.this, loader.getResults()));
            }
        });
        loader.load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_weibo);
        addToolbarSupport();
        setTitle(getString(R.string.phone_friend));
        recyclerMain = (RecyclerView) findViewById(R.id.recycler_main);
        recyclerMain.setLayoutManager(new LinearLayoutManager(this));
        emptyView = new EmptyView(getActivity(), (FrameLayout) findViewById(R.id.fl_show_container), getString(R.string.no_phone_friend), R.drawable.ic_load_empty, new EmptyView.onRetryListener() {
            @Override
            public void onRetry() {
                emptyView.dimiss();
                loadContacts();
            }
        });
        loadContacts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
