/*
 * Empty class with no fields or methods; ActionFactory.createAction declares it as its return
 * type.
 */
package com.seldenia.worktable.action;

public class Action
{
}
