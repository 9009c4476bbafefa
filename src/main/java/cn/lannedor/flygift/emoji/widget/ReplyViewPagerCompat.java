/*
 * Wraps any adapter so that a pager with more than one page loops. The wrapper adds a copy of the
 * last page before the first and a copy of the first after the last, so every public index sits
 * one below its internal index. setCurrentItem adds the shift, getCurrentItem removes it, and the
 * wrapped page listener maps internal positions back to caller indexes. When a scroll settles on a
 * copy, the pager jumps without animation to the real page it copies, so swiping past either end
 * wraps around.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ReplyViewPagerCompat extends DecoratorViewPager {

	/**
	 * Holds the wrapper, not the caller's adapter; getAdapter returns it too, so counts read
	 * through getAdapter include the two copies.
	 */
	private PagerAdapter mReplyPagerAdapter = null;

	public ReplyViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(false, new DepthPageTransformer());
	}

	@Override
	public PagerAdapter getAdapter() {
		return mReplyPagerAdapter;
	}

	@Override
	public int getCurrentItem() {
		// Offset matches setCurrentItem; 0 means internal page 1 when copies exist.
		return super.getCurrentItem() - shift();
	}

	/**
	 * Returns 1 when the wrapper holds copies, meaning more than one real page, and 0 otherwise,
	 * including when there is no adapter.
	 */
	private int shift() {
		return mReplyPagerAdapter != null && mReplyPagerAdapter.getCount() > 1 ? 1 : 0;
	}

	/**
	 * Requires an earlier setAdapter call with a non-null adapter.
	 */
	public void notifyDataSet() {
		mReplyPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		mReplyPagerAdapter = adapter == null ? null : new ReplyPagerAdapter(adapter);
		// For an adapter of 0 or 1 pages no copies are added and no index shift applies.
		super.setAdapter(mReplyPagerAdapter);
		// Start at first item
		if (adapter != null && adapter.getCount() != 0) {
			// Public index 0, which is internal page 1 when copies exist.
			setCurrentItem(0, false);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item + shift(), smoothScroll);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		super.setOnPageChangeListener(listener == null ? null : new MyOnPageChangeListener(listener));
	}

	private class MyOnPageChangeListener implements OnPageChangeListener {

		private boolean alreadyTriggerOnPageSelected;
		private OnPageChangeListener listener;

		public MyOnPageChangeListener(OnPageChangeListener listener) {
			this.listener = listener;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

			// 0: scroll state idle
			if (state == 0) {
				// Example with three real pages and internal count 5: resting on internal 0 (copy
				// of c) gives getCurrentItem -1 and jumps to public 2, internal 3, the real c.
				// Resting on internal 4 (copy of a) jumps to public 0, internal 1.
				if (getCurrentItem() + 1 == 0)
					setCurrentItem(mReplyPagerAdapter.getCount() - 3, false);
				else if (getCurrentItem() + 1 == mReplyPagerAdapter.getCount() - 1)
					setCurrentItem(0, false);
			}
			listener.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			// [a,b,c] -> [c,a,b,c,a]
			// 0 -> c, n + 1 -> a
			if (position == 0) {
				// count - 3 is the last real index, for example 2 when the internal count is 5.
				listener.onPageSelected(mReplyPagerAdapter.getCount() - 3);
				alreadyTriggerOnPageSelected = true;
			} else if (position == mReplyPagerAdapter.getCount() - 1) {
				listener.onPageSelected(0);
				alreadyTriggerOnPageSelected = true;
			} else {
				// Capture a transition from the end, when 1 -> 0 or n + 1 ->
				// n, and suppress the next call to onPageSelected because it
				// will have the correct "position + 1"
				if (!alreadyTriggerOnPageSelected)
					listener.onPageSelected(position - 1);
				alreadyTriggerOnPageSelected = false;
			}
		}

	}

	public class ReplyPagerAdapter extends PagerAdapter {

		private PagerAdapter pagerAdapter;

		public ReplyPagerAdapter(PagerAdapter pagerAdapter) {
			this.pagerAdapter = pagerAdapter;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			pagerAdapter.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			// Two extra pages are added only for more than one real page; 0 or 1 pages pass
			// through unchanged.
			return pagerAdapter.getCount() > 1 ? pagerAdapter.getCount() + 2 : pagerAdapter.getCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// [a,b,c] -> [c,a,b,c,a]
			// 0 -> c, n + 1 -> a
			return position == 0 ? pagerAdapter.instantiateItem(container, pagerAdapter.getCount() - 1)
					: position == pagerAdapter.getCount() + 1 ? pagerAdapter.instantiateItem(container, 0) : pagerAdapter.instantiateItem(container, position - 1);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return pagerAdapter.isViewFromObject(view, object);
		}
	}

}
