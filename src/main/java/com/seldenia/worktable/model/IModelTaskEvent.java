/*
 * Listener notified by ModelTask with either an error or the result bytes.
 */
package com.seldenia.worktable.model;

public interface IModelTaskEvent {
	public void OnModelError(Object aTask);
	public void OnModelResult(Object aTask, byte[] aData);
}
