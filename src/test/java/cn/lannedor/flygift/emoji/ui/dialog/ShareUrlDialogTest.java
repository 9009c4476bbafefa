/*
 * Builds a ShareUrlDialog for a web link over an EditTextActivity, clicks each of its five grid
 * targets in turn, and checks which SDK list gained a request and what that request carries. The
 * static request lists are cleared before the clicks, so indexes 0, 1 and so on refer only to
 * requests made in this test. The click helper blocks until the total across all four lists grows,
 * so each share has gone out before its contents are read.
 */
package cn.lannedor.flygift.emoji.ui.dialog;

import android.os.Bundle;
import android.widget.GridView;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.ShareInfo;
import cn.lannedor.flygift.emoji.bean.ShareWechatInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.Screenshot;
import cn.lannedor.flygift.emoji.ui.activity.EditTextActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareUrlDialogTest {

    /** Each grid target (Constant.SHARE order) sends the link as its own kind of share. */
    @Test
    public void eachTargetGetsItsOwnShareType() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(EditTextActivity.class).setup().get();
        ShareWechatInfo info = new ShareWechatInfo();
        info.url = "http://m.emojiapp.example/index.php?g=fica&m=Mobile&a=video&id=1";
        info.title = "Cat video";
        info.info = "Watch it";
        info.shareimg = "http://emoji.example/data/upload/share.png";
        // ShareInfo is built from the ShareWechatInfo, so the url, title, info and shareimg set
        // above are what each target should send.
        ShareUrlDialog dialog = new ShareUrlDialog(activity, new ShareInfo(info), false, -1, activity);
        dialog.show();
        GridView grid = (GridView) dialog.findViewById(R.id.gridview_share);
        assertEquals(5, grid.getAdapter().getCount());
        Screenshot.of(dialog.getWindow().getDecorView(), "ShareUrlDialog");
        // Cleared after show() and the screenshot, so only the clicks below add entries.
        WXAPIFactory.sentRequests.clear();
        c.qqShares.clear();
        c.qzoneShares.clear();
        WeiboShareSDK.sentRequests.clear();

        // Clicks go in the order 0, 2, 1, 3, 4, so both WeChat requests come first and take
        // indexes 0 and 1 of that list.
        click(grid, 0);
        SendMessageToWX.Req session = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        assertEquals(info.url, ((WXWebpageObject) session.message.mediaObject).webpageUrl);
        // The WeChat webpage message must carry thumbnail bytes, not only the link.
        assertNotNull(session.message.thumbData);

        click(grid, 2);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);

        click(grid, 1);
        Bundle qq = c.qqShares.get(0);
        assertEquals(info.url, qq.getString("targetUrl"));
        assertEquals(info.shareimg, qq.getString("imageUrl"));
        // The QQ target must not also post to the Qzone list.
        assertEquals(0, c.qzoneShares.size());

        click(grid, 3);
        assertEquals(info.shareimg, c.qzoneShares.get(0).getStringArrayList("imageUrl").get(0));
        // The Qzone target, in turn, leaves the QQ list at its single entry.
        assertEquals(1, c.qqShares.size());

        click(grid, 4);
        SendMultiMessageToWeiboRequest weibo = WeiboShareSDK.sentRequests.get(0);
        assertEquals(info.url, weibo.multiMessage.mediaObject.actionUrl);
        // The Weibo click adds nothing to the WeChat list, which still holds only the two requests
        // from positions 0 and 2.
        assertEquals(2, WXAPIFactory.sentRequests.size());
    }

    /**
     * Clicks one grid cell and waits until the summed size of all four lists grows, so it works
     * whichever target the position maps to. A click that sends nothing fails the assertion once
     * the timeout passes.
     */
    private static void click(final GridView grid, int position) {
        final int before = WXAPIFactory.sentRequests.size() + c.qqShares.size() + c.qzoneShares.size()
                + WeiboShareSDK.sentRequests.size();
        // getChildAt counts visible children, so it matches the adapter position only while the
        // grid's first shown cell is item 0. The position is also passed as the row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return WXAPIFactory.sentRequests.size() + c.qqShares.size() + c.qzoneShares.size()
                        + WeiboShareSDK.sentRequests.size() > before;
            }
        }, 10000));
    }
}
