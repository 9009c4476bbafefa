/*
 * Opens the emoji-by-type list for one category passed in as a CategoryInfo extra. It checks that
 * the toolbar shows the category name and that the list loads two entries from the server. It then
 * checks that tapping the first entry opens the detail screen with the category id.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.CategoryInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * No GraphicsMode is set, since nothing here draws or compares pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiListByTypeActivityTest {

    @Test
    public void listsTheEmojiOfTheTypeAndOpensTheirDetail() {
        // StandIn is reset so the server rows this test reads start from the same known state.
        StandIn.reset();
        CategoryInfo category = new CategoryInfo();
        // the square's "Stars" shortcut: type 7
        category.id = "7";
        category.typename = "Stars";
        // The whole CategoryInfo travels under "EmojiListByType:title"; the toolbar title is taken
        // from its typename.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmojiListByTypeActivity.class)
                .putExtra("EmojiListByType:title", category);
        final EmojiListByTypeActivity activity = Robolectric.buildActivity(EmojiListByTypeActivity.class, intent).setup().get();
        assertEquals("Stars", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // A one-element array lets the condition hand the RecyclerView it found back to the test.
        final RecyclerView[] grid = {null};
        assertTrue(Host.waitFor(new Host.Condition() {
            public boolean holds() {
                PullLoadMoreRecyclerView list = (PullLoadMoreRecyclerView) activity.findViewById(R.id.swipe_refresh_layout);
                grid[0] = list == null ? null : list.getRecyclerView();
                // The wait also requires bound children, not only an item count of two, because
                // the click below needs a row view at index 0.
                return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() == 2
                        && grid[0].getChildCount() > 0;
            }
        }, 10000));
        grid[0].getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewEmojiDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The category id "7" is passed on as the string extra "emoji_detail:category".
        assertEquals("7", detail.getStringExtra("emoji_detail:category"));
    }
}
