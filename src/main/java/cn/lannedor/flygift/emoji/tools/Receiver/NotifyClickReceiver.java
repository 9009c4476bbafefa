/*
 * Opens the screen that a tapped push notification points to. It reads the PushInfo from the
 * intent and picks the activity from the type of the first data entry.
 */
package cn.lannedor.flygift.emoji.tools.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.lannedor.flygift.emoji.bean.PushInfo;
import cn.lannedor.flygift.emoji.tools.mipush.MiPushReceiver;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.ui.activity.TopicDetailActivity;
import cn.lannedor.flygift.emoji.ui.activity.UserCenterActivity;

/**
 * 功能：点击推送通知，打开通知所指的界面（与消息列表相同：1 用户，2 话题，3~5 表情详情）
 */
public class NotifyClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushInfo info = intent.getParcelableExtra(MiPushReceiver.MESSAGE_INFO);
        // If info, content or data is missing, handling ends quietly. Only the first data entry is
        // ever used.
        if (info == null || info.content == null || info.content.data == null || info.content.data.isEmpty()) {
            return;
        }
        PushInfo.PushContentInfo.PushContentDataInfo data = info.content.data.get(0);
        Bundle bundle = new Bundle();
        Class<?> screen = null;
        // type must be a decimal string. Any number other than 1 to 5 leaves screen null, so
        // nothing opens.
        switch (Integer.parseInt(data.type)) {
            case 1:
                bundle.putString("useractivity:extra_id", data.uid);
                screen = UserCenterActivity.class;
                break;
            case 2:
                bundle.putString("topic_detail_activity:aid", data.aid);
                screen = TopicDetailActivity.class;
                break;
            case 3:
            case 4:
            case 5:
                bundle.putString("emoji_detail:eid", data.eid);
                screen = NewEmojiDetailActivity.class;
                break;
        }
        if (screen != null) {
            Intent open = new Intent(context, screen);
            open.putExtras(bundle);
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }
}
