/*
 * Shows a horizontal row of circular user avatars, limited to as many as fit the measured width.
 * onMeasure works out that count from the width and lays out any data given before, setData
 * rebuilds the children from a list, and addItem appends one entry while the count allows. Each
 * avatar loads its image through ImageLoader and reports taps through OnTouchCallback: once the
 * row is full, a tap on any item reports onAll, otherwise onItem with that item's position.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.CareUserInfo;
import cn.lannedor.flygift.emoji.tools.DensityUtil;
import cn.lannedor.flygift.emoji.tools.Logger;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 头像组
 */
public class AvatarsView extends LinearLayout {

	private static final String TAG = "avatarsView:";
	/**
	 * Static, so the dp conversion in every constructor overwrites the value for all instances.
	 */
	private static int ITEM_WIDTH = 26; // 小卡头像宽度px
	private static int ITEM_PADDING = 14; // 小卡之间间隔px
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * -1 means no measure has happened yet; setData then only stores its list, and addItem adds
	 * nothing.
	 */
	private int mMaxCount = -1; // 最大显示头像数

	/**
	 * 头像item触发器
	 */
	public interface OnTouchCallback {
		void onItem(View avatarsView, int position);

		void onAll(View avatarsView);
	}

	private OnTouchCallback mCallback = null;

	private List<CareUserInfo> mData = null;

	public AvatarsView(Context context) {
		this(context, null);
	}

	public AvatarsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AvatarsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(HORIZONTAL); // 水平布局
		setGravity(Gravity.CENTER_VERTICAL); // 垂直居中
		ITEM_WIDTH = DensityUtil.dipToPx(getContext(), 26);
		ITEM_PADDING = DensityUtil.dipToPx(getContext(), 14);
	}

	/**
	 * 添加头像
	 */
	private void addItemView(int position, CareUserInfo userInfo, boolean isFirst) {
		View itemView = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_like_user_avatar, null);
		CircleImageView avatar = (CircleImageView) itemView
				.findViewById(R.id.circle_img_avatar);
		Logger.info(TAG, "avatar:" + userInfo.avatar_thumb);
		ImageLoader.getInstance().displayImage(userInfo.avatar_thumb, avatar,
				getDisplayImageOptions());
		LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
				ITEM_WIDTH, LayoutParams.MATCH_PARENT);
		// isFirst is true for every item except the last one, so each gap sits to the right of an
		// item and none trails the row.
		if (isFirst) {
			itemParam.setMargins(0, 0, ITEM_PADDING, 0);
		}
		// The position is kept as the tag so the shared click listener can report which avatar was
		// hit.
		itemView.setTag(position);
		itemView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int touchItemIndex = (Integer) v.getTag();
				Logger.info(TAG, "onClick:" + touchItemIndex);
				// 更多
				if (getChildCount() == mMaxCount) {
					if (mCallback != null) {
						mCallback.onAll(AvatarsView.this);
					}
				} else {
					// 单个item
					if (mCallback != null) {
						mCallback.onItem(AvatarsView.this, touchItemIndex);
					}
				}
			}
		});
		addView(itemView, itemParam);
		invalidate();
	}

	/**
	 * 计算最大头像数
	 */
	private void caculatCount() {
		// Reserves one item width, then fits as many item-plus-gap slots as possible: with width
		// 400 px, item 52 and gap 28, (400 - 52) / 80 = 4. A width narrower than one item gives a
		// count of zero or less, so no avatar is shown.
		mMaxCount = (mWidth - ITEM_WIDTH) / (ITEM_WIDTH + ITEM_PADDING);
		Logger.info(TAG, "maxCount:" + mMaxCount);
	}

	/**
	 * 获取大小
	 */
	private int measureSize(int spec) {
		int mode = MeasureSpec.getMode(spec);
		// Uses the spec size whatever the mode is.
		return (int) (MeasureSpec.getSize(spec));
	}

	/**
	 * 添加单个头像item
	 */
	public void addItem(CareUserInfo userInfo) {
		if (mData == null) {
			mData = new ArrayList<CareUserInfo>();
		}
		// Adds nothing before the first measure, because the count is then -1, and nothing beyond
		// the count.
		if (mData.size() < mMaxCount) {
			// The third argument is false only for the entry that fills the last slot, so that
			// entry gets no right margin.
			addItemView(mData.size(), userInfo, mData.size() != mMaxCount - 1);
			mData.add(userInfo);
		}
	}

	/**
	 * 获取头像配置
	 */
	public DisplayImageOptions getDisplayImageOptions() {
		// Builds a new options object on each call; loading, failure and empty URIs all show the
		// default avatar, and images are cached both in memory and on disk.
		DisplayImageOptions.Builder displayOptionBuilder = new DisplayImageOptions.Builder();
		displayOptionBuilder.cacheOnDisk(true);
		displayOptionBuilder.cacheInMemory(true);
		displayOptionBuilder.bitmapConfig(Bitmap.Config.RGB_565);
		displayOptionBuilder.considerExifParams(true);
		displayOptionBuilder.showImageOnLoading(R.drawable.ic_default_avatar);
		displayOptionBuilder.showImageOnFail(R.drawable.ic_default_avatar);
		displayOptionBuilder.showImageForEmptyUri(R.drawable.ic_default_avatar);
		displayOptionBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
		return displayOptionBuilder.build();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The maximum count is computed on the first measure and again whenever the measured
		// width changes.
		int width = measureSize(widthMeasureSpec);
		if (mMaxCount == -1 || width != mWidth) {
			int oldCount = mMaxCount;
			mWidth = width;
			mHeight = measureSize(heightMeasureSpec);
			caculatCount();
			// Data given before the first measure was only stored; it is laid out now that the
			// count is known, and again whenever the count changes.
			if (mData != null && mMaxCount != oldCount) {
				setData(mData);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When a touch on the row itself is released, a full row reports onAll.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Logger.info(TAG, "onTouchEvent:" + getChildCount() + "/"
					+ mMaxCount);
			// 显示更多
			if (getChildCount() == mMaxCount) {
				if (mCallback != null) {
					mCallback.onAll(this);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void removeItem(String vid) {
		if (mData != null && mData.size() > 0) {
			int i = 0;
			for (; i < mData.size(); i++) {
				if (mData.get(i).uid.equals(vid)) {
					break;
				}
			}
		}
	}

	/**
	 * 设置数据
	 */
	public void setData(List<CareUserInfo> datas) {
		if (mMaxCount != -1) {
			mData = datas;
			// Clears the old children first, so a repeated call does not stack avatars.
			removeAllViews();
			if (datas != null && datas.size() > 0) {
				// Shows at most mMaxCount items: with 10 entries and a count of 4, entries 0 to 3
				// appear, and entry 3 has no right margin.
				int count = datas.size() < mMaxCount ? datas.size() : mMaxCount;
				for (int i = 0; i < count; i++) {
					addItemView(i, datas.get(i), i != count - 1);
				}
			}
		} else {
			// Only stored; onMeasure lays it out once the count is known.
			mData = datas;
		}
	}

	public void setOnTouchCallback(OnTouchCallback callback) {
		mCallback = callback;
	}
}
