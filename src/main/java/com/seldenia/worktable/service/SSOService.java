/*
 * Builds a single-token request under a fixed message name with version "1.0". The token given to
 * the constructor is the only content field, and setData places it beside the usual message
 * header.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

public class SSOService extends BaseService{

	private String token;

	public SSOService(Context aContext, String aUrl, String aToken) {
		super(aContext);
		token = aToken;
		mDataProvider = new DataProvider(aUrl, aContext);
		mDataProvider.setEnableCache(false);
		mDataProvider.setMessageVersion("1.0");
		mDataProvider.setMessageName("geteccolumninfreq");
		// The proxy is chosen by Client.ISCMWAP with a fixed host and port, not by the inherited
		// mProxy as in the other services.
		if (Client.ISCMWAP) {
			mDataProvider.getHttpInvoke().setProxyHost("10.0.0.172");
			mDataProvider.getHttpInvoke().setProxyPort("80");
		}
	}

	@Override
	protected void setData() {
		mBodyNodes = new TreeNodes();
		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0");
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance()
				.getTransactionID());
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);

		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");
		mContentNodes = new TreeNodes();
		try {
			mContentNodes.setTreeNode("svccont.token", token);
		} catch (Exception e) {
			FileManager.log(e);
		}
	}

}
