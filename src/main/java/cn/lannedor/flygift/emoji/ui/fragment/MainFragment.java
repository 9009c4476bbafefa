/*
 * Hosts a scrollable tab bar over a pager with one page per category fetched from the server, plus
 * a camera button. onResume loads the categories while none are held. A non-silent success stores
 * them, and buildTabs makes a HomeFragment for the first category and a CategoryFragment for each
 * other one, then wires the pager and tabs. That success then repeats the request silently, and
 * the silent result only hides the loading indicator. A broadcast carrying a category id jumps to
 * that tab, and double-tapping the top bar button re-runs onVisible on the shown page.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.bean.CategoryInfo;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.DoubleTapScroller;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.ui.activity.MainActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {

    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    @Bind(R.id.view_page)
    ViewPager viewPage;

    @Bind(R.id.iv_takepicture)
    ImageView ivTakepicture;

    private View rootView = null;

    /**
     * Page fragments in the same order as categories. CategoryPagerAdapter reads both lists by
     * position.
     */
    private List<Fragment> fragments = null;

    private List<CategoryInfo> categories = null;
    /**
     * Created on the top bar button in each onResume and disabled in onPause.
     */
    private DoubleTapScroller pageSwitcher = null;

    /**
     * Reads the "id" extra and moves both the pager and the tab indicator to that category. It
     * does nothing if the id is empty or unknown, or if no tabs have been built yet.
     */
    private BroadcastReceiver categoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                String id = bundle.getString("id");
                if(!TextUtils.isEmpty(id)) {
                    int page = indexOfCategory(id);
                    if(page != -1) {
                        if(viewPage != null && viewPage.getAdapter() != null) {
                            viewPage.setCurrentItem(page, true);
                            tabLayout.setScrollPosition(page, 0.0f, true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Searches linearly and returns -1 for a null id, for categories not yet loaded, or when no
     * category matches.
     */
    private int indexOfCategory(String id){
        if(id != null && categories != null){
            for(int i=0;i<categories.size();i++) {
                if(categories.get(i).id.equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    DoubleTapScroller.DoubleTapListener switcherCallback = new DoubleTapScroller.DoubleTapListener() {
        @Override
        public void onDoubleTapAction() {
            if(viewPage != null){
                // Finds the fragment that is currently shown (the state pager adapter tags none),
                // and re-runs its onVisible when the top bar is double-tapped.
                Fragment currentFragment = fragments == null || viewPage.getCurrentItem() >= fragments.size() ? null : fragments.get(viewPage.getCurrentItem());
                if(currentFragment != null && currentFragment instanceof BaseFragment) {
                    ((BaseFragment)currentFragment).onVisible();
                }
            }
        }
    };


    /**
     * A non-silent call shows the loading indicator, replaces categories, rebuilds the tabs and
     * then issues one silent call. The silent path neither rebuilds nor recurses, so only one
     * extra request is made.
     */
    private void loadCategories(boolean slient) {
        final boolean silent = slient;
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().request(new BaseRequest<List<CategoryInfo>>(Request.Method.GET, "http://api.example/index.php?m=emoji&a=getHomeCategory", null, silent) {

            @Override
            protected void onSuccess(List<CategoryInfo> object) {
                if (getBaseActivity() != null) {
                    getBaseActivity().hideLoading();
                }
                if (!silent) {
                    if (object != null) {
                        if (categories == null) {
                            categories = new ArrayList<CategoryInfo>();
                        } else {
                            categories.clear();
                        }
                        for (int i = 0; i < object.size(); i++) {
                            categories.add(object.get(i));
                        }
                        buildTabs();
                    }
                    // Runs even when object is null, so a failed parse is still followed by the
                    // silent request.
                    loadCategories(true);
                }
            }

            @Override
            protected void start() {
                if (getBaseActivity() == null || silent) {
                    return;
                }
                getBaseActivity().showLoading();
            }

            @Override
            protected void error(VolleyError error) {
                if (getBaseActivity() != null) {
                    getBaseActivity().hideLoading();
                }
                if (!silent) {
                    // Only a non-silent failure shows a toast. categories stays null, so the next
                    // onResume retries.
                    DialogUtils.showToast(MainFragment.this.getContext(), R.string.network_error);
                }
            }

            @Override
            public TypeToken<List<CategoryInfo>> getToken() {
                return new TypeToken<List<CategoryInfo>>() {
                };
            }
        });
    }

    /**
     * Rebuilds the fragment list from categories and installs a new pager adapter. viewPage and
     * tabLayout must already be bound.
     */
    private void buildTabs() {
        if (this.categories == null)
            return;
        if (this.fragments == null) {
            this.fragments = new ArrayList<Fragment>();
        } else {
            this.fragments.clear();
        }
        for (int i = 0; i < categories.size(); i++) {
            if (i == 0) {
                HomeFragment homeFragment = HomeFragment.newInstance(categories.get(i));
                // Only the first category's page gets a reference to the pager.
                homeFragment.setViewPager(viewPage);
                fragments.add(homeFragment);
            } else {
                CategoryFragment categoryFragment = CategoryFragment.newInstance(categories.get(i));
                fragments.add(categoryFragment);
            }
        }
        viewPage.setAdapter(new CategoryPagerAdapter(getChildFragmentManager(), getContext()));
        viewPage.setOffscreenPageLimit(0);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Creates one tab per adapter page, titled by getPageTitle, and keeps tab selection and
        // pager position in step.
        tabLayout.setupWithViewPager(viewPage);
    }

    /**
     * Makes the button 70dp square, centred at the bottom. The cast means its parent must be a
     * FrameLayout.
     */
    private void adjustTakePictureButton() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivTakepicture.getLayoutParams();
        params.width = DensityUtil.dipToPx(getContext(), 70.0F);
        params.height = DensityUtil.dipToPx(getContext(), 70.0F);
        params.gravity = Gravity.CENTER | Gravity.BOTTOM;
        ivTakepicture.setLayoutParams(params);
    }

    /**
     * Reads fragments and categories directly, so it must only be installed after buildTabs has
     * filled both lists.
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }
        @Override
        public int getCount() {
            return fragments.size();
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).typename;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_square, null);
        } else {
            container.removeView(rootView);
        }
        ButterKnife.bind(this, rootView);
        // The listener is set again each time the view is created, because the view may be the
        // cached one.
        ivTakepicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().toCameraActivity(ivTakepicture);
            }
        });

        // Registered on every view creation, and onDestroyView unregisters it each time.
        IntentFilter filter = new IntentFilter("cn.lannedor.flygift.emoji.change_category");
        getBaseActivity().registerReceiver(categoryReceiver, filter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getBaseActivity().unregisterReceiver(categoryReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(pageSwitcher != null) {
            // Pairs with onResume, which builds a new scroller each time.
            pageSwitcher.disableDoubleTap();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adjustTakePictureButton();
        // The cast requires the hosting activity to be a MainActivity.
        pageSwitcher = new DoubleTapScroller(((MainActivity) getBaseActivity()).getTopbarButton(), switcherCallback);
        // categories stays null until a non-silent load succeeds, so every resume retries until
        // one does.
        if (categories == null) {
            loadCategories(false);
        }
    }
}
