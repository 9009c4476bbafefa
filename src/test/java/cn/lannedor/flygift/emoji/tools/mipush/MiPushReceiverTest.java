/*
 * Tests the push receiver both through a broadcast and by a direct call. A message of type 32
 * naming an emoji in its data must post a notification whose content intent starts
 * NewEmojiDetailActivity for that emoji. A message of type 37 must post nothing. Both tests look
 * the notification up under id 20.
 */
package cn.lannedor.flygift.emoji.tools.mipush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiPushReceiverTest {

    /** A pushed comment shows a notification; its click opens the emoji the comment is on. */
    @Test
    public void aPushShowsANotificationWhoseClickOpensTheScreenItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        // The content is JSON: its title becomes the notification title, and the eid of the first
        // data entry becomes the extra that the detail screen is opened with.
        message.setContent("{\"title\":\"Mo\",\"description\":\"commented on your emoji\",\"messageType\":\"32\","
                + "\"content\":{\"message\":\"#F0# commented\",\"uid\":\"2\",\"msgid\":\"7\","
                + "\"data\":[{\"type\":\"3\",\"eid\":\"1\",\"uid\":\"2\",\"title\":\"Sleepy cat\"}]}}");
        // A package-scoped broadcast with the SDK's receive action, carrying the message extra,
        // reaches whichever receiver the app declares for that action.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        // Idling the main looper delivers the broadcast; before that, no notification exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(20);
        assertNotNull(notification);
        assertEquals("Mo", shadowOf(notification).getContentTitle().toString());

        // Sending the PendingIntent and idling again records the started activity on the shadow
        // application.
        notification.contentIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewEmojiDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The extra must be the eid 1 from data, not the uid 2 or the msgid 7.
        assertEquals("1", opened.getStringExtra("emoji_detail:eid"));
    }

    /** A message type that the list does not show (37) posts nothing. */
    @Test
    public void aHiddenMessageTypeShowsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"title\":\"x\",\"description\":\"y\",\"messageType\":\"37\"}");
        // Calls onReceiveMessage directly on a new receiver, with no broadcast, and the message
        // has no content object at all.
        new MiPushReceiver().onReceiveMessage(app, message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null under id 20 shows that nothing was posted for this message type.
        assertNull(shadowOf(manager).getNotification(20));
    }
}
