/*
 * Fills a list with one emoji header followed by comment rows. The header, which every setter
 * refreshes as item 0, is built from a single EmojiInfo in mInfo: the animated image, the author
 * and follow button, the like count and liker avatars, the lock icon, and buttons for sharing and
 * collecting. A comment row shows a RecommentInfo on its left-hand side for other users and on its
 * right-hand side for the current user, and the row's views carry that info as their tag for the
 * shared click listener. Like toggles from the header button and from an optional ReplyView both
 * go through likeListener, which calls the activity's network methods and on success updates
 * mInfo.likes, islike and likelist before redrawing the header.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.CareUserInfo;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.IFollow;
import cn.lannedor.flygift.emoji.bean.RecommentInfo;
import cn.lannedor.flygift.emoji.bean.UserInfo;
import cn.lannedor.flygift.emoji.tools.CacheDirectory;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.EmojiConverter;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.ShareHelper;
import cn.lannedor.flygift.emoji.tools.TimeUtil;
import cn.lannedor.flygift.emoji.ui.activity.LikeUsersActivity;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.ui.activity.UserCenterActivity;
import cn.lannedor.flygift.emoji.ui.activity.WebViewActivity;
import cn.lannedor.flygift.emoji.widget.AvatarsView;
import cn.lannedor.flygift.emoji.widget.CircleImageView;
import cn.lannedor.flygift.emoji.widget.GifDraweeView;
import cn.lannedor.flygift.emoji.widget.LikeBtnView;
import cn.lannedor.flygift.emoji.widget.ReplyView;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;

import com.e.a.b_2;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Items are RecommentInfo comments; the header has no item of its own and reads its data from
 * mInfo instead.
 */
public class RecommentAdapter extends RecyclerHeaderAdapter<RecommentInfo,RecyclerHeaderAdapter.ViewHolder>{
    /**
     * Serves as both Context and service provider (login state, current user, follow and like
     * calls, navigation), so every bind and click path expects it to be non-null.
     */
    public BaseActivity mActivity = null;
    private List<RecommentInfo> mData = null;
    /**
     * May be null; each use is guarded by a null check.
     */
    private onItemListener mItemListener = null;
    /**
     * Stays null until setEmojiInfo is called; while it is null the header binds nothing.
     */
    private EmojiInfo mInfo = null;
    /**
     * Optional reply bar whose like button mirrors the header's like state; set through
     * setReplyView.
     */
    private ReplyView replyView = null;
    /**
     * Drives the comment label in the header; 0 switches it to the empty text.
     */
    private int mReplyCount = 0;
    private boolean isTranslation = false;//是否需要平移动画
    /**
     * Applied to the header image on API 21 and later; setTranslation and setTransitionName write
     * it.
     */
    private String mTransitionName = null;

    /**
     * The same list reaches the superclass and mData; the listener may be null.
     */
    public RecommentAdapter(BaseActivity context,List<RecommentInfo> data,onItemListener listener) {
        super(data);
        mActivity = context;
        mData = data;
        mItemListener = listener;
    }

    public EmojiInfo getEmojiInfo(){
        return mInfo;
    }

    /**
     * Replaces the header data and redraws only item 0; comment rows are left as they are.
     */
    public void setEmojiInfo(EmojiInfo info){
        mInfo = info;
        notifyItemChanged(0);
    }

    /**
     * Header binding: everything below runs only when the holder is a HeadViewHolder and mInfo is
     * set, so calling setEmojiInfo is what first fills the header.
     */
    @Override
    public void bindHeadViewHolder(RecyclerHeaderAdapter.ViewHolder holder, int position) {
        if(holder instanceof HeadViewHolder){
            final HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            if(mInfo != null){
                // setTransitionName exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    headViewHolder.gifViewImg.setTransitionName(mTransitionName);
                }
                if(isTranslation){//需要转场动画时,等布局完成后再开始转场并加载图片
                    Logger.info("isTranslation:" + isTranslation);
                    // The global-layout callback can fire many times, and it acts only on the pass
                    // where the image width equals the screen width. After that it removes itself
                    // and clears isTranslation, so later binds take the direct-load branch. For
                    // example, a first pass with width 0 is ignored and the listener keeps
                    // waiting.
                    headViewHolder.gifViewImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if(headViewHolder.gifViewImg.getWidth() == mActivity.getScreenWidth()){//如果当前宽度等于屏宽,说明layout已经结束
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // startPostponedEnterTransition is API 21+; it releases a
                                    // transition the activity postponed so that it starts once the
                                    // shared image has its final size.
                                    mActivity.startPostponedEnterTransition();
                                }
                                isTranslation = false;//每次进入只需执行一次
                                headViewHolder.gifViewImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // The image load is posted 300 ms later, after the enter
                                // transition has begun.
                                headViewHolder.gifViewImg.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The frame delay falls back to 142 whenever gif_delay is
                                        // null or not an integer, because Integer.valueOf throws
                                        // and the exception is swallowed. For example, "80" gives
                                        // 80 and "abc" gives 142.
                                        int delay = 142;
                                        try {
                                            delay = Integer.valueOf(mInfo.gif_delay);
                                        } catch (Exception e) { }
                                        headViewHolder.gifViewImg.setUri(mInfo.gif_jpg,delay);
                                    }
                                },300);
                            }
                        }
                    });
                }else{
                    // Same parse-with-default as in the deferred branch, but the image loads right
                    // away.
                    int delay = 142;
                    try {
                        delay = Integer.valueOf(mInfo.gif_delay);
                    } catch (Exception e) { }
                    headViewHolder.gifViewImg.setUri(mInfo.gif_jpg,delay);
                }
                // add_time must parse as a long; a NumberFormatException here is not caught and
                // escapes the bind.
                headViewHolder.tvCreateTime.setText(TimeUtil.formatRelativeTime(Long.parseLong(mInfo.add_time)));
                // This text is later replaced by mReplyCount or hidden, depending on the reply
                // count check at the end of this method.
                headViewHolder.tvRecommentNum.setText(mInfo.comments);
                headViewHolder.likeEmojiDetailMin.hideText();
                headViewHolder.tvEmojiDetailNum.setText(mInfo.likes);
                headViewHolder.tvUserName.setText(mInfo.uname);
                // The author row is hidden only when a logged-in user is viewing their own emoji;
                // logged-out viewers always see it.
                if(mActivity.isLogin()){
                    if(isSameUser()){
                        headViewHolder.rlEmojiDetailUser.setVisibility(View.GONE);
                    }else{
                        headViewHolder.rlEmojiDetailUser.setVisibility(View.VISIBLE);
                    }
                }else{
                    headViewHolder.rlEmojiDetailUser.setVisibility(View.VISIBLE);
                }

                // Order matters: setLikeAvatarAndNum sets visibility before setLikeBtnsStatus
                // writes the counts, and setCareBtnStatus refreshes mInfo.isfollow from the
                // activity before styling the follow button.
                setEmojiLockStatus(headViewHolder);
                setLikeAvatarAndNum(headViewHolder);
                setLikeBtnsStatus(headViewHolder);
                setLikeAvatar(headViewHolder,mInfo.likelist);
                setCareBtnStatus(headViewHolder);

                ImageLoaderHelper.displayImage2(mInfo.avatar_thumb, headViewHolder.circleImgAvatar);

                //监听区

                headViewHolder.tvEmojiDetailNum.setOnClickListener(headlistener);
                headViewHolder.likeEmojiDetailMin.setLikeListener(likeListener);
                headViewHolder.btnAddCare.setOnClickListener(headlistener);
                headViewHolder.avatarsView.setOnTouchCallback(touchCallback);
                headViewHolder.rlEmojiDetailUser.setOnClickListener(headlistener);
                headViewHolder.gifViewImg.setOnClickListener(showMoreMenuListener);
                headViewHolder.btnGuideCollect.setOnClickListener(headlistener);
                headViewHolder.btnSendToFriend.setOnClickListener(headlistener);

                // The header's comment label follows mReplyCount, not mInfo.comments. For example,
                // setReplyCount(0) shows the empty text and hides the number, while
                // setReplyCount(3) shows the normal label and "3".
                if(mReplyCount == 0){
                    headViewHolder.tvLabelRecomment.setText(R.string.empty_recommend);
                    headViewHolder.tvRecommentNum.setVisibility(View.GONE);
                }else{
                    headViewHolder.tvLabelRecomment.setText(R.string.recomment);
                    headViewHolder.tvRecommentNum.setVisibility(View.VISIBLE);
                    headViewHolder.tvRecommentNum.setText(mReplyCount + "");
                }
            }
        }
    }

    /**
     * Comment binding shows one side of the row's paired views: the left side when the comment's
     * uid differs from the current user id, the right side otherwise. It fills either a text body
     * or an emoji title with a thumbnail.
     */
    @Override
    public void bindItemViewHolder(RecyclerHeaderAdapter.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            // A null item leaves the recycled views as they were.
            RecommentInfo info = getItem(position);
            if(info != null){
                Logger.info(info.id);
                // info.uid must be non-null, since equals is called on it.
                if(!info.uid.equals(mActivity.getCurrentUserId())){
                    viewHolder.rlLeftContent.setVisibility(View.VISIBLE);
                    viewHolder.rlRightContent.setVisibility(View.GONE);
                    ImageLoaderHelper.displayImage2(info.avatar_thumb,viewHolder.ivLeftCommentAvatar);
                    viewHolder.tvLeftCommentName.setText(info.uname);
                    viewHolder.tvLeftCommentTime.setText(TimeUtil.formatRelativeTime(Long.valueOf(info.add_time)));
                    // An eid counts as present unless it is null, "0", the text "null" or empty.
                    // When present, the row shows an emoji title and thumbnail instead of the text
                    // body.
                    if(info.eid != null && !info.eid.equals("0") && !info.eid.equals("null") && !info.eid.equals("")){
                        viewHolder.tvLeftCommentContent.setVisibility(View.GONE);
                        viewHolder.tvLeftCommentTitle.setVisibility(View.VISIBLE);
                        viewHolder.gifLeftViewImg.setVisibility(View.VISIBLE);

                        // A non-empty puid marks a reply. The title becomes the reply prefix, then
                        // puname in green, then ":" and ptitle; for example puname "abc" and
                        // ptitle "hi" give the prefix followed by "abc:hi" with "abc" green.
                        // puname must then be non-null because getSpannableString calls length()
                        // on it.
                        if(info.puid != null && !info.puid.equals("")){
                            viewHolder.tvLeftCommentTitle.setText("回复 ");
                            viewHolder.tvLeftCommentTitle.append(getSpannableString(info.puname));
                            viewHolder.tvLeftCommentTitle.append(":" + info.ptitle);
                        }else{
                            viewHolder.tvLeftCommentTitle.setText(info.ptitle);
                        }
                        // The thumbnail's frame delay uses the same 142 fallback when pgif_delay
                        // does not parse.
                        int delay = 142;
                        try {
                            delay = Integer.valueOf(info.pgif_delay);
                        } catch (Exception e) { }
                        viewHolder.gifLeftViewImg.setUri(info.pmin_jpg,delay);
                        // The tag carries this comment to the shared listener. It is reset on
                        // every bind because holders are recycled.
                        viewHolder.gifLeftViewImg.setOnClickListener(listener);
                        viewHolder.gifLeftViewImg.setTag(info);
                    }else{
                        // Text comments hide the title and thumbnail. The body is either the plain
                        // info or the reply prefix with a green puname and pinfo.
                        viewHolder.tvLeftCommentContent.setVisibility(View.VISIBLE);
                        viewHolder.tvLeftCommentTitle.setVisibility(View.GONE);
                        viewHolder.gifLeftViewImg.setVisibility(View.GONE);
                        if(info.puid != null && !info.puid.equals(""))
                        {
                            viewHolder.tvLeftCommentContent.setText("回复 ");
                            viewHolder.tvLeftCommentContent.append(getSpannableString(info.puname));
                            viewHolder.tvLeftCommentContent.append(":" + info.pinfo);
                        }else{
                            viewHolder.tvLeftCommentContent.setText(info.info);
                        }
                    }
                    // Tapping the row forwards the comment to mItemListener; tapping the avatar
                    // opens the author's profile.
                    viewHolder.llLeftCommentItem.setOnClickListener(listener);
                    viewHolder.ivLeftCommentAvatar.setOnClickListener(listener);
                    viewHolder.llLeftCommentItem.setTag(info);
                    viewHolder.ivLeftCommentAvatar.setTag(info);
                }
                else
                {
                    // Mirror of the left branch, writing to the right-hand views, used when the
                    // comment's uid equals the current user id.
                    viewHolder.rlLeftContent.setVisibility(View.GONE);
                    viewHolder.rlRightContent.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.displayImage2(info.avatar_thumb, viewHolder.ivRightCommentAvatar);
                    viewHolder.tvRightCommentName.setText(info.uname);
                    viewHolder.tvRightCommentTime.setText(TimeUtil.formatRelativeTime(Long.valueOf(info.add_time)));
                    if(info.eid != null&&!info.eid.equals("0") && !info.eid.equals("null") && !info.eid.equals("")){
                        viewHolder.tvRightCommentContent.setVisibility(View.GONE);
                        viewHolder.tvRightCommentTitle.setVisibility(View.VISIBLE);
                        viewHolder.gifRightViewImg.setVisibility(View.VISIBLE);
                        if(info.puid != null && !info.puid.equals("")){
                            viewHolder.tvRightCommentTitle.setText("回复 ");
                            viewHolder.tvRightCommentTitle.append(getSpannableString(info.puname));
                            viewHolder.tvRightCommentTitle.append(":" + info.ptitle);
                        }else{
                            viewHolder.tvRightCommentTitle.setText(info.ptitle);
                        }
                        int delay = 142;
                        try {
                            delay = Integer.valueOf(info.pgif_delay);
                        } catch (Exception e) { }
                        viewHolder.gifRightViewImg.setUri(info.pmin_jpg, delay);
                        viewHolder.gifRightViewImg.setOnClickListener(listener);
                        viewHolder.gifRightViewImg.setTag(info);
                    }else{
                        viewHolder.tvRightCommentContent.setVisibility(View.VISIBLE);
                        viewHolder.tvRightCommentTitle.setVisibility(View.GONE);
                        viewHolder.gifRightViewImg.setVisibility(View.GONE);
                        if(info.puid != null && !info.puid.equals("")){
                            viewHolder.tvRightCommentContent.setText("回复 ");
                            viewHolder.tvRightCommentContent.append(getSpannableString(info.puname));
                            viewHolder.tvRightCommentContent.append(":" + info.pinfo);
                        }else{
                            viewHolder.tvRightCommentContent.setText(info.info);
                        }
                    }
                    viewHolder.ivRightCommentAvatar.setOnClickListener(listener);
                    viewHolder.llRightCommentItem.setOnClickListener(listener);
                    viewHolder.ivRightCommentAvatar.setTag(info);
                    viewHolder.llRightCommentItem.setTag(info);
                }
            }
        }
    }

    /**
     * Inflating with a null parent means the layout's root layout_* attributes are not applied to
     * the row.
     */
    @Override
    public RecyclerHeaderAdapter.ViewHolder createHeadViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_emoji_detail_head,null);
        HeadViewHolder headViewHolder = new HeadViewHolder(convertView);
        return headViewHolder;
    }
    /**
     * A click on the bare row asks mItemListener to hide the keyboard. Child views with their own
     * listeners take their clicks first.
     */
    @Override
    public RecyclerHeaderAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mActivity).inflate(R.layout.layout_comment_item,null);
        RecommentAdapter.ViewHolder viewHolder = new RecommentAdapter.ViewHolder(convertView);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.error("convertView onClick...");
                if(mItemListener != null){
                    mItemListener.hideKeyboard();
                }
            }
        });
        return viewHolder;
    }
    /**
     * Holds both the left and right widget sets of a comment row. ButterKnife.bind fills them
     * through RecommentAdapter$ViewHolder$$ViewBinder.
     */
    static class ViewHolder extends RecyclerHeaderAdapter.ViewHolder
    {
        @Bind(R.id.iv_left_comment_avatar)
        CircleImageView ivLeftCommentAvatar;
        @Bind(R.id.tv_left_comment_name)
        TextView tvLeftCommentName;
        @Bind(R.id.tv_left_comment_content)
        TextView tvLeftCommentContent;
        @Bind(R.id.tv_left_comment_title)
        TextView tvLeftCommentTitle;
        @Bind(R.id.gif_left_view_img)
        GifDraweeView gifLeftViewImg;
        @Bind(R.id.tv_left_comment_time)
        TextView tvLeftCommentTime;
        @Bind(R.id.rl_left_content)
        RelativeLayout rlLeftContent;
        @Bind(R.id.iv_right_comment_avatar)
        CircleImageView ivRightCommentAvatar;
        @Bind(R.id.tv_right_comment_name)
        TextView tvRightCommentName;
        @Bind(R.id.tv_right_comment_content)
        TextView tvRightCommentContent;
        @Bind(R.id.tv_right_comment_title)
        TextView tvRightCommentTitle;
        @Bind(R.id.gif_right_view_img)
        GifDraweeView gifRightViewImg;
        @Bind(R.id.tv_right_comment_time)
        TextView tvRightCommentTime;
        @Bind(R.id.rl_right_content)
        RelativeLayout rlRightContent;
        @Bind(R.id.ll_left_comment_item)
        LinearLayout llLeftCommentItem;
        @Bind(R.id.ll_right_comment_item)
        LinearLayout llRightCommentItem;
        ViewHolder(View view)
        {
            super(view);
            ButterKnife.bind(this,view);
        }
    }
    /**
     * Header widgets, filled through RecommentAdapter$HeadViewHolder$$ViewBinder when the holder
     * is constructed.
     */
    static class HeadViewHolder extends RecyclerHeaderAdapter.ViewHolder
    {
        @Bind(R.id.circle_img_avatar)
        CircleImageView circleImgAvatar;
        @Bind(R.id.tv_user_name)
        TextView tvUserName;
        @Bind(R.id.tv_create_time)
        TextView tvCreateTime;
        @Bind(R.id.btn_add_care)
        Button btnAddCare;
        @Bind(R.id.rl_emoji_detail_user)
        RelativeLayout rlEmojiDetailUser;
        @Bind(R.id.gif_view_img)
        SquareGifDraweeView gifViewImg;
        @Bind(R.id.iv_emoji_detail_lock)
        ImageView ivEmojiDetailLock;
        @Bind(R.id.like_emoji_detail_min)
        LikeBtnView likeEmojiDetailMin;
        @Bind(R.id.avatars_view)
        AvatarsView avatarsView;
        @Bind(R.id.tv_emoji_detail_like_empty)
        TextView tvEmojiDetailLikeEmpty;
        @Bind(R.id.relative_layout_avatar)
        RelativeLayout relativeLayoutAvatar;
        @Bind(R.id.tv_emoji_detail_num)
        TextView tvEmojiDetailNum;
        @Bind(R.id.btn_send_to_friend)
        LinearLayout btnSendToFriend;
        @Bind(R.id.btn_guide_collect)
        LinearLayout btnGuideCollect;
        @Bind(R.id.tv_label_recomment)
        TextView tvLabelRecomment;
        @Bind(R.id.tv_recomment_num)
        TextView tvRecommentNum;

        public HeadViewHolder(View view)
        {
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    /**
     * 是否是当前用户的表情
     * @return
     */
    private boolean isSameUser(){
        // Returns true only when mInfo, the current user and a non-empty mInfo.uid all exist and
        // the uid matches the user's id; any missing piece gives false.
        if(mInfo != null && mActivity.getCurrentUser() != null && !TextUtils.isEmpty(mInfo.uid)
                && mInfo.uid.equals(mActivity.getCurrentUser().id)){
            return true;
        }
        return false;
    }

    /**
     * 设置已点赞的头像
     * @param holder
     * @param infoList
     */
    private void setLikeAvatar(HeadViewHolder holder, List<CareUserInfo> infoList) {
        // A null or empty list is skipped and the view keeps its old data; setLikeAvatarAndNum
        // hides the avatars in that case.
        if(infoList != null && infoList.size() > 0){
            holder.avatarsView.setData(infoList);
        }
    }

    /**
     * 设置关注按钮的状态
     * @param holder
     */
    private void setCareBtnStatus(HeadViewHolder holder) {
        // The activity's getFollowState result is written back into mInfo.isfollow. Only "1"
        // styles the button as followed (gray); any other value, null included, gives the green
        // follow style.
        if(mInfo != null){
            mInfo.isfollow = mActivity.getFollowState(mInfo.uid, mInfo.isfollow);
            if ("1".equals(mInfo.isfollow)) {
                holder.btnAddCare.setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                holder.btnAddCare.setBackgroundResource(R.drawable.shape_btn_gray_bound);
                holder.btnAddCare.setText(R.string.has_care);
            } else {
                holder.btnAddCare.setTextColor(mActivity.getResources().getColor(R.color.green));
                holder.btnAddCare.setBackgroundResource(R.drawable.shape_btn_green_bound);
                holder.btnAddCare.setText(R.string.care);
            }
        }
    }

    /**
     * 显示点赞的头像
     * @param holder
     */
    private void setLikeAvatarAndNum(HeadViewHolder holder) {
        // With at least one liker, the count and avatars are shown and the empty hint is hidden;
        // otherwise the reverse.
        if(mInfo != null && mInfo.likelist != null && mInfo.likelist.size() > 0){
            holder.tvEmojiDetailLikeEmpty.setVisibility(View.GONE);
            holder.tvEmojiDetailNum.setVisibility(View.VISIBLE);
            holder.avatarsView.setVisibility(View.VISIBLE);
        }else{
            holder.tvEmojiDetailNum.setVisibility(View.GONE);
            holder.avatarsView.setVisibility(View.GONE);
            holder.tvEmojiDetailLikeEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置点赞按钮的状态
     * @param holder
     */
    private void setLikeBtnsStatus(HeadViewHolder holder) {
        // An unparseable likes value becomes 0 after its stack trace is printed. The same count
        // and state are pushed to the reply bar's button, when there is one, so the two like
        // buttons agree.
        if(mInfo != null){
            int likeNum = 0;
            try {
                likeNum = Integer.valueOf(mInfo.likes);
            } catch (Exception e) {
                e.printStackTrace();
            }

            boolean islike = "1".equals(mInfo.islike);
            if(replyView != null){//更新回复栏like显示状态
                replyView.getLikeBtnView().setLikeNum(likeNum, islike);
            }
            holder.likeEmojiDetailMin.setLikeNum(likeNum,islike);//更新头像列表里like图标显示状态
            holder.tvEmojiDetailNum.setText(mInfo.likes);
        }
    }
    /**
     * 设置表情锁的状态
     * @param holder
     */
    private void setEmojiLockStatus(HeadViewHolder holder) {
        // The lock icon shows only for a logged-in owner whose emoji has open equal to "0".
        // mInfo.open is read only after isSameUser has confirmed mInfo is non-null.
        if(mActivity.isLogin()){
            if(isSameUser()){//只有当前用户是表情的主人且表情不开放时才显示锁
                if("0".equals(mInfo.open)){//0不开放
                    holder.ivEmojiDetailLock.setVisibility(View.VISIBLE);
                    holder.ivEmojiDetailLock.setImageResource(R.drawable.ic_user_imglock);
                }else{
                    holder.ivEmojiDetailLock.setVisibility(View.GONE);
                }
            }else{
                holder.ivEmojiDetailLock.setVisibility(View.GONE);
            }
        }else{
            holder.ivEmojiDetailLock.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Redraws the header only; item rows are not affected.
     */
    public void setReplyCount(int replyCount){
        mReplyCount = replyCount;
        notifyItemChanged(0);
    }

    /**
     * replyView must be non-null. Its like button is given the same likeListener as the header, so
     * both buttons go through one like/unlike path.
     */
    public void setReplyView(ReplyView replyView){
        this.replyView = replyView;
        replyView.getLikeBtnView().setLikeListener(likeListener);
        notifyItemChanged(0);
    }

    /**
     * Header button clicks are routed by view id; an id not listed below does nothing.
     */
    View.OnClickListener headlistener =new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.btn_add_care:
                    // The button is disabled here; the success and error callbacks below turn it
                    // back on once the request finishes.
                    v.setClickable(false);
                    if (mActivity.isLogin()) {
                        // isfollow equal to "1" means the tap unfollows; any other value means it
                        // follows.
                        if(mInfo != null && "1".equals(mInfo.isfollow)){//取消关注
                            mActivity.cacelCare(mInfo.uid, new BaseActivity.SingleOperationCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    // On success the model is updated, an IFollow with the uid and
                                    // new state is broadcast so other screens can update, and the
                                    // button is restyled in place without redrawing item 0.
                                    mInfo.isfollow = "0";
                                    Bundle data = new Bundle();
                                    IFollow follow = new IFollow();
                                    follow.id = mInfo.uid;
                                    follow.isfollow = mInfo.isfollow;
                                    data.putParcelable("follow", follow);
                                    mActivity.sendActionBroadcast("cn.lannedor.flygift.emoji.cancel_care", data);
                                    ((Button) v).setTextColor(mActivity.getResources().getColor(R.color.green));
                                    ((Button) v).setBackgroundResource(R.drawable.shape_btn_green_bound);
                                    ((Button) v).setText(R.string.care);
                                    ((Button) v).setClickable(true);
                                    b_2.a(mActivity, "u_QuxiaoGuanZhuAction");
                                    DialogUtils.showToast(mActivity, R.string.cancel_care_success);
                                }

                                @Override
                                public void onError(String e) {
                                    // On failure the model is set back to followed and the gray
                                    // followed style is restored.
                                    mInfo.isfollow = "1";
                                    ((Button) v).setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                                    ((Button) v).setBackgroundResource(R.drawable.shape_btn_gray_bound);
                                    ((Button) v).setText(R.string.has_care);
                                    ((Button) v).setClickable(true);
                                    DialogUtils.showToast(mActivity, R.string.cancel_care_fail);
                                }

                                @Override
                                public void onStart() {

                                }
                            });
                        }else{
                            if(mInfo != null){
                                // 调用接口进行关注操作
                                mActivity.addCare(mInfo.uid, new BaseActivity.SingleOperationCallback() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        // Mirror of the unfollow path: it marks the model
                                        // followed, broadcasts the add_care action and restyles
                                        // the button gray.
                                        mInfo.isfollow = "1";
                                        Bundle data = new Bundle();
                                        IFollow follow = new IFollow();
                                        follow.id = mInfo.uid;
                                        follow.isfollow = mInfo.isfollow;
                                        data.putParcelable("follow", follow);
                                        mActivity.sendActionBroadcast("cn.lannedor.flygift.emoji.add_care", data);

                                        ((Button) v).setTextColor(mActivity.getResources().getColor(R.color.text_gray));
                                        ((Button) v).setBackgroundResource(R.drawable.shape_btn_gray_bound);
                                        ((Button) v).setText(R.string.has_care);
                                        ((Button) v).setClickable(true);
                                        b_2.a(mActivity, "u_GuanZhuButtonAction");
                                        DialogUtils.showToast(mActivity, R.string.care_success);
                                    }

                                    @Override
                                    public void onError(String e) {
                                        // On failure the model is set back to not followed and the
                                        // green style is restored.
                                        mInfo.isfollow = "0";
                                        ((Button) v).setTextColor(mActivity.getResources().getColor(R.color.green));
                                        ((Button) v).setBackgroundResource(R.drawable.shape_btn_green_bound);
                                        ((Button) v).setText(R.string.care);
                                        ((Button) v).setClickable(true);
                                        DialogUtils.showToast(mActivity, R.string.care_fail);
                                    }
                                });
                            }
                        }
                    } else {
                        mActivity.toLogin();
                    }

                    break;
                case R.id.rl_emoji_detail_user:
                    toUserDetail();
                    break;
                case R.id.tv_emoji_detail_num:
                    // The like list opens only when there is at least one liker to show.
                    if(mInfo != null && mInfo.likelist != null && mInfo.likelist.size() > 0){
                        Bundle data = new Bundle();
                        data.putString("LikeUsers:eid", mInfo.id);
                        mActivity.toActivity(LikeUsersActivity.class, data);
                    }
                    break;
                case R.id.btn_send_to_friend:
                    if(mInfo != null){
                        // Same 142 fallback as the header image when gif_delay does not parse.
                        int delay = 142;
                        try {
                            delay = Integer.valueOf(mInfo.gif_delay);
                        } catch (Exception e) { }
                        sendToWechat(mInfo.gif_jpg,delay);
                        b_2.a(mActivity, "u_useWechatAction");
                    }
                    break;
                case R.id.btn_guide_collect:
                    collectWechat();
                    b_2.a(mActivity, "u_shouCangGuideAction");
                    break;
            }
        }
    };

    /**
     * Avatar strip callbacks. onItem checks pos against likelist's size, so an index past the end
     * does nothing.
     */
    AvatarsView.OnTouchCallback touchCallback = new AvatarsView.OnTouchCallback() {

        @Override
        public void onItem(View v, int pos) {
            // A valid pos opens the profile of that liker.
            if(mInfo != null && mInfo.likelist != null && mInfo.likelist.size() > pos){
                CareUserInfo info = mInfo.likelist.get(pos);
                Bundle data = new Bundle();
                data.putString("useractivity:extra_id", info.uid);
                mActivity.toActivity(UserCenterActivity.class, data);
            }
        }

        @Override
        public void onAll(View v) {
            // Opens the full liker list for this emoji.
            if(mInfo != null){
                Bundle data = new Bundle();
                data.putString("LikeUsers:eid", mInfo.id);
                mActivity.toActivity(LikeUsersActivity.class, data);
            }
        }
    };

    /**
     * 显示更多的菜单
     */
    private View.OnClickListener showMoreMenuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With the reply bar idle, the share dialog opens, which requires mActivity to be a
            // NewEmojiDetailActivity. Otherwise the tap closes the reply bar unless its guide is
            // showing.
            Logger.info("showMoreMenuListener");
            if(replyView != null){
                if(replyView.getStatus() == ReplyView.Status.NORMAL){
                    ((NewEmojiDetailActivity)mActivity).showShareDialog();
                }else{
                    if(!replyView.isShowGuide()){
                        replyView.hideReply();
                    }
                }
            }else{
                Logger.info("replyView null");
            }
        }
    };

    /**
     * 跳转到用户详情页
     */
    private void toUserDetail() {
        // Sends the author id and the whole EmojiInfo as a Parcelable to the profile screen.
        if(mInfo != null){
            Bundle data = new Bundle();
            data.putString("useractivity:extra_id",mInfo.uid);
            data.putParcelable("useractivity:extra_care",mInfo);
            mActivity.toActivity(UserCenterActivity.class, data);
        }
    }

    /**
     * One listener instance serves every comment row; each click reads its RecommentInfo from the
     * view's tag.
     */
    onClickListener listener=new onClickListener();
    private class onClickListener implements View.OnClickListener
    {
        /**
         * A tag that is missing or not a RecommentInfo leaves info null, and then the click does
         * nothing.
         */
        @Override
        public void onClick(View v) {
            RecommentInfo info = null;
            try {
                info = (RecommentInfo) v.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(info != null){
                Bundle data = new Bundle();
                switch (v.getId()) {
                    case R.id.gif_left_view_img:
                    case R.id.gif_right_view_img:
                        // A logged-in user may open the emoji when popen is "1" or when the
                        // comment's uid is their own id. A logged-out user may open it only when
                        // popen is "1". In every other case the locked alert is shown instead.
                        if (mActivity != null && mActivity.getCurrentUser() != null) {
                            if (("1".equals(info.popen) || info.uid
                                    .equals(mActivity.getCurrentUser().id))) {
                                data.putString("emoji_detail:eid", info.eid);
                                mActivity.toActivity(NewEmojiDetailActivity.class, data);
                            } else {
                                DialogUtils.showAlertDialog(mActivity, -1, "",
                                        mActivity.getString(R.string.emoji_locked));
                            }
                        } else {
                            if ("1".equals(info.popen)) {
                                data.putString("emoji_detail:eid", info.eid);
                                mActivity.toActivity(NewEmojiDetailActivity.class, data);
                            } else {
                                DialogUtils.showAlertDialog(mActivity, -1, "",
                                        mActivity.getString(R.string.emoji_locked));
                            }
                        }
                        break;
                    case R.id.ll_left_comment_item:
                    case R.id.ll_right_comment_item:
                        // A row tap goes to the owner through mItemListener, which does nothing
                        // when it is null.
                        if(mItemListener != null){
                            mItemListener.onItemListener(info);
                        }
                        break;
                    case R.id.iv_left_comment_avatar:
                    case R.id.iv_right_comment_avatar:
                        // An avatar tap opens the commenter's profile.
                        data.putString("useractivity:extra_id", info.uid);
                        mActivity.toActivity(UserCenterActivity.class, data);
                        break;
                }
            }
        }

    }

    /**
     * Shared by the header like button and the reply bar's button. Model changes happen only in
     * the success callbacks; on error the tapped view is reverted without animation.
     */
    LikeBtnView.LikeListener likeListener = new LikeBtnView.LikeListener() {

        @Override
        public boolean isLogin() {
            return mActivity.isLogin();
        }

        @Override
        public void toLogin() {
            mActivity.toLogin();
        }

        @Override
        public void unLike(final LikeBtnView view) {
            if(mInfo != null){
                mActivity.cacelEmojiLike(mInfo.id, new BaseActivity.SingleOperationCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        // The new count is copied from the tapped button's current number. The
                        // user's avatar is then removed locally, the header is redrawn and the
                        // updated EmojiInfo is broadcast as item_change.
                        mInfo.islike = "0";
                        mInfo.likes = "" + view.getLikeNum();

                        removeLikeAvatar();//取消本地点赞头像
                        notifyItemChanged(0);
                        Bundle data = new Bundle();
                        data.putParcelable("data", mInfo);
                        mActivity.sendActionBroadcast("cn.lannedor.flygift.emoji.item_change", data);
                    }

                    @Override
                    public void onError(String e) {
                        // Restores the liked look without animation because the server call
                        // failed.
                        view.likeNoAnima();
                    }
                });
            }
        }

        // Like path: on success it marks islike "1", copies the button's count, puts the user's
        // avatar first (addLikeAvatar redraws the header) and broadcasts item_change.
        @Override
        public void like(final LikeBtnView view) {
            if(mInfo != null){
                // 调用接口进行点赞操作
                mActivity.addEmojiLike(mInfo.id, new BaseActivity.SingleOperationCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        mInfo.islike = "1";
                        mInfo.likes = "" + view.getLikeNum();
                        addLikeAvatar();
                        Bundle data = new Bundle();
                        data.putParcelable("data", mInfo);
                        mActivity.sendActionBroadcast("cn.lannedor.flygift.emoji.item_change", data);
                        b_2.a(mActivity, "u_dianZanAction");
                    }

                    @Override
                    public void onError(String e) {
                        // Restores the unliked look without animation because the server call
                        // failed.
                        view.unLikeNoAnima();
                    }
                });
            }
        }
    };

    /**
     * 移除本地点赞的用户头像
     */
    private void removeLikeAvatar(){
        // Only the first entry whose uid matches the current user id is removed, and nothing
        // happens when none matches. For example [A, me, B, me] becomes [A, B, me]. The header is
        // redrawn only after a removal.
        if(mInfo != null && mInfo.likelist != null){
            String userId = mActivity.getCurrentUserId();
            int index = -1;
            for(int i = 0;i < mInfo.likelist.size();i++){
                CareUserInfo info = mInfo.likelist.get(i);
                if(!TextUtils.isEmpty(info.uid) && info.uid.equals(userId)){//只取第一个
                    index = i;
                    break;
                }
            }
            if(index != -1){
                mInfo.likelist.remove(index);
                notifyItemChanged(0);
            }
        }
    }

    /**
     * 添加本地点赞的用户头像
     */
    private void addLikeAvatar(){
        // For a non-empty list, an existing entry for the current user is moved to the front; if
        // there is none, a new entry is prepended, but only when getCurrentUser returns a user.
        // For example [A, me, B] becomes [me, A, B].
        if(mInfo != null){
            if(mInfo.likelist != null && mInfo.likelist.size() > 0){
                String userId = mActivity.getCurrentUserId();
                int index = -1;
                for(int i = 0;i < mInfo.likelist.size();i++){
                    CareUserInfo info = mInfo.likelist.get(i);
                    if(!TextUtils.isEmpty(info.uid) && info.uid.equals(userId)){//只取第一个
                        index = i;
                        break;
                    }
                }
                CareUserInfo info = new CareUserInfo();
                CareUserInfo cache = null;
                UserInfo userInfo = mActivity.getCurrentUser();

                // Both avatar fields of the new entry take the user's full avatar value.
                if(index == -1){
                    if(userInfo != null){
                        info.uid = userInfo.id;
                        info.avatar = userInfo.avatar;
                        info.avatar_thumb = userInfo.avatar;
                        mInfo.likelist.add(0, info);
                    }
                }else{
                    cache = mInfo.likelist.get(index);
                    mInfo.likelist.remove(index);
                    mInfo.likelist.add(0, cache);
                }
                notifyItemChanged(0);
            }else{
                // A null or empty list is replaced by a new list holding one entry for the current
                // user; the entry is added even when getCurrentUser is null, leaving its fields
                // unset.
                mInfo.likelist = new ArrayList<CareUserInfo>();
                CareUserInfo info = new CareUserInfo();
                UserInfo userInfo = mActivity.getCurrentUser();
                if(userInfo != null){
                    info.uid = userInfo.id;
                    info.avatar = userInfo.avatar;
                    info.avatar_thumb = userInfo.avatar;
                }
                mInfo.likelist.add(info);
                notifyItemChanged(0);
            }
        }
    }

    /**
     * Applied only on the next header bind; no redraw is requested here.
     */
    public void setTransitionName(String name) {
        mTransitionName = name;
    }

    /**
     * true enables the one-time deferred load and uses the emoji_detail string as the transition
     * name; false clears the name to "". Neither case redraws the header.
     */
    public void setTranslation(boolean isTranslation){
        this.isTranslation = isTranslation;
        if(this.isTranslation){
            mTransitionName = mActivity.getString(R.string.emoji_detail);
        }else
        mTransitionName = "";
    }

    /**
     * The converted file and its thumbnail are named after the last path segment of uri, placed in
     * the share and thumb cache directories; for example a uri ending in "x.gif" gives
     * sharePath/x.gif and thumbPath/x.gif. The loading indicator is shown from onStart until
     * onError or onComplete, and the share to WeChat runs only after conversion completes.
     */
    private void sendToWechat(String uri, int delay) {
        final IWXAPI mWXAPI = WXAPIFactory.createWXAPI(mActivity,"YOUR_WECHAT_APP_ID");
        final Uri url = Uri.parse(uri);
        final File gifFile = new File(CacheDirectory.getInstance().getSharePath(),url.getLastPathSegment());
        final File thumbFile = new File(CacheDirectory.getInstance().getThumbPath(),url.getLastPathSegment());

        EmojiConverter.loadAndMakeGif(uri, gifFile.getPath(),thumbFile.getPath(), delay, new EmojiConverter.ConvertCallback() {
            @Override
            public void onStart() {
                if(mActivity != null){
                    mActivity.showLoading();
                }
            }

            @Override
            public void onError() {
                if(mActivity != null){
                    mActivity.hideLoading();
                }
            }

            @Override
            public void onComplete(String mSavePath, String thumbPath) {
                if(mActivity != null){
                    mActivity.hideLoading();
                }
                ShareHelper.shareEmoji(mWXAPI,mSavePath,thumbPath);
            }
        });
    }

    /**
     * Spannable绿色
     * @param s
     * @return
     */
    private SpannableString getSpannableString(String s){
        // Colors the whole string green. s must be non-null because its length is read.
        SpannableString span = new SpannableString(s);
        span.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.green)),0,s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 收藏到微信
     */
    private void collectWechat(){
        // Opens the in-app web page for collecting to WeChat, titled with the collect_to_wechat
        // string.
        Bundle data = new Bundle();
        data.putString("webViewActivity:title", mActivity.getString(R.string.collect_to_wechat));
        data.putString("webViewActivity:url", "http://m.emojiapp.example/index.php?g=fica&m=Mobile&a=collection");
        mActivity.toActivity(WebViewActivity.class, data);
    }

    /**
     * onItemListener receives a tapped comment row; hideKeyboard is called when the bare area of a
     * row is tapped.
     */
    public interface onItemListener{
        void onItemListener(RecommentInfo info);
        void hideKeyboard();
    }
}
