/*
 * Arranges tab buttons built from an array of titles into rows of lineCount tabs each, or into one
 * horizontally scrolling strip when lineCount is 0. Every touch goes to a GestureDetector. On a
 * single tap, each TouchRadioButton is hit-tested so the checked state moves from mPreFocus to the
 * tapped tab and the TabBarOnClickListener gets the tab's tag. In strip mode, onScroll drags the
 * content, and the Scroller, driven by computeScroll, springs it back into bounds or reveals a
 * partly hidden tab. addTopTab must run before setHint, setChecked or any tap, because they index
 * the rows and buttons it builds and expect mPreFocus to be set.
 */
package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Scroller;

import com.seldenia.wcity.ui.listener.TabBarFocusScrollListener;
import com.seldenia.wcity.ui.listener.TabBarOnClickListener;
import com.seldenia.worktable.R;

/**
 * 宫格样式导航栏
 */
public class TopNavTabBar extends LinearLayout{
	
	/**
	 * In strip mode, when this is set, tapping or selecting a tab other than mPreFocus only
	 * unchecks mPreFocus: the new tab is not checked and mPreFocus stays unchanged.
	 */
	protected TabBarFocusScrollListener mTabBarFocusScrollListener;
	/**
	 * Currently checked tab, first set by addTopTab to the first non-null title. tapUpChild and
	 * setChecked call setChecked(false) on it, so it must not be null by then.
	 */
	protected RadioButton mPreFocus;
	protected Context mContext;
	/**
	 * In strip mode, when true, a tap that does not take the focus-listener path makes tapUpChild
	 * return true at once, without checking, notifying or scrolling.
	 */
	public boolean mIsAbortTouchEvent = false;
	protected TabBarOnClickListener mTabOnClickListener;
	/**
	 * Largest allowed horizontal scroll in strip mode, computed once on the first ACTION_UP and
	 * cached while non-zero: 120+150+200=470 px of children in a 400 px view with 20 px padding
	 * each side gives 470-360=110.
	 */
	protected int mRightEdge;
	
	// 滚动相关
	protected Scroller mScroller;
	/**
	 * Receives every event from onTouchEvent; its listener is built in initView.
	 */
	protected GestureDetector mGestureDetector;
	
	/**是否启用scrollview的滚动手势，默认启用*/
	public boolean isGesture = true;
	/**滚动视图的左指示*/
	protected View scrollAbleLeft;
	/**滚动视图的右指示*/
	protected View scrollAbleRight;
	
	/**
	 * Background resource passed to addTopTab; onLayout reapplies it to every tab on each layout
	 * pass.
	 */
	private int mTabBg;
	
	/**每行 tab 的数量，为0时单行横向排列 */
	protected int lineCount;
	/**有效 tab 的数量 */
	protected int checkedCount;
	
	/**
	 * Attached only to tabs created in grid mode, and only to those created after it is set.
	 */
	private View.OnClickListener onClick;
	
	public TopNavTabBar(Context context) {
		super(context);
		this.mContext = context;
		// initView runs before lineCount is assigned, which is safe because the gesture callbacks
		// read lineCount only when events arrive.
		initView();
		// TODO 当传入为0的时候，不处理.
		lineCount = 4;
		// 设置上下结构
		if(lineCount != 0){
			// Vertical orientation stacks the row layouts built by addTopTab.
			this.setOrientation(LinearLayout.VERTICAL);
		}else{
			this.setOrientation(LinearLayout.HORIZONTAL);
		}
	}

	public TopNavTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
		// TODO 当传入为0的时候，不处理.
		lineCount = 4;
		if(lineCount != 0){
			this.setOrientation(LinearLayout.VERTICAL);
		}else{
			this.setOrientation(LinearLayout.HORIZONTAL);
		}
	}
	
	/**
	 * 布局时重新设置Tab的内边距和背景
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r,
			int b) {
		// After the normal layout, each tab's padding is restored from its stored mPadding fields
		// and its background reset. In grid mode every direct child is cast to LinearLayout, so
		// only row layouts may be added directly.
		super.onLayout(changed, l, t, r, b);
		// 改变背景.
		int childCount = getChildCount();
		 for(int i=0;i<childCount;i++){
			 // 判断是否是多列.
			 if(lineCount > 0){
				 // 获取行内容.
				 LinearLayout childCon = (LinearLayout)getChildAt(i);
				 for(int c=0;c<childCon.getChildCount();c++){
					 // 判断是否是 TouchRadioButton .
					 if(childCon.getChildAt(c) instanceof TouchRadioButton){
						 TouchRadioButton child = (TouchRadioButton)childCon.getChildAt(c);
						 child.setPadding(child.mPaddingLeft, child.mPaddingTop,
									child.mPaddingRight, child.mPaddingBottom);
						 child.setBackgroundResource(this.mTabBg);
					 }
				 }
			 }else{
			 
				// In strip mode every direct child is cast to TouchRadioButton.
				TouchRadioButton child = (TouchRadioButton) getChildAt(i);
				child.setPadding(child.mPaddingLeft, child.mPaddingTop,
						child.mPaddingRight, child.mPaddingBottom);
				child.setBackgroundResource(this.mTabBg);
			}
		 }
	}
	
	/**
	 * Unchecks every grid tab except the given one. It neither checks that tab, nor updates
	 * mPreFocus, nor notifies a listener, and it does nothing in strip mode.
	 */
	public void checkedChanage(TouchRadioButton child){

		 int childCount = getChildCount();
		 for(int i=0;i<childCount;i++){
			 
			 // 判断是行内容. TODO 当lineCount为0时。
			 if(lineCount > 0){
				 // 获取行内容.
				 LinearLayout childCon = (LinearLayout)getChildAt(i);
				 for(int c=0;c<childCon.getChildCount();c++){
					 // 判断是否是 TouchRadioButton .
					 if(!(childCon.getChildAt(c) instanceof TouchRadioButton)){
						 continue;
					 }
					 TouchRadioButton cchild = (TouchRadioButton)childCon.getChildAt(c);
					 if(! cchild.equals(child)){
						 cchild.setChecked(false);
					 }
				 }
			 }
		 }
	}
	
	/**
	 * 为某个Tab 设置提示数字.
	 * @param pos  TopNavTabBar 的index
	 * @param hint 提示数字 不为空且不为"0"时才会显示.
	 */
	public void setHint(int pos, String hint){
		TouchRadioButton child = null;
		// Any exception, such as a null row for an out-of-range pos, is caught and ignored, so the
		// hint is simply not shown.
		try{
			// 判断行内容.
			if(lineCount != 0){
				int conPos = pos / lineCount; // 行数量
				// 获取行内容.
				 LinearLayout childCon = (LinearLayout) this.getChildAt(conPos);
				 // The index within the row is doubled because every tab after the first in a row
				 // is preceded by a gap image, so tabs sit at even indices. With lineCount 4, pos
				 // 6 gives row 1, child 4, the third tab of the second row.
				 child = (TouchRadioButton)childCon.getChildAt((pos % lineCount) * 2);
			}else{
				child = (TouchRadioButton) getChildAt(pos);
			}
			// A null hint or "0" removes the right-hand drawable.
			if(hint != null && !"0".equals(hint)){
				HintBitmapDrawable drawable = HintBitmapDrawable.createDrawable(
						this.getContext().getResources(),R.drawable.top_nav_tag);
				child.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				drawable.setHint(hint);
				drawable.position = 0;
			}else{
				child.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			child.postInvalidate();
		} catch(Exception e){
			
		}
	}

	/**
	 * 增加Tab
	 * 
	 * @param aTitles
	 * @param aTabBg
	 */
	public void addTopTab(String[] aTitles, int aTabBg) {
		this.mTabBg = aTabBg;
		// Counts null titles so far; i minus this count is the tab's position among real tabs, so
		// null entries leave no hole in the grid.
		int nulTabCount = 0;
		int childCount = aTitles.length;
		this.checkedCount = childCount;
		// TODO 当传入为0的时候，不处理.
		int line = 1;
		// 循环设置
		for (int i = 0; i < childCount; i++) {
			if (aTitles[i] != null) {
				// 构建样式.
				TouchRadioButton child = buildBottomTabByStyle();
				// The id is the raw array index, while the tag set below is the compacted index
				// that listeners receive.
				child.setId(i);
				child.setmShowPressedState(false);
				child.setText(aTitles[i]);
				child.setBackgroundResource(aTabBg);
				// 判断行显示内容.
				// 设置 每个的 layout 类型.
				LinearLayout.LayoutParams lp = null;
				
				// Width is the measured text width in pixels and height a fixed 50 px; in grid
				// mode weight 1 then shares the row width between tabs.
				int childW = (int) child.getPaint().measureText(aTitles[i]);
				lp = new LinearLayout.LayoutParams(childW, 50);
				child.setLayoutParams(lp);
				mTotalWidth += childW;
				
				// 判断行加载的数量.
				if(lineCount > 0){
					int realPos  =(i-nulTabCount);
					int conPos = realPos/ lineCount;
					// 获取行内容. TODO 当出现同时高度不同时候，显示有问题.
					LinearLayout childCon = (LinearLayout)getChildAt(conPos);
					// getChildAt returns null past the last row, so the first tab of each row
					// creates that row. Resetting line to 0 keeps a gap from being put before it.
					if(childCon == null){
						line = 0;
						childCon = new LinearLayout(mContext);
						childCon.setOrientation(LinearLayout.HORIZONTAL);
						LayoutParams params = new LayoutParams(-1, -2);
						// 判断总共需要的行数.
						int lc = ((childCount-nulTabCount)/ lineCount );
						// Rounds the row count up: 10 real tabs with lineCount 4 gives 2+1=3 rows.
						lc += (((childCount-nulTabCount) % lineCount) == 0?0:1);
						// 判断当前是最后一行时候.
						if(conPos == lc-1 ){
							// Centres a short last row by padding both sides with half the width
							// of its empty slots. For 10 tabs the last row starts at realPos 8 and
							// holds 2 tabs, leaving 2 empty slots; with childW 60 that is 60 px
							// per side. childW is the width of the row's first tab.
							int padding = (lineCount - (childCount-nulTabCount-realPos)) * childW / 2;
							childCon.setPadding(padding, 0, padding, 0);
						}
						params.gravity = Gravity.CENTER;
						addView(childCon, params);
					}
					lp.weight =1;
					// Inserts a gap before every tab except a row's first, giving the even-index
					// layout that setHint and setChecked rely on.
					if(line > 0 && line < lineCount){
						ImageView gap = new ImageView(mContext);
						LinearLayout.LayoutParams iparams = new LayoutParams(-2,-2);
						gap.setImageResource(R.drawable.app_center_item_gap);
						iparams.gravity = Gravity.CENTER;
						// TODO 临时设置.
						iparams.weight = 3;
						gap.setLayoutParams(iparams);;
						childCon.addView(gap);
					}
					childCon.addView(child);
					line ++;
					
					if(this.onClick != null){
						child.setOnClickListener(onClick);
					}
				}else{
					addView(child);
				}
				// 设置点击的.
				child.setTag(i- nulTabCount);
				// The first non-null tab starts checked.
				if (i == nulTabCount) {
					child.setChecked(true);
					mPreFocus = child;
				}
			} else {
				// Leaves checkedCount equal to the number of non-null titles.
				nulTabCount++;
				// TODO 这块总数是否需要变动.
				this.checkedCount--;
			}
		}
	}

	/**
	 * Every tab gets 16sp single-line marquee text, no radio button drawable, zero padding and a
	 * colour state list, so the text colour follows the checked and pressed states.
	 */
	private TouchRadioButton buildBottomTabByStyle() {
		TouchRadioButton bottomTab = null;
		bottomTab = new TouchRadioButton(mContext);
		bottomTab.setTextSize(16f);
		bottomTab.setSingleLine(true);
		bottomTab.setPadding(0, 0, 0, 0);
		bottomTab.setButtonDrawable(null);
		bottomTab.setGravity(Gravity.CENTER);
		bottomTab.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		ColorStateList colors = this.getResources().getColorStateList(R.color.app_center_item);
		if(colors != null){
			bottomTab.setTextColor(colors);
		}else{
			bottomTab.setTextColor(R.color.app_center_item);
		}
		 
		
		return bottomTab;
	}

	private void initView() {
		// Used only in strip mode, where computeScroll advances it.
		mScroller = new Scroller(mContext);
		mGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {

				// Drags the content only in strip mode with isGesture on; a positive distanceX
				// moves the content left.
				if (isGesture && lineCount == 0) {
					TopNavTabBar.this.scrollBy((int) distanceX, 0);
					return true;
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				// The detector's results are ignored, because onTouchEvent returns true for every
				// event regardless.
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				// Flings are consumed with no motion, so no fling animation runs.
				return true;
			}

			// 点击时找到被点中的Tab并处理
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				TouchRadioButton child;
				// Walks the rows and stops at the first tab tapUpChild reports as handled, passing
				// the row index as line.
				int childCount = TopNavTabBar.this.getChildCount();
				for (int i = 0; i < childCount; i++) {
					// 如果行大于0 出现复杂状况
					if(lineCount != 0){
						View cchild;
						boolean isBreak = false;
						LinearLayout childCon = (LinearLayout) TopNavTabBar.this.getChildAt(i);
						for(int c = 0;c< childCon.getChildCount();c++){
							cchild =  childCon.getChildAt(c);
							if(! (cchild instanceof TouchRadioButton)){
								continue;
							}
							isBreak = tapUpChild(e,(TouchRadioButton) cchild, i);
							if(! isBreak){
								continue;
							}else{
								break;
							}
						}
						if(isBreak){
							break;
						}
					}else{
						child = (TouchRadioButton)TopNavTabBar.this.getChildAt(i);
						if(tapUpChild(e,child,0)){
							break;
						};
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * 手指抬起的操作
	 * 
	 * @param e
	 * @param child
	 * @param line
	 * @return 是否已处理该点击
	 */
	private boolean tapUpChild(MotionEvent e, TouchRadioButton child , int line){
		// Hit-tests one tab and applies the selection, returning true only when a grid tap moved
		// the focus or an abort returned early.
		boolean isBreak = false;
		// 在一行中.
		if(lineCount != 0){
			// 坐标
			if (e.getX() + getScrollX() > child.getLeft()
					&& e.getX() + getScrollX() < child.getRight()&&
					e.getY()+getScrollY() > child.getTop() + (child.getHeight()*line)
					&& e.getY()+getScrollY() < child.getBottom() + (child.getHeight() * line)) {
				// Tapping the already checked tab changes nothing and returns false.
				// mTabOnClickListener is called without a null check, so it must be set before a
				// grid tap lands.
				if(! child.equals(mPreFocus)){
					child.setChecked(true);
					
					mPreFocus.setChecked(false);
					mPreFocus = child;
					mTabOnClickListener.tabOnClickListener((Integer) child.getTag());
					isBreak = true;
				}
			}
		}else{
			// TODO 获取坐标只适合Table的多少
			if (e.getX() + getScrollX() > child.getLeft()
					&& e.getX() + getScrollX() < child.getRight()) {
				if (child != mPreFocus
						&& mTabBarFocusScrollListener != null) {
					mPreFocus.setChecked(false);
				} else if (mIsAbortTouchEvent) {
					return true;
				} else {
					
					// A tab that cannot be checked is not checked; its press is cleared and the
					// listener is told instead. A checkable tab is checked without calling the
					// listener.
					if(child.canBeChecked()){
						child.setChecked(true);
					}else{
						child.setPressed(false);
						if(mTabOnClickListener != null){
							mTabOnClickListener
							.tabOnClickListener((Integer) child.getTag());
						}
						
					}
					// 如果Tab没有显示全，让他滚动到可见
					if (child.getRight() - getScrollX() > getWidth()
							- getPaddingRight()) {
						// Scrolls right by the overflow, over twice that many milliseconds: right
						// 500, scrollX 0, width 400 and right padding 10 give dx 110 and 200 ms.
						mScroller.startScroll(getScrollX(), 0,
								child.getRight() - getScrollX()
										- getWidth() + getPaddingRight(), 0,
								Math.abs(child.getRight() - getScrollX()
										- getWidth()) * 2);
						invalidate();
					} else if (child.getLeft() - getScrollX() < getPaddingLeft()) {
						// Mirrors the right-edge case, scrolling left until the tab's left edge
						// meets the left padding.
						mScroller.startScroll(getScrollX(), 0, child
								.getLeft()
								- getScrollX() - getPaddingLeft(), 0, Math
								.abs(getScrollX() - child.getLeft()) * 2);
						invalidate();
					}
				}
			}
		}
		// Strip-mode taps return false except on abort, so onSingleTapUp keeps testing the
		// remaining tabs.
		return isBreak;
	}
	
	/** 如果当前正在滚动，算一下每个scroll的x y , 然后进行滚动,关于scroll请参考官方文档 */
	@Override
	public void computeScroll() {
		// 如果滚动被启用
		if (isGesture && lineCount == 0 && mScroller.computeScrollOffset()) {// 如果计算出的提供的视图滚动原地不是当前滚动位置
			// Only the x position animates; y stays 0.
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate(); // 则要求父类进行重绘，之后可以在回调过来不断滚动
		}
	}

	/**
	 * 1 传递Touch事件给GestureDetector 2
	 * 如果Touch事件结束，还原按下状态并判断滑动范围
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			// Every event goes to the detector first, so taps and drags are recognised before the
			// release handling below.
			mGestureDetector.onTouchEvent(event);
			//TODO 这里需考虑多行情况.
			if (lineCount == 0 && event.getAction() == MotionEvent.ACTION_UP) {

				// 此处松手可能需要还原一下tabButton的Pressed状态
					int tabCount = TopNavTabBar.this.getChildCount();
					// Clears the pressed state only on the first pressed tab found.
					for (int i = 0; i < tabCount; i++) {
						View child = TopNavTabBar.this.getChildAt(i);
						if (child.isPressed()) {
							child.setPressed(false);
							break;
						}
					}

				if (mRightEdge == 0) {
					int childCount = getChildCount();
					for (int i = 0; i < childCount; i++) {
						View child = getChildAt(i);
						mRightEdge += child.getWidth();
					}
					if (mRightEdge >= getWidth() - getPaddingLeft()
							- getPaddingRight()) {
						mRightEdge -= getWidth() - getPaddingLeft()
								- getPaddingRight();
					} else {
						mRightEdge = 0;
					}
				}
				// Springs back from either overscroll side toward 0 or mRightEdge, with the
				// duration twice the distance.
				if (getScrollX() < 0) {
					mScroller.startScroll(getScrollX(), 0, 0 - getScrollX(), 0,
							Math.abs(0 - getScrollX()) * 2);
					invalidate();
				} else if (getScrollX() > mRightEdge) {
					mScroller.startScroll(getScrollX(), 0, mRightEdge
							- getScrollX(), 0, Math.abs(getScrollX()
							- mRightEdge) * 2);
					invalidate();
				}

				if (scrollAbleRight != null) {
					// The right indicator is shown when the last tab's left edge has scrolled past
					// the left padding, otherwise it is hidden.
					if (getChildAt(getChildCount() - 1).getLeft()
							- getScrollX() < getPaddingLeft()) {
						scrollAbleRight.setVisibility(View.VISIBLE);
					} else {
						scrollAbleRight.setVisibility(View.GONE);
					}
					scrollAbleRight.postInvalidate();
				}

				if (scrollAbleLeft != null) {
					// The left indicator is shown when the first tab's left edge has scrolled past
					// the left padding, otherwise it is hidden.
					if (getChildAt(0).getLeft() - getScrollX() < getPaddingLeft()) {
						scrollAbleLeft.setVisibility(View.VISIBLE);
					} else {
						scrollAbleLeft.setVisibility(View.GONE);
					}
					scrollAbleLeft.postInvalidate();
				}
				return true;
			}
		// Returning true for every event keeps the following moves and the release coming to this
		// view.
		return true;
	}

	public void setTabBarFocusScrollListener(TabBarFocusScrollListener aTabBarFocusScrollListener){
		mTabBarFocusScrollListener = aTabBarFocusScrollListener;
		
	}

	/**
	 * Selects a tab by its compacted index. Grid mode uses the same row and even-index arithmetic
	 * as setHint, ignores the current tab, and otherwise checks it, unchecks mPreFocus, moves
	 * mPreFocus and notifies. Strip mode checks the tab and scrolls it into view, or takes the
	 * focus-listener path; neither path moves mPreFocus or notifies.
	 */
	public void setChecked(int aPosition){
		TouchRadioButton child;
		// TODO 在大于0的时候行数问题
		if(lineCount != 0){
			// 判断行显示内容.
			int conPos = aPosition / lineCount; // 行数量
			// 获取行内容.
			 LinearLayout childCon = (LinearLayout) this.getChildAt(conPos);
			 child = (TouchRadioButton)childCon.getChildAt((aPosition % lineCount) * 2);
			 // 避免重复调用
			if(! child.equals(mPreFocus)){
				child.setChecked(true);
				mPreFocus.setChecked(false);
				mPreFocus = child;
				mTabOnClickListener.tabOnClickListener((Integer) child.getTag());
			}
		}else {
			child = (TouchRadioButton) getChildAt(aPosition);
			// 二、主要是处理外部处理的情况
			if (child != mPreFocus
					&& mTabBarFocusScrollListener != null) {
				mPreFocus.setChecked(false);
			} else {
				// 当选择某Tab时如果该Tab没有显示全,则让该显示全
				child.setChecked(true);
				if (child.getRight() - getScrollX() > getWidth()
						- getPaddingRight()) {
					mScroller.startScroll(getScrollX(), 0,
							child.getRight() - getScrollX()
									- getWidth() + getPaddingRight(), 0,
							Math.abs(child.getRight() - getScrollX()
									- getWidth()) * 2);
					invalidate();
				} else if (child.getLeft() - getScrollX() < getPaddingLeft()) {
					mScroller.startScroll(getScrollX(), 0, child
							.getLeft()
							- getScrollX() - getPaddingLeft(), 0, Math
							.abs(getScrollX() - child.getLeft()) * 2);
					invalidate();
				}
			}
		}
	}
	
	public void setmTabOnClickListener(TabBarOnClickListener mTabOnClickListener) {
		this.mTabOnClickListener = mTabOnClickListener;
	}
	
	/** 所有Tab文字宽度的总和 */
	private int mTotalWidth;
	
	public View.OnClickListener getOnClick() {
		return onClick;
	}

	/**
	 * Only tabs created by later addTopTab calls in grid mode get this listener.
	 */
	public void setOnClick(View.OnClickListener onClick) {
		this.onClick = onClick;
	}
}
