/*
 * Builds the getdynamicpwreq request, which sends a phone number and a numeric type to a URL given
 * by the caller. The constructor sets a 15000 timeout on the provider and uses the inherited proxy
 * when one is set. The caller sets the phone number before setData, which copies it and the type
 * into new trees.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

public class VerifyCodeService extends BaseService {

	private String phoneNumber;
	/**
	 * No member of this class assigns type, so it keeps the int default of 0 and svccont.type is
	 * sent as "0".
	 */
	private int type;

	public VerifyCodeService(Context aContext, String aUrl) {
		super(aContext);
		mDataProvider = new DataProvider(aUrl, aContext);
		mDataProvider.setMessageName("getdynamicpwreq");
		mDataProvider.setMessageVersion("1.0.0");
		mDataProvider.setTimeOut(15000);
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
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");// 消息版本号 1.0.0
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance()
				.getTransactionID());
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

		mContentNodes = new TreeNodes();
		// If setPhoneNumber was never called, the field is still null when it is written here.
		mContentNodes.setTreeNode("svccont.mobnum", phoneNumber);
		mContentNodes.setTreeNode("svccont.type", String.valueOf(type));
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
