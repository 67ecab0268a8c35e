/*
 * Callback interface for handling a login token timeout event.
 */
package com.seldenia.worktable.model;

public interface IGetNewMsgTokenTimeout {
	/**登录超时时触发事件**/
	public void onTokenTimeout();
}
