/*
 * Serializable holder of one EC entry for a logged-in user: its name, code, logo URL, column code
 * and token, a use key and a default-EC flag. Values are only stored and returned through plain
 * getters and setters, with no checks. So nulls pass through unchanged, and id stays 0 and
 * defaultec false until they are set.
 */
package com.seldenia.worktable.data;

import java.io.Serializable;

/**
 * @ClassName: ECInfo
 * @Description: ec信息 
 */

public class ECInfo implements Serializable
{
	
	private static final long serialVersionUID = 9216761222526216460L;
	private int id;
	private String userid; //登录用户标识
	private String ecName; //ec名称
	private String ecId; //ec编码
	private String ecLogUrl; //ec标识URL
	private String columnId; //栏目编码
	private String columnVersion; //栏目token
	private String usekey;
	private boolean defaultec; //是否默认标识
	
	
	
	public String getEcName()
	{
		return ecName;
	}
	public void setEcName(String ecName)
	{
		this.ecName = ecName;
	}
	public String getEcId()
	{
		return ecId;
	}
	public void setEcId(String ecId)
	{
		this.ecId = ecId;
	}
	public String getEcLogUrl()
	{
		return ecLogUrl;
	}
	public void setEcLogUrl(String ecLogUrl)
	{
		this.ecLogUrl = ecLogUrl;
	}
	public String getUserid()
	{
		return userid;
	}
	public void setUserid(String userid)
	{
		this.userid = userid;
	}

	public String getColumnId()
	{
		return columnId;
	}
	public void setColumnId(String columnId)
	{
		this.columnId = columnId;
	}
	public String getColumnVersion()
	{
		return columnVersion;
	}
	public void setColumnVersion(String columnVersion)
	{
		this.columnVersion = columnVersion;
	}
	public boolean isDefaultec()
	{
		return defaultec;
	}
	public void setDefaultec(boolean defaultec)
	{
		this.defaultec = defaultec;
	}
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getUsekey()
	{
		return usekey;
	}
	public void setUsekey(String usekey)
	{
		this.usekey = usekey;
	}
	
	
	
	
	

}
