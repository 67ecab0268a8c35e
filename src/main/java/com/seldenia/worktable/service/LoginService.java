/*
 * Builds the "userloginreq" login message from the UserInfo singleton. The constructor also sets
 * column code and depth to "1". setData sends userid, password and city code, and adds the device
 * model as the gwua header field. It also computes an MD5 check value over userid, password,
 * phone, the inherited timestamp and a fixed suffix, and sends it as hex in pwd_md5.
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

/**
 * 用户登录
 * 
 * 
 */
public class LoginService extends BaseService {

	public LoginService(Context aContext, String aUrl) {
		super(aContext);
		mDataProvider = new DataProvider(aUrl, aContext);
		mDataProvider.setEnableCache(false);
		mDataProvider.setMessageName("userloginreq");
		mDataProvider.setMessageVersion("2.0");
		mDataProvider.setColumnCode("1");
		mDataProvider.setColumnDepth("1");
		if(mProxy!=null&&!mProxy.equals("")){
			mDataProvider.getHttpInvoke().setProxyHost(mProxy);
			mDataProvider.getHttpInvoke().setProxyPort(mProxyPort);
		}
	}

	@Override
	protected void setData() {
		mBodyNodes = new TreeNodes();

		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance().getTransactionID());
		mBodyNodes.setTreeNode("ecity.userid", UserInfo.getInstance().getUserID());
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		// Build.MODEL is the Android device model name reported by the system.
		mBodyNodes.setTreeNode("ecity.uainfo.gwua", Build.MODEL);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);	
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

		mContentNodes = new TreeNodes();
		
		mContentNodes.setTreeNode("svccont.userid", UserInfo.getInstance().getUserID());
		
		mContentNodes.setTreeNode("svccont.passwd", UserInfo.getInstance().getPassword());

		mContentNodes.setTreeNode("svccont.citycode", UserInfo.getInstance().getCityCode());

		try {
			// Parts are joined with "_" and the suffix follows the timestamp with no separator,
			// e.g. userid "u1", password "p", phone "138", timestamp T give "u1_p_138_T" then the
			// suffix.
			String md5 = UserInfo.getInstance().getUserID()+"_"+UserInfo.getInstance().getPassword()+"_"+UserInfo.getInstance().getPhone()+"_"+mTimeStamp+"MD5_SALT_PLACEHOLDER";
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest depends on that encoding
			// for non-ASCII input.
			md.update(md5.getBytes());
			mContentNodes.setTreeNode("svccont.pwd_md5", StringUtil.bytesToHex(md.digest()));
		} catch (Exception e) {
			// On any exception the error is logged and pwd_md5 is simply left out of the content.
			FileManager.log(e);
		}
	}
}
