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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.bean.VideoListInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.net.BaseRequestTest;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A list loaded page by page from the server stand-in, as the video feed loads it. */
@RunWith(RobolectricTestRunner.class)
public class PageLoaderTest {

    private BaseActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, BaseRequestTest.Screen.class));
        activity = Robolectric.buildActivity(BaseRequestTest.Screen.class).setup().get();
        StandIn.reset();
    }

    @Test
    public void aListPagesUntilTheServerHasNoMore() {
        // 3 seed videos and 20 more: two pages of 20
        for (int i = 0; i < 20; i++) {
            StandIn.put("videos", "v_title", "video " + i, "add_time", "" + (1765100000 + i));
        }
        PullLoadMoreRecyclerView list = new PullLoadMoreRecyclerView(activity);
        final int[] pages = {0};
        final int[] requests = {0};
        final PageLoader<VideoListInfo> loader = new PageLoader<VideoListInfo>(activity,
                "http://api.sticker.example/index.php?m=vedio&a=getLists", list) {
            @Override
            public TypeToken<MultipleInfo<VideoListInfo>> getTypeToken() {
                return new TypeToken<MultipleInfo<VideoListInfo>>() {
                };
            }

            @Override
            public void onDataLoaded(List<VideoListInfo> data) {
                pages[0]++;
            }

            @Override
            public void onLoadStart() {
                super.onLoadStart();
                requests[0]++;
            }
        };

        loader.load();
        waitForPage(pages, 1);
        assertTrue(list.isHasMore());
        list.loadMore();
        waitForPage(pages, 2);
        assertFalse(list.isHasMore());
        list.loadMore();
        Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return false;
            }
        }, 500);

        assertEquals(2, requests[0]);
        assertEquals(2, pages[0]);
        assertEquals(2, loader.getPage());
        assertEquals(23, loader.getTotalCount());
        Set<Integer> ids = new HashSet<Integer>();
        for (VideoListInfo v : loader.getDataList()) {
            ids.add(v.id);
        }
        assertEquals(23, ids.size());
    }

    private static void waitForPage(final int[] pages, final int page) {
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return pages[0] >= page;
            }
        }, 10000));
    }
}
