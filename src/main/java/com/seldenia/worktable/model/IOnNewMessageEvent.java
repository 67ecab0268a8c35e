/*
 * Callback receiving a new message passed as a plain Object.
 */
package com.seldenia.worktable.model;

public interface IOnNewMessageEvent {
	public void onNewMessage(Object message);
}
