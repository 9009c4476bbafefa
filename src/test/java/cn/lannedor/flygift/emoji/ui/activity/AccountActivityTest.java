package cn.lannedor.flygift.emoji.ui.activity;

import android.content.DialogInterface;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.Screenshot;
import cn.lannedor.flygift.emoji.host.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountActivityTest {

    @Before
    public void setUp() {
        StandIn.reset();
        LoginActivityTest.logIn("13800000001");
    }

    @Test
    public void weiboIsBoundThenUnbound() throws Exception {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView phone = (TextView) account.findViewById(R.id.tv_account_phone);
        TextView weibo = (TextView) account.findViewById(R.id.tv_account_sina);
        String notBound = account.getString(R.string.not_band);
        assertEquals("13800000001", phone.getText().toString());
        assertEquals(notBound, weibo.getText().toString());

        account.findViewById(R.id.rl_account_sina).performClick();
        assertTrue(Host.waitFor(() -> !notBound.equals(weibo.getText().toString()), 10000));
        assertTrue(StandIn.get("oauth", "uid", "1").contains("2000001"));
        Screenshot.of(account.getWindow().getDecorView(), "AccountActivity-weibo-bound");

        account.findViewById(R.id.rl_account_sina).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> notBound.equals(weibo.getText().toString()), 10000));
        assertFalse(StandIn.get("oauth", "uid", "1").contains("2000001"));
    }
}
