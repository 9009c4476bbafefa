/*
 * Picks a province and then one of its cities on LocationActivity, and checks that the pick comes
 * back as the activity result. The area rows come from the database the application copies from
 * its assets, so the test first waits for that copy to finish. The same ListView switches between
 * province rows and city rows, and back returns to the provinces without finishing the screen.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.AreaInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.Screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationActivityTest {

    /** Provinces first, then the cities whose parent is the picked province; the pick is returned. */
    @Test
    public void aProvinceThenOneOfItsCitiesIsPicked() throws Exception {
        // the area table is the asset that the application copies at start
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // Equal file lengths mean the copy is complete. Opening the screen earlier could
                // read a partial table.
                return RuntimeEnvironment.getApplication().getDatabasePath("flygift.db").length()
                        == new File("src/main/assets/flygift_default.db").length();
            }
        }, 5000));
        Activity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_location);
        assertEquals(Arrays.asList("北京市", "广东省", "浙江省", "四川省"), names(list));

        // Position 1 is the second province in the list, so its three cities replace the
        // provinces.
        shadowOf(list).performItemClick(1);
        assertEquals(Arrays.asList("广州市", "深圳市", "珠海市"), names(list));
        Screenshot.of(activity.getWindow().getDecorView(), "LocationActivity-cities");
        // back returns to the provinces
        activity.onBackPressed();
        assertEquals(4, list.getAdapter().getCount());
        // The same province is clicked again, and then position 1 in its city list picks the
        // second city, which finishes the screen with both names as extras.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(1);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("广东省", result.getStringExtra("location:province"));
        assertEquals("深圳市", result.getStringExtra("location:city"));
    }

    /**
     * Collects the names of the adapter's current rows in order, casting each item to AreaInfo.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AreaInfo) list.getAdapter().getItem(i)).name);
        }
        return names;
    }
}
