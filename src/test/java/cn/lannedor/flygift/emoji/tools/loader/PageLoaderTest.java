/*
 * Drives a PageLoader bound to a PullLoadMoreRecyclerView against the local server, with 25 rows
 * added to category 9. Each onDataLoaded appends "type:size" to loads, and awaitLoads polls until
 * that many entries exist. The tests call load, loadMore and onRefresh in order and check the
 * loader's page, total count and list, along with the view's hasMore flag.
 */
package cn.lannedor.flygift.emoji.tools.loader;

import android.app.Application;
import android.content.ComponentName;

import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PageLoader against the server stand-in, bound to the list view as the feeds bind it: the first
 * page, the next pages appended as the list reaches its end until the server has no more, a pull
 * to refresh replacing the list with the first page, and an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLoaderTest {

    public static class Screen extends BaseActivity {
    }

    private BaseActivity activity;
    private PullLoadMoreRecyclerView listView;
    /** The load type and list size at each onDataLoaded. */
    private final List<String> loads = new ArrayList<String>();
    private PageLoader<EmojiInfo> loader;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, Screen.class));
        activity = Robolectric.buildActivity(Screen.class).setup().get();
        listView = new PullLoadMoreRecyclerView(activity);
        // The list view becomes the activity's content, so it sits in the activity's window when
        // the loader binds to it.
        activity.setContentView(listView);
        // Reset runs before the puts, so each test starts from the seed plus these same 25 rows.
        StandIn.reset();
        for (int i = 0; i < 25; i++) {
            // Every row has uid 2 and tid 9, with its own title and an increasing add_time; the
            // tests expect exactly these 25 rows in category 9.
            StandIn.put("emoji", "uid", "2", "tid", "9", "title", "e" + i, "open", "1", "gif_num", "3",
                    "gif_delay", "200", "img", "http://emoji.example/data/upload/emoji/e1.jpg", "add_time", "" + (1765100000 + i));
        }
        loader = new PageLoader<EmojiInfo>(activity, "http://api.example/index.php?m=emoji&a=getEmojibyTpye", listView) {
            @Override
            public TypeToken<MultipleInfo<EmojiInfo>> getTypeToken() {
                return new TypeToken<MultipleInfo<EmojiInfo>>() {
                };
            }

            @Override
            public void onDataLoaded(List<EmojiInfo> data) {
                // The size is that of the list passed in; the assertions show this is the whole
                // list so far, not the last page alone.
                loads.add(getLoadType() + ":" + data.size());
            }
        };
    }

    private void category(String tid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", tid);
        // setParams is called before load in both tests, so the first request already carries the
        // category.
        loader.setParams(params);
    }

    private void awaitLoads(final int n) {
        assertTrue("no answer from the server stand-in", Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return loads.size() >= n;
            }
        }, 10000));
    }

    @Test
    public void pagesAreAppendedUntilTheServerHasNoMoreAndARefreshStartsOver() {
        category("9");
        loader.load();
        awaitLoads(1);
        List<EmojiInfo> list = loader.getDataList();
        // The first page holds 20 of the 25 rows, so page is 1 and the view still reports more.
        assertEquals(PageLoader.LOAD_FIRST + ":20", loads.get(0));
        assertEquals(1, loader.getPage());
        assertEquals(25, loader.getTotalCount());
        assertTrue(listView.isHasMore());

        listView.loadMore();
        awaitLoads(2);
        // The second page adds the remaining 5: the list passed in is 25 long, page is 2, and
        // hasMore turns false once all 25 of the total are loaded.
        assertEquals(PageLoader.LOAD_MORE + ":25", loads.get(1));
        assertEquals(2, loader.getPage());
        assertFalse(listView.isHasMore());
        HashSet<String> ids = new HashSet<String>();
        for (EmojiInfo e : list) {
            ids.add(e.id);
        }
        // list was taken before loadMore; finding 25 distinct ids in it shows the page was
        // appended to the same list with no duplicates.
        assertEquals(25, ids.size());

        // nothing more to ask for
        listView.loadMore();
        // With hasMore false, loadMore must start no request, so no third load may arrive within
        // the 1500 limit.
        assertFalse(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return loads.size() > 2;
            }
        }, 1500));

        loader.onRefresh();
        awaitLoads(3);
        assertEquals(PageLoader.LOAD_REFRESH + ":20", loads.get(2));
        // A refresh refills the same list object instead of replacing it, back to 20 rows and page
        // 1, with hasMore set again.
        assertSame(list, loader.getDataList());
        assertEquals(1, loader.getPage());
        assertTrue(listView.isHasMore());
    }

    @Test
    public void anEmptyListIsDeliveredEmptyWithNothingMore() {
        // Category 99 has no rows, so the first load is empty.
        category("99");
        loader.load();
        awaitLoads(1);

        assertEquals(PageLoader.LOAD_FIRST + ":0", loads.get(0));
        // An empty first page leaves page at 0, not 1, and hasMore false.
        assertEquals(0, loader.getPage());
        assertFalse(listView.isHasMore());
    }
}
