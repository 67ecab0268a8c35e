/*
 * Builds a request for message-source subscription filters, using the same fixed endpoint and
 * header layout as QueryMsgSource. The user id, token and phone number in its content come only
 * from shared preferences and never from UserInfo. They therefore reflect whatever was last stored
 * there.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

public class QueryMsgSourceFilter extends BaseService {

	public QueryMsgSourceFilter(Context aContext) {
		super(aContext);
		// The endpoint is fixed, and the constructor takes no URL.
		mDataProvider = new DataProvider("http://msgsource.example:8081/imw/portalAgent", aContext);
		mDataProvider.setMessageName("imsrcsubfilterreq");
		mDataProvider.setMessageVersion("2.0");
		mDataProvider.setEnableCache(false);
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
		// As in QueryMsgSource, the header has no ecity.userid node.
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

		// Content
		mContentNodes = new TreeNodes();
		// Whatever SharedPreUtil returns for each key is written unchanged, with no UserInfo
		// fallback.
		String userid = SharedPreUtil.getString(mContext, "userid");
		mContentNodes.setTreeNode("svccont.userid", userid);

		String token = SharedPreUtil.getString(mContext, "token");
		mContentNodes.setTreeNode("svccont.token", token);

		String mobile = SharedPreUtil.getString(mContext, "phone_number");
		mContentNodes.setTreeNode("svccont.mobnum", mobile);
	}

}
