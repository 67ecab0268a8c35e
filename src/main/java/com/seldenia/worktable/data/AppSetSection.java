/*
 * Named section holding a list of AppSetField entries; the list starts empty, not null.
 */
package com.seldenia.worktable.data;

import java.util.ArrayList;

public class AppSetSection
{
	
	public String ID;
	public String Name;
	public ArrayList<AppSetField> FiledList = new ArrayList<AppSetField>();

}
