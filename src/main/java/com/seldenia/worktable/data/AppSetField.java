/*
 * Serializable node of an app-settings tree that links up through Parent and down through Childs.
 * Childs starts as an empty list, never null.
 */
package com.seldenia.worktable.data;

import java.io.Serializable;
import java.util.ArrayList;

public class AppSetField implements Serializable
{
	private static final long serialVersionUID = -3852834074368691972L;
	public String ID;
	public String PID;
	public String Name;
	//1占用级联，0代表默认一对一对应
	public int Selected;
	public String FunctionID;
	public String EcserpID;
	public String SiAppID;
	public String MsgType;
	public String Biglogoname;
	public AppSetField Parent;
	public ArrayList<AppSetField> Childs = new ArrayList<AppSetField>();
}
