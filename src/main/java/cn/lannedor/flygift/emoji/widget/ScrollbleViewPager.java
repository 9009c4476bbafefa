/*
 * A pager whose page scrolling can be switched off, and which takes a touch gesture from its
 * children once the finger jumps more than 30 pixels sideways between events.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollbleViewPager extends ViewPager{
	
	private boolean scrollble = true;

	public ScrollbleViewPager(Context context){
		super(context);
	}
	
	public ScrollbleViewPager(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	/**
	 * Same effect as setScrollble.
	 */
	public void isScrollble(boolean isScrollble){
		this.scrollble = isScrollble;
	}
	
	float preX;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean flag = super.onInterceptTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			preX = event.getX();
		}else{
			// preX follows the finger while each step stays within 30 px, so interception needs a
			// single step of more than 30 px. From 100, a move to 120 is passed on and a following
			// move to 155 is intercepted.
			if(Math.abs(event.getX() - preX) > 30){
				flag = true;
			}else{
				preX = event.getX();
			}
		}
		return flag;
	}
	
	@Override
	public void scrollTo(int x,int y){
		// With scrollble false every scroll request is dropped, which freezes the page offset.
		if(this.scrollble){
			super.scrollTo(x, y);
		}
	}

	/**
	 * Without the flag, page changes jump without animation.
	 */
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item,false);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	public void setScrollble(boolean scrollble) {
		this.scrollble = scrollble;
	}
	
}
