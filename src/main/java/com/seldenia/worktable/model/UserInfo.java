/*
 * A process-wide singleton holding the logged-in session: credentials, token, city, version and
 * upgrade data. Each getInstance call refreshes the timestamp, which getTransactionID hashes
 * together with the user ID. App monitor statuses go into an in-memory table and are also saved as
 * booleans through SharedPreUtil. getMonitor and checkMonitor read only the saved boolean.
 */
package com.seldenia.worktable.model;

import android.content.Context;
import android.util.Log;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.StringUtil;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.wcity.util.SharedPreUtil;

import java.security.MessageDigest;
import java.util.Hashtable;

public class UserInfo {
	/**
	 * Created lazily without synchronization. After freeInstance, the next getInstance builds a
	 * fresh object with default field values.
	 */
	private static UserInfo sInstance;
	private String mUserID;
	private String mPassword;
	private String mECID;
	private String mTransactionID = "";
	private String mTimeStamp = DateUtil.getTimeStamp();
	private String mCityCode = "440100";
	private String mToken;
	private String mPhone;
	private int loginModel;
	private String clientVersion;
	/** 下载安装地址 **/
	private String clientDownloadUrl;

	/** 是否是联合体账号 **/
	private int accountType;
	/** 升级描述 **/
	private String softDesc;
	// 应用appid和状态的集合
	private Hashtable<String, String> monitors;

	/**
	 * The table is created on the first call even when the input is rejected. A null or empty
	 * appid or status is ignored. The table stores trimmed values, but the saved flag uses the
	 * untrimmed appid. For example, (" a1 ", "1") stores "a1" to "1" in the table and saves true
	 * under " a1 ". Any status other than "1" saves false.
	 */
	public void addMonitor(Context context, String appid, String status) {

		if (monitors == null) {
			monitors = new Hashtable<String, String>();
		}

		if (appid != null && !"".equals(appid) && status != null
				&& !"".equals(status)) {
			Log.e("info", ">>>siappid>>>" + appid + ">>>status>>>" + status);
			monitors.put(appid.trim(), status.trim());

			SharedPreUtil.saveMonitor(context, appid, "1".equals(status));
		}

	}

	public String getMonitor(Context context, String appid) {
		// Maps the saved flag to "1" or "2". An appid with no saved flag defaults to false and
		// gives "2".
		return SharedPreUtil.getMonitor(context, appid, false) ? "1" : "2";
	}

	public Hashtable<String, String> getMonitors() {
		// Returns null until addMonitor has been called at least once.
		return monitors;
	}

	public boolean checkMonitor(Context context, String appid) {
		return SharedPreUtil.getMonitor(context, appid, false);
	}

	private String nodeid;

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public static UserInfo getInstance() {
		if (sInstance == null) {
			sInstance = new UserInfo();
		}
		// Every call overwrites the timestamp, so two getTransactionID calls made moments apart
		// can return different IDs.
		sInstance.setTimeStamp(DateUtil.getTimeStamp());
		return sInstance;
	}

	public static void freeInstance() {
		sInstance = null;
	}

	public String getUserID() {
		return mUserID;
	}

	public void setUserID(final String aValue) {
		mUserID = aValue;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(final String aValue) {
		mPassword = aValue;
	}

	public String getECID() {
		return mECID;
	}

	public void setECID(final String aValue) {
		mECID = aValue;
	}

	public void setTimeStamp(final String timeStamp) {
		mTimeStamp = timeStamp;
	}

	public String getTransactionID() {
		try {
			// getInstance() is evaluated before mTimeStamp is read, so the timestamp is freshly
			// updated. A null user ID becomes the text "null". getBytes uses the platform default
			// charset.
			String validateString = getInstance().getUserID() + mTimeStamp;

			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(validateString.getBytes());

			// Keeps the first 16 characters of the digest's hex form. If hashing fails, the
			// previous mTransactionID is returned; that is "" if no ID was ever produced.
			mTransactionID = StringUtil.bytesToHex(md.digest()).substring(0,
					16);
		} catch (Exception ex) {
			FileManager.log(ex);
		}
		return mTransactionID;
	}

	public void setTransactionID(final String aValue) {
		// A value set here is replaced on the next getTransactionID call unless hashing fails.
		mTransactionID = aValue;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(final String aValue) {
		mToken = aValue;
	}

	public String getCityCode() {
		return mCityCode;
	}

	public void setCityCode(final String aValue) {
		mCityCode = aValue;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(final String aValue) {
		mPhone = aValue;
	}

	public int getLoginModel() {
		return loginModel;
	}

	public void setLoginModel(final int loginModel) {
		this.loginModel = loginModel;
	}

	/**
	 * 获取是否是联合体账号
	 */
	public int getAccountType() {
		return accountType;
	}

	/**
	 * 设置是否是联合体
	 */
	public void setAccountType(final int accountType) {
		this.accountType = accountType;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(final String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getClientDownloadUrl() {
		return clientDownloadUrl;
	}

	public void setClientDownloadUrl(final String clientDownloadUrl) {
		this.clientDownloadUrl = clientDownloadUrl;
	}

	public String getSoftDesc() {
		return softDesc;
	}

	public void setSoftDesc(String softDesc) {
		this.softDesc = softDesc;
	}
}
