/*
 * Binds and unbinds other sign-in accounts on AccountActivity for a user logged in through
 * LoginActivityTest.logIn. Each step checks both the row labels on screen and the oauth rows the
 * server holds for uid 1. Every action is a click followed by a Host.waitFor on a label change,
 * because the outcome arrives asynchronously.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.Screenshot;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.ui.activity.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountActivityTest {

    @Before
    public void setUp() {
        // Reset comes first, so the login below finds the seed user and no oauth rows left over
        // from another test.
        StandIn.reset();
        // PrefsHelper keeps its preferences across tests, while the server forgot their WeChat token
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("weixin_expires", "");
        // Each test logs in again, so AccountActivity always opens with a session for uid 1.
        LoginActivityTest.logIn("13800000001");
    }

    @Test
    public void weiboIsBoundThenUnbound() throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView phone = (TextView) account.findViewById(R.id.tv_account_phone);
        TextView weibo = (TextView) account.findViewById(R.id.tv_account_sina);
        String notBound = account.getString(R.string.not_band);
        // The phone row shows the number the user logged in with, and the sina row starts with the
        // not-bound text.
        assertEquals("13800000001", phone.getText().toString());
        assertEquals(notBound, weibo.getText().toString());

        account.findViewById(R.id.rl_account_sina).performClick();
        // The label leaving the not-bound text marks the end of the bind, after which the oauth
        // rows for uid 1 must include that account's id.
        assertTrue(Host.waitFor(() -> !notBound.equals(weibo.getText().toString()), 10000));
        assertTrue(StandIn.get("oauth", "uid", "1").contains("2000001"));
        // Screenshot taken once the bind is shown, written as a PNG under target/screens.
        Screenshot.of(account.getWindow().getDecorView(), "AccountActivity-weibo-bound");

        // A second click on a bound row asks for confirmation, and pressing the latest
        // AlertDialog's positive button confirms the unbind.
        account.findViewById(R.id.rl_account_sina).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label must return to the not-bound text, and the account id must be gone from the
        // oauth rows.
        assertTrue(Host.waitFor(() -> notBound.equals(weibo.getText().toString()), 10000));
        assertFalse(StandIn.get("oauth", "uid", "1").contains("2000001"));
    }

    @Test
    public void weixinAndQqAreBoundThroughTheirSignIns() throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView weixin = (TextView) account.findViewById(R.id.tv_account_weixin);
        TextView qq = (TextView) account.findViewById(R.id.tv_account_qq);
        String notBound = account.getString(R.string.not_band);

        account.findViewById(R.id.rl_account_weixin).performClick();
        // One-element array so the lambda can store the intent it fetches; the condition both
        // takes the next started activity and tests it for null.
        final Intent[] answer = new Intent[1];
        assertTrue(Host.waitFor(() -> (answer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        // Building WXEntryActivity with the intent the weixin click started is what completes that
        // bind, after which the weixin label changes.
        Robolectric.buildActivity(WXEntryActivity.class, answer[0]).setup();
        assertTrue(Host.waitFor(() -> !notBound.equals(weixin.getText().toString()), 10000));
        assertTrue(StandIn.get("oauth", "uid", "1").contains("wx-openid-lan"));

        account.findViewById(R.id.rl_account_qq).performClick();
        assertTrue(Host.waitFor(() -> !notBound.equals(qq.getText().toString()), 10000));
        // The qq row binds without a second activity, and its stored row is found by its type
        // field "2".
        assertTrue(StandIn.get("oauth", "uid", "1").contains("\"type\":\"2\""));
    }
}
