/*
 * Builds the "pulsereq" heartbeat message, configured like the other services with version "2.0",
 * no cache and the optional proxy. setData puts userid from preferences in the header, and token,
 * a fixed city code and ecid (as eccode) in the content. resetTransactionid lets a caller put a
 * new transaction id into an already built header without rebuilding the rest.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

/**
 * 心跳service
 * 
 */
public class HeartService extends BaseService {

	public HeartService(Context aContext, String aUrl) {
		super(aContext);
		mDataProvider = new DataProvider(aUrl, aContext);
		mDataProvider.setMessageName("pulsereq");
		mDataProvider.setMessageVersion("2.0");
		mDataProvider.setEnableCache(false);
		if (mProxy != null && !mProxy.equals("")) {
			mDataProvider.getHttpInvoke().setProxyHost(mProxy);
			mDataProvider.getHttpInvoke().setProxyPort(mProxyPort);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.seldenia.worktable.service.BaseService#setData()
	 */
	@Override
	protected void setData() {
		mBodyNodes = new TreeNodes();

		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		// The transaction id comes from the UserInfo singleton at build time, and
		// resetTransactionid can overwrite it later.
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance().getTransactionID());
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		String userid = SharedPreUtil.getString(mContext, "userid");
		mBodyNodes.setTreeNode("ecity.userid", userid);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

		mContentNodes = new TreeNodes();
		String token = SharedPreUtil.getString(mContext, "token");
		mContentNodes.setTreeNode("svccont.token", token);

		// The city code is a constant here, unlike LoginService, which takes it from UserInfo.
		mContentNodes.setTreeNode("svccont.citycode", "440000");
		String ecid = SharedPreUtil.getString(mContext, "ecid");
		mContentNodes.setTreeNode("svccont.eccode", ecid);
	}

	/**
	 * 重置交易流水号
	 */
	public void resetTransactionid() {
		// This does nothing until setData has created mBodyNodes, and only the transactionid node
		// changes.
		if (mBodyNodes != null)
			mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance().getTransactionID());
	}
}
