/*
 * Builds one interactive-exchange request. Callers set identifiers, message type, body type and
 * payload through setters, then setData fills the inherited header tree (mBodyNodes) and content
 * tree (mContentNodes) from those fields and from the user id, phone number, token and ecid kept
 * in shared preferences. setMsgName pushes the name into the DataProvider, because setData reads
 * the name back from the provider. getCacheName derives a per-user key from the same fields, and
 * both model callbacks forward to empty hooks for subclasses.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.StringUtil;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/***
 * 互动回合接口
 * 
 */
public class RevertService  extends BaseService implements IModelTaskEvent{

	private String mECSerPID;

	private String mECID;

	private String mSIAppID;

	private String mFuctionID;

	private String mMsgType;

	private String mMsgData;

	private String mBodyType = "2";

	/**
	 * Public fallbacks that setData uses only when mECSerPID or mSIAppID is still null.
	 */
	public String mECSerPIDS;

	public String mSIAppIDS;

	private String mMsgName;

	private boolean usCache; // 是否使用缓存

	public RevertService(Context aContext, String aUrl) {
		super(aContext);
		mDataProvider = new DataProvider(aUrl, aContext);
		mDataProvider.setEnableCache(false);
		mDataProvider.setMessageVersion("2.0");
		mDataProvider.setMessageName(mMsgName);
		mDataProvider.setColumnCode("1");
		mDataProvider.setColumnDepth("1");
		if (mProxy != null && !mProxy.equals("")) {
			mDataProvider.getHttpInvoke().setProxyHost(mProxy);
			mDataProvider.getHttpInvoke().setProxyPort(mProxyPort);
		}
	}

	public boolean isUsCache() {
		return usCache;
	}

	public void setUsCache(boolean usCache) {
		this.usCache = usCache;
	}

	public void setECSerPID(String aValue) {
		mECSerPID = aValue;
	}

	public String getECSerPID() {
		return mECSerPID;
	}

	public void setECSerPIDS(String aValue) {
		mECSerPIDS = aValue;
	}

	public String getECSerPIDS() {
		return mECSerPIDS;
	}

	public void setECID(String aValue) {
		mECID = aValue;
	}

	public String getECID() {
		return mECID;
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

	public void setBodyType(String aValue) {
		mBodyType = aValue;
	}

	public String getBodyType() {
		return mBodyType;
	}

	public void setMsgName(String aValue) {
		mMsgName = aValue;
		// Keeps the provider in step, since setData takes ecity.msgname from
		// mDataProvider.getMessageName() rather than from mMsgName.
		mDataProvider.setMessageName(mMsgName);
	}

	public String getMsgName() {
		return mMsgName;
	}

	@Override
	protected void setData() {
		String userid = SharedPreUtil.getString(mContext, "userid");
		String mobnum = SharedPreUtil.getString(mContext,
				"phone_number");
		String token = SharedPreUtil.getString(mContext, "token");
		// base params
		mBodyNodes = new TreeNodes();
		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance()
				.getTransactionID());
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		mBodyNodes.setTreeNode("ecity.userid", userid);
		mBodyNodes.setTreeNode("ecity.token", token);
		// 添加监控使用
		if (UserInfo.getInstance().checkMonitor(mContext, mSIAppID)) {
			mBodyNodes.setTreeNode("ecity.monitorstatus", "1");
		}
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");
		mContentNodes = new TreeNodes();
		// The fallback is written into mECSerPID itself, so after setData the getter returns it
		// and later cache names include it.
		if (mECSerPID == null)
			mECSerPID = mECSerPIDS;
		mContentNodes.setTreeNode("svccont.msghead.ecserpid", mECSerPID);

		if (mSIAppID == null)
			mSIAppID = mSIAppIDS;
		mContentNodes.setTreeNode("svccont.msghead.siappid", mSIAppID);

		mContentNodes.setTreeNode("svccont.msghead.functionid", mFuctionID);
		mContentNodes.setTreeNode("svccont.msginfo.msgtype", mMsgType);
		mContentNodes.setTreeNode("svccont.msginfo.mobnum", mobnum);
		mContentNodes.setTreeNode("svccont.msginfo.userid", userid);
		// 确定企业id
		if (mECID != null) {
			mContentNodes.setTreeNode("svccont.msginfo.ecid", mECID);
		} else {
			mContentNodes.setTreeNode("svccont.msginfo.ecid",
					SharedPreUtil.getString(mContext, "ecid"));
		}
		mContentNodes.setTreeNode("svccont.msgcvnt.bodytype", mBodyType);
		// The payload is wrapped in a CDATA section so its markup travels as text; a null payload
		// becomes the literal text null.
		mContentNodes.setTreeNode("svccont.msgcvnt.msgdata", "<![CDATA["
				+ mMsgData + "]]>");
	}

	public String getCacheName() {
		String mobnum = SharedPreUtil.getString(mContext,
				"phone_number");
		// Fields are joined by plain concatenation, so a null field adds "null". Body type is not
		// part of the key, so two requests that differ only in body type share a cache name.
		String historyName = getMsgName() + getECID() + getECSerPID()
				+ getSIAppID() + getFunctionID() + getMsgType() + mMsgData;
		String cacheName = null;
		MessageDigest md5;

		try {
			// The MD5 hex digest keeps the name the same length however large mMsgData is. The
			// phone number prefix keeps names from different numbers apart. If MD5 is unavailable,
			// the raw joined text is used instead.
			md5 = MessageDigest.getInstance("MD5");
			md5.update(historyName.getBytes());
			cacheName = mobnum + StringUtil.bytesToHex(md5.digest());// 获取字节后十六进制字符串
		} catch (NoSuchAlgorithmException e) {
			cacheName = mobnum + historyName;
		}
		return cacheName;
	}

	public String getCacheNameError() {
		// Error entries reuse the cache name, with the inherited mCode and "error" appended, so
		// they stay apart from the normal entry.
		String urlError = this.getCacheName() + mCode + "error";
		return urlError;
	}

	@Override
	public void OnModelError(Object aSender) {
		doOnModelError();
	}

	@Override
	public void OnModelResult(Object aSender,byte[] aData) {
		doOnModelResult(aData);
	}

	protected void doOnModelError() {

	}

	protected void doOnModelResult(byte[] aData) {

	}

}
