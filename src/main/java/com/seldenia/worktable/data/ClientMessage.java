/*
 * Serializable record of one received message: identifiers, type and title, payload, source app
 * and ec details, user fields and a processing state. It keeps a receive time both as text and as
 * milliseconds. setRcvtimestamp parses the text into rcvtime, and compareTo uses rcvtime to order
 * messages oldest first.
 */
package com.seldenia.worktable.data;

import java.io.Serializable;
import java.util.Date;

public class ClientMessage implements Serializable,Comparable<ClientMessage>
{
	private static final long serialVersionUID = -7984031963199449563L;
	public String msgid;
	public String msgproctype;
	public String msgtype;
	public String msgtitle;
	public String msgicon;//取代原有行为判断的标识
	public String msgdata;
	public String ecserpname;
	public String ecserpid;
	public String siappid;
	public String siappname;
	public String msgdatadir;
	public String fuctionid;	
	public String msgsrcpriority;
	public String correlationid;
	public String ecid;//EC编码
	public String repcontent;
	public String number;//用户账号
	public String userid;//标识id
	public String msgmemo;
	public String priority;
	public String comment; //沟通函关键字段
	public String bodytype; //判定是否拥有body体字段
	public String msgcatolg;
	public String _id;//for save
	public int state = 0;//未处理状态  1则为处理状态
	
	
	private long rcvtime;//接收时间
	private String rcvtimestamp;//接受时间的String 格式
	private String msgExpTime;//过期时间
	
	
	
	public String getMsgExpTime() {
		return msgExpTime;
	}

	public void setMsgExpTime(String msgExpTime) {
		this.msgExpTime = msgExpTime;
	}

	public long getRcvtime() {
		return rcvtime;
	}

	public void setRcvtime(long rcvtime) {
		this.rcvtime = rcvtime;
	}

	public String getRcvtimestamp() {
		return rcvtimestamp;
	}

	/**
	 * Stores the text as given. When the text is non-null and non-empty, it replaces rcvtime with
	 * Date.parse of the trimmed text. Unparsable text throws inside the try and leaves rcvtime at
	 * its previous value.
	 */
	public void setRcvtimestamp(String rcvtimestamp) {
		this.rcvtimestamp = rcvtimestamp;
		
		if(rcvtimestamp != null&&!"".equals(rcvtimestamp))
		try {
			this.rcvtime = Date.parse(rcvtimestamp.trim());					
		} catch (Exception e) {

		}
		
	}

	/**
	 * Ascending by rcvtime, e.g. 1000 against 2000 gives -1. A null argument throws
	 * NullPointerException on getRcvtime.
	 */
	@Override
	public int compareTo(ClientMessage another) {
		if(this.rcvtime < another.getRcvtime())
		{
			return -1;
		}
		else if(this.rcvtime == another.getRcvtime())
		{
			return 0;
		}	
		else
			return 1;
	}


}
