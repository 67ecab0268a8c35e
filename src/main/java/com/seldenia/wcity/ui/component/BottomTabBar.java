/*
 * Lays out tabs in equal-width columns across the bottom and builds them from icon and
 * string-array resources. onLayout measures and places each child in width divided by
 * mMaxColumnCount, side by side. Children beyond that count land past the right edge, and
 * mRightEdge becomes their total width so the base class can scroll to them. The builder methods
 * number tabs from 0, put text from the string array and an icon on top or left. Two of them clear
 * the bar first and build exactly mMaxColumnCount uncheckable tabs whose tag is the icon id.
 */
package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.seldenia.worktable.R;

/**
 * 
 * @ClassName: BottomTabBar
 * @Description:底部Tab条的控件。 可以继承该控件再多扩展其它新控件。
 */
public class BottomTabBar extends BaseTabBar{

	/**
	 * onLayout lowers this to the child count when there are fewer children and never raises it
	 * again.
	 */
	private int mMaxColumnCount = 5;
	
	private int mTabBg;
	
	public BottomTabBar(Context context) {
		super(context);
	}

	public BottomTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);//水平排列
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
    	// 分别对每个子视图进行测量
    	int mChildCount = getChildCount();
        for (int i = 0; i < mChildCount; i++) {
        	
        	TouchRadioButton mChild = (TouchRadioButton)getChildAt(i);
        	mChild.setVisibility(View.VISIBLE);
        	mChild.setFocusable(true);
        	mChild.setClickable(true);
        	// Example: three children reduce five columns to three, so on a 360 px bar each tab
        	// becomes 120 px wide.
        	if(mChildCount < mMaxColumnCount){
    			mMaxColumnCount = mChildCount;
    		}
        	// Each child is measured exactly to its column width and the bar height.
        	mChild.measure(View.MeasureSpec.makeMeasureSpec((r-l)/mMaxColumnCount, View.MeasureSpec.EXACTLY),
        			View.MeasureSpec.makeMeasureSpec(b-t, View.MeasureSpec.EXACTLY));//整个tabbar的宽高
        	// 进行子视图的排版
        	mChild.layout(getWidth()/mMaxColumnCount*i+0,0,(i+1)*getWidth()/mMaxColumnCount,getHeight());
        	// Padding is restored from the values each tab recorded when it was built, overwriting
        	// padding set elsewhere on every layout.
        	mChild.setPadding(mChild.mPaddingLeft, mChild.mPaddingTop, mChild.mPaddingRight, mChild.mPaddingBottom);
        	// The background last recorded by a builder is applied to every tab, including tabs
        	// added by other code.
        	mChild.setBackgroundResource(mTabBg);
        	
        	// Example: seven children, five columns and width 400 give 2 × 80 = 160 px of
        	// scrollable overflow.
        	mRightEdge = (mChildCount - mMaxColumnCount) * (getWidth()/mMaxColumnCount);
        }
	}
	
	/**
	 * @Title: addBottomTab
	 * @Description:添加底部Tab页
	 * @param aResTag
	 * @param aResIcon
	 * @param aTabBg : Tab背景资源
	 * @return:void
	 * @throws
	 */
	public void addBottomTab(int aResTag,int[] aResIcon,int aTabBg){
		mTabBg = aTabBg;
		// The string array needs at least as many entries as there are icons; tabs are appended to
		// any existing ones.
		int mTabCount = aResIcon.length;
		
		String[] tagFromResource = mContext.getResources().getStringArray(aResTag);
		for(int i=0;i<mTabCount;i++){
			TouchRadioButton vTab = buildBottomTabByStyle();
			vTab.setId(i);
			vTab.setText(tagFromResource[i]);
			vTab.setBackgroundResource(aTabBg);
			// Every tab gets the same tag; the base class only passes tags on for tabs that cannot
			// be checked.
			vTab.setTag(R.drawable.home_bottom_tab_icon_zwzc);
			//用于解决BitmapDrawable的内存消耗太大的问题
			HintBitmapDrawable drawable=HintBitmapDrawable.createDrawable(getContext().getResources(), aResIcon[i]);
			vTab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			addView(vTab);
		}
	}
	
	/**
	 * @Title: addBottomTab
	 * @Description:添加底部Tab页
	 * @param aResTag
	 * @param aResIcon
	 * @param aTabBg ：Tab背景资源
	 * @param aCheckedPosition
	 * @return:void
	 * @throws
	 */
	public void addBottomTab(int aResTag,int[] aResIcon,int aTabBg,int aCheckedPosition){
		
		// This overload records aTabBg in mTabBg, which onLayout reapplies to every tab.
		mTabBg = aTabBg;
		int mTabCount = aResIcon.length;
		
		String[] tagFromResource = mContext.getResources().getStringArray(aResTag);
		for(int i=0;i<mTabCount;i++){
			TouchRadioButton vTab = buildBottomTabByStyle();
			vTab.setId(i);
			vTab.setText(tagFromResource[i]);
			vTab.setBackgroundResource(aTabBg);
			//将底部标签图片设置到按钮的顶部(该函数参数依次为：左、上、右、下)
			vTab.setCompoundDrawablesWithIntrinsicBounds(0, aResIcon[i], 0, 0);
			// A RadioGroup takes a button that is already checked when added as its checked one; a
			// position out of range leaves nothing checked.
			if(i == aCheckedPosition){
				vTab.setChecked(true);
			}
			addView(vTab);
		}
	}
	
	/**
	 * @Title: addBottomTabHasSpaceNoChecked
	 * @Description:添加带有间隔的底部Tab页
	 * @param aResTag
	 * @param aResIcon
	 * @param aTabBg
	 * @return:void
	 * @throws
	 */
	public void addBottomTabHasSpaceNoChecked(int aResTag,int[] aResIcon,int aTabBg){
		if (getChildCount() > 0) {
			this.removeAllViews();
		}
		
		mTabBg = aTabBg;
		// The count comes from the column setting, not the icon array, so both arrays need at
		// least mMaxColumnCount entries.
		int mTabCount = this.mMaxColumnCount;
		String[] tagFromResource = mContext.getResources().getStringArray(aResTag);
		for(int i=0;i<mTabCount;i++){
			TouchRadioButton vTab = buildBottomTabByStyle();
			vTab.setId(i);
			vTab.setTag(aResIcon[i]);
			// Uncheckable tabs make a tap call the click listener with this tag (the icon id)
			// instead of selecting the tab.
			vTab.setCanBeChecked(false);
			vTab.setText(tagFromResource[i]);
			vTab.setBackgroundResource(aTabBg);
			vTab.setCompoundDrawablesWithIntrinsicBounds(0, aResIcon[i], 0, 0);
			addView(vTab);
		}
	}
	
	/**
	 * @Title: addBottomTabToLeft
	 * @Description:添加带有左对齐的底部Tab页
	 * @param aResTag
	 * @param aResIcon
	 * @param aTabBg
	 * @return:void
	 * @throws
	 */
	public void addBottomTabToLeft(int aResTag,int[] aResIcon,int aTabBg){
		if (getChildCount() > 0) {
			this.removeAllViews();
		}
		
		mTabBg = aTabBg;
		int mTabCount = this.mMaxColumnCount;
		String[] tagFromResource = mContext.getResources().getStringArray(aResTag);
		for(int i=0;i<mTabCount;i++){
			TouchRadioButton vTab = new TouchRadioButton(mContext);
			vTab.setTextSize(18);
			//设置在Tab按钮上的文字
			vTab.setText(tagFromResource[i]);
			/* 记录左、右、上、下的间距，供排版时使用 */
			vTab.mPaddingLeft = 0;
			// These recorded paddings are what onLayout reapplies, so they must match the
			// setPadding call below.
			vTab.mPaddingRight = 0;
			vTab.mPaddingTop = 13;
			vTab.mPaddingBottom = 13;
			/* 依次接受的参数为：左、上、右、下的间距，单位为像素点（px） */
			vTab.setPadding(0, 13, 0, 13);
			vTab.setGravity(Gravity.CENTER);
			vTab.setCompoundDrawablePadding(1);
			/* 去掉radiobutton的选择按钮图标 */
			vTab.setButtonDrawable(null);
			
			/* 设置button的背景样式 */
			vTab.setBackgroundResource(aTabBg);
			
			vTab.setSingleLine(true);
			vTab.setTextColor(Color.WHITE);
			vTab.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			
			vTab.setId(i);
			vTab.setTag(aResIcon[i]);
			vTab.setCanBeChecked(false);
			vTab.setCompoundDrawablesWithIntrinsicBounds(aResIcon[i], 0, 0, 0);
			addView(vTab);
		}
	}
	
	/**
	 * @Title: buildBottomTabByStyle
	 * @Description:构建底部Tab页
	 * @return
	 * @return:TouchRadioButton
	 * @throws
	 */
	private TouchRadioButton buildBottomTabByStyle(){
		// Builds the shared style; the m-padding fields mirror setPadding because onLayout resets
		// padding from them.
		TouchRadioButton vTab = new TouchRadioButton(mContext);
        vTab.setTextSize(11);
        vTab.setSingleLine(true);
        vTab.mPaddingLeft = 2;
        vTab.mPaddingRight = 2;
        vTab.mPaddingTop = 4;
        vTab.mPaddingBottom = 1;
        vTab.setPadding(2, 4, 2, 1);
        vTab.setButtonDrawable(null);
        vTab.setGravity(Gravity.CENTER_HORIZONTAL);
        vTab.setTextColor(Color.WHITE);
        vTab.setCompoundDrawablePadding(1);
        vTab.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 makes the marquee repeat without limit.
        vTab.setMarqueeRepeatLimit(-1);
        return vTab;
	}

	/**
	 * @Title: setMaxColumnCount
	 * @Description:设置本组件中收纳页面的个数
	 * @param aMaxColumnCount
	 * @return:void
	 * @throws
	 */
	public void setMaxColumnCount(int aMaxColumnCount){
		// Must be positive whenever the bar has children, since onLayout divides by it.
		mMaxColumnCount  = aMaxColumnCount;
	}
	
	/**
	 * @Title: getMaxColumnCount
	 * @Description: 获取本组件中收纳页面的个数
	 * @return
	 * @return:int
	 * @throws
	 */
	public int getMaxColumnCount(){
		return mMaxColumnCount;
	}
	
	
}
