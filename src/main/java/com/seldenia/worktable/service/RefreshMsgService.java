/*
 * Builds a request asking the server to push notification messages for the entry identified by
 * ecserpid and siappid. Callers must set those two values before the request is built, because
 * setData copies them into svccont.msghead at that point. The user id, token, phone number and
 * ecid are read from shared preferences on each build. The endpoint is fixed in the constructor.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

public class RefreshMsgService extends BaseService {

	/**
	 * Null until set; setData writes whatever value these two fields hold at build time, including
	 * null.
	 */
	private String ecserpid;
	private String siappid;

	public RefreshMsgService(Context aContext) {
		super(aContext);
		mDataProvider = new DataProvider("http://203.0.113.10:8087/tuip/portalAgent", aContext);
		mDataProvider.setMessageName("reqpushnotimsg");
		mDataProvider.setMessageVersion("1.0.0");
		// The proxy is applied only when the base-class mProxy is non-empty.
		if (mProxy != null && !mProxy.equals("")) {
			mDataProvider.getHttpInvoke().setProxyHost(mProxy);
			mDataProvider.getHttpInvoke().setProxyPort(mProxyPort);
		}
	}

	@Override
	protected void setData() {
		// head
		mBodyNodes = new TreeNodes();
		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance().getTransactionID());
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		// Read once and used both in the header and as svccont.msginfo.userid.
		String userid = SharedPreUtil.getString(mContext, "userid");
		mBodyNodes.setTreeNode("ecity.userid", userid);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

		// Content
		mContentNodes = new TreeNodes();
		String token = SharedPreUtil.getString(mContext, "token");
		mContentNodes.setTreeNode("svccont.token", token);

		mContentNodes.setTreeNode("svccont.msghead.ecserpid", ecserpid);
		mContentNodes.setTreeNode("svccont.msghead.siappid", siappid);
		// functionid is written as a literal matching the message name, not read from
		// mDataProvider.
		mContentNodes.setTreeNode("svccont.msghead.functionid", "reqpushnotimsg");

		mContentNodes.setTreeNode("svccont.msginfo.userid", userid);
		String mobile = SharedPreUtil.getString(mContext, "phone_number");
		mContentNodes.setTreeNode("svccont.msginfo.mobnum", mobile);
		// ecid comes from preferences here, whereas MonitorService takes it from each entry.
		String ecid = SharedPreUtil.getString(mContext, "ecid");
		mContentNodes.setTreeNode("svccont.msginfo.ecid", ecid);
	}

	public String getEcserpid() {
		return ecserpid;
	}

	public void setEcserpid(String ecserpid) {
		this.ecserpid = ecserpid;
	}

	public String getSiappid() {
		return siappid;
	}

	public void setSiappid(String siappid) {
		this.siappid = siappid;
	}

}
