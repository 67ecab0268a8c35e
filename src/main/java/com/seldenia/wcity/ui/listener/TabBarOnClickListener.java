package com.seldenia.wcity.ui.listener;

public interface TabBarOnClickListener {

	/**
	 * 不能选中的tab被点击时回调
	 * @param aTag tab的tag
	 */
	public void tabOnClickListener(int aTag);
}
