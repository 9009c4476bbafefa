/*
 * Backs a ViewPager of banner images and turns a tap on a banner into navigation chosen by its
 * link_type. instantiateItem builds a center-cropped ImageView for each page, loads the banner
 * image into it and attaches a click handler. destroyItem removes that same view, and
 * isViewFromObject matches on identity because the view itself is the page key. clickItem
 * dispatches link types 31 to 37 to helpers that either start an activity through the held
 * BaseActivity with a Bundle, or send an app-level broadcast. Both paths reach the activity
 * through a weak reference taken in the constructor.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.BannerInfo;
import cn.lannedor.flygift.emoji.bean.ShareInfo;
import cn.lannedor.flygift.emoji.tools.ImageLoaderHelper;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.ui.activity.TopicDetailActivity;
import cn.lannedor.flygift.emoji.ui.activity.UserCenterActivity;
import cn.lannedor.flygift.emoji.ui.activity.WebViewActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerAdapter extends PagerAdapter {
    /**
     * Link-type codes compared against BannerInfo.link_type in clickItem; any other value falls to
     * the default branch and does nothing.
     */
    private static final int TYPE_ACTIVITY = 31;
    private static final int TYPE_EMOJI = 32;
    private static final int TYPE_CHANEL = 33;
    private static final int TYPE_USER = 34;
    private static final int TYPE_CAMERA = 35;
    private static final int TYPE_WEB = 36;
    private static final int TYPE_VIDEO = 37;

    private List<BannerInfo> mData = null;

    private WeakReference<BaseActivity> mRefer = null;

    public BannerAdapter(BaseActivity activity, List<BannerInfo> data) {
        mData = data;
        mRefer = new WeakReference<>(activity);
        // Base context of the activity, captured once at construction.
        mContext = activity.getBaseContext();
    }

    private Context mContext;

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView iv = new ImageView(mRefer.get());

        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Because getCount equals the list size, position stays below the size and the modulo
        // leaves it unchanged, e.g. page 3 of 5 banners loads item 3.
        ImageLoaderHelper.displayImage2(mData.get(position % mData.size()).image, iv);

        iv.setBackgroundResource(R.color.while_07);

        container.addView(iv, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is looked up again at click time from the captured position, so the
                // tap acts on whatever element sits at that index when it happens.
                BannerInfo info = mData.get(position % mData.size());
                clickItem(info);
            }
        });

        return iv;
    }

    public void clickItem(BannerInfo info) {
        // A null banner does nothing; the camera and video types ignore url, and every other
        // handled type passes info.url unchanged to its helper.
        if (info != null) {
            switch (info.link_type) {
                case TYPE_CAMERA:
                    mRefer.get().toCameraActivity();
                    break;
                case TYPE_ACTIVITY:
                    toTopicActivity(info.url);
                    break;
                case TYPE_CHANEL:
                    toChannel(info.url);
                    break;
                case TYPE_EMOJI:
                    toEmojiDetail(info.url);
                    break;
                case TYPE_USER:
                    toUserCenter(info.url);
                    break;
                case TYPE_VIDEO:
                    toVideo();
                    break;
                case TYPE_WEB:
                    toWeb(info.url);
                    break;
                default:

                    break;
            }
        }
    }

    private void toVideo() {
        // Only the action is sent; no extras accompany it.
        Intent intent = new Intent("cn.lannedor.flygift.emoji.video_category");
        mRefer.get().sendBroadcast(intent);
    }

    private void toChannel(String cid) {
        Intent intent = new Intent("cn.lannedor.flygift.emoji.change_category");
        // The banner url is forwarded as the category id under the "id" extra.
        intent.putExtra("id", cid);
        mRefer.get().sendBroadcast(intent);
    }

    private void toEmojiDetail(String eid) {
        Bundle bundle = new Bundle();
        bundle.putString("emoji_detail:eid", eid);
        mRefer.get().toActivity(NewEmojiDetailActivity.class, bundle);
    }

    private void toWeb(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("webViewActivity:url", url);
        mRefer.get().toActivity(WebViewActivity.class, bundle);
    }

    private void toUserCenter(String userID) {
        Bundle bundle = new Bundle();
        bundle.putString("useractivity:extra_id", userID);
        mRefer.get().toActivity(UserCenterActivity.class, bundle);
    }

    private void toTopicActivity(String url) {
        // Nothing happens when the url is empty or carries no aid value, so a malformed topic link
        // is a silent no-op.
        if (!TextUtils.isEmpty(url)) {
            String aid = parserUrl2Aid(url);
            if (!TextUtils.isEmpty(aid)) {
                Bundle bundle = new Bundle();
                bundle.putString("topic_detail_activity:aid", aid);
                mRefer.get().toActivity(TopicDetailActivity.class, bundle);
            }
        }

    }

    private void toWebActivity(String url, String sharetitle, String shareinfo, String shareimg) {
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            if (url.equals(url)) {
                ShareInfo info = new ShareInfo();
                info.sharetitle = sharetitle;
                info.shareimg = shareimg;
                info.shareinfo = shareinfo;
                info.url = url;
                bundle.putParcelable("wevViewActivity:share", info);


                bundle.putString("webViewActivity:url", url);
            } else {
                //话题也用webview
                bundle.putString("wevViewActivity:aid", url);
            }

            mRefer.get().toActivity(WebViewActivity.class, bundle);
        }
    }

    /**
     * Extracts the value after the last "aid=" up to the next '&', a NUL character or the end of
     * the string. For "page?x=1&aid=42&y=2" the split gives ["page?x=1&", "42&y=2"] and the loop
     * copies "42". Without "aid=", or with "aid=" at the very end (split drops the trailing empty
     * piece), the array has one element and the empty string is returned.
     */
    private String parserUrl2Aid(String url) {
        String aid = "";
        String[] aidStr = url.split("aid=");
        if (aidStr != null && aidStr.length >= 2) {
            String sub = aidStr[aidStr.length - 1];
            for (int i = 0; i < sub.length() && sub.charAt(i) != '&' && sub.charAt(i) != 0; i++) {
                aid += sub.charAt(i);
            }
            return aid;
        }
        return aid;
    }
}
