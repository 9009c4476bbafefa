/*
 * Pages through a fixed list of ImageViews in a ViewPager, one page per view. instantiateItem adds
 * that page's own view to the container and returns it as the page key, which is why
 * isViewFromObject only compares identity. destroyItem removes that same view again.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class NewHelpAdapter extends PagerAdapter {

    private List<ImageView> mImageViews = null;

    public NewHelpAdapter(List<ImageView> mImageViews) {
        this.mImageViews = mImageViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mImageViews.get(position));
    }

    @Override
    public int getCount() {
        return mImageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mImageViews.get(position));
        return mImageViews.get(position);
    }
}
