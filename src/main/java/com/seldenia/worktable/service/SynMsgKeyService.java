/*
 * Builds the synkeyreq request, which asks the server to create or update a sync key. Unlike the
 * confirm service, the token comes from a setter rather than shared preferences, and the content
 * fields sit under svccont.msghead. All setters must run before setData, which copies the fields
 * into new trees each time it is called. resetTransactionid refreshes only the header transaction
 * id of trees that are already built.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

/**
 * @ClassName: SynMsgKeyService
 * @Description: 行讯通生成更新KEY
 */
public class SynMsgKeyService extends BaseService {

	// 唯一的能力平台标识
	private String siappid;
	// 行讯通ID，即tuiEcID字段
	private String ecid;
	// 已登录标识，登录后返回的token值
	private String token;

	/**
	 * userid is sent twice, in the header and in msghead, while number feeds only msghead.mobnum.
	 */
	private String userid;
	private String number;

	public SynMsgKeyService(Context aContext) {
		super(aContext);
		mDataProvider = new DataProvider(
				"http://203.0.113.10:8087/tuip/portalAgent", aContext);
		mDataProvider.setMessageName("synkeyreq");

		mDataProvider.setMessageVersion("2.0");
		mDataProvider.setEnableCache(false);
		if (mProxy != null && !mProxy.equals("")) {
			mDataProvider.getHttpInvoke().setProxyHost(mProxy);
			mDataProvider.getHttpInvoke().setProxyPort(mProxyPort);
		}
	}

	@Override
	protected void setData() {
		
		mBodyNodes = new TreeNodes();
		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");// 消息版本号
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance()
				.getTransactionID());
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		mBodyNodes.setTreeNode("ecity.userid", userid);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");
		// The token set by the caller goes into the header here, not into the content tree.
		mBodyNodes.setTreeNode("ecity.token", token);

		mContentNodes = new TreeNodes();
		mContentNodes.setTreeNode("svccont.msghead.siappid", siappid);
		mContentNodes.setTreeNode("svccont.msghead.functionid", "synkey");
		// transid is "cl" followed by the DateUtil timestamp and then "00"; a timestamp string T
		// gives "clT00". It is computed again on each setData call and is separate from the
		// base-class mTimeStamp used in the header.
		mContentNodes.setTreeNode("svccont.msghead.transid", "cl"
				+ DateUtil.getTimeStamp() + "00");
		mContentNodes.setTreeNode("svccont.msghead.msgtype", "061");
		mContentNodes.setTreeNode("svccont.msghead.userid", userid);
		mContentNodes.setTreeNode("svccont.msghead.mobnum", number);
		mContentNodes.setTreeNode("svccont.msghead.ecid", ecid);
	}
	
	/**
	 * This has no effect until setData has built mBodyNodes. After that only ecity.transactionid
	 * changes, and the msghead transid keeps the value it was built with.
	 */
	public void resetTransactionid() {
		if (mBodyNodes != null) {

			mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance()
					.getTransactionID());

		}
	}

	public String getSiappid() {
		return siappid;
	}

	public void setSiappid(String siappid) {
		this.siappid = siappid;
	}

	public String getEcid() {
		return ecid;
	}

	public void setEcid(String ecid) {
		this.ecid = ecid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

}
