/*
 * Shows the current user's messages page by page in a swipe list whose rows reveal a single red
 * delete button. onCreate binds the views, installs the swipe menu, builds the toolbar with an
 * empty view whose retry rebuilds the loader, and then creates the loader. Every loaded page
 * reaches refreshList, which builds or refreshes the adapter over the loader's list. A delete
 * sends the message id to the server and drops the row from that same list at once. onResume calls
 * the loader's resume.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.NotificationAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.bean.MessageInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.loader.PagedListLoader;
import cn.lannedor.flygift.emoji.widget.EmptyView;
import cn.lannedor.flygift.emoji.widget.swipMenuListView.SwipeMenu;
import cn.lannedor.flygift.emoji.widget.swipMenuListView.SwipeMenuCreator;
import cn.lannedor.flygift.emoji.widget.swipMenuListView.SwipeMenuItem;
import cn.lannedor.flygift.emoji.widget.swipMenuListView.SwipeMenuListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationActivity extends BaseActivity {

    @Bind(R.id.toolbar_title)
    TextView toolbarTitle;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.fl_show_container)
    FrameLayout flShowContainer;
    @Bind(R.id.swipe_menu_listview)
    SwipeMenuListView swipeMenuListview;

    /**
     * Empty until onCreate reads the current user id; loadMessages sends it as the userid
     * parameter.
     */
    private String userId = "";
    private EmptyView emptyView = null;
    private NotificationAdapter adapter = null;
    private PagedListLoader<MessageInfo> messageLoader = null;
    /**
     * The list the current adapter was built over. refreshList compares it with the loader's list
     * by identity, not by content.
     */
    private List<MessageInfo> adapterItems = null;

    /**
     * Reads the message id from the loader's list at index, so the caller must invoke it before
     * removing that row. The response and any error are ignored, so a failed delete still leaves
     * the row gone locally.
     */
    private void deleteMessage(int index){
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + messageLoader.getItems().get(index).content.msgid);
        request(new BaseRequest(Request.Method.GET, "http://api.example/index.php?m=Socket&a=del_pushapp", params) {
            @Override
            public int compareTo(Object o) {
                return 0;
            }

            @Override
            public TypeToken getToken() {
                return null;
            }

            @Override
            protected void deliverResponse(Object object) {

            }

            @Override
            protected void error(VolleyError error) {

            }

            @Override
            protected void start() {

            }
        });
    }

    /**
     * Builds a new loader each time it is called, for example on retry. The adapter is rebuilt over
     * the new loader's item list on its first refresh.
     */
    private void loadMessages(){
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        messageLoader = new PagedListLoader<MessageInfo>(getActivity(),
                "http://api.example/index.php?m=Socket&a=listMessage", null, swipeMenuListview) {
            @Override
            public TypeToken<MultipleInfo<MessageInfo>> getTypeReference() {
                return new TypeToken<MultipleInfo<MessageInfo>>() {};
            }

            @Override
            public void onDataLoaded(List<MessageInfo> items) {
                // The items argument is not used; refreshList reads the loader's own list instead.
                refreshList();
            }
        };
        messageLoader.setParams(params);
        messageLoader.setEmptyView(emptyView);
    }

    private void setupToolbar(){
        addToolbarSupport();
        setTitle(getString(R.string.message_list));
        emptyView = new EmptyView(getActivity(), flShowContainer, getString(R.string.load_empty),
                R.drawable.ic_load_empty, new EmptyView.onRetryListener() {
            @Override
            public void onRetry() {
                // A fresh loader brings a fresh list, so its first page makes refreshList build a
                // new adapter.
                emptyView.dimiss();
                loadMessages();
            }
        });
    }

    private void setupSwipeMenu(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // One red delete button, 50 dp wide converted to pixels, with a white title of
                // size 14.
                deleteItem.setBackground(getResources().getDrawable(R.color.notify_red));
                // set item width
                deleteItem.setWidth(DensityUtil.dipToPx(NotificationActivity.this, 50));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                // add to menu
                menu.addMenuItem(deleteItem);
            }

        };

// set creator
        swipeMenuListview.setMenuCreator(creator);
        swipeMenuListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the menu's only item, the delete button; position is the swiped row.
                switch (index) {
                    case 0:
                        // delete
                        deleteMessage(position);
                        // Removal comes after deleteMessage has already read this row's id. The
                        // shown list updates before the server answers.
                        messageLoader.getItems().remove(position);
                        adapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Creates the adapter on the first load of each loader over that loader's own list. Later loads
     * only notify it, because both share that list.
     */
    public void refreshList(){
        if(adapter == null || adapterItems != messageLoader.getItems()){
            adapterItems = messageLoader.getItems();
            adapter = new NotificationAdapter(this, adapterItems);
            swipeMenuListview.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ButterKnife.bind(this);
        userId = getCurrentUserId();
        setupSwipeMenu();
        // setupToolbar must come before loadMessages because it creates emptyView, which the
        // loader receives. With the order reversed, the loader would get null.
        setupToolbar();
        loadMessages();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        // messageLoader is set in onCreate, which runs before every onResume.
        messageLoader.resume();
    }

}
