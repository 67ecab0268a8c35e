/*
 * Builds the login request for several login modes, and each mode sends a different set of
 * credential fields. Several setters also copy their value into the UserInfo singleton. setData
 * reads the password back from UserInfo rather than from the local passWord field, so setPassWord,
 * or another writer of UserInfo, must run before setData. setMsgName records the name and also
 * renames the provider message, which the header then reads. Any exception while the content is
 * built, such as a null password, is logged, and the content tree is left partly filled.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.StringUtil;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

import java.security.MessageDigest;

/**
 * @ClassName: UserLoginService
 * @Description: 用户登录服务
 */
public class UserLoginService extends BaseService {

	private int loginModel; // 登录类型
	private String account; // 账户
	private String authCode; // 手机验证码
	private String passWord; // 密码
	private String ecid; // 行讯通id
	private String userid;// 行讯通固话手机的userid
	private String imsino;
	private String mMsgName; // 请求消息名称
	private String mECSerPID;
	private String mSIAppID;
	private String mFuctionID;
	private String mMsgType;
	private String mMsgData;

	/**
	 * The URL comes from the caller. Unlike the other services, the proxy here is chosen by
	 * Client.ISCMWAP, not by the inherited proxy settings.
	 */
	public UserLoginService(Context aContext, String aUrl) {
		super(aContext);
		mDataProvider = new DataProvider(aUrl, aContext);
		mDataProvider.setEnableCache(false);
		mDataProvider.setMessageVersion("1.0");
		mDataProvider.setMessageName("ecusrloginreq");
		if (Client.ISCMWAP) {
			mDataProvider.getHttpInvoke().setProxyHost("10.0.0.172");
			mDataProvider.getHttpInvoke().setProxyPort("80");
		}
		
	}

	public void setECSerPID(String aValue) {
		mECSerPID = aValue;
	}

	public String getECSerPID() {
		return mECSerPID;
	}

	public void setSIAppID(String aValue) {
		mSIAppID = aValue;
	}

	public String getSIAppID() {
		return mSIAppID;
	}

	public void setFunctionID(String aValue) {
		mFuctionID = aValue;
	}

	public String getFunctionID() {
		return mFuctionID;
	}

	public void setMsgType(String aValue) {
		mMsgType = aValue;
	}

	public String getMsgType() {
		return mMsgType;
	}

	public void setMsgData(String aValue) {
		mMsgData = aValue;
	}

	public String getMsgData() {
		return mMsgData;
	}

	/**
	 * This also renames the provider's message, so a later setData writes this name into
	 * ecity.msgname in place of ecusrloginreq.
	 */
	public void setMsgName(String aValue) {
		mMsgName = aValue;

		mDataProvider.setMessageName(mMsgName);
	}

	public String getMsgName() {
		return mMsgName;
	}

	@Override
	protected void setData() {
		mBodyNodes = new TreeNodes();
		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0");// 消息版本号
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance()
				.getTransactionID());
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

		mContentNodes = new TreeNodes();
		try {

			mContentNodes
					.setTreeNode("svccont.loginmodel", "" + loginModel);
			MessageDigest md5;
			switch (loginModel) {
			case 0:
				// 普通号码登录
				// 用户账号
				mContentNodes.setTreeNode("svccont.mobile", account);

				// 用户密码
				md5 = MessageDigest.getInstance("MD5");
				// The password bytes use the platform default charset, and the digest is written
				// as hex by StringUtil.bytesToHex.
				md5.update(UserInfo.getInstance().getPassword().getBytes());

				mContentNodes.setTreeNode("svccont.userpwd",
						StringUtil.bytesToHex(md5.digest()));

				break;
			case 1:
				// 固话号码登录
				md5 = MessageDigest.getInstance("MD5");
				// Mode 1 hashes the same way as mode 0 but identifies the user by ecid and userid
				// instead of a mobile number.
				md5.update(UserInfo.getInstance().getPassword().getBytes());

				mContentNodes.setTreeNode("svccont.ecid", ecid);
				mContentNodes.setTreeNode("svccont.userid", userid);
				mContentNodes.setTreeNode("svccont.userpwd",
						StringUtil.bytesToHex(md5.digest()));
				break;

			case 4:
				// 动态密码
				mContentNodes.setTreeNode("svccont.mobile", account);
				// Mode 4 sends the SMS code unchanged under svccont.passwd, not svccont.userpwd.
				mContentNodes.setTreeNode("svccont.passwd", authCode);

				break;
			case 5:
				// 短信密码
				mContentNodes.setTreeNode("svccont.mobile", account);
				// Mode 5 passes the password through Util.encrypt instead of an MD5 digest.
				mContentNodes.setTreeNode("svccont.userpwd",
						Util.encrypt(UserInfo.getInstance().getPassword()));
				break;
			}
			// These two nodes are written for every mode, but they are skipped if an exception is
			// thrown earlier in the try block.
			mContentNodes.setTreeNode("svccont.adcflag", "0");
			mContentNodes.setTreeNode("svccont.imsino", imsino);
		} catch (Exception e) {
			FileManager.log(e);
		}
	}

	public int getLoginModel() {
		return loginModel;
	}

	public void setLoginModel(int loginModel) {
		this.loginModel = loginModel;
		// The mode is also copied into UserInfo; setData itself reads only the local field.
		UserInfo.getInstance().setLoginModel(loginModel);
	}

	public String getPhoneNumber() {
		return account;
	}

	/**
	 * The account field holds the phone number and is sent as svccont.mobile in modes 0, 4 and 5.
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.account = phoneNumber;
		UserInfo.getInstance().setPhone(phoneNumber);
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getEcId() {
		return ecid;
	}

	public void setEcId(String ecId) {
		this.ecid = ecId;
		UserInfo.getInstance().setECID(ecid);
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String ecMemberId) {
		this.userid = ecMemberId;
		UserInfo.getInstance().setUserID(userid);
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
		// setData reads the password from UserInfo, so this copy is the one that reaches the
		// request.
		UserInfo.getInstance().setPassword(passWord);
	}

	public String getImsino() {
		return imsino;
	}

	public void setImsino(String imsino) {
		this.imsino = imsino;
	}

}
