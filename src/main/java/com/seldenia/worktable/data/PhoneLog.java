package com.seldenia.worktable.data;

/**
 * 通话记录或联系人
 */
public class PhoneLog
{
	public String name;// 姓名
	public String phone;// 电话号码
	public String time;// 保存时间
	public int type;// 通话类型
	public String callData;// 通话时间

	public PhoneLog()
	{
	}

	public PhoneLog(String name, String phone, String time)
	{
		this.name = name;
		this.phone = phone;
		this.time = time;
	}
}
