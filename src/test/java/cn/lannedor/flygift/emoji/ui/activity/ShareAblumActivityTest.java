/*
 * Checks that ShareAblumActivity lets the logged-in user pick at most nine of their emoji and
 * shares the picks as one album page to each target. Seven extra emoji for uid 1 are put into
 * StandIn, so the list holds ten, one more than the cap. Each share button is clicked through
 * share(), which waits until the total of the recorded share requests grows. The recorded requests
 * are then inspected one target at a time.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.c;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.PhoneLogin;
import cn.lannedor.flygift.emoji.host.Screenshot;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareAblumActivityTest {
    /** The server stand-in's store is shared by all tests of the run: the seed is put back. */
    @After
    public void putTheSeedBack() {
        StandIn.reset();
    }


    /** Up to 9 of my emoji are picked (a tenth is refused) and shared as one page to each target, each its own way. */
    @Test
    public void nineEmojiAreSharedAsAnAlbum() throws Exception {
        // Reset here as well, so the seed's rows plus the seven added below give exactly the 10
        // rows the wait expects.
        StandIn.reset();
        for (int i = 0; i < 7; i++) {
            StandIn.put("emoji", "uid", "1", "title", "More " + i, "img", "http://emoji.example/data/upload/emoji/e2.jpg",
                    "gif_num", "3", "gif_delay", "200", "open", "1", "add_time", "176500100" + i);
        }
        // The login runs against a separately built LocationActivity. The share screen is built
        // only after it, so it loads as the logged-in user.
        PhoneLogin.as(Robolectric.buildActivity(LocationActivity.class).setup().get(), "13800000001");
        final ShareAblumActivity activity = Robolectric.buildActivity(ShareAblumActivity.class).setup().get();
        final RecyclerView list = ((PullLoadMoreRecyclerView) activity.findViewById(R.id.recycler_view)).getRecyclerView();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 10;
            }
        }, 10000));
        // With nothing picked, the share buttons start disabled; the WeChat button is the one
        // checked.
        assertFalse(activity.findViewById(R.id.iv_share_type_weixin).isEnabled());
        // The tenth pick must raise the over_more_choice toast formatted with 9, and the picks
        // made must then enable sharing.
        for (int i = 0; i < 10; i++) {
            pick(list, i);
        }
        assertEquals(activity.getString(R.string.over_more_choice, 9), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.iv_share_type_weixin).isEnabled());
        Screenshot.of(activity.getWindow().getDecorView(), "ShareAblumActivity");

        WXAPIFactory.sentRequests.clear();
        c.qqShares.clear();
        c.qzoneShares.clear();
        WeiboShareSDK.sentRequests.clear();
        share(activity, R.id.iv_share_type_weixin);
        SendMessageToWX.Req chat = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        String page = ((WXWebpageObject) chat.message.mediaObject).webpageUrl;
        assertTrue(page, page.startsWith("http://m.emojiapp.example/index.php?g=fica&m=Mobile&a=album&id="));
        // The album id is the text after the last '=' in the page URL. The eids field of its
        // StandIn row, split on commas, must hold nine ids.
        String album = StandIn.get("albums", "id", page.substring(page.lastIndexOf('=') + 1));
        assertEquals(9, album.replaceAll(".*\"eids\":\"([^\"]*)\".*", "$1").trim().split(",").length);

        share(activity, R.id.iv_share_type_circle);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1)).scene);
        share(activity, R.id.iv_share_type_qq);
        // The QQ share must carry an image URL with an imageMogr2 crop parameter.
        assertTrue(c.qqShares.get(0).getString("imageUrl").contains("?imageMogr2/crop/!"));
        share(activity, R.id.iv_share_type_qzone);
        assertEquals(1, c.qzoneShares.size());
        share(activity, R.id.iv_share_type_sina);
        assertEquals(1, WeiboShareSDK.sentRequests.size());
        // The final totals show each button made exactly one request and only to its own target:
        // two WeChat requests (chat and timeline) and one QQ request.
        assertEquals(2, WXAPIFactory.sentRequests.size());
        assertEquals(1, c.qqShares.size());
    }

    /**
     * Scrolling and then idling the main looper makes the list bind a holder for a row that may be
     * off screen. Without it, findViewHolderForAdapterPosition can return null.
     */
    private static void pick(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Sums the four request lists before the click and waits up to 10 s for the sum to grow. The
     * method returns once any target has recorded a request, so the caller checks which target it
     * was.
     */
    private static void share(ShareAblumActivity activity, int button) {
        final int before = WXAPIFactory.sentRequests.size() + c.qqShares.size() + c.qzoneShares.size()
                + WeiboShareSDK.sentRequests.size();
        activity.findViewById(button).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return WXAPIFactory.sentRequests.size() + c.qqShares.size() + c.qzoneShares.size()
                        + WeiboShareSDK.sentRequests.size() > before;
            }
        }, 10000));
    }
}
