/*
 * Opens the detail screen for emoji 1 as a logged-in user, waits for its data, opens the share
 * sheet, and checks what each share target hands to the SDKs through their sentRequests, qqShares
 * and authorizations lists. Those lists and StandIn's store are static and outlive a test. Every
 * check therefore records a list's size first and reads only the entries added after it. Sharing
 * runs asynchronously, so each step polls with Host.waitFor and asserts that the condition held
 * before the timeout, given in milliseconds.
 */
package cn.lannedor.flygift.emoji.ui.dialog;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.c;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.PhoneLogin;
import cn.lannedor.flygift.emoji.host.Screenshot;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.tools.WeiboTokenStore;
import cn.lannedor.flygift.emoji.ui.activity.LocationActivity;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.ui.activity.WeiboShareAcitivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareEmojiDialogTest {
    /** The server stand-in's store is shared by all tests of the run: the seed is put back. */
    @After
    public void putTheSeedBack() {
        // JUnit runs this after every test, pass or fail, so a share count changed here never
        // leaks into other test classes.
        StandIn.reset();
    }

    /**
     * The gif_jpg the detail screen must load for emoji 1; the Weibo share intent must carry the
     * same value as its URL.
     */
    private static final String GIF = "http://emoji.example/data/upload/emoji/e1.jpg";

    /** Opens emoji 1 on the detail screen and its share sheet, as the detail screen's share button does. */
    private ShareEmojiDialog open() throws Exception {
        // The login is done through a separate LocationActivity before the detail screen is built,
        // so the detail screen is created with a user already in place.
        PhoneLogin.as(Robolectric.buildActivity(LocationActivity.class).setup().get(), "13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewEmojiDetailActivity.class)
                .putExtra("emoji_detail:eid", "1");
        final NewEmojiDetailActivity detail = Robolectric.buildActivity(NewEmojiDetailActivity.class, intent).setup().get();
        // The share sheet is opened only once the item at index 0 has arrived and carries the
        // expected gif_jpg.
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return detail.getEmojiInfo(0) != null && GIF.equals(detail.getEmojiInfo(0).gif_jpg);
            }
        }, 10000));
        detail.showShareDialog();
        return (ShareEmojiDialog) ShadowDialog.getLatestDialog();
    }

    /** The emoji goes to WeChat as an emoji and to QQ as an image, each after it is converted. */
    @Test
    public void theEmojiIsSentToWechatAndQq() throws Exception {
        ShareEmojiDialog dialog = open();
        Screenshot.of(dialog.getWindow().getDecorView(), "ShareEmojiDialog");
        // Baselines taken before the click, because the server record and the request list keep
        // whatever earlier tests added.
        final int shares = shares();
        final int wx = WXAPIFactory.sentRequests.size();
        dialog.findViewById(R.id.ll_share_wechat).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return WXAPIFactory.sentRequests.size() > wx;
            }
        }, 20000));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(wx);
        // The emoji path must name a non-empty file, which shows the conversion had written its
        // output by the time the request was sent.
        assertTrue(new File(((WXEmojiObject) req.message.mediaObject).emojiPath).length() > 0);
        // the share is counted on the server
        assertEquals(shares + 1, shares());

        // Read before the QQ click so that the bundle at this index is the one the click produced.
        final int qq = c.qqShares.size();
        dialog.findViewById(R.id.ll_share_qq).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return c.qqShares.size() > qq;
            }
        }, 20000));
        assertEquals(5, c.qqShares.get(qq).getInt("req_type"));
    }

    private static int shares() {
        String emoji = StandIn.get("emoji", "id", "1");
        // The greedy (?s).* skips to the last "shares" key, even across newlines, and the value
        // may be quoted or bare; for example ..."shares":"7"... gives 7. A record with no shares
        // key counts as 0.
        return emoji.contains("\"shares\"") ? Integer.parseInt(emoji.replaceAll("(?s).*\"shares\":\"?(\\d+).*", "$1")) : 0;
    }

    /** Without a Weibo token the user authorises first; then the Weibo share screen sends the emoji. */
    @Test
    public void weiboWithoutATokenAuthorisesFirst() throws Exception {
        // Empties the com_weibo_sdk_android preferences before the dialog opens; this is the
        // no-token state the test starts from.
        RuntimeEnvironment.getApplication().getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).edit().clear().commit();
        ShareEmojiDialog dialog = open();
        final int authorisations = SsoHandler.authorizations.size();
        dialog.findViewById(R.id.iv_share_type_sina).performClick();
        // The one-element array lets the anonymous Condition hand the intent it found back to the
        // test.
        final Intent[] next = {null};
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // Each poll pops at most one started intent; the first non-null one is kept and
                // ends the wait.
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        }, 10000));
        // Exactly one authorisation ran, and it left a valid token behind.
        assertEquals(authorisations + 1, SsoHandler.authorizations.size());
        assertTrue(WeiboTokenStore.readAccessToken(RuntimeEnvironment.getApplication()).isSessionValid());
        assertEquals(WeiboShareAcitivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(GIF, next[0].getStringExtra("weiboshare:url"));

        // The share screen is built from the very intent the dialog started, so its extras are the
        // ones checked above.
        WeiboShareAcitivity share = Robolectric.buildActivity(WeiboShareAcitivity.class, next[0]).setup().get();
        Screenshot.of(share.getWindow().getDecorView(), "WeiboShareAcitivity");
        final int sent = WeiboShareSDK.sentRequests.size();
        share.findViewById(R.id.btn_weibo_share_send).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return WeiboShareSDK.sentRequests.size() > sent;
            }
        }, 10000));
        // The count is still one after sending, so the token saved earlier was used and no second
        // authorisation ran.
        assertEquals(authorisations + 1, SsoHandler.authorizations.size());
        // A non-null imageObject shows the emoji went to Weibo as an image.
        assertTrue(WeiboShareSDK.sentRequests.get(sent).multiMessage.imageObject != null);
    }
}
