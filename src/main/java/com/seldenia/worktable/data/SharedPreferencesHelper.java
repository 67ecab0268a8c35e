package com.seldenia.worktable.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称打开的SharedPreferences，保存字符串
 */
public class SharedPreferencesHelper
{
	private SharedPreferences sp;

	public SharedPreferencesHelper(Context context, String name)
	{
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getValue(String key)
	{
		return sp.getString(key, null);
	}

	public void putValue(String key, String value)
	{
		sp.edit().putString(key, value).commit();
	}
}
