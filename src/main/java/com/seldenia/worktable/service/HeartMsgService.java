/*
 * Builds the "pulsecheckreq" heartbeat-check message. The constructor sets provider version "2.0",
 * turns off caching and applies the proxy when one is configured. setData reads userid, token and
 * phone number from shared preferences on each call. It places userid in both the header and the
 * content tree, and token and phone number only in content.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

/**
 * 心跳报文
 * 
 */
public class HeartMsgService extends BaseService {

	public HeartMsgService(Context aContext, String aUrl) {
		super(aContext);
		mDataProvider = new DataProvider(aUrl, aContext);
		mDataProvider.setMessageName("pulsecheckreq");
		// The provider is given version "2.0", while setData writes "1.0.0" into the header's
		// msgversion node.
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

		// All three values are read fresh from preferences on every build, so a changed login is
		// picked up on the next call.
		String userid = SharedPreUtil.getString(mContext, "userid");
		String token = SharedPreUtil.getString(mContext, "token");
		String phone = SharedPreUtil.getString(mContext, "phone_number");

		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance().getTransactionID());
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		// The same userid string also goes into svccont.userid below.
		mBodyNodes.setTreeNode("ecity.userid", userid);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

		mContentNodes = new TreeNodes();
		mContentNodes.setTreeNode("svccont.token", token);
		mContentNodes.setTreeNode("svccont.userid", userid);
		mContentNodes.setTreeNode("svccont.mobnum", phone);
	}
}
