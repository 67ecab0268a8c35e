/*
 * Horizontal tab bar that builds TouchRadioButton tabs, scrolls them by drag or by animated
 * Scroller motion, and moves the checked tab on tap or through setChecked. Every touch goes to
 * onTouchEvent, which feeds the GestureDetector built in initView. Its tap handler finds the tab
 * under the finger. When a different tab is chosen and a TabBarFocusScrollListener is set, it
 * unchecks mPreFocus and passes the new tab to that listener, which may be this bar's own
 * onScroll. mPreFocus always tracks the checked tab. On finger lift the bar springs back into the
 * range 0..mRightEdge and shows or hides the left and right indicator views.
 */
package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Scroller;

import com.seldenia.wcity.ui.listener.TabBarFocusScrollListener;
import com.seldenia.wcity.ui.listener.TabBarOnClickListener;
import com.seldenia.worktable.R;

public class TopTabBar extends RadioGroup implements TabBarFocusScrollListener{
	protected RadioButton mPreFocus;
	protected Context mContext;
	protected TabBarOnClickListener mTabOnClickListener;
	protected GestureDetector mGestureDetector;
	/**
	 * Largest allowed scrollX. It is computed on an ACTION_UP while it is 0, as the total tab
	 * width minus the padded inner width, or 0 when the tabs fit. Once nonzero it is kept.
	 */
	protected int mRightEdge;
	protected Scroller mScroller;
	protected TabBarFocusScrollListener mTabBarFocusScrollListener;
	/**
	 * When true, a tap that is handled here rather than passed to the focus listener is ignored:
	 * there is no check, no click callback and no scroll.
	 */
	public boolean mIsAbortTouchEvent = false;
	protected View scrollAbleLeft;
	protected View scrollAbleRight;
	/**
	 * Only the two-argument constructor can set this. It gates drag scrolling and also the
	 * Scroller animation in computeScroll.
	 */
	public boolean isGesture=false;
	public TopTabBar(Context context, boolean isGesture) {
		super(context);
		this.mContext = context;
		this.isGesture=isGesture;
		setOrientation(HORIZONTAL);
		initView();
	}
	
	public TopTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		setOrientation(HORIZONTAL);
		initView();
	}
	
	public TopTabBar(Context context) {
		super(context);
		this.mContext = context;
		setOrientation(HORIZONTAL);
		initView();
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
	}

	/**
	 * Shows a HintBitmapDrawable badge at the right of tab pos, or clears all compound drawables
	 * when hint is null or "0". Any exception, such as from a child that is not a TouchRadioButton
	 * or from the null child of an out-of-range pos, is caught so the call does nothing.
	 */
	public void setHint(int pos, String hint) {
		try {
			TouchRadioButton child = (TouchRadioButton) this.getChildAt(pos);
			if (hint == null || "0".equals(hint)) {
				child.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						null);
			} else {
				HintBitmapDrawable drawable = HintBitmapDrawable
						.createDrawable(getContext().getResources(),
								R.drawable.top_nav_tag);
				child.setCompoundDrawablesWithIntrinsicBounds(null, null,
						drawable, null);
				drawable.setHint(hint);
				drawable.position = 0;
			}
			child.postInvalidate();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Appends one tab per title, with ids counting from 0 and the given background. The first tab
	 * added is checked and stored as mPreFocus, which the tap and setChecked paths read.
	 */
	public void addTopTab(String[] aTitles,int aTabBg){
		int childCount = aTitles.length;
		for(int i=0; i<childCount; i++){
			TouchRadioButton child = buildBottomTabByStyle();
			child.setId(i);
			child.setText(aTitles[i]);
			child.setBackgroundResource(aTabBg);
			child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			addView(child);
			if (i == 0) {
				child.setChecked(true);
				mPreFocus = child;
			}
		}
	}
	
	private TouchRadioButton buildBottomTabByStyle(){
		TouchRadioButton bottomTab = new TouchRadioButton(mContext);
		bottomTab.setTextSize(17);
		bottomTab.setSingleLine(true);
		bottomTab.setPadding(1, 1, 1, 1);
		bottomTab.setButtonDrawable(null);
		bottomTab.setGravity(Gravity.CENTER);
		bottomTab.setEllipsize(TruncateAt.MARQUEE);
		
		// White is used only when the colour state list lookup yields null.
		ColorStateList colors = getResources().getColorStateList(R.color.msg_center_nav_item);  
		if(null != colors){  
			bottomTab.setTextColor(colors);
		}else{
			bottomTab.setTextColor(Color.WHITE);
		}
		return bottomTab;
	}
	
	private void initView(){
		// mScroller only records target offsets; computeScroll applies them frame by frame.
		mScroller = new Scroller(mContext);
		mGestureDetector = new GestureDetector(new OnGestureListener() {
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int childCount = getChildCount();
				for(int i=0; i<childCount; i++){
					TouchRadioButton child = (TouchRadioButton)getChildAt(i);
					// The hit test uses content coordinates (x + scrollX) with strict bounds, so a
					// tap exactly on a tab edge selects nothing. Example: with scrollX 90, a tap
					// at x 50 gives 140, which hits a tab spanning 120..240.
					if (e.getX() + getScrollX() > child.getLeft() && e.getX() + getScrollX() < child.getRight()) {
						// A different tab goes to the focus listener with the old and new left
						// edges in on-screen coordinates. The same tab, or any tab when no
						// listener is set, is handled in the else branch.
						if (child != mPreFocus && mTabBarFocusScrollListener != null) {
							mPreFocus.setChecked(false);
							mTabBarFocusScrollListener.onScroll(child, child.getWidth(), child.getHeight(),
									mPreFocus.getLeft() - getScrollX(), child.getLeft() - getScrollX(), TopTabBar.this);
						} else {
							if (mIsAbortTouchEvent) {
								return true;
							}
							if (child.canBeChecked()) {
								child.setChecked(true);
							} else {
								// A tab that cannot be checked acts as a button: its pressed look
								// is cleared and the click listener gets its tag, which must be an
								// Integer.
								child.setPressed(false);
								if (mTabOnClickListener != null) {
									mTabOnClickListener.tabOnClickListener((Integer)child.getTag());
								}
							}

							
							// Scrolls just far enough to bring the right edge in to the right
							// padding, or the left edge to the left padding. Example: width 300,
							// paddingRight 10, scrollX 0 and tab right 350 give a scroll of 60
							// over 100 ms.
							if (child.getRight() - getScrollX() > getWidth() - getPaddingRight()) {
								mScroller.startScroll(getScrollX(), 0, child.getRight() - getScrollX() - getWidth() + getPaddingRight(), 0,
										Math.abs(child.getRight() - getScrollX() - getWidth()) * 2);
								invalidate();
								
							} else if (child.getLeft() - getScrollX() < getPaddingLeft()) {
								mScroller.startScroll(getScrollX(), 0, child.getLeft() - getScrollX() - getPaddingLeft(), 0,
										Math.abs(getScrollX() - child.getLeft()) * 2);
								invalidate();
								
							}
						}
					}
				}
				return false;
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				boolean flag=false;
				if(isGesture){
					// The drag follows the finger delta with no bounds check; the ACTION_UP
					// handling restores the bounds.
					scrollBy((int)distanceX, 0);
					flag=true;
				}
				return flag;
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return true;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
	}
	
	@Override
	public void computeScroll() {
		// Advances a running Scroller animation by one frame and asks for another redraw until it
		// ends. While isGesture is false, started animations never move the content.
		if(isGesture){
			if(mScroller.computeScrollOffset()){
				scrollTo(mScroller.getCurrX(), 0);
				postInvalidate();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event reaches the detector first, and the rest runs only on lift. Returning true
		// keeps the whole gesture coming to this bar.
		mGestureDetector.onTouchEvent(event);
		if(event.getAction() == MotionEvent.ACTION_UP){
			
			int childCount = getChildCount();
			for(int i=0; i<childCount; i++){
				View child = getChildAt(i);
				// Clears the pressed look that TouchRadioButton sets on ACTION_DOWN, for the first
				// pressed tab found.
				if(child.isPressed()){
					child.setPressed(false);
					break;
				}
			}
			// Example: tab widths 100, 120 and 150 sum to 370; width 300 with padding 10+10 leaves
			// 280, so mRightEdge is 90.
			if (mRightEdge == 0) {
				childCount = getChildCount();
				for(int i=0; i<childCount; i++){
					View child = getChildAt(i);
					mRightEdge += child.getWidth();
				}
				if (mRightEdge >= getWidth() - getPaddingLeft() - getPaddingRight()) {
					mRightEdge = mRightEdge - (getWidth() - getPaddingLeft() - getPaddingRight());
				} else {
					mRightEdge = 0;
				}
			}
			// Springs back into 0..mRightEdge at 2 ms per pixel. Example: scrollX -30 animates +30
			// over 60 ms; scrollX 120 with mRightEdge 90 animates -30 over 60 ms.
			if (getScrollX() < 0) {
				mScroller.startScroll(getScrollX(), 0, 0 - getScrollX(), 0, Math.abs(0 - getScrollX()) * 2);
				invalidate();
			} else if (getScrollX() > mRightEdge) {
				mScroller.startScroll(getScrollX(), 0, mRightEdge - getScrollX(), 0,
						Math.abs(getScrollX() - mRightEdge) * 2);
				invalidate();
			}
			
			// The indicators use scrollX at lift, before the spring-back runs. They assume at
			// least one tab exists.
			if(scrollAbleRight!=null){
				if (getChildAt(getChildCount() - 1).getRight() - this.getScrollX() > this.getWidth() - this.getPaddingRight()) {
					scrollAbleRight.setVisibility(View.VISIBLE);
				} else {
					scrollAbleRight.setVisibility(View.GONE);
				}
				scrollAbleRight.postInvalidate();
			}
			
			if(scrollAbleLeft!=null){
				if (getChildAt(0).getLeft() - this.getScrollX() < this.getPaddingLeft()) {
					scrollAbleLeft.setVisibility(View.VISIBLE);
				} else {
					scrollAbleLeft.setVisibility(View.GONE);
				}
				scrollAbleLeft.postInvalidate();
			}
			return true;
		}
		return true;
	}
	
	public void setTabBarFocusScrollListener(TabBarFocusScrollListener aTabBarFocusScrollListener) {
		this.mTabBarFocusScrollListener = aTabBarFocusScrollListener;
	}
	
	
	/**
	 * Keeps the newly focused tab and one neighbour in view, then checks the tab and makes it
	 * mPreFocus. The size and x arguments are not read.
	 */
	@Override
	public void onScroll(RadioButton aFocusView, int aWidth, int aHeight, int aXfrom, int aXto, TabBarFocusScrollListener aTabBarFocusScrollListener) {
		
		View referenceView = aFocusView;

		// An index greater than childCount - 2 means the last tab, which has no right neighbour to
		// test.
		int aFocusIndex = indexOfChild(aFocusView);

		// The focused tab and its right neighbour are fully visible: only scroll left if needed
		if (aFocusView.getRight() - getScrollX() <= getWidth() - getPaddingRight() && (aFocusIndex > getChildCount() - 2
				|| getChildAt(aFocusIndex + 1).getRight() - getScrollX() <= getWidth() - getPaddingRight())) {
			// Scrolls left only if the tab or its left neighbour is cut off. For a tab that is not
			// first, 3/4 of its width is left showing before it. Example: an 80 px tab ends with
			// its left edge 60 px inside the left padding. The else branch scrolls right in the
			// same way, adding 3/4 of the width unless the tab is last.
			if (aFocusView.getLeft() - getScrollX() < getPaddingLeft() || (aFocusIndex >= 1 && getChildAt(aFocusIndex - 1).getLeft() - getScrollX() < getPaddingLeft())) {
				mScroller.startScroll(getScrollX(), 0, referenceView.getLeft() - getScrollX() - getPaddingLeft() - (aFocusIndex>0?referenceView.getWidth() * 3/4:0), 0,
						Math.abs(getScrollX() - referenceView.getLeft()) * 2);
			}
		} else {
			// Scroll right so the focused tab (and part of the next one) becomes visible
			mScroller.startScroll(getScrollX(), 0, referenceView.getRight() - getScrollX() - getWidth() + getPaddingRight() + (aFocusIndex<getChildCount() - 1?referenceView.getWidth() * 3/4:0), 0,
					Math.abs(referenceView.getRight() - getScrollX() - getWidth()) * 2);
		}
		aFocusView.setChecked(true);
		this.mPreFocus = aFocusView;
		invalidate();
	
	}
	
	/**
	 * Programmatic version of a tap. It skips the mIsAbortTouchEvent and canBeChecked checks and
	 * fires no click callback. aPosition must be a valid index, and mPreFocus must be set whenever
	 * the listener path is taken.
	 */
	public void setChecked(int aPosition){
		RadioButton child = (RadioButton)getChildAt(aPosition);
		if (child != mPreFocus && mTabBarFocusScrollListener != null) {
			mPreFocus.setChecked(false);
			mTabBarFocusScrollListener.onScroll(child, child.getWidth(), child.getHeight(),
					mPreFocus.getLeft() - getScrollX(), child.getLeft() - getScrollX(), TopTabBar.this);
		} else {
			child.setChecked(true);
			if (child.getRight() - getScrollX() > getWidth() - getPaddingRight()) {
				mScroller.startScroll(getScrollX(), 0, child.getRight() - getScrollX() - getWidth() + getPaddingRight(), 0,
						Math.abs(child.getRight() - getScrollX() - getWidth()) * 2);
				invalidate();
				
			} else if (child.getLeft() - getScrollX() < getPaddingLeft()) {
				mScroller.startScroll(getScrollX(), 0, child.getLeft() - getScrollX() - getPaddingLeft(), 0,
						Math.abs(getScrollX() - child.getLeft()) * 2);
				invalidate();
				
			}
		}
	}
	
	public void setmTabOnClickListener(TabBarOnClickListener mTabOnClickListener) {
		this.mTabOnClickListener = mTabOnClickListener;
	}

	public View getScrollAbleLeft() {
		return scrollAbleLeft;
	}

	public void setScrollAbleLeft(View scrollAbleLeft) {
		this.scrollAbleLeft = scrollAbleLeft;
	}

	public View getScrollAbleRight() {
		return scrollAbleRight;
	}

	public void setScrollAbleRight(View scrollAbleRight) {
		this.scrollAbleRight = scrollAbleRight;
	}

	
}
