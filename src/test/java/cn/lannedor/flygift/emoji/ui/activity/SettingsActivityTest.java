/*
 * Exercises SettingsActivity's rows under Robolectric: the update check, the links to other
 * screens, measuring and clearing the cache, and logout. Work that finishes after a click is
 * awaited with Host.waitFor, which polls a condition up to a timeout. Effects that a dialog button
 * posts to the main looper are flushed with idle(). Started activities and services are read from
 * the application's shadow, and each getNext call consumes one intent, so reads must follow the
 * clicks in the same order.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.PhoneLogin;
import cn.lannedor.flygift.emoji.host.Screenshot;
import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.download.DownloadServer;

import com.activeandroid.query.Select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
    /**
     * Started services, started activities and broadcasts are all read from this application's
     * shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The update check offers the newer package; confirmed, it is downloaded and handed to the installer. */
    @Test
    public void theUpdateIsDownloadedAndInstalled() throws Exception {
        // Removes a package left in the download folder, so the non-empty file checked at the end
        // must have been written by this run's download.
        new File(CacheDirectory.getInstance().getDownloadPath(), "flygift-1.6.0.apk").delete();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.rl_update).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        }, 10000));
        // Clicking the dialog's positive button may only post work, so idle() runs what it posted
        // before the started service is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadServer.class.getName(), service.getComponent().getClassName());
        assertEquals("http://emoji.example/data/app/flygift-1.6.0.apk", service.getStringExtra("data"));

        // Robolectric only records the service start, so the service is built from the recorded
        // intent and startCommand(0, 1) runs the download. The installer intent then shows up
        // later as a started activity.
        Robolectric.buildService(DownloadServer.class, service).create().startCommand(0, 1);
        final Intent[] install = {null};
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                install[0] = shadowOf(app).getNextStartedActivity();
                return install[0] != null;
            }
        }, 10000));
        // An ACTION_VIEW intent whose data path names a non-empty file counts as handing the
        // package to the installer.
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
    }

    /** Each row opens its screen; the guide and about pages open in the web view at the URLs the server gives. */
    @Test
    public void eachRowOpensItsScreen() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screenshot.of(activity.getWindow().getDecorView(), "SettingsActivity");
        activity.findViewById(R.id.rl_mine_help_maker).performClick();
        // Each link is read through nextActivity, which waits for the intent, so a row whose
        // target is reached only after a server reply still passes.
        Intent guide = nextActivity();
        assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("http://m.emojiapp.example/index.php?g=fica&m=Mobile&a=howto", guide.getStringExtra("webViewActivity:url"));
        activity.findViewById(R.id.rl_mine_about).performClick();
        assertEquals("http://m.emojiapp.example/index.php?g=fica&m=Mobile&a=about", nextActivity().getStringExtra("webViewActivity:url"));
        activity.findViewById(R.id.rl_mine_account_info).performClick();
        assertEquals(AccountActivity.class.getName(), nextActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_mine_find_friend).performClick();
        assertEquals(FriendsActivity.class.getName(), nextActivity().getComponent().getClassName());
        activity.findViewById(R.id.rl_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** The cache size counts the app's files; clearing deletes them. */
    @Test
    public void theCacheIsMeasuredAndCleared() throws Exception {
        // A 3 MiB file in the temp path makes the shown size at least 3.00 MB, which the pattern
        // below matches with two decimals. After clearing, the text must be exactly "0MB", with no
        // space.
        File cached = new File(CacheDirectory.getInstance().getTempPath(), "cached.temp");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[3 * 1024 * 1024]);
        out.close();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final TextView size = (TextView) activity.findViewById(R.id.tv_clean_cache_size);
        // The size appears some time after setup, so the label is polled instead of read once.
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return size.getText().toString().matches("[3-9]\\.\\d\\d MB");
            }
        }, 5000));
        activity.findViewById(R.id.rl_clean_cache).performClick();
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                return size.getText().toString().equals("0MB");
            }
        }, 5000));
        assertFalse(cached.exists());
    }

    /** Logging out forgets the user here and on the server, tells the app, and closes settings. */
    @Test
    public void logoutForgetsTheUser() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // Logs in after setup. The returned UserInfo's id is used below to prove its saved row is
        // deleted.
        UserInfo user = PhoneLogin.as(activity, "13800000002");
        assertTrue(activity.isLogin());
        activity.findViewById(R.id.btn_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm button posted before login state, the database and finishing are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isLogin());
        assertNull(new Select().from(UserInfo.class).where("_id=?", user.id).executeSingle());
        assertTrue(activity.isFinishing());
        boolean told = false;
        // Any broadcast with the logout action counts, wherever it falls in the application's
        // list.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "cn.lannedor.flygift.emoji.weixin.logout".equals(sent.getAction());
        }
        assertTrue(told);
    }

    /**
     * Polls up to 10 s for the next started activity and fails the test if none comes. Each call
     * consumes one intent, so calls must match the clicks one for one.
     */
    private Intent nextActivity() {
        final Intent[] next = {null};
        Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        }, 10000);
        assertNotNull(next[0]);
        return next[0];
    }
}
