/*
 * Exercises LoginActivity's ways in: a phone number with an SMS code, WeChat, QQ, and the
 * agreement link. Each test resets the StandIn store, blanks the stored user id and builds a fresh
 * login screen. Codes are never guessed: enterPhoneAndCode asks for one and then reads the code
 * the store recorded for that number. On a first WeChat or QQ sign-in the screen shows a
 * first-time alert, and the phone login that follows binds the third-party account to that user.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.Screenshot;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.ui.activity.wxapi.WXEntryActivity;

import com.activeandroid.query.Select;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    /**
     * Rebuilt in setUp for every test, so a finished or half-filled screen never carries over.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        StandIn.reset();
        // PrefsHelper keeps its preferences across tests: start logged out
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putString("user_id", "");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Asks the server for a code for this number and types the code it sent. */
    static void enterPhoneAndCode(LoginActivity login, String mobile) {
        // Switches to the phone form before the number and code fields are filled.
        login.findViewById(R.id.tv_login_phone).performClick();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(mobile);
        login.findViewById(R.id.btn_login_code).performClick();
        // The one-element array carries the code out of the lambda. The wait repeats until the
        // store holds a non-empty code, which covers the time the request takes.
        final String[] code = new String[1];
        assertTrue(Host.waitFor(() -> (code[0] = StandIn.code(mobile)) != null && !code[0].isEmpty(), 10000));
        ((EditText) login.findViewById(R.id.et_login_code)).setText(code[0]);
        login.findViewById(R.id.btn_register).performClick();
    }

    /**
     * Logs this seed user in through the login screen, as toLogin leads there, in a fresh run of
     * the app (no follow states cached by earlier tests).
     */
    static void logIn(String mobile) {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        login.recycleFollowState();
        enterPhoneAndCode(login, mobile);
        // A finishing login screen marks a successful login.
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        // as Android does with a finished activity (its WeChat receiver goes with it)
        screen.pause().stop().destroy();
    }

    @Test
    public void phoneCodeSavesUserRegistersDeviceAndSetsAlias() throws Exception {
        enterPhoneAndCode(login, "13800000002");
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        // After the login, user id 2 is stored, the user row is saved locally through
        // ActiveAndroid and the push alias is set to the id. Device registration is checked with a
        // wait, since it lands later.
        assertEquals("2", PrefsHelper.getInstance(login).getString("user_id"));
        UserInfo saved = new Select().from(UserInfo.class).where("_id=?", "2").executeSingle();
        assertEquals("Mo", saved.nickname);
        assertEquals("2", MiPushClient.alias);
        assertTrue(Host.waitFor(() -> StandIn.get("devices", "uid", "2").contains("\"uid\""), 10000));
    }

    @Test
    public void wrongCodeAndMalformedNumberAreRefused() throws Exception {
        login.findViewById(R.id.tv_login_phone).performClick();
        // A seven-digit number is refused before any request is made: after 300 ms no code is
        // recorded for it.
        type(R.id.et_login_phone, "1380000");
        login.findViewById(R.id.btn_login_code).performClick();
        Host.waitFor(() -> false, 300);
        assertNull(StandIn.code("1380000"));

        type(R.id.et_login_phone, "13800000003");
        // Submitting before a code has been asked for only shows a toast.
        login.findViewById(R.id.btn_register).performClick();
        assertEquals(login.getString(R.string.please_login_get_code), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.btn_login_code).performClick();
        assertTrue(Host.waitFor(() -> StandIn.code("13800000003") != null, 10000));
        View codeButton = login.findViewById(R.id.btn_login_code);
        // The code button is disabled once a code has been sent, and the wait confirms this before
        // the code is typed.
        assertTrue(Host.waitFor(() -> !codeButton.isEnabled(), 5000));
        String code = StandIn.code("13800000003");
        // Types a code sure to differ from the one sent: "0001" if the real code is "0000",
        // otherwise "0000".
        type(R.id.et_login_code, code.equals("0000") ? "0001" : "0000");
        login.findViewById(R.id.btn_register).performClick();
        assertTrue(Host.waitFor(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(login.isFinishing());
        Screenshot.of(login.getWindow().getDecorView(), "LoginActivity-phone");
        // Both null and an empty string count as logged out, since setUp stores an empty string.
        assertTrue(PrefsHelper.getInstance(login).getString("user_id") == null
                || PrefsHelper.getInstance(login).getString("user_id").isEmpty());
    }

    /**
     * WeChat: the authorisation comes back through WXEntryActivity and the login broadcast; the
     * token's expiry is kept as the code computes it, and a first sign-in goes on by phone.
     */
    @Test
    public void weixinFirstSignInStoresTokenExpiryThenLinksAPhone() throws Exception {
        Screenshot.of(login.getWindow().getDecorView(), "LoginActivity");
        login.findViewById(R.id.btn_login_weixin).performClick();
        // The last request sent through the WeChat SDK must be an authorisation request.
        assertTrue(WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1) instanceof SendAuth.Req);
        final Intent[] answer = new Intent[1];
        // The answer shows up as an activity start recorded on the application, and it becomes the
        // launch Intent of WXEntryActivity.
        assertTrue(Host.waitFor(() -> (answer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000));
        // before is read just ahead of the entry screen. The stored expiry must therefore lie
        // between before + 7,200,000 ms and the current time + 7,200,000 ms, that is 7200 seconds
        // from when the token was handled.
        long before = System.currentTimeMillis();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer[0]).setup().get();
        assertTrue(entry.isFinishing());
        View alert = login.findViewById(R.id.tv_login_first_alert_msg);
        assertTrue(Host.waitFor(() -> alert.getVisibility() == View.VISIBLE, 10000));
        long expires = Long.parseLong(PrefsHelper.getInstance(login).getString("weixin_expires"));
        assertTrue(expires >= before + 7200 * 1000L && expires <= System.currentTimeMillis() + 7200 * 1000L);
        assertEquals("wx-openid-lan", PrefsHelper.getInstance(login).getString("WX_OPEN_ID"));

        enterPhoneAndCode(login, "13800000001");
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        // The phone login links the WeChat openid to user 1's oauth row.
        assertTrue(StandIn.get("oauth", "uid", "1").contains("wx-openid-lan"));
    }

    @Test
    public void qqFirstSignInLinksAPhoneThenLogsInDirectly() throws Exception {
        login.findViewById(R.id.btn_login_qq).performClick();
        View alert = login.findViewById(R.id.tv_login_first_alert_msg);
        assertTrue(Host.waitFor(() -> alert.getVisibility() == View.VISIBLE, 10000));
        // The QQ grant waits as a pending row of type 2, holding an openid, until a phone is
        // linked.
        assertTrue(StandIn.get("pending_oauth", "type", "2").contains("openid"));

        // the phone login binds the QQ account: the next QQ sign-in logs in directly
        enterPhoneAndCode(login, "13800000003");
        assertTrue(Host.waitFor(login::isFinishing, 10000));
        // Blanking the user id logs out locally, so the second screen starts as a guest and must
        // log in through QQ alone.
        PrefsHelper.getInstance(login).putString("user_id", "");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.btn_login_qq).performClick();
        assertTrue(Host.waitFor(again::isFinishing, 10000));
        assertEquals("3", PrefsHelper.getInstance(again).getString("user_id"));
        // each login registers the device; the answer is let in, as a request under way holds up
        // the next one to the same address
        assertTrue(Host.waitFor(() -> StandIn.get("devices", "uid", "3").split("\"uid\"").length == 3, 10000));
        // Waits out 300 ms so the last answer lands before the test ends.
        Host.waitFor(() -> false, 300);
    }

    @Test
    public void agreementOpensTheWebPage() throws Exception {
        login.findViewById(R.id.tv_login_remark).performClick();
        final Intent[] next = new Intent[1];
        // The agreement link must start WebViewActivity with a url beginning with "http".
        assertTrue(Host.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null, 10000));
        assertEquals(WebViewActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getStringExtra("webViewActivity:url").startsWith("http"));
    }
}
