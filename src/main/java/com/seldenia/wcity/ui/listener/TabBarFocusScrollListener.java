package com.seldenia.wcity.ui.listener;

import android.widget.RadioButton;

public interface TabBarFocusScrollListener {

	/**
	 * 焦点tab切换时回调
	 * @param aFocusView 新选中的tab
	 * @param aXfrom 上一选中tab的位置
	 * @param aXto 新选中tab的位置
	 */
	public void onScroll(RadioButton aFocusView, int aWidth, int aHeight,
			int aXfrom, int aXto,
			TabBarFocusScrollListener aTabBarFocusScrollListener);
}
