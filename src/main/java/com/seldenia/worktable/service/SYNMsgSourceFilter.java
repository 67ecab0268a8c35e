/*
 * Sends a message-source filter sync request. Callers fill the application id, filter code and
 * name, white and black lists and operation type through setters. setData then copies these into
 * the content tree, together with the user id, token, phone number and enterprise id kept in
 * shared preferences. The setters must run before setData, because it reads the fields at that
 * moment. Caching is off, and a proxy is used only when mProxy is non-empty.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

public class SYNMsgSourceFilter extends BaseService {

	public SYNMsgSourceFilter(Context aContext, String url) {
		super(aContext);
		mDataProvider = new DataProvider(url, aContext);
		mDataProvider.setMessageName("synimsrcsubfilterreq");
		mDataProvider.setMessageVersion("2.0");
		mDataProvider.setEnableCache(false);

		if (mProxy != null && !mProxy.equals("")) {
			mDataProvider.getHttpInvoke().setProxyHost(mProxy);
			mDataProvider.getHttpInvoke().setProxyPort(mProxyPort);
		}
	}

	@Override
	protected void setData() {
		// base params
		mBodyNodes = new TreeNodes();
		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance()
				.getTransactionID());
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);

		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

		mContentNodes = new TreeNodes();
		String userid = SharedPreUtil.getString(mContext, "userid");
		mContentNodes.setTreeNode("svccont.userid", userid);

		String token = SharedPreUtil.getString(mContext, "token");
		mContentNodes.setTreeNode("svccont.token", token);

		String mobile = SharedPreUtil.getString(mContext, "phone_number");
		mContentNodes.setTreeNode("svccont.mobnum", mobile);

		// The ecserpid node takes SharedPreUtil.getUserEcid rather than a caller-supplied value,
		// so each request carries the stored user's enterprise id.
		mContentNodes.setTreeNode("svccont.ecserpid",
				SharedPreUtil.getUserEcid(mContext));
		mContentNodes.setTreeNode("svccont.siappid", siappid);
		mContentNodes.setTreeNode("svccont.filtercode", filterCode);
		mContentNodes.setTreeNode("svccont.filtername", filterName);
		mContentNodes.setTreeNode("svccont.whitelist", whiteList);
		mContentNodes.setTreeNode("svccont.blacklist", blackList);
		mContentNodes.setTreeNode("svccont.optype", optype);
		// The sync date is taken fresh from DateUtil each time setData runs, not when the setters
		// were called.
		mContentNodes.setTreeNode("svccont.syncdate", DateUtil.getDateByString());
	}

	// 应用ID
	private String siappid;
	// 过滤码
	private String filterCode;
	// 过滤名称
	private String filterName;
	// 白名单
	private String whiteList;
	// 黑名单
	private String blackList;
	// 操作类型
	private String optype;

	/**
	 * Each setter only stores the value; nothing is checked or sent until setData reads it.
	 */
	public void setSiappid(String siappid) {
		this.siappid = siappid;
	}

	public void setFilterCode(String filterCode) {
		this.filterCode = filterCode;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public void setWhiteList(String whiteList) {
		this.whiteList = whiteList;
	}

	public void setBlackList(String blackList) {
		this.blackList = blackList;
	}

	public void setOptype(String optype) {
		this.optype = optype;
	}
}
