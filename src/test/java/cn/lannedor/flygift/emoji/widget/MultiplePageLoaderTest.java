/*
 * Robolectric test of MultiplePageLoader. An anonymous subclass supplies the Gson type for
 * parsing, and its setAdapter records each page it is handed instead of filling the list. load()
 * asks for the first page of the given URL from the StandIn data, and the test waits until one
 * page arrives with three items.
 */
package cn.lannedor.flygift.emoji.widget;

import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.ui.activity.FeedBackActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MultiplePageLoaderTest {

    /** A page is parsed with the loader's type and handed to the list. */
    @Test
    public void firstPageShown() throws Exception {
        // Clears the StandIn data so the page comes only from its own defaults.
        StandIn.reset();
        // The FeedBackActivity serves only as a live context for the list and the loader.
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ListView list = new ListView(activity);
        // Gives the list a parent, as it would have in a layout.
        new FrameLayout(activity).addView(list);
        final ArrayList<ArrayList<MultipleInfo>> shown = new ArrayList<>();
        // GET with null as the fourth argument, and the list as the loader's target.
        MultiplePageLoader<MultipleInfo> loader = new MultiplePageLoader<MultipleInfo>(Request.Method.GET, activity,
                "http://api.example/index.php?m=vedio&a=getLists", null, list) {
            @Override
            public java.lang.reflect.Type getTypeToken() {
                // The anonymous TypeToken subclass keeps the full generic type
                // MultipleInfo<MultipleInfo>, which would otherwise be erased, so the loader can
                // parse the response with it.
                return new TypeToken<MultipleInfo<MultipleInfo>>() {
                }.getType();
            }

            @Override
            public void setAdapter(ArrayList<MultipleInfo> data) {
                // Copies the page so later changes to the loader's own list cannot change what was
                // recorded.
                shown.add(new ArrayList<>(data));
            }
        };
        loader.load();
        assertTrue("page shown", Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return !shown.isEmpty();
            }
        }, 15000));
        // The first page must hold exactly three entries.
        assertEquals(3, shown.get(0).size());
    }
}
