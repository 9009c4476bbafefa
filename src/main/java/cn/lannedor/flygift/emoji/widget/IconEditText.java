/*
 * Edit text that swaps its left icon between a normal and a focused drawable and shows a right
 * icon only while it holds text. The icons and a clear-on-tap flag come from styled attributes.
 * The focus listener and onTextChanged both recompute the compound drawables. onTouchEvent empties
 * the field when the right edge is tapped and the flag is set.
 */
package cn.lannedor.flygift.emoji.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.lannedor.flygift.emoji.R;

public class IconEditText extends EditText {

	private Drawable leftDrawable = null;
	private Drawable leftDrawable_focus = null;
	private Drawable rightDrawable = null;
	
	private boolean isCleanText = false;
	
	public IconEditText(Context context) {
		super(context);
		this.setOnFocusChangeListener(changeListener);
	}

	public IconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnFocusChangeListener(changeListener);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconEditText);
		readIcons(a);
        
        setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
	}

	public IconEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnFocusChangeListener(changeListener);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconEditText, defStyle, 0);
		readIcons(a);
		setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
	}
	
	/**
	 * Reads attribute index 1 as the normal left icon, 0 as the focused left icon, 2 as the right
	 * icon and 3 as the clear flag. A resource id of 0 leaves that drawable null. The array is
	 * recycled here, so callers must not use it afterwards.
	 */
	private void readIcons(TypedArray a) {
		if (a != null) {
            int id = a.getResourceId(1, 0);
            if (id != 0) {
                leftDrawable = getResources().getDrawable(id);
            }
            id = a.getResourceId(0, 0);
            if (id != 0) {
                leftDrawable_focus = getResources().getDrawable(id);
            }
            id = a.getResourceId(2, 0);
            if (id != 0) {
            	rightDrawable = getResources().getDrawable(id);
            }
            
            isCleanText = a.getBoolean(3, false);
            a.recycle();
        }
	}

	View.OnFocusChangeListener changeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Uses isFocused() rather than the hasFocus argument to pick the left icon. The right
			// icon appears only for non-empty text.
			setCompoundDrawablesWithIntrinsicBounds(isFocused() ? leftDrawable_focus : leftDrawable, null, (getText().length()  > 0) ? rightDrawable : null, null);
		}
	};

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		if (text != null && text.length() > 0) {
			setCompoundDrawablesWithIntrinsicBounds(isFocused() ? leftDrawable_focus : leftDrawable, null, rightDrawable, null);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(isFocused() ? leftDrawable_focus : leftDrawable, null, null, null);
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			// a tap on the right-hand 48dp clears the text
			boolean rt = x > (getWidth() - 48 * getResources().getDisplayMetrics().density);
			if (rt && !TextUtils.isEmpty(getText()) && isCleanText) {
				this.setText("");
				// The text is now empty, so the nested onTouchEvent call takes the super branch
				// while the input type is TYPE_NULL. The saved type is restored afterwards, and
				// this branch still returns true.
				int inputType = getInputType();
				setInputType(InputType.TYPE_NULL);
				onTouchEvent(event);
				setInputType(inputType);
			} else {
				result = super.onTouchEvent(event);
			}
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
}
