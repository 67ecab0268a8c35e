/*
 * Lays out a row of tabs that can scroll sideways, with taps, drags and programmatic selection all
 * moving it through one Scroller. Touch events go from onTouchEvent to a GestureDetector. A tap
 * finds the tab under the finger using the scroll offset. The current tab, or any tab when no
 * focus-scroll listener is set, is checked and nudged into view. Any other tab goes through the
 * listener's onScroll, which this class implements, and that records the new mPreFocus. On release
 * the bar springs back into the range 0 to mRightEdge and shows or hides the two arrow views.
 */
package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Scroller;

import com.seldenia.wcity.ui.listener.TabBarFocusScrollListener;
import com.seldenia.wcity.ui.listener.TabBarOnClickListener;

/**
 * @ClassName: BaseTabBar
 * @Description: Tabar组件
 */
public class BaseTabBar extends RadioGroup implements
		TabBarFocusScrollListener {

	protected Context mContext;

	// 上一被选中的RadioButton
	protected RadioButton mPreFocus;

	// 判断是否中止正常点击事件
	public boolean mIsAbortTouchEvent = false;

	/**
	 * Holds animated horizontal scrolls; computeScroll applies its offsets only while isGesture is
	 * true.
	 */
	protected Scroller mScroller;

	protected GestureDetector mGestureDetector;
	
	/**
	 * When false, drags do not scroll the bar and computeScroll ignores the Scroller, so scroll
	 * animations started by taps or setChecked leave the position unchanged; only the
	 * three-argument constructor sets it.
	 */
	public boolean isGesture = false;

	/**
	 * Largest scroll offset the release spring-back allows: total child width minus the inner
	 * width, or 0 when all tabs fit; a value of 0 also makes onTouchEvent recompute it.
	 */
	protected int mRightEdge;

	protected TabBarFocusScrollListener mTabBarFocusScrollListener;
	
	protected TabBarOnClickListener mTabOnClickListener;

	// 左向滚动按钮
	protected View scrollAbleLeft;

	// 右向滚动按钮
	protected View scrollAbleRight;

	/**
	 * Android重载必须实现的构造，否则渲染时抛错
	 * 
	 * @param context
	 */
	public BaseTabBar(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	/**
	 * Android重载必须实现的构造，否则渲染时抛错
	 * 
	 * @param context
	 */
	public BaseTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}
	
	public BaseTabBar(Context context,boolean isGesture){
		super(context);
		this.mContext = context;
		this.isGesture = isGesture;
		initView();
	}
	
	private void initView(){
		
		mScroller = new Scroller(mContext);
		
		mGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				
				int mChildCount = getChildCount();
				
				for (int i = 0; i < mChildCount; i++) {
		        	
		        	// Every child must be a TouchRadioButton or this cast throws
		        	// ClassCastException.
		        	TouchRadioButton mChild = (TouchRadioButton)getChildAt(i);
		        	
		        	// The tap x is moved into content coordinates: a tap at 50 with scrollX 120
		        	// tests 170, which hits a tab spanning 160 to 240; a tap exactly on a boundary
		        	// hits neither neighbour.
		        	if((e.getX() + getScrollX() > mChild.getLeft() && e.getX() + getScrollX() < mChild.getRight())){
		        		
		        		if((mChild == mPreFocus || mTabBarFocusScrollListener == null)){
			        		// When set, these taps are swallowed before any checking or scrolling.
			        		if(mIsAbortTouchEvent) return true;
			        		if(mChild.canBeChecked()){
			        			mChild.setChecked(true);    //当tab的右侧或左侧不完整显示时，不执行onScroll方法，直接设置点击位置tab为选中状态 
			        		} else {
			        			// Uncheckable tabs report their tag to the click listener instead,
			        			// so that tag must be an Integer.
			        			mChild.setPressed(false);//不能选中的点击不能带背景样式显示
			        			if(mTabOnClickListener!=null){
			        				mTabOnClickListener.tabOnClickListener((Integer)mChild.getTag());
			        			}
			        		}
			        			
		        			if(mChild.getRight() - getScrollX() > getWidth() - getPaddingRight()){//右侧隐藏
			        				// Example: tab right 480, scrollX 100, width 320, no padding
			        				// gives 380 > 320, so dx is 60 over 120 ms, and the tab's
			        				// right edge ends on the inner right edge.
			        				mScroller.startScroll(getScrollX(), 0, mChild.getRight() - getScrollX() - getWidth() + getPaddingRight(), 0, Math.abs(mChild.getRight() - getScrollX() - getWidth())*2);//radio的右侧到父容器的右侧的距离
									invalidate();
			        		} else if (mChild.getLeft() - getScrollX() < getPaddingLeft()){ //左侧隐藏
			        				// The delta is negative here, so the bar scrolls left until
			        				// the tab's left edge sits on the left padding.
			        				mScroller.startScroll(getScrollX(), 0, mChild.getLeft()- getScrollX() - getPaddingLeft(), 0, Math.abs(getScrollX()-mChild.getLeft())*2);//radio的左侧到父容器的左侧的距离
									invalidate();
			        		}
		        			
		        		} else {   
		        			// The listener gets the old and new tabs' left edges in view
		        			// coordinates; the old one falls back to the tapped tab when nothing
		        			// was focused yet.
		        			if (mPreFocus != null) mPreFocus.setChecked(false);
		        			mTabBarFocusScrollListener.onScroll(mChild, mChild.getWidth(), mChild.getHeight(), (mPreFocus != null ? mPreFocus.getLeft() : mChild.getLeft()) - getScrollX(), mChild.getLeft() - getScrollX(), BaseTabBar.this);
		        		}
		        	}
		        	
		        }
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				
				if(!isGesture){
					return false;
				}
				
				// distanceX is the finger's movement since the last event, reversed, so content
				// follows the finger; no bounds apply while dragging, and onTouchEvent springs
				// back on release.
				scrollBy((int)distanceX, 0);
				
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// Flings are consumed without any momentum scroll.
				return true;
			}
		});
	}

	public void computeScroll() {
		// computeScrollOffset turns false once the animation ends; until then postInvalidate keeps
		// requesting frames.
		if(isGesture && mScroller.computeScrollOffset()){
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 消除点击后背景显示
			int chikdCount = getChildCount();
			for (int i = 0; i < chikdCount; i++) {
				View child = getChildAt(i);
				if (child.isPressed()) {
					child.setPressed(false);
					// Only the first pressed child is cleared.
					break;
				}
			}

			// Example: six tabs of 80 px give 480; with width 320 and no padding the limit becomes
			// 160, and when the tabs fit it stays 0 and is summed again on the next release.
			if (mRightEdge == 0) {
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++) {
					View child = getChildAt(i);
					mRightEdge += child.getWidth();
				}
				// 必需把容器本身可以显示的宽度除下才是真正可以移动的距离值
				if (mRightEdge >= getWidth() - getPaddingLeft()
						- getPaddingRight()) {
					mRightEdge -= getWidth() - getPaddingLeft()
							- getPaddingRight();
				} else {
					mRightEdge = 0;
				}
			}

			if (getScrollX() < 0) {
				// Example: scrollX -40 scrolls back by 40 over 80 ms; scrollX 200 with mRightEdge
				// 160 scrolls by -40.
				mScroller.startScroll(getScrollX(), 0, 0
						- getScrollX(), 0, Math.abs(0 - getScrollX()) * 2);
				invalidate();
			} else if (getScrollX() > mRightEdge) {
				mScroller.startScroll(getScrollX(), 0, mRightEdge
						- getScrollX(), 0, Math.abs(getScrollX() - mRightEdge) * 2);
				invalidate();
			}

			if (scrollAbleRight != null) {
				// Visibility is judged from the scroll position at release, before the spring-back
				// runs, and needs at least one child.
				if (getChildAt(getChildCount() -  1).getRight() - getScrollX() > getWidth() - getPaddingRight()) {
					scrollAbleRight.setVisibility(View.VISIBLE);
				} else {
					scrollAbleRight.setVisibility(View.GONE);
				}
				scrollAbleRight.postInvalidate();
			}

			if (scrollAbleLeft != null) {
				if (getChildAt(0).getLeft() - getScrollX() < getPaddingLeft()) {
					scrollAbleLeft.setVisibility(View.VISIBLE);
				} else {
					scrollAbleLeft.setVisibility(View.GONE);
				}
				scrollAbleLeft.postInvalidate();
			}
		}
		// Consuming every event keeps later events of the gesture coming to this view.
		return true;
	}

	public void setTabBarFocusScrollListener(
			TabBarFocusScrollListener aTabBarFocusScrollListener) {
		mTabBarFocusScrollListener = aTabBarFocusScrollListener;
	}

	@Override
	public void onScroll(RadioButton aFocusView, int aWidth, int aHeight,
			int aXfrom, int aXto,
			TabBarFocusScrollListener aTabBarFocusScrollListener) {

		int aFocusIndex = indexOfChild(aFocusView);
		int margin = 0;

		View vIndex = aFocusView;

		// This branch runs when the focused tab's right edge is visible and so is the next tab's,
		// or there is no next tab.
		if ((aFocusView.getRight() - getScrollX()) <= getWidth()
				- getPaddingRight()
				&& (aFocusIndex > getChildCount() - 2
						|| getChildAt(aFocusIndex + 1).getRight() - getScrollX() <= getWidth()
								- getPaddingRight())) {
			// 当前tab或上一个tab左侧被隐藏时，预留出margin以便上一个tab的显示
			if (aFocusView.getLeft() - getScrollX() < getPaddingLeft()
					|| (aFocusIndex >= 1
							&& getChildAt(aFocusIndex - 1).getLeft() - getScrollX() < getPaddingLeft())) {
				if (aFocusIndex > 0) {
					// Example: an 80 px tab gives a 60 px margin, so the scroll stops with 60 px
					// of the previous tab showing; the first tab gets no margin.
					margin = aFocusView.getWidth() * 3 / 4;
				}
				mScroller.startScroll(getScrollX(), 0, vIndex.getLeft()
						- getScrollX() - getPaddingLeft() - margin, 0, Math.abs(getScrollX()
						- vIndex.getLeft()) * 2);//radio的左侧到父容器的左侧的距离
			}
		} else { // 预留出margin以便下一个tab的显示
			if (aFocusIndex < getChildCount() - 1) {
				margin = aFocusView.getWidth() * 3 / 4;
			}
			// Places the focused tab's right edge margin pixels inside the inner right edge,
			// leaving part of the next tab visible; the last tab gets margin 0.
			mScroller.startScroll(getScrollX(), 0, vIndex.getRight()
					- getScrollX() - getWidth() + getPaddingRight()
					+ margin, 0, Math.abs(vIndex.getRight() - getScrollX()
					- getWidth()) * 2);//radio的右侧到父容器的右侧的距离
		}

		aFocusView.setChecked(true);
		// Recording the focus makes the next tap on this tab take the direct path.
		mPreFocus = aFocusView;
		invalidate();
	}

	public void setChecked(int aPosition) {

		RadioButton vChild = (RadioButton) getChildAt(aPosition);
		// Uses the same two paths as a tap, but without the mIsAbortTouchEvent check or the
		// uncheckable-tab handling.
		if (vChild == mPreFocus || mTabBarFocusScrollListener == null) {
			vChild.setChecked(true);
			if (vChild.getRight() - getScrollX() > getWidth()
					- getPaddingRight()) {
				mScroller.startScroll(getScrollX(), 0, vChild.getRight()
						- getScrollX() - getWidth() + getPaddingRight(), 0, Math.abs(vChild.getRight()
						- getScrollX() - getWidth()) * 2);//radio的右侧到父容器的右侧的距离
				invalidate();
			} else if (vChild.getLeft() - getScrollX() < getPaddingLeft()) {
				// 左侧被隐藏的，整体左移
				mScroller.startScroll(getScrollX(), 0, vChild.getLeft()
						- getScrollX() - getPaddingLeft(), 0, Math.abs(getScrollX()
						- vChild.getLeft()) * 2);//radio的左侧到父容器的左侧的距离
				invalidate();
			}
		} else {
			// This path reads mPreFocus, so a focus must already exist once a listener is set.
			mPreFocus.setChecked(false);
			mTabBarFocusScrollListener.onScroll(vChild, vChild.getWidth(),
					vChild.getHeight(), mPreFocus.getLeft()
							- getScrollX(), vChild.getLeft() - getScrollX(),this);
		}

	}
	
	/**
	 * @Title: setmTabOnClickListener
	 * @Description:Tab条的点击事件
	 * @param mTabOnClickListener
	 * @return:void
	 * @throws
	 */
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
