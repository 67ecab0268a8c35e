/*
 * Builds a user registration request for the phone number held in UserInfo, using a URL the caller
 * supplies. The password field is the MD5 hex digest of the request timestamp followed by a fixed
 * suffix. It therefore changes whenever mTimeStamp changes. If hashing fails, the error is logged
 * and the rest of the request is still built.
 */
package com.seldenia.worktable.service;

import android.content.Context;
import android.os.Build;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.StringUtil;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

import java.security.MessageDigest;

public class RegisterService extends BaseService {

	public RegisterService(Context aContext, String aUrl) {
		super(aContext);
		mDataProvider = new DataProvider(aUrl, aContext);
		mDataProvider.setMessageName("userregisterreq");
		mDataProvider.setMessageVersion("2.0");
		mDataProvider.setEnableCache(false);
		mDataProvider.setColumnCode("1");
		mDataProvider.setColumnDepth("1");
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
		// The header carries the device model as gwua in place of the os field the other services
		// send.
		mBodyNodes.setTreeNode("ecity.uainfo.gwua", Build.MODEL);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

		// Content
		mContentNodes = new TreeNodes();
		// regid is taken from UserInfo's phone value, and regtype is always "0".
		mContentNodes.setTreeNode("svccont.regid", UserInfo.getInstance().getPhone());
		mContentNodes.setTreeNode("svccont.regtype", "0");
		try {
			// password hash: MD5 of the timestamp followed by a fixed salt
			String md5 = new StringBuilder().append(mTimeStamp).append("SALT_PLACEHOLDER").toString();
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset to turn the timestamp and suffix into
			// digest input.
			md.update(md5.getBytes());
			// The 16-byte MD5 digest is turned into text by StringUtil.bytesToHex before being
			// stored as pwd_md5.
			mContentNodes.setTreeNode("svccont.pwd_md5", StringUtil.bytesToHex(md.digest()));
		} catch (Exception e) {
			FileManager.log(e);
		}
	}
}
