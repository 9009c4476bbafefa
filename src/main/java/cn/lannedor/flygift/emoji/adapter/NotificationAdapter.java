/*
 * Fills a list of notification messages, one row per MessageInfo, and sends taps on a row or its
 * avatar to other screens through the BaseActivity. getView recycles rows through a ViewHolder
 * stored in the row's tag, then chooses the text, detail line and avatar by the numeric
 * messageType. Every path reads the first entry of content.data, so each message needs at least
 * one data entry. getSpannableString builds message text with a green title, toActivity picks the
 * target screen from the data entry's type, and clickListener reads the row position stored in the
 * avatar's tag.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.MessageInfo;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.TimeUtil;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.ui.activity.TopicDetailActivity;
import cn.lannedor.flygift.emoji.ui.activity.UserCenterActivity;
import cn.lannedor.flygift.emoji.widget.CircleImageView;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {

    /**
     * These are message type codes, compared with messageType after it is parsed as an int; values
     * outside 30..38 go to the default branch of getView.
     */
    public static final int TYPE_CARE = 30;
    public static final int TYPE_COLLECTION = 31;
    public static final int TYPE_COMMENT = 32;
    public static final int TYPE_RECOMMEND = 33;
    public static final int TYPE_ACTIVE = 34;
    public static final int TYPE_SYSTEM = 35;
    public static final int TYPE_CARELIST = 36;
    public static final int TYPE_UNSHOW = 37;
    public static final int TYPE_COMMENTRESPONSE = 38;

    /**
     * The activity is used both for resources (the green color) and for navigation through its
     * toActivity method.
     */
    public BaseActivity mActivity = null;
    /**
     * The caller's list itself is kept, so later changes to it appear once the adapter is told to
     * refresh.
     */
    public List<MessageInfo> mData = null;

    public NotificationAdapter(BaseActivity activity, List<MessageInfo> data) {
        this.mActivity = activity;
        this.mData = data;
    }

    /**
     * Builds the message text from content.message by replacing the #F0# placeholder with the
     * first data entry's title and coloring that title green. For example, "Liked #F0# today" with
     * title "Cat" gives start 6 and end 9, so the span covers "Cat" in "Liked Cat today". Every
     * occurrence is replaced, but only the first placeholder's range is colored.
     */
    private SpannableString getSpannableString(MessageInfo info) {
        SpannableString spanStr = null;
        String str = info.content.message;
        MessageInfo.MessageContentInfo.MessageContentDataInfo data = info.content.data.get(0);
        if (str.indexOf("#F0#") < 0) {
            spanStr = new SpannableString(str);
        } else {
            // highlight the title that replaces the "#F0#" placeholder
            int start = str.indexOf("#F0#");
            int end = start + data.title.length();
            spanStr = new SpannableString(str.replace("#F0#", data.title));
            spanStr.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.green)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and given a holder only when no recycled row is offered; a
        // recycled row already carries its holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is replaced on every bind so that it captures this call's position, not the
        // position the recycled row showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toActivity(mData.get(position));
            }
        });

        MessageInfo info = mData.get(position);
        MessageInfo.MessageContentInfo.MessageContentDataInfo data = info.content.data.get(0);
        if (info != null) {

            // The red dot marks unread messages; any isread value other than 1 shows it.
            if (info.isread == 1) {
                holder.ivRedRadius.setVisibility(View.GONE);
            } else {
                holder.ivRedRadius.setVisibility(View.VISIBLE);
            }
            holder.tvUserName.setText(data.uname);
            // add_time must be a numeric string, or Long.parseLong throws NumberFormatException.
            holder.tvAddTime.setText(TimeUtil.formatRelativeTime(Long.parseLong(info.add_time)));

            // messageType must be numeric too, for the same reason.
            int type = Integer.parseInt(info.messageType);

            // The position stored on the avatar lets the shared clickListener find this row's
            // message.
            holder.civUserAvatar.setTag(position);
            holder.civUserAvatar.setOnClickListener(clickListener);
            switch (type) {
                // Care-list, recommend and unshow rows get only the name, time and dot set above.
                case TYPE_CARELIST:
                    break;
                // Follow notifications use the plain top-level message, not the spannable content
                // message, and hide the detail line.
                case TYPE_CARE:
                    holder.tvMessage.setText(info.message);
                    holder.tvContent.setVisibility(View.GONE);
                    ImageLoaderHelper.displayImage2(data.avatar, holder.civUserAvatar);
                    break;
                case TYPE_COLLECTION:
                    holder.tvMessage.setText(getSpannableString(info));
                    // LinkMovementMethod makes clickable spans in the text respond to taps.
                    holder.tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.tvContent.setVisibility(View.GONE);
                    ImageLoaderHelper.displayImage2(data.avatar, holder.civUserAvatar);
                    break;
                // Comment notifications show the comment itself as a second line;
                // TYPE_COMMENTRESPONSE does the same.
                case TYPE_COMMENT:
                    holder.tvMessage.setText(getSpannableString(info));
                    holder.tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.tvContent.setText(data.comment);
                    holder.tvContent.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImage2(data.avatar, holder.civUserAvatar);
                    break;
                case TYPE_RECOMMEND:
                    break;
                case TYPE_ACTIVE:
                    holder.tvMessage.setText(getSpannableString(info));
                    holder.tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.tvContent.setVisibility(View.GONE);
                    // Activity and system rows show a fixed icon instead of loading a user avatar.
                    holder.civUserAvatar.setImageResource(R.drawable.ic_activity_message);
                    break;
                case TYPE_SYSTEM:
                    holder.tvMessage.setText(getSpannableString(info));
                    holder.tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.tvContent.setVisibility(View.GONE);
                    holder.civUserAvatar.setImageResource(R.drawable.icn_system_message);
                    break;
                case TYPE_UNSHOW:
                    break;
                case TYPE_COMMENTRESPONSE:
                    holder.tvMessage.setText(getSpannableString(info));
                    holder.tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.tvContent.setText(data.comment);
                    holder.tvContent.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImage2(data.avatar, holder.civUserAvatar);
                    break;
                default:
                    holder.tvMessage.setText("default");
                    holder.tvContent.setVisibility(View.GONE);
                    break;
            }
        }
        return convertView;
    }


    /**
     * Opens the screen for a message based on its first data entry's type code. Type 1 opens the
     * user center for uid, 2 opens the topic detail for aid, and 3, 4 and 5 open the emoji detail
     * for eid. Any other type does nothing.
     */
    public void toActivity(MessageInfo info) {

        MessageInfo.MessageContentInfo.MessageContentDataInfo mesInfo = info.content.data.get(0);
        // A non-numeric type makes parseInt throw NumberFormatException.
        int type = Integer.parseInt(mesInfo.type);
        Bundle bundle = new Bundle();
        switch (type) {
            case 1:
                bundle.putString("useractivity:extra_id", mesInfo.uid);
                mActivity.toActivity(UserCenterActivity.class, bundle);
                break;
            case 2:
                bundle.putString("topic_detail_activity:aid", mesInfo.aid);
                mActivity.toActivity(TopicDetailActivity.class, bundle);
                break;
            case 3:
            case 4:
            case 5:
                bundle.putString("emoji_detail:eid", mesInfo.eid);
                mActivity.toActivity(NewEmojiDetailActivity.class, bundle);
                break;
        }
    }

    /**
     * This is the shared avatar listener. The position comes from the tag set in getView, so that
     * tag must hold an Integer.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            MessageInfo.MessageContentInfo.MessageContentDataInfo data = mData.get(position).content.data.get(0);
            switch (v.getId()) {
                case R.id.civ_user_avatar:
                    // Only a non-empty uid opens the user center; otherwise the tap is ignored.
                    if (!"".equals(data.uid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("useractivity:extra_id", data.uid);
                        mActivity.toActivity(UserCenterActivity.class, bundle);
                    }
                    break;
            }
        }
    };

    static class ViewHolder {
        @Bind(R.id.civ_user_avatar)
        CircleImageView civUserAvatar;
        @Bind(R.id.tv_add_time)
        TextView tvAddTime;
        @Bind(R.id.tv_user_name)
        TextView tvUserName;
        @Bind(R.id.tv_message)
        TextView tvMessage;
        @Bind(R.id.tv_content)
        TextView tvContent;
        @Bind(R.id.iv_red_radius)
        ImageView ivRedRadius;
        @Bind(R.id.rl_item)
        RelativeLayout rlItem;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * This span keeps the green color but drops the underline a ClickableSpan normally draws. Its
     * onClick is empty, so a tap on it has no effect.
     */
    private class NoLineClickableSpan extends ClickableSpan {
        private MessageInfo info;

        public NoLineClickableSpan(MessageInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View widget) {
        }

        // green text without underline
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mActivity.getResources().getColor(R.color.green));
            ds.setUnderlineText(false);
        }
    }
}
