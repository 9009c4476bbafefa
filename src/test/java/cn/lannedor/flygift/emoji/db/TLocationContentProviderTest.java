package cn.lannedor.flygift.emoji.db;

import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.lannedor.flygift.emoji.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TLocationContentProviderTest {

    /** The area table the application copies from its asset at start answers by parent id. */
    @Test
    public void areasAreQueriedByParentId() {
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return RuntimeEnvironment.getApplication().getDatabasePath("flygift.db").length()
                        == new File("src/main/assets/flygift_default.db").length();
            }
        }, 5000));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals(Arrays.asList("北京市", "广东省", "浙江省", "四川省"), names(resolver, "0"));
        assertEquals(Arrays.asList("广州市", "深圳市", "珠海市"), names(resolver, "440000"));
        assertEquals(new ArrayList<String>(), names(resolver, "440100"));
    }

    private static List<String> names(ContentResolver resolver, String upid) {
        Cursor c = resolver.query(TLocationContentProvider.CONTENT_URI, new String[]{"_id", "name"},
                "upid=?", new String[]{upid}, "id");
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(1));
        }
        c.close();
        return names;
    }
}
