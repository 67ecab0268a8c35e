/*
 * Tab button that never consumes touches, so its parent TopTabBar handles them; it only shows a
 * pressed look on ACTION_DOWN. It keeps a hint string and copies it into a HintBitmapDrawable
 * badge. mCanBeChecked makes TopTabBar treat the tab as a click button instead of checking it.
 */
package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioButton;

public class TouchRadioButton extends RadioButton {
	public int mPaddingLeft;
	public int mPaddingTop;
	public int mPaddingRight;
	public int mPaddingBottom;
	private String mHint;
	private boolean mCanBeChecked = true;
	private boolean mShowPressedState = true;
	
	public TouchRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TouchRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchRadioButton(Context context) {
		super(context);
	}
	
	public void setHint(String aValue) {
		mHint = aValue;
		// Looks for the badge in the top drawable first, then the right one, where
		// TopTabBar.setHint puts it. For any other drawable only mHint changes.
		Drawable drawable = this.getCompoundDrawables()[1];
		if (drawable == null) {
			drawable = this.getCompoundDrawables()[2];
		}
		if (drawable instanceof HintBitmapDrawable) {
			HintBitmapDrawable dw = (HintBitmapDrawable) drawable;
			dw.setHint(aValue);
		}
	}

	@Override
	public String getHint() {
		return mHint;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pressed look appears only for a non-zero Integer tag, and only when the tab cannot
		// be checked or mShowPressedState is on. Returning false leaves the event to the parent.
		if(!mCanBeChecked || mShowPressedState){
			if (event.getAction() == MotionEvent.ACTION_DOWN && getTag() != null && ((Integer)getTag()).intValue() != 0) {
				setPressed(true);
			}
		}
		return false;
	}

	public void setCanBeChecked(boolean aChecked){
		mCanBeChecked = aChecked;
	}
	
	public boolean canBeChecked(){
		return mCanBeChecked;
	}

	public boolean ismShowPressedState() {
		return mShowPressedState;
	}

	public void setmShowPressedState(boolean mShowPressedState) {
		this.mShowPressedState = mShowPressedState;
	}
	
	
}
