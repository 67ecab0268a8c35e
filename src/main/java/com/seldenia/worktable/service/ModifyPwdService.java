/*
 * Builds the "setpasswdreq" password-change message with a 15-second timeout. Callers set the new
 * password, and optionally the old password, enterprise code and verification code, before setData
 * runs. Passwords are sent as MD5 hex digests. Phone number and token come from the UserInfo
 * singleton first and fall back to shared preferences when that returns null. Optional fields that
 * are null or empty are left out of the content.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.StringUtil;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 修改密码
 * 
 */
public class ModifyPwdService extends BaseService {
	private String newPwd;
	private String vCode;
	private String eccode;
	private String oldPwd;
	
	public ModifyPwdService(Context aContext, String aUrl) {
		super(aContext);
		mDataProvider = new DataProvider(aUrl, aContext);
		mDataProvider.setMessageName("setpasswdreq");
		mDataProvider.setMessageVersion("2.0");
		mDataProvider.setTimeOut(15000);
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
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

		mContentNodes = new TreeNodes(); 
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
	        // newPwd must be set before setData runs; a null value throws NullPointerException,
	        // which this NoSuchAlgorithmException catch does not handle.
	        md.update(newPwd.getBytes());
	        mContentNodes.setTreeNode("svccont.newpasswd", StringUtil.bytesToHex(md.digest()));      
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        
		// A null phone from UserInfo falls back to the "phone_number" preference, but an empty
		// string is kept.
		String number = UserInfo.getInstance().getPhone();
		if(number==null){
			number = SharedPreUtil.getString(mContext, "phone_number");
		}
		mContentNodes.setTreeNode("svccont.mobnum", number);
		// svccont.oldpasswd appears only when a non-empty old password was given, hashed the same
		// way as the new one.
		if(oldPwd!=null&&!"".equals(oldPwd)){
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
		        md.update(oldPwd.getBytes());
		        mContentNodes.setTreeNode("svccont.oldpasswd", StringUtil.bytesToHex(md.digest()));
		        
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		// Empty or null eccode and vCode leave their nodes out of the content.
		if(eccode!=null&&!"".equals(eccode))
			mContentNodes.setTreeNode("svccont.eccode", eccode);
		if(vCode!=null&&!"".equals(vCode))
			mContentNodes.setTreeNode("svccont.validnum", vCode);
		String token = UserInfo.getInstance().getToken();
		if(token==null){
			token = SharedPreUtil.getString(mContext, "token");
		}
		// The token node is omitted only when both UserInfo and preferences give null.
		if(token!=null)
			mContentNodes.setTreeNode("svccont.token", token);
	}

	/**
	 * @return the newPwd
	 */
	public String getNewPwd() {
		return newPwd;
	}

	/**
	 * @param newPwd the newPwd to set
	 */
	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
		
	}

	/**
	 * @return the vCode
	 */
	public String getvCode() {
		return vCode;
	}

	/**
	 * @param vCode the vCode to set
	 */
	public void setvCode(String vCode) {
		this.vCode = vCode;
	}
	public String getEccode() {
		return eccode;
	}

	public void setEccode(String eccode) {
		this.eccode = eccode;
	}
	/**获取旧密码*/
	public String getOldPwd() {
		return oldPwd;
	}
	/**设置旧密码*/
	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}
}
