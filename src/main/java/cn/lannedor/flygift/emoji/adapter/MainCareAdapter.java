/*
 * Shows a list of users behind an optional header that opens the friends screen; each row holds
 * the user's avatar, name, relative time and up to four emoji tiles. createItemViewHolder attaches
 * shared click and like listeners once per holder. bindItemViewHolder fills the row and stores
 * either the row index or an EmojiInfo in view tags, and the listeners read those tags back at
 * click time. Follow and like requests go through the hosting BaseActivity, which also handles
 * login checks and navigation to the user center or the emoji detail screen. The follow and like
 * flags are updated in place in the list data, and the affected row is redrawn.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.IFollow;
import cn.lannedor.flygift.emoji.bean.NewCareInfo;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.SharedElementPairs;
import cn.lannedor.flygift.emoji.tools.TimeUtil;
import cn.lannedor.flygift.emoji.ui.activity.FriendsActivity;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.ui.activity.UserCenterActivity;
import cn.lannedor.flygift.emoji.widget.CircleImageView;
import cn.lannedor.flygift.emoji.widget.LikeBtnView;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;
import cn.lannedor.flygift.emoji.widget.SquareImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Items are NewCareInfo objects held by RecyclerHeaderAdapter. getItem and setItem take the list
 * index, while notifyItemChanged needs the adapter position, which is one higher when the header
 * is shown.
 */
public class MainCareAdapter extends RecyclerHeaderAdapter<NewCareInfo, RecyclerHeaderAdapter.ViewHolder> {

    /**
     * Host activity used for login state, follow and like requests, and starting other screens;
     * every listener in this adapter depends on it.
     */
    private BaseActivity mActivity = null;

    public MainCareAdapter(BaseActivity activity, List<NewCareInfo> list) {
        super(list);
        this.mActivity = activity;
    }


    private HashMap<String, MainCareEmojiAdapter> hashMap = new HashMap<>();


    @Override
    public ViewHolder createHeadViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_care_top, null);
        // A header click opens FriendsActivity only for a logged-in user; otherwise it starts the
        // host's login flow instead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity.isLogin()) {
                    Intent intent = new Intent(v.getContext(),
                            FriendsActivity.class);
                    v.getContext().startActivity(intent);
                } else {
                    mActivity.toLogin();
                }
            }
        });
        return new HeadViewHolder(view);
    }

    @Override
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // These listeners are set once here and shared by every row. Which row or emoji a click
        // concerns is decided later from the tags that bindItemViewHolder puts on the views.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_care_item, null);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        // All four like buttons are given the same pair of background drawables.
        viewHolder.likeEmojiDetailOne.setLikeBtnBackground(R.drawable.v21_btn_like, R.drawable.v21_btn_likehover);
        viewHolder.likeEmojiDetailTwo.setLikeBtnBackground(R.drawable.v21_btn_like, R.drawable.v21_btn_likehover);
        viewHolder.likeEmojiDetailThree.setLikeBtnBackground(R.drawable.v21_btn_like, R.drawable.v21_btn_likehover);
        viewHolder.likeEmojiDetailFour.setLikeBtnBackground(R.drawable.v21_btn_like, R.drawable.v21_btn_likehover);
        viewHolder.btnUserCare.setOnClickListener(clickListener);
        viewHolder.circleImgAvatar.setOnClickListener(clickListener);
        viewHolder.flItemOne.setOnClickListener(clickListener);
        viewHolder.flItemTwo.setOnClickListener(clickListener);
        viewHolder.flItemThree.setOnClickListener(clickListener);
        viewHolder.flItemFour.setOnClickListener(clickListener);
        viewHolder.likeEmojiDetailOne.setLikeListener(likeListener);
        viewHolder.likeEmojiDetailTwo.setLikeListener(likeListener);
        viewHolder.likeEmojiDetailThree.setLikeListener(likeListener);
        viewHolder.likeEmojiDetailFour.setLikeListener(likeListener);
        return viewHolder;
    }

    /**
     * Handles every like button in the list. Each button's tag holds the EmojiInfo it stands for,
     * set during binding; a button with no tag triggers no request.
     */
    LikeBtnView.LikeListener likeListener = new LikeBtnView.LikeListener() {
        @Override
        public boolean isLogin() {
            return mActivity.isLogin();
        }

        @Override
        public void like(final LikeBtnView view) {
            final EmojiInfo info = (EmojiInfo) view.getTag();
            if (info != null) {
                Logger.info("like:" + info.title);
                // islike is set to "1" only after the request succeeds; on error the button is
                // switched back to unliked without animation, so it matches the data again.
                mActivity.addEmojiLike(info.id, new BaseActivity.SingleOperationCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String message) {
                        info.islike = "1";
                    }

                    @Override
                    public void onError(String message) {
                        view.unLikeNoAnima();
                    }
                });
            }

        }

        @Override
        public void toLogin() {
            mActivity.toLogin();
        }

        @Override
        public void unLike(final LikeBtnView view) {
            final EmojiInfo info = (EmojiInfo) view.getTag();
            if (info != null) {
                Logger.info("unlike:" + info.title);
                // Mirror of like: islike becomes "0" on success, and a failure puts the button
                // back to liked without animation.
                mActivity.cacelEmojiLike(info.id, new BaseActivity.SingleOperationCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String message) {
                        info.islike = "0";
                    }

                    @Override
                    public void onError(String message) {
                        view.likeNoAnima();
                    }
                });
            }
        }
    };

    /**
     * Copies the row's follow flag and user id into every emoji of the row, then opens the detail
     * screen at the given emoji index. This way each EmojiInfo passed on carries its author's
     * follow state. For example, a tap on the third tile calls this method with index 2.
     */
    private void addFollowToActivity(int position, int index, View view) {
        NewCareInfo data = getItem(position);
        if (data != null) {

            for (int i = 0; i < data.emojis.size(); i++) {
                data.emojis.get(i).isfollow = data.isfollow;
                data.emojis.get(i).uid = data.user.id;
            }
        }
        toEmojiDetailActivity(data.emojis, index, view);
    }

    View.OnClickListener toUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewCareInfo nCare = (NewCareInfo) v.getTag();
            IFollow iFollow = new IFollow();
            iFollow.id = nCare.user.id;
            iFollow.isfollow = nCare.isfollow;
            toUserCenterActivity(nCare.user.id, iFollow);
        }
    };

    /**
     * Shared by the care button, the avatar and the four tiles. Each of these views is tagged with
     * the row's list index, so the int cast and getItem find the row that was clicked.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int position = (int) v.getTag();
            final NewCareInfo data = getItem(position);
            switch (v.getId()) {
                case R.id.btn_user_care:
                    if (data != null) {
                        // Only an unfollowed row ("0") reacts. The flag is set to "1" and the row
                        // is redrawn before the request is sent, which hides the care button at
                        // once.
                        if ("0".equals(data.isfollow)) {
                            data.isfollow = "1";
                            // Adding one when the header is shown turns the list index into the
                            // adapter position; for example, row 0 is adapter position 1 when the
                            // header is present.
                            notifyItemChanged(isShowHead() ? position + 1 : position);
                            mActivity.addCare(data.user.id, new BaseActivity.SingleOperationCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(String message) {
                                    data.isfollow = "1";
                                    // On success the flag that was already set is confirmed. On
                                    // error the flag goes back to "0", so the care button
                                    // reappears when the row is redrawn.
                                    setItem(position, data);
                                    notifyItemChanged(isShowHead() ? position + 1 : position);
                                }

                                @Override
                                public void onError(String message) {
                                    data.isfollow = "0";
                                    setItem(position, data);
                                    notifyItemChanged(isShowHead() ? position + 1 : position);
                                }
                            });
                        }
                    }
                    break;
                // The avatar opens that user's center, passing the user id and the current follow
                // flag in an IFollow.
                case R.id.circle_img_avatar:
                    if (data != null) {
                        IFollow iFollow = new IFollow();
                        iFollow.id = data.user.id;
                        iFollow.isfollow = data.isfollow;
                        toUserCenterActivity(data.user.id, iFollow);
                    }
                    break;
                case R.id.fl_item_one:
                    addFollowToActivity(position, 0, v);
                    break;
                case R.id.fl_item_two:
                    // Tiles two and four check the emoji count first and do nothing when the row
                    // has too few emojis.
                    if (data.emojis.size() >= 2)
                        addFollowToActivity(position, 1, v);
                    break;
                case R.id.fl_item_three:
                    addFollowToActivity(position, 2, v);
                    break;
                case R.id.fl_item_four:
                    // With exactly four emojis, the fourth tile opens the detail screen at index
                    // 3. With more than four, that tile shows the "+n" overlay and opens the user
                    // center instead.
                    if (data.emojis.size() >= 4) {
                        if (data.emojis.size() > 4) {
                            IFollow iFollow = new IFollow();
                            iFollow.id = data.user.id;
                            iFollow.isfollow = data.isfollow;
                            toUserCenterActivity(data.user.id, iFollow);
                        } else addFollowToActivity(position, 3, v);
                    }
                    break;
            }
        }
    };

    /**
     * Parses the emoji's gif_delay string and falls back to 142 when the value is null or not an
     * integer. For example, "80" gives 80 and "abc" gives 142.
     */
    private int getDelay(EmojiInfo info) {
        int gif_delay = 142;
        try {
            gif_delay = Integer.valueOf(info.gif_delay);
        } catch (Exception e) {
        }
        return gif_delay;
    }

    @Override
    public void bindItemViewHolder(ViewHolder holder, int position) {
        // Only item holders are filled; a holder of any other type is left as it is.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            final NewCareInfo data = getItem(position);
            if (data != null) {
                ImageLoaderHelper.displayImage2(data.user.avatar_thumb, viewHolder.circleImgAvatar);
                viewHolder.tvUserName.setText(data.user.uname);
                // last_time must parse as a long; TimeUtil turns it into the relative time text.
                viewHolder.tvUserTime.setText(TimeUtil.formatRelativeTime(Long.parseLong(data.last_time)));
                // The care button shows only while the user is not followed. The recommend label
                // hides only for the exact value "0", so null or any other value shows it.
                if ("1".equals(data.isfollow)) viewHolder.btnUserCare.setVisibility(View.GONE);
                else viewHolder.btnUserCare.setVisibility(View.VISIBLE);
                if ("0".equals(data.recommend)) viewHolder.tvRecommend.setVisibility(View.GONE);
                else viewHolder.tvRecommend.setVisibility(View.VISIBLE);
                // The number of tiles shown is capped at four; for example, seven emojis give size
                // 4 and a "+3" label on the fourth tile. An empty list matches no case and leaves
                // the tiles untouched.
                int size = data.emojis.size() > 4 ? 4 : data.emojis.size();
                switch (size) {
                    case 1:
                        // With one emoji the bottom row is hidden, and tile two is made INVISIBLE
                        // rather than GONE, so it still keeps its space in the layout.
                        viewHolder.llBottom.setVisibility(View.GONE);
                        viewHolder.flItemTwo.setVisibility(View.INVISIBLE);
                        viewHolder.ivSquareImgOne.setUri(data.emojis.get(0).gif_jpg, getDelay(data.emojis.get(0)));
                        viewHolder.likeEmojiDetailOne.setLikeNum("1".equals(data.emojis.get(0).islike));
                        viewHolder.flItemOne.setTag(position);
                        viewHolder.likeEmojiDetailOne.setTag(data.emojis.get(0));
                        break;
                    case 2:
                        viewHolder.llBottom.setVisibility(View.GONE);
                        viewHolder.flItemTwo.setVisibility(View.VISIBLE);
                        viewHolder.ivSquareImgOne.setUri(data.emojis.get(0).gif_jpg, getDelay(data.emojis.get(0)));
                        viewHolder.likeEmojiDetailOne.setLikeNum("1".equals(data.emojis.get(0).islike));
                        viewHolder.ivSquareImgTwo.setUri(data.emojis.get(1).gif_jpg, getDelay(data.emojis.get(1)));
                        viewHolder.likeEmojiDetailTwo.setLikeNum("1".equals(data.emojis.get(1).islike));
                        viewHolder.flItemOne.setTag(position);
                        viewHolder.flItemTwo.setTag(position);
                        viewHolder.likeEmojiDetailOne.setTag(data.emojis.get(0));
                        viewHolder.likeEmojiDetailTwo.setTag(data.emojis.get(1));
                        break;
                    case 3:
                        // With three emojis the bottom row is shown, but tile four stays
                        // invisible.
                        viewHolder.llBottom.setVisibility(View.VISIBLE);
                        viewHolder.flItemTwo.setVisibility(View.VISIBLE);
                        viewHolder.flItemFour.setVisibility(View.INVISIBLE);
                        viewHolder.ivSquareImgOne.setUri(data.emojis.get(0).gif_jpg, getDelay(data.emojis.get(0)));
                        viewHolder.likeEmojiDetailOne.setLikeNum("1".equals(data.emojis.get(0).islike));
                        viewHolder.ivSquareImgTwo.setUri(data.emojis.get(1).gif_jpg, getDelay(data.emojis.get(1)));
                        viewHolder.likeEmojiDetailTwo.setLikeNum("1".equals(data.emojis.get(1).islike));
                        viewHolder.ivSquareImgThree.setUri(data.emojis.get(2).gif_jpg, getDelay(data.emojis.get(2)));
                        viewHolder.likeEmojiDetailThree.setLikeNum("1".equals(data.emojis.get(2).islike));
                        viewHolder.flItemOne.setTag(position);
                        viewHolder.flItemTwo.setTag(position);
                        viewHolder.flItemThree.setTag(position);
                        viewHolder.likeEmojiDetailOne.setTag(data.emojis.get(0));
                        viewHolder.likeEmojiDetailTwo.setTag(data.emojis.get(1));
                        viewHolder.likeEmojiDetailThree.setTag(data.emojis.get(2));
                        break;
                    case 4:
                        viewHolder.llBottom.setVisibility(View.VISIBLE);
                        viewHolder.flItemTwo.setVisibility(View.VISIBLE);
                        viewHolder.flItemFour.setVisibility(View.VISIBLE);
                        // With more than four emojis, the fourth tile gets the dark overlay and
                        // the count of the remaining emojis instead of a like button; for example,
                        // six emojis show "+2".
                        if (data.emojis.size() > 4) {
                            viewHolder.ivBlack.setVisibility(View.VISIBLE);
                            viewHolder.likeEmojiDetailFour.setVisibility(View.GONE);
                            viewHolder.tvEmojiExNum.setText("+" + (data.emojis.size() - 4));
                            viewHolder.tvEmojiExNum.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.ivBlack.setVisibility(View.GONE);
                            viewHolder.likeEmojiDetailFour.setLikeNum("1".equals(data.emojis.get(3).islike));
                            viewHolder.likeEmojiDetailFour.setVisibility(View.VISIBLE);
                            viewHolder.tvEmojiExNum.setVisibility(View.GONE);
                        }
                        viewHolder.ivSquareImgOne.setUri(data.emojis.get(0).gif_jpg, getDelay(data.emojis.get(0)));
                        viewHolder.likeEmojiDetailOne.setLikeNum("1".equals(data.emojis.get(0).islike));
                        viewHolder.ivSquareImgTwo.setUri(data.emojis.get(1).gif_jpg, getDelay(data.emojis.get(1)));
                        viewHolder.likeEmojiDetailTwo.setLikeNum("1".equals(data.emojis.get(1).islike));
                        viewHolder.ivSquareImgThree.setUri(data.emojis.get(2).gif_jpg, getDelay(data.emojis.get(2)));
                        viewHolder.likeEmojiDetailThree.setLikeNum("1".equals(data.emojis.get(2).islike));
                        viewHolder.ivSquareImgFour.setUri(data.emojis.get(3).gif_jpg, getDelay(data.emojis.get(3)));
                        // Tile frames carry the row index for clickListener, and like buttons
                        // carry their EmojiInfo for likeListener.
                        viewHolder.flItemOne.setTag(position);
                        viewHolder.flItemTwo.setTag(position);
                        viewHolder.flItemThree.setTag(position);
                        viewHolder.flItemFour.setTag(position);
                        viewHolder.likeEmojiDetailOne.setTag(data.emojis.get(0));
                        viewHolder.likeEmojiDetailTwo.setTag(data.emojis.get(1));
                        viewHolder.likeEmojiDetailThree.setTag(data.emojis.get(2));
                        viewHolder.likeEmojiDetailFour.setTag(data.emojis.get(3));
                        break;
                }
            }
            // These two tags are set even when data is null, so the care button and the avatar
            // always carry the current index.
            viewHolder.btnUserCare.setTag(position);
            viewHolder.circleImgAvatar.setTag(position);
        }
    }

    @Override
    public void bindHeadViewHolder(ViewHolder holder, int position) {
    }

    /**
     * Holds the row views, which ButterKnife binds in the constructor. The fields are not private
     * so the binder can assign them.
     */
    public static class ItemViewHolder extends ViewHolder {

        @Bind(R.id.circle_img_avatar)
        CircleImageView circleImgAvatar;
        @Bind(R.id.tv_user_name)
        TextView tvUserName;
        @Bind(R.id.tv_user_time)
        TextView tvUserTime;
        @Bind(R.id.btn_user_care)
        Button btnUserCare;
        @Bind(R.id.tv_recommend)
        TextView tvRecommend;
        @Bind(R.id.iv_square_img_one)
        SquareGifDraweeView ivSquareImgOne;
        @Bind(R.id.like_emoji_detail_one)
        LikeBtnView likeEmojiDetailOne;
        @Bind(R.id.fl_item_one)
        FrameLayout flItemOne;
        @Bind(R.id.iv_square_img_two)
        SquareGifDraweeView ivSquareImgTwo;
        @Bind(R.id.like_emoji_detail_two)
        LikeBtnView likeEmojiDetailTwo;
        @Bind(R.id.fl_item_two)
        FrameLayout flItemTwo;
        @Bind(R.id.ll_top)
        LinearLayout llTop;
        @Bind(R.id.iv_square_img_three)
        SquareGifDraweeView ivSquareImgThree;
        @Bind(R.id.like_emoji_detail_three)
        LikeBtnView likeEmojiDetailThree;
        @Bind(R.id.fl_item_three)
        FrameLayout flItemThree;
        @Bind(R.id.iv_square_img_four)
        SquareGifDraweeView ivSquareImgFour;
        @Bind(R.id.fl_black)
        SquareImageView ivBlack;
        @Bind(R.id.tv_emoji_ex_num)
        TextView tvEmojiExNum;
        @Bind(R.id.like_emoji_detail_four)
        LikeBtnView likeEmojiDetailFour;
        @Bind(R.id.fl_item_four)
        FrameLayout flItemFour;
        @Bind(R.id.ll_bottom)
        LinearLayout llBottom;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for the header inflated in createHeadViewHolder; its two image views are bound, but
     * this adapter never changes them.
     */
    public static class HeadViewHolder extends ViewHolder {

        @Bind(R.id.iv_care_top_icon)
        ImageView ivCareTopIcon;
        @Bind(R.id.iv_care_top_direction)
        ImageView ivCareTopDirection;

        public HeadViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Opens UserCenterActivity through the host, passing the user id under useractivity:extra_id
     * and the follow state under useractivity:extra_care.
     */
    private void toUserCenterActivity(String uid, IFollow iFollow) {
        Bundle bundle = new Bundle();
        bundle.putString("useractivity:extra_id", uid);
        bundle.putParcelable("useractivity:extra_care", iFollow);
        mActivity.toActivity(UserCenterActivity.class, bundle);
    }

    /**
     * Opens NewEmojiDetailActivity with type 1, the starting index and the row's emojis. Here
     * position is the emoji index, not the row index.
     */
    private void toEmojiDetailActivity(List<EmojiInfo> emojiInfos, int position, View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("emoji_detail:type", 1);
        bundle.putInt("emoji_detail:position", position);
        bundle.putParcelableArrayList("emoji_detail:list", (ArrayList) emojiInfos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //在5.0以上添加共享元素动画
            // The clicked tile is paired with the emoji_detail string as its transition name, and
            // SharedElementPairs builds the pair array that is handed to the host.
            Pair<View, String>[] pairs = SharedElementPairs.getSharedElementPairs(mActivity, false, new Pair<>(view, mActivity.getString(R.string.emoji_detail)));
            mActivity.startActivity(NewEmojiDetailActivity.class, pairs, bundle);
        } else {
            mActivity.toActivity(NewEmojiDetailActivity.class, bundle);
        }
    }


}
