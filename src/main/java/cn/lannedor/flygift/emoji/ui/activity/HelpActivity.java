/*
 * Shows a swipeable series of help images and, from the last one, sends the user on to the main
 * screen. onCreate binds the views, then setupViews puts a HelpAdapter into the cover-flow pager
 * and sizes the page indicator from the adapter's count. A page-change listener moves the
 * indicator and shows the open button only on the final page. Tapping that button stores a
 * preference flag, starts MainActivity and finishes this activity.
 */
package cn.lannedor.flygift.emoji.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.PrefsHelper;
import cn.lannedor.flygift.emoji.widget.PicIndexView;
import cn.lannedor.flygift.emoji.widget.coverflow.CoverFlowViewPager;

@Deprecated
public class HelpActivity extends Activity {

    @Bind(R.id.cover_flow_view_pager)
    CoverFlowViewPager coverFlowViewPager;

    @Bind(R.id.btn_help_open_now)
    Button btnHelpOpenNow;

    @Bind(R.id.pic_index_view)
    PicIndexView picIndexView;

    /**
     * Page drawables in display order. The array length is the page count, so with four entries
     * the positions run from 0 to 3 and the button shows at position 3.
     */
    private static final int[] pageImageIds = new int[] {
            R.drawable.v21_linkpage_page1,
            R.drawable.v21_linkpage_page2,
            R.drawable.v21_linkpage_page4,
            R.drawable.v21_linkpage_page3,
    };

    private HelpAdapter helpAdapter = null;

    private void setupViews() {
        helpAdapter = new HelpAdapter();
        // The indicator and the pager both take their size from the same getCount, so adding an
        // image here updates both.
        picIndexView.setTotalPage(helpAdapter.getCount());
        coverFlowViewPager.setAdapter(helpAdapter);
        coverFlowViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                picIndexView.setCurrentPage(position);
                // With four pages, selecting position 3 shows the button, and swiping back to
                // positions 0–2 hides it again.
                if(position == helpAdapter.getCount() -1) {
                    btnHelpOpenNow.setVisibility(View.VISIBLE);
                } else {
                    btnHelpOpenNow.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnHelpOpenNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click acts only while the button is visible, which the listener above allows
                // only on the last page.
                if(btnHelpOpenNow.getVisibility() == View.VISIBLE) {
                    // The flag is stored as the string "true" under the key "first_luancher", so
                    // any reader must compare strings.
                    PrefsHelper.getInstance(HelpActivity.this).putString("first_luancher", "true");
                    Intent intent = new Intent(HelpActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    public class HelpAdapter extends PagerAdapter{
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each page's key object is its own view, as instantiateItem returns, so it can be
            // cast back and detached.
            container.removeView((View) object);

        }

        @Override
        public int getCount() {
            return pageImageIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without a parent and added to the container by hand below. Each
            // call builds a new view and holder, and nothing is reused.
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.layout_help_item, null);
            ViewHolder holder = new ViewHolder(view);
            holder.ivLinkpage.setBackgroundResource(pageImageIds[position]);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This holds because instantiateItem returns the page view itself as the key.
            return view == object;
        }

        class ViewHolder {
            @Bind(R.id.iv_linkpage)
            ImageView ivLinkpage;

            ViewHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Binding must come before setupViews, which uses the bound pager, indicator and button
        // straight away.
        ButterKnife.bind(this);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
