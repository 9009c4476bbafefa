/*
 * Edits the logged-in user's profile on MineActivity and checks each change both on screen and in
 * the StandIn users row. Each sub-screen (the text editor and the location picker) is built by
 * hand from the Intent the profile screen started for a result, and its result is fed back through
 * returnResult. Dialogs are found as the latest one shown. The store is reset before and after
 * each test because it is shared by the whole run, and user 1 is logged in before the screen is
 * built.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.host.Host;
import cn.lannedor.flygift.emoji.host.PhoneLogin;
import cn.lannedor.flygift.emoji.host.Screenshot;
import cn.lannedor.flygift.emoji.host.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineActivityTest {
    /** The server stand-in's store is shared by all tests of the run: the seed is put back. */
    @After
    public void putTheSeedBack() {
        StandIn.reset();
    }

    private MineActivity activity;

    @Before
    public void login() {
        StandIn.reset();
        // Any set-up activity can serve as the context for PhoneLogin; a LocationActivity is used
        // here.
        PhoneLogin.as(Robolectric.buildActivity(LocationActivity.class).setup().get(), "13800000001");
        activity = Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    /** Nickname, sex, location and birthday are edited on their screens and dialogs, saved on the server and shown. */
    @Test
    public void theProfileIsEditedAndSaved() throws Exception {
        assertEquals("Lan", text(R.id.tv_mine_nickname));
        Screenshot.of(activity.getWindow().getDecorView(), "MineActivity");

        activity.findViewById(R.id.rl_mine_nickname).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(EditTextActivity.class, edit).setup().get();
        assertEquals("Lan", ((EditText) editor.findViewById(R.id.et_edit_mark)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_edit_mark)).setText("  Lanlan ");
        // Back in the editor is what sets the edited text as its result.
        editor.onBackPressed();
        returnResult(editor, edit);
        assertEquals("Lanlan", text(R.id.tv_mine_nickname));

        activity.findViewById(R.id.rl_mine_sex).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView items = (ListView) choice.findViewById(R.id.list_view);
        // The first sex item closes the dialog, and it is expected in the server row as gender
        // "1".
        shadowOf(items).performItemClick(0);
        assertFalse(choice.isShowing());
        assertEquals(activity.getResources().getStringArray(R.array.sex_items)[0], text(R.id.tv_mine_sex));

        activity.findViewById(R.id.rl_main_mine_local).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
        Activity location = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
        ListView areas = (ListView) location.findViewById(R.id.lv_location);
        shadowOf(areas).performItemClick(1);
        // As in the location test, the second province and then its second city are picked. The
        // profile shows each name without its last character, joined by a dash.
        shadowOf(areas).performItemClick(1);
        returnResult(location, pick);
        assertEquals("广东-深圳", text(R.id.tv_mine_local));

        activity.findViewById(R.id.rl_mine_bridthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so 5 is the sixth month.
        date.updateDate(1990, 5, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar midnight = Calendar.getInstance();
        // clear() zeroes every field first, so the Calendar holds local midnight of the picked
        // day. Dividing by 1000 gives the seconds the server row must hold.
        midnight.clear();
        midnight.set(1990, 5, 15);
        final String birthday = "" + midnight.getTimeInMillis() / 1000;
        assertEquals("1990-06-15", text(R.id.tv_mine_bridthday));

        // The saves arrive asynchronously, so the test waits until all five fields have reached
        // the row.
        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                String user = StandIn.get("users", "id", "1");
                return user.contains("\"nickname\":\"Lanlan\"") && user.contains("\"gender\":\"1\"")
                        && user.contains("\"province\":\"广东\"") && user.contains("\"city\":\"深圳\"")
                        && user.contains("\"birthday\":\"" + birthday + "\"");
            }
        }, 10000));
        assertEquals("Lanlan", activity.getCurrentUser().nickname);
    }

    /** A gallery picture is cropped to a copy (the original is left alone), uploaded and becomes the avatar. */
    @Test
    public void theAvatarIsCroppedAndUploaded() {
        activity.findViewById(R.id.rl_mine_avatar).performClick();
        // The first item of the avatar dialog opens the gallery picker.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view)).performItemClick(0);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picture = Uri.fromFile(new File("/sdcard/DCIM/cat.jpg"));
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        // Without EXTRA_OUTPUT, the crop is returned as a bitmap in the "data" extra instead of
        // being written over the picked file.
        assertFalse(crop.hasExtra(MediaStore.EXTRA_OUTPUT));
        // A plain 150×150 magenta bitmap is returned as the crop's result.
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.MAGENTA);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        assertTrue(Host.waitFor(new Host.Condition() {
            @Override
            public boolean holds() {
                // Both the server row and the current user must end up holding the uploaded avatar
                // path. 20 seconds allows for the upload.
                return StandIn.get("users", "id", "1").contains("data/upload/avatar/20")
                        && activity.getCurrentUser().avatar.startsWith("http://emoji.example/data/upload/avatar/20");
            }
        }, 20000));
    }

    private void returnResult(Activity from, Intent started) {
        // Takes the result code and Intent the sub-screen set, and delivers them to the profile
        // screen as the answer to the Intent it started, since the two activities were built
        // separately.
        ShadowActivity result = shadowOf(from);
        shadowOf(activity).receiveResult(started, result.getResultCode(), result.getResultIntent());
    }

    private String text(int id) {
        // Reads a TextView on the profile screen as a plain string.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
