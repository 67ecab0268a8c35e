/*
 * Holds one static method, createAction, which returns null for every byte array it is given.
 */
package com.seldenia.worktable.action;

public class ActionFactory
{
	public static Action createAction(byte[] aData)
	{
		return null;
	}
}
