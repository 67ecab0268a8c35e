/*
 * Builds the request that uploads an error log or user feedback. The constructor sets up a
 * DataProvider with the message name, a 120-second timeout and an optional proxy. setData then
 * fills a header tree in mBodyNodes and a content tree in mContentNodes. Callers pass log text,
 * suggestion, satisfaction, correlation id and packet counters through the setters before setData
 * reads them, and values left unset fall back to defaults.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

/**
 * 反馈日志
 *
 */
public class FeedbackService extends BaseService{
	private String logsInfo;
	private String correlationId;
	private String suggestInfo;
	private String satisfaction;
	private int totalpk = 1;
    private int pknumber = 1;
	
	public FeedbackService(Context aContext,String aUrl) {
		super(aContext);
		mDataProvider = new DataProvider(aUrl, aContext);
		mDataProvider.setMessageName("senderrorlogreq");
		// 120000 ms gives this upload 120 seconds before it times out.
		mDataProvider.setTimeOut(120000);
		// The proxy host and port are applied only when the inherited mProxy is non-null and
		// non-empty.
		if(mProxy!=null&&!mProxy.equals("")){
			mDataProvider.getHttpInvoke().setProxyHost(mProxy);
			mDataProvider.getHttpInvoke().setProxyPort(mProxyPort);
		}
	}

	@Override
	protected void setData() {
		mBodyNodes = new TreeNodes();
		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");// 工作台接口保持是1.0.0
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance().getTransactionID());
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");
		
		mContentNodes = new TreeNodes();
		String token = SharedPreUtil.getString(mContext, "token");
		mContentNodes.setTreeNode("svccont.token", token);
		String eccode = SharedPreUtil.getString(mContext, "ecid");
		mContentNodes.setTreeNode("svccont.eccode", eccode);
		// A missing or empty correlation id is generated once and stored back in the field, so
		// every later setData call on this instance reuses that value.
		if(correlationId==null||"".equals(correlationId)){
			correlationId = DateUtil.getDatePreMonthByStrings();
		}
		mContentNodes.setTreeNode("svccont.correlationid", correlationId);
		// The suggestion is wrapped in an XML CDATA section and left out entirely when null.
		if(suggestInfo!=null)
			mContentNodes.setTreeNode("svccont.suggestinfo", "<![CDATA["+suggestInfo+"]]>");
		// An unset satisfaction is sent as "3".
		if(satisfaction!=null)
			mContentNodes.setTreeNode("svccont.satisfaction", satisfaction);
		else
			mContentNodes.setTreeNode("svccont.satisfaction", "3");
		// Both counters go out as decimal strings and start at 1, so a one-packet upload sends "1"
		// and "1".
		mContentNodes.setTreeNode("svccont.totalpk", String.valueOf(totalpk));
		mContentNodes.setTreeNode("svccont.pknumber", String.valueOf(pknumber));
		if(logsInfo!=null)
			mContentNodes.setTreeNode("svccont.loginfo", "<![CDATA["+logsInfo+"]]>");
		// Caching is turned off here inside setData, not in the constructor, so it takes effect
		// each time the message is built.
		mDataProvider.setEnableCache(false);
		mContentNodes.setTreeNode("svccont.mobnum", SharedPreUtil.getString(mContext, "phone_number"));
	}
	/** 日志*/
	public String getLogsInfo() {
		return logsInfo;
	}

	
	public void setLogsInfo(String logsInfo) {
		this.logsInfo = logsInfo;
	}
	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public String getSuggestInfo() {
		return suggestInfo;
	}

	public void setSuggestInfo(String suggestInfo) {
		this.suggestInfo = suggestInfo;
	}

	public String getSatisfaction() {
		return satisfaction;
	}

	public void setSatisfaction(String satisfaction) {
		this.satisfaction = satisfaction;
	}

	public int getTotalpk() {
		return totalpk;
	}

	/**
	 * Zero and negative values are ignored and the previous count stays, e.g. setTotalpk(0) leaves
	 * 1.
	 */
	public void setTotalpk(int totalpk) {
		if(totalpk>0)
			this.totalpk = totalpk;
	}

	public int getPknumber() {
		return pknumber;
	}

	/**
	 * Like setTotalpk, only positive numbers replace the stored value.
	 */
	public void setPknumber(int pknumber) {
		if(pknumber>0)
			this.pknumber = pknumber;
	}
	
}
