/*
 * Turns incoming push payloads into tappable notifications. onReceiveMessage hands the message
 * content to notifiMsg, which parses the JSON into a PushInfo. The message type is then mapped to
 * a broadcast intent for NotifyClickReceiver that carries the whole PushInfo, and a notification
 * is posted that fires that broadcast when tapped. Every notification uses the same id, so a new
 * push replaces the one already shown.
 */
package cn.lannedor.flygift.emoji.tools.mipush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.NotificationAdapter;
import cn.lannedor.flygift.emoji.bean.PushInfo;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.Receiver.NotifyClickReceiver;

import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushReceiver extends PushMessageReceiver {
	public static final String MESSAGE_INFO = "mipushreceiver:info";
	public static final String MESSAGE_REQUEST = "mipushreceiver:request";
	private final static int NOTIFICATION_ID = 20;
	/**
	 * messageType is a numeric string, and a non-numeric value makes Integer.valueOf throw. Types
	 * outside the listed cases return null, and the caller then shows nothing.
	 */
	private Intent getPushIntent(Context context,PushInfo pushInfo){
		int messageType = Integer.valueOf(pushInfo.messageType);
		Intent intent = null;
		switch(messageType){
		case NotificationAdapter.TYPE_CARE:
		case NotificationAdapter.TYPE_COLLECTION:
		case NotificationAdapter.TYPE_COMMENT:
		case NotificationAdapter.TYPE_RECOMMEND:
		case NotificationAdapter.TYPE_ACTIVE:
		case NotificationAdapter.TYPE_SYSTEM:
		case NotificationAdapter.TYPE_COMMENTRESPONSE:
			intent = new Intent(context, NotifyClickReceiver.class);
			intent.putExtra(MESSAGE_INFO, pushInfo);
			break;
		}
		
		return intent;
	}

    /**
     * Variant whose tap starts an activity instead of sending a broadcast. It uses build() from
     * API 16 on and getNotification() below that.
     */
    private void notificationMsg(Context context, Intent intent, String title,
                                 String content) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(context.NOTIFICATION_SERVICE);
        PendingIntent pending = PendingIntent.getActivity(context, 0x99, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title).setContentText(content)
                .setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pending);
        if (Build.VERSION.SDK_INT >= 16) {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } else {
            notificationManager.notify(NOTIFICATION_ID, builder.getNotification());
        }
        Logger.info("notification:" + title + " / " + content);
    }

    private void notificationMsgWithClick(Context context, Intent intent, String title,
                                          String content) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(context.NOTIFICATION_SERVICE);
        // The request code is fixed and FLAG_UPDATE_CURRENT is set, so each new push replaces the
        // extras of the existing pending intent with the latest PushInfo.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0x99, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context).setContentTitle(title)
                .setContentText(content).setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pending).build();
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(NOTIFICATION_ID, notification);
        Logger.info("notification:" + title + " / " + content);
    }

	/**
	 * The parsed payload's title and description become the notification text.
	 */
	public void notifiMsg(Context context,CharSequence charSquence){
		String info = charSquence.toString();
		PushInfo pushInfo = new Gson().fromJson(info, PushInfo.class);
		Intent intent = getPushIntent(context, pushInfo);
		if(intent!=null){
			notificationMsgWithClick(context,intent,pushInfo.title, pushInfo.description);
		}
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		// Command results are only logged.
		Logger.error("remote msg : "+message.getCommand());
	}
	
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		Logger.error("remote msg : "+message.getContent());
		notifiMsg(context, message.getContent());
	}
	
}
