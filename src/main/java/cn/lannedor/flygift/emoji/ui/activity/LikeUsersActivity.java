package cn.lannedor.flygift.emoji.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.LikeUserAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.CareUserInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.net.BaseRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 赞过某个表情(LikeUsers:eid)的用户头像, 滑到底加载下一页
 */
public class LikeUsersActivity extends BaseActivity {

    private String eid = null;
    private int page = 1;
    private boolean hasMore = true;
    private boolean loading = false;
    private List<CareUserInfo> users = new ArrayList<CareUserInfo>();
    private LikeUserAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_users);
        addToolbarSupport();
        setTitle(getString(R.string.like_users));
        if (getIntent().getExtras() != null) {
            eid = getIntent().getExtras().getString("LikeUsers:eid");
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_like_users);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LikeUserAdapter(users);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= users.size() - 1) {
                    loadUsers();
                }
            }
        });
        loadUsers();
    }

    private void loadUsers() {
        if (loading || !hasMore || eid == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("eid", eid);
        params.put("page", page + "");
        params.put("limit", "30");
        request(new BaseRequest<MultipleInfo<CareUserInfo>>(Request.Method.GET, "http://api.example/index.php?m=like&a=get_likeUserList", params) {
            @Override
            protected void start() {
                loading = true;
            }

            @Override
            protected void error(VolleyError error) {
                loading = false;
            }

            @Override
            protected void onSuccess(MultipleInfo<CareUserInfo> info) {
                loading = false;
                hasMore = info != null && info.nextpage == 1;
                page++;
                if (info != null && info.data != null) {
                    int start = users.size();
                    users.addAll(info.data);
                    adapter.notifyItemRangeInserted(start, info.data.size());
                }
            }

            @Override
            public TypeToken<MultipleInfo<CareUserInfo>> getToken() {
                return new TypeToken<MultipleInfo<CareUserInfo>>() {
                };
            }
        });
    }
}
