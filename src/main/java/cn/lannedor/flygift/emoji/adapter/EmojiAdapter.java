/*
 * Shows a list of EmojiInfo items as GIF thumbnails in a RecyclerView. onBindViewHolder loads each
 * item's min_jpg with its frame delay. When the list is the user's own, it also shows a lock
 * marker. It tags the image with a Tag, so the shared click listener can report the position to
 * OnItemClickListener. A second listener, showMenuListener, toggles the ll_user_emoji action
 * overlay on one item view at a time. It records that view in mSelectView, and unSelect closes it.
 */
package cn.lannedor.flygift.emoji.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.tools.AlphaScaleAnimators;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.widget.SquareGifDraweeView;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {
	
	/**
	 * The item view whose ll_user_emoji overlay is open, or null. showMenuListener and unSelect
	 * keep at most one overlay open at a time.
	 */
	private View mSelectView = null;
	private OnItemClickListener mCallback = null;
	private RecyclerView mRecyView = null;
	private List<EmojiInfo> mData = null;
	/**
	 * When true, binding shows or hides image_lock_status from info.open. Otherwise the marker is
	 * always hidden.
	 */
	private boolean isMine = false;
	
	public interface OnItemClickListener {
		public void onItemClick(View itemView ,int position);
	}
	
	public EmojiAdapter( List<EmojiInfo> data ,OnItemClickListener callback ,RecyclerView listView ,boolean isUserSelf){
		mData = data;
		isMine = isUserSelf;
		mCallback = callback;
		mRecyView = listView;
	}
	
	@Override
	public int getItemCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// A null entry skips binding completely, so the holder keeps whatever a previous item left
		// in its views.
		final EmojiInfo info = mData.get(position);
		if( info != null ){
			Logger.error("bindView Position :"+position);
			// Clears the image first so a recycled holder does not show the previous item's
			// picture while the new one loads.
			holder.draweeViewImg.setImageDrawable(null);
			// Uses 142 when gif_delay is null or not an integer. For example, "80" gives 80, but
			// "abc" or null makes valueOf throw, and 142 is kept.
			int duration = 142;
			try{
				duration = Integer.valueOf(info.gif_delay);
			}catch(Exception e){
				
			}
			holder.draweeViewImg.setUri(info.min_jpg , duration);
			if( isMine ){
				// When open is null, the marker keeps the visibility set by an earlier bind of
				// this holder.
				if(info.open != null ){
					if( "1".equals(info.open)){
						holder.image_lock_status.setVisibility(View.GONE);
					}else{
						holder.image_lock_status.setVisibility(View.VISIBLE);
					}
				}
			}else{
				holder.image_lock_status.setVisibility(View.GONE);
			}
			
			// The Tag lets the shared listener find the clicked position and item without a
			// reference to the holder.
			Tag tag = new Tag(position, info);
			holder.draweeViewImg.setTag(tag);
			holder.draweeViewImg.setOnClickListener(listener);
		}
	}
	
	private void hideSelectView(View view){
		if( view != null ){
			view.findViewById(R.id.ll_user_emoji).setVisibility(View.GONE);
		}
	}
	
	static class Tag{
		public int position;
		public EmojiInfo info;
		public Tag(int position,EmojiInfo info) {
			super();
			this.position = position;
			this.info = info;
		}	
	}
	
	/**
	 * The animation runs for 200 ms plus offSet. For example, an offSet of 100 gives 300 ms.
	 */
	private void showEnterAnima(View view ,long offSet){
		ValueAnimator animator = AlphaScaleAnimators.translationY(view, 150f, 0f);
		animator.setDuration(200+offSet);
		animator.start();
	}
	
	private void showSelectView(EmojiInfo info,View view){
		if(view != null ){
			view.findViewById(R.id.ll_user_emoji).setVisibility(View.VISIBLE);
			ImageView imageDelete = (ImageView) view.findViewById(R.id.image_delete);
			ImageView imageShare = (ImageView) view.findViewById(R.id.image_share);
			ImageView imageLock = (ImageView) view.findViewById(R.id.image_lock);
			// Only "1" shows the unlocked icon. Any other value, including null, shows the locked
			// icon.
			if ("1".equals(info.open)) {
				imageLock.setImageResource(R.drawable.ic_imgunlock);
			}else{
				imageLock.setImageResource(R.drawable.btn_imglock);
			}
             // These offsets stagger the icons: share finishes at 200 ms, lock at 250 ms and
             // delete at 300 ms.
             showEnterAnima(imageLock,50);
             showEnterAnima(imageDelete,100);
             showEnterAnima(imageShare,0);
		}
	}
	
	View.OnClickListener showMenuListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Tag tag = (Tag) v.getTag();
			Logger.info("show click position:"+tag.position);
			// Tapping the open item closes it. Tapping another item closes the old overlay before
			// opening the new one.
			if( mSelectView != null && mSelectView == v ){
				hideSelectView(v);
				mSelectView = null;
			}else{
				if( mSelectView != null )
					hideSelectView(mSelectView);
				mSelectView = v;
				showSelectView(tag.info , mSelectView);
			}
		}
	};
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// This expects the Tag set in onBindViewHolder. Only a click on drawee_view_img is
			// forwarded to the callback.
			Tag tag = (Tag) v.getTag();
			Logger.info("click position:"+tag.position);
			switch (v.getId()) {
				case R.id.drawee_view_img:
					if(mCallback != null){
						mCallback.onItemClick(v, tag.position);
					}
					break;
				default:
					break;
			}	
		}
	};

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Because the parent is null, the item layout's root layout_ attributes are not resolved
		// against the RecyclerView.
		ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_emoji_item,null));
		return holder;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		
		@Bind(R.id.drawee_view_img)SquareGifDraweeView draweeViewImg;	
        
		@Bind(R.id.image_share)ImageView imageShare;
        @Bind(R.id.image_delete)ImageView imageDelete;
        @Bind(R.id.ll_user_emoji)LinearLayout llUserEmoji;
        @Bind(R.id.fl_user_emoji)FrameLayout flUserEmoji;
        
        ImageView image_lock;
        ImageView image_lock_status;
		public ViewHolder(View itemView) {
			super(itemView);
			draweeViewImg = (SquareGifDraweeView) itemView.findViewById(R.id.drawee_view_img);
	        imageShare = (ImageView) itemView.findViewById(R.id.image_share);
	        imageDelete = (ImageView) itemView.findViewById(R.id.image_delete);
	        llUserEmoji = (LinearLayout) itemView.findViewById(R.id.ll_user_emoji);
	        flUserEmoji = (FrameLayout) itemView.findViewById(R.id.fl_user_emoji);
	        image_lock = (ImageView) itemView.findViewById(R.id.image_lock);
	        image_lock_status = (ImageView) itemView.findViewById(R.id.image_lock_status);
		}
		
	}
	
	
	/**
	 * Closes the open overlay and forgets it. It does nothing when no overlay is open.
	 */
	public void unSelect(){
		if( mSelectView != null){
			hideSelectView(mSelectView);
			mSelectView = null;
		}
	}
	


}
