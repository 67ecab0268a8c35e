/*
 * Offers page scripts request hooks that each return a fixed value without doing any work.
 */
package com.seldenia.worktable.webview;

public class JSCallBackRquestService {
	
	/**
	 * 获取单据模板，当前固定返回 null
	 */
	public String getTemple(){
		return null;
	}

	/**
	 * 获取页面所需数据，当前固定返回 null
	 */
	public String fetchData(){
		return null;
	}

	/**
	 * 获取文件（图片或附件），当前固定返回 false
	 */
	public boolean fetchFile(){
		return false;
	}



}
