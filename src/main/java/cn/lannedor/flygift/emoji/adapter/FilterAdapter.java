/*
 * Lists image filters by their name string resources, each beside a preview of the cover bitmap
 * run through that filter. The constructor starts an AsyncTask that renders preview i with
 * FilterFactory.createFilter(mCxt, i) into mBitmapSet. When it finishes, the task refreshes the
 * list on the main thread. Binding shows whichever previews are ready and highlights
 * mSelectPosition. recycle shares mRenderLock with the renderer: it sets mRecycled so rendering
 * stops before the next filter, then frees all previews and the cover bitmap.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.tools.FilterFactory;

import java.util.Map;
import java.util.WeakHashMap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
	
	private int[] mData = null;
	private View.OnClickListener mClickListener = null;
	private Bitmap mCoverBmp = null;
	/**
	 * Maps a position to its preview. The background task writes it and binding reads it on the UI
	 * thread, so each access synchronizes on the map itself.
	 */
	private WeakHashMap<Integer, Bitmap> mBitmapSet = new WeakHashMap<Integer, Bitmap>();
	private Context mCxt = null;
	/**
	 * Starts at 0, so the first filter is highlighted until setSelectPosition is called.
	 */
	private int mSelectPosition = 0;
	/**
	 * This lock is held around each whole render step and around recycle, so the cover is never
	 * recycled while a filter is being applied to it.
	 */
	private final Object mRenderLock = new Object();
	private boolean mRecycled = false;
	
	public FilterAdapter(Context context ,int[] nameRes ,Bitmap coverBmp ,View.OnClickListener listener){
		mData = nameRes;
		mCxt = context;
		mClickListener = listener;
		mCoverBmp = coverBmp;
		getFilterImgs();
		
	}
	
	// Renders a preview of the cover bitmap for every filter in the background
	private void getFilterImgs(){
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				synchronized (mBitmapSet) {
					mBitmapSet.clear();
				}
				// The loop index is both the filter id passed to FilterFactory and the preview's
				// key, so preview i belongs to the name at mData[i].
				for( int i = 0 ; i < mData.length ; i++ ){
					synchronized (mRenderLock) {
						if( mRecycled ){
							return null;
						}
						GPUImage groupFilter = new GPUImage(mCxt);
						groupFilter.setFilter(FilterFactory.createFilter(mCxt, i));
						Bitmap bmp = groupFilter.getBitmapWithFilterApplied(mCoverBmp);
						synchronized (mBitmapSet) {
							mBitmapSet.put(i, bmp);
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// This runs on the UI thread after the loop ends or stops early on mRecycled. Rows
				// bound before this keep their empty image until the refresh.
				notifyDataSetChanged();
			}
			
		}.execute();
	}

	@Override
	public int getItemCount() {
		return mData == null ? 0 : mData.length;
	}
	
	public int getSelectPosition(){
		return mSelectPosition;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Each entry is a string resource id, so the int overload of setText is used.
		holder.tv_name.setText(mData[position]);
		
		// Both views carry the position, so mClickListener can tell which filter was tapped.
		holder.iv_img.setTag(position);
		holder.tv_name.setTag(position);
		
		synchronized (mBitmapSet) {
			// If the preview is not rendered yet, the image view keeps whatever bitmap a previous
			// bind left in it.
			if( mBitmapSet != null && mBitmapSet.containsKey(position)){
				holder.iv_img.setImageBitmap(mBitmapSet.get(position));
			}
		}
		
		if( position == mSelectPosition ){
			holder.v_cover.setVisibility(View.VISIBLE);
			holder.tv_name.setTextColor(holder.tv_name.getResources().getColor(R.color.green));
		}else{
			holder.v_cover.setVisibility(View.GONE);
			holder.tv_name.setTextColor(holder.tv_name.getResources().getColor(R.color.text_gray));
		}
		
		holder.tv_name.setOnClickListener(mClickListener);
		holder.iv_img.setOnClickListener(mClickListener);
		
	}
	
	/**
	 * Recycled bitmaps can't be drawn again, so the list must not bind these rows after this call.
	 */
	public void recycle(){
		synchronized (mRenderLock) {
			mRecycled = true;
			synchronized (mBitmapSet) {
				if( mBitmapSet != null ){
					for( Map.Entry<Integer, Bitmap> entry : mBitmapSet.entrySet()){
						Bitmap bmp = entry.getValue();
						bmp.recycle();
					}
					mBitmapSet.clear();
				}
			}
			mCoverBmp.recycle();
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_filter_item,null));
		return holder;
	}
	
	/**
	 * Rebinds every row so the old highlight is cleared and the new one is drawn.
	 */
	public void setSelectPosition(int position){
		mSelectPosition = position;
		notifyDataSetChanged();
	}
	
	public static class ViewHolder extends RecyclerView.ViewHolder{
		
		private ImageView iv_img;
		private TextView tv_name;
		private View v_cover;

		public ViewHolder(View itemView) {
			super(itemView);
			iv_img = (ImageView) itemView.findViewById(R.id.iv_filter_img);
			tv_name = (TextView) itemView.findViewById(R.id.tv_filter_name);
			v_cover = itemView.findViewById(R.id.v_cover);
		}
	}



}
