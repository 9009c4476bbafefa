package cn.lannedor.flygift.emoji.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.StandIn;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Test helpers for the detail and topic screens: phone login against the server stand-in (as the
 * login screen does it), waiting on the server's tables, finding views by text.
 */
final class DetailTestSupport {

    private DetailTestSupport() {
    }

    /** Logs a seed user in by phone through the app's request queue and stores it as the login screen does. */
    static void login(BaseActivity activity, String mobile) {
        final Object[] done = {null};
        HashMap<String, String> arg = new HashMap<String, String>();
        arg.put("mobile", mobile);
        activity.request(new BaseRequest<String>(Request.Method.POST, "http://backend.example/index.php?m=Socket&a=loginCode", arg) {
            protected void start() {
            }

            protected void error(VolleyError error) {
                done[0] = error;
            }

            protected void onSuccess(String s) {
                done[0] = "sent";
            }

            public TypeToken<String> getToken() {
                return new TypeToken<String>() {
                };
            }
        });
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return done[0] != null;
            }
        }, 10000);
        final UserInfo[] user = {null};
        arg = new HashMap<String, String>();
        arg.put("mobile", mobile);
        arg.put("code", StandIn.code(mobile));
        activity.request(new BaseRequest<UserInfo>(Request.Method.POST, "http://backend.example/index.php?m=Socket&a=loginCheckcode", arg) {
            protected void start() {
            }

            protected void error(VolleyError error) {
            }

            protected void onSuccess(UserInfo info) {
                user[0] = info;
            }

            public TypeToken<UserInfo> getToken() {
                return new TypeToken<UserInfo>() {
                };
            }
        });
        if (!Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return user[0] != null;
            }
        }, 10000)) {
            throw new AssertionError("login failed for " + mobile);
        }
        user[0].save();
        PrefsHelper.getInstance(activity).putString("user_id", user[0].id);
    }

    /** Waits until the server's rows whose field holds this value contain the text; answers them. */
    static String waitForRow(final String table, final String field, final String value, final String text) {
        final String[] rows = {null};
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                rows[0] = StandIn.get(table, field, value);
                return rows[0] != null && rows[0].contains(text);
            }
        }, 10000);
        return rows[0];
    }

    /** The first visible view showing exactly this text. */
    static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the screen (with its showing dialog, if any) into target/screens/name.png. */
    static void screenshot(Activity activity, android.app.Dialog dialog, String name) {
        View view = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        Host.waitFor(new Host.Condition() {
            public boolean holds() {
                return false;
            }
        }, 300);
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
