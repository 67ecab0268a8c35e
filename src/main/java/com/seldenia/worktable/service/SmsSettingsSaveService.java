/*
 * Saves one user configuration switch by sending the opposite of its current value. Callers pass
 * the item id and the value it has now. setData builds the content from the stored user id, token
 * and phone number, plus that id and the flipped value. Caching is off and the endpoint is fixed.
 */
package com.seldenia.worktable.service;

import android.content.Context;
import android.util.Log;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

public class SmsSettingsSaveService extends BaseService{

	public SmsSettingsSaveService(Context aContext) {
		super(aContext);
		mDataProvider = new DataProvider("http://portal.example:8081/imw/portalAgent", aContext);
		mDataProvider.setMessageName("sysnusrcfgreq");
		mDataProvider.setMessageVersion("1.0.0");
		mDataProvider.setEnableCache(false);

		if (mProxy != null && !mProxy.equals(""))
		{
			mDataProvider.getHttpInvoke().setProxyHost(mProxy);
			mDataProvider.getHttpInvoke().setProxyPort(mProxyPort);
		}
	}

	@Override
	protected void setData() {
		// base params
		mBodyNodes = new TreeNodes();
		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance().getTransactionID());

		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);

		mContentNodes = new TreeNodes();
		String userid = SharedPreUtil.getString(mContext, "userid");
		mContentNodes.setTreeNode("svccont.userid", userid);

		String token = SharedPreUtil.getString(mContext, "token");
		mContentNodes.setTreeNode("svccont.token", token);

		String mobile = SharedPreUtil.getString(mContext, "phone_number");
		mContentNodes.setTreeNode("svccont.mobnum", mobile);

		mContentNodes.setTreeNode("svccont.usrcfginfo.usrdatalist.data.cfgid", getCfgid());
		// "Y".equals is null-safe. "Y" is sent as "N"; anything else, including null, "N" or
		// lowercase "y", is sent as "Y".
		if("Y".equals(getCfgvalue())){
			mContentNodes.setTreeNode("svccont.usrcfginfo.usrdatalist.data.cfgvalue", "N");
			// Each branch logs, under the tag "===", the config id and the value being sent.
			Log.i("===", "cfgvalue"+getCfgid());
			Log.i("===", "cfgvalueN");
		}else{
			Log.i("===", "cfgvalue"+getCfgid());
			Log.i("===", "cfgvalueY");
			mContentNodes.setTreeNode("svccont.usrcfginfo.usrdatalist.data.cfgvalue", "Y");
		}
	}
	/**
	 * 消息配置项ID
	 */
	private String cfgid;

	/**
	 * 原配置值
	 */
	private String cfgvalue;

	public String getCfgid() {
		return cfgid;
	}

	public void setCfgid(String cfgid) {
		this.cfgid = cfgid;
	}

	public String getCfgvalue() {
		return cfgvalue;
	}

	/**
	 * Expects the value before the change, since setData inverts it; passing the desired value
	 * would send its opposite.
	 */
	public void setCfgvalue(String cfgvalue) {
		this.cfgvalue = cfgvalue;
	}
}
