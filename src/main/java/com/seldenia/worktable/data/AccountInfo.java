package com.seldenia.worktable.data;

/**
 * 保存的登录账号
 */
public class AccountInfo
{
	private String account;// 账号
	private String password;// 密码
	private int loginModel;// 登录方式

	public String getAccount()
	{
		return account;
	}

	public void setAccount(String account)
	{
		this.account = account;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setLoginModel(int loginModel)
	{
		this.loginModel = loginModel;
	}
}
