/*
 * Pages one horizontal RecyclerView per ThemeCategory, and caches each page's ThemeAdapter by
 * category typename so that its selection survives when a page is destroyed and recreated. Every
 * cached ThemeAdapter reports taps to one shared ItemSelectListener, which clears the selection in
 * every other cached adapter. The ThemeItemClickListener is handed to a ThemeAdapter only when
 * that adapter is constructed, so setThemeItemListener must run before pages are first
 * instantiated.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.bean.ThemeCategory;
import cn.lannedor.flygift.emoji.bean.ThemeInfo;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.widget.ListSpacingDecoration;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ThemePageAdapter extends PagerAdapter {
    private List<ThemeCategory> mData = null;//主题数据
    private BaseActivity mActivity = null;
    private ThemeItemClickListener mListener = null;//主题点击回调接口
    /**
     * Keyed by typename, so two categories with the same typename share one ThemeAdapter.
     */
    public TreeMap<String, ThemeAdapter> themeAdapters = null;

    /**
     * Copied into each ThemeAdapter every time its page is instantiated.
     */
    private boolean isCustomer = true;

    /**
     *
     * @param activity
     * @param data 主题信息
     * @param isCustomer 是否支持自定义
     */
    public ThemePageAdapter(BaseActivity activity, List<ThemeCategory> data, boolean isCustomer){
        this.mActivity = activity;
        this.mData = data;
        themeAdapters = new TreeMap<>();
        this.isCustomer = isCustomer;
    }

    public void setThemeItemListener(ThemeItemClickListener listener){
        mListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the page view is removed; its ThemeAdapter stays in themeAdapters for reuse.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns null when the position is out of range or that page has never been instantiated.
     */
    public ThemeAdapter getThemeAdapter(int position){
        ThemeAdapter themeAdapter = null;
        if(mData != null && position < mData.size()){
            ThemeCategory category = mData.get(position);
            String key = category.typename;
            if(themeAdapters != null && themeAdapters != null && themeAdapters.containsKey(key)){
                themeAdapter = themeAdapters.get(key);
            }
        }
        return themeAdapter;
    }

    ItemSelectListener itemSelectListener = new ItemSelectListener() {
        @Override
        public void itemSelect(ThemeCategory category, int position) {
            if (themeAdapters != null) {
                Iterator iterator = themeAdapters.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, ThemeAdapter> entry = (Map.Entry<String, ThemeAdapter>) iterator.next();
                    // The category that reported the selection is skipped by typename; every other
                    // adapter gets -1, which clears its mask without calling any listener.
                    if(!entry.getKey().equals(category.typename)) {
                        ThemeAdapter mAdapter = entry.getValue();
                        mAdapter.setSelectPosition(-1);
                    }
                }
            }
        }
    };

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; the view is added to the container further down.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_theme_recylerview, null);
        view.setTag(position);
        ThemeCategory category = mData.get(position);
        if(category != null){
            RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new ListSpacingDecoration(DensityUtil.dipToPx(mActivity, 12)));
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            ThemeAdapter adapter = null;
            // A cached adapter is bound to the new RecyclerView and given its own position again.
            // This fires startLoadTheme or onCustomer again and scrolls to the selected row; it
            // does nothing when the position is -1.
            if(themeAdapters.containsKey(category.typename)){
                adapter = themeAdapters.get(category.typename);
                adapter.setSelectListener(recyclerView, itemSelectListener);
                adapter.setSupportCustomer(isCustomer);
                adapter.setSelectPosition(adapter.getSelectPosition());
            }else{
                adapter = new ThemeAdapter(mActivity, category, mListener);
                adapter.setSelectListener(recyclerView, itemSelectListener);
                adapter.setSupportCustomer(isCustomer);
                // Only the first page gets a default selection. With the custom entry enabled and
                // 3 themes, the count is 4, so position 1 is chosen and mData index 0 is loaded;
                // with no themes, the count is 1, so position 0 calls onCustomer.
                if(position == 0) {
                    if (adapter.getCount() > 1) {
                        adapter.setSelectPosition(isCustomer ? (adapter.getCount() > 1 ? 1 : 0) : 0);
                    } else {
                        adapter.setSelectPosition(0);
                    }
                }
                themeAdapters.put(category.typename, adapter);
            }
            recyclerView.setAdapter(adapter);
            // Change animations are turned off for category id "-2" when it has rows.
            if(category.id.equals("-2")) {
                if (adapter.getItemCount() > 0) {
                    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                }
            }
            container.addView(view);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    public interface ThemeItemClickListener {
        /**
         * 主题点击回调
         * @param category 主题所属分类
         * @param themeInfo 主题信息
         */
        void startLoadTheme(ThemeCategory category, ThemeInfo themeInfo);

        /**
         * 主题下载完成
         * @param category
         */
        void endLoadTheme(ThemeCategory category, ThemeInfo themeInfo);

        /**
         * 自定义
         * @param category
         */
        void onCustomer(ThemeCategory category);
    }

    /**
     * The position is the adapter position, which includes the custom entry's offset when that
     * entry is enabled.
     */
    public interface ItemSelectListener {
        void itemSelect(ThemeCategory category, int position);
    }
}
