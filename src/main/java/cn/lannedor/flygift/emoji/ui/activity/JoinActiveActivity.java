/*
 * Lets the user pick their own GIFs to enter into an activity and submits the choice. onCreate
 * reads the activity id, bit limit and custom flag from the intent, sets up a two-column list with
 * a PageLoader, creates the adapter and registers a receiver that finishes the screen. Each resume
 * refreshes the loader. Its raw response updates bits and joinCount, and each parsed page refills
 * emojiList behind a placeholder entry that opens the camera. The commit button sends the selected
 * ids with the activity id and finishes with RESULT_OK on success.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.JoinActiveAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.bean.ActiveEmojiInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.widget.ListSpacingDecoration;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinActiveActivity extends BaseActivity {

    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.pull_recycler_view)
    PullLoadMoreRecyclerView pullRecyclerView;

    @Bind(R.id.fl_show_container)
    FrameLayout flShowContainer;

    @Bind(R.id.btn_commit)
    Button btnCommit;

    private String text = null;

    /**
     * This list is shared with the adapter. Index 0 is always a blank placeholder item, and the
     * real emojis start at index 1.
     */
    private List<ActiveEmojiInfo> emojiList = null;

    private JoinActiveAdapter adapter = null;

    private String activityId = null;

    /**
     * Comes first from the intent and is then overwritten by the server's "bits" value. bits minus
     * joinCount is the number the adapter still allows to be chosen.
     */
    private int bits = 0;

    private PageLoader<ActiveEmojiInfo> loader = null;

    private boolean custom = false;

    /**
     * Read from the server's "iscount". For example, bits 5 and iscount 2 give the adapter a
     * maximum of 3.
     */
    private int joinCount = 0;

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        // With no extras the fields keep their defaults of null, 0 and false. A missing key gives
        // the same defaults through the Bundle getters.
        if(extras != null) {
            activityId = extras.getString("joinactiveactivity:aid");
            bits = extras.getInt("joinactiveactivity:bits");
            custom = extras.getBoolean("joinactiveactivity:custom");
        }
    }

    private void submitJoin(String ids) {

        HashMap<String, String> p = new HashMap<>();
        // emojiid is the comma-joined id string from getSelectedIds, and aid is the activity id
        // taken from the intent.
        p.put("emojiid", getSelectedIds());
        p.put("aid", activityId);
        // start shows the loading view, and both outcomes hide it. On success a toast shows,
        // RESULT_OK goes back to the caller and the screen closes. On failure a toast shows the
        // error and the screen stays open.
        BaseStringRequest request = new BaseStringRequest(Request.Method.GET, "http://emoji.example/index.php?m=emoji_activity&a=joinActivity", p) {
            @Override
            protected void onSuccess(String s) {
                hideLoading();
                DialogUtils.showToast(JoinActiveActivity.this, R.string.join_active_success);
                setResult(RESULT_OK);
                JoinActiveActivity.this.finish();
            }

            @Override
            protected void start() {
                showLoading();
            }

            @Override
            protected void error(VolleyError error) {
                hideLoading();
                DialogUtils.showToast(JoinActiveActivity.this, error.getMessage());
            }
        };
        request(request);
    }

    private void showEmojis(List<ActiveEmojiInfo> list) {
        // The list is refilled in place because the adapter holds this same object. The
        // placeholder is added again first, so position 0 stays the camera entry.
        emojiList.clear();
        emojiList.add(new ActiveEmojiInfo());
        for(ActiveEmojiInfo t : list) {
            emojiList.add(t);
        }
        if(adapter != null) {
            // The limit is worked out from whatever bits and joinCount hold at this point, which
            // onRawResponse updates from the server.
            adapter.setMaxJoin(bits -joinCount);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupViews() {
        addToolbarSupport();
        setTitle(getString(R.string.choose_gif));
        pullRecyclerView.setGridLayout(2);
        // Two columns with a 4 dp gap. Pull-to-refresh is switched off at the end, so pulling down
        // does not reload the list.
        pullRecyclerView.getRecyclerView().addItemDecoration(new ListSpacingDecoration(DensityUtil.dipToPx(this, 4), true));
        loader = new PageLoader<ActiveEmojiInfo>(this, "http://emoji.example/index.php?m=emoji_activity&a=myemoji", pullRecyclerView) {
            @Override
            public void onDataLoaded(List<ActiveEmojiInfo> list) {
                showEmojis(list);
            }

            @Override
            public void onRawResponse(String s) {
                System.out.print(s);
                // Only data.bits and data.iscount are read. A missing key keeps the old value, and
                // bad JSON is printed and otherwise ignored.
                if(!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject jo = new JSONObject(s);
                        if(jo.has("data")) {
                            jo = jo.getJSONObject("data");
                            if(jo != null && jo.has("bits")) {
                                bits = jo.getInt("bits");
                            }
                            if(jo != null && jo.has("iscount")) {
                                joinCount = jo.getInt("iscount");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public TypeToken<MultipleInfo<ActiveEmojiInfo>> getTypeToken() {
                return new TypeToken<MultipleInfo<ActiveEmojiInfo>>() {};
            }
        };
        pullRecyclerView.setPullRefreshEnable(false);
    }

    private void loadEmojis() {
        // ensureAdapter runs first so that emojiList exists before any load result reaches
        // showEmojis. Without an activity id, no params are set on the loader.
        ensureAdapter();
        if(null != activityId) {
            HashMap<String, String> params = new HashMap<>();
            // bits is sent as text, so 3 becomes "3".
            params.put("bits", bits + "");
            params.put("aid", activityId);
            loader.setParams(params);
        }
    }

    /**
     * The loop starts at 1 to skip the placeholder. If the items at positions 1 and 3 are selected
     * with ids 7 and 9, the result is "7,9," trimmed to "7,9". With nothing selected the result is
     * null.
     */
    private String getSelectedIds() {
        String ids = null;
        if(emojiList.size() > 0) {
            for (int i = 1; i < emojiList.size(); i++) {
                if (emojiList.get(i).isSelect) {
                    if (ids == null) {
                        ids = "";
                    }
                    ids += emojiList.get(i).id + ",";
                }
            }
        }
        // This removes only the trailing comma, so "7," becomes "7".
        if(null != ids && ids.length() > 1) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    private void ensureAdapter() {
        if(adapter == null) {
            if(emojiList == null) {
                emojiList = new ArrayList<>();
                emojiList.add(new ActiveEmojiInfo());
            }
            adapter = new JoinActiveAdapter(this, emojiList, bits - joinCount, itemClickListener);
            pullRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Position 0 is the placeholder and opens the camera screen with the activity id and the
     * custom flag. Any other position writes back the item the adapter passes, which keeps
     * emojiList in step with the selection.
     */
    private JoinActiveAdapter.OnItemClickListener itemClickListener = new JoinActiveAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, ActiveEmojiInfo emojiInfo) {
            if(position != 0) {
                emojiList.set(position, emojiInfo);
            } else {
                toCameraActivity(activityId, custom);
            }
        }
    };

    @OnClick(R.id.btn_commit)
    public void onClick() {
        String ids = getSelectedIds();
        // null means no emoji is selected, so the user is asked to choose before anything is sent.
        if(ids == null) {
            DialogUtils.showToast(this, R.string.choose_gif);
        } else {
            submitJoin(ids);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_active);
        ButterKnife.bind(this);
        readExtras();
        setupViews();
        loadEmojis();
        // The receiver finishes this screen when the app event action arrives.
        registerEventReceiver(eventReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loader is created in setupViews during onCreate, so it is set by the time onResume runs.
        loader.refresh();
    }

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this one action finishes the screen. Any other broadcast that reaches the
            // receiver is ignored.
            if(intent.getAction().equals("cn.lannedor.flygift.emoji.event")) {
                finish();
            }
        }
    };
}
