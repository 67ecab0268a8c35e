/*
 * Builds an account subscription sync request for a message source. The constructor fixes the
 * endpoint, message name and version and turns caching off. Callers then set the enterprise and
 * application ids, parameter group, flags, operation types and parameter data list. setData copies
 * these, with the user id, token and phone number from shared preferences, into the content tree.
 * Only imacctOptype gets a default; every other field is sent as last set.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.data.MsgSource;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

public class SYNSubscibeMsgSource extends BaseService {

	public SYNSubscibeMsgSource(Context aContext) {
		super(aContext);
		// The endpoint is fixed in code, not passed in like the URL the filter service receives.
		mDataProvider = new DataProvider(
				"http://portal.example:8081/imw/portalAgent", aContext);
		mDataProvider.setMessageName("synimsrcsubacctreq");
		mDataProvider.setMessageVersion("2.0");
		mDataProvider.setEnableCache(false);

		if (mProxy != null && !mProxy.equals("")) {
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
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance()
				.getTransactionID());
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);

		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

		// A new content tree is built on each call, so values from an earlier setData are not
		// carried over into the next one.
		mContentNodes = new TreeNodes();
		String userid = SharedPreUtil.getString(mContext, "userid");
		mContentNodes.setTreeNode("svccont.userid", userid);

		String token = SharedPreUtil.getString(mContext, "token");
		mContentNodes.setTreeNode("svccont.token", token);

		String mobile = SharedPreUtil.getString(mContext, "phone_number");
		mContentNodes.setTreeNode("svccont.mobnum", mobile);

		// The value held in ecserpid is sent under the key svccont.ecid, not svccont.ecserpid.
		mContentNodes.setTreeNode("svccont.ecid", ecserpid);
		mContentNodes.setTreeNode("svccont.siappid", siappid);
		mContentNodes.setTreeNode("svccont.paramgroupid", paramGroupID);
		mContentNodes.setTreeNode("svccont.isecsrc", isECSrc);
		mContentNodes.setTreeNode("svccont.isparamreq", isParamReq);
		
		mContentNodes.setTreeNode("svccont.imsrcoptype", imsrcOptype);
		mContentNodes.setTreeNode("svccont.paramdatalist", paramDataList);
		// A null imacctOptype is sent as "1", so a caller that never calls setImacctOptype still
		// sends a value; an empty string passes through unchanged.
		mContentNodes.setTreeNode("svccont.imacctoptype",
				imacctOptype != null ? imacctOptype : "1");
		// The sync date is computed from DateUtil when setData runs.
		mContentNodes.setTreeNode("svccont.syncdate", DateUtil.getDateByString());
	}

	// 是否部署企业账号
	private String isParamReq;
	// 是否为企业的应用或订阅号
	private String isECSrc;
	// 企业
	private String ecserpid;
	// 企业业务帐号实体 info
	private MsgSource msgSource;
	// 应用ID
	private String siappid;
	// 企业参数组ID
	private String paramGroupID;
	// 企业业务帐号管理类型
	private String imsrcOptype;
	// 帐号管理类型
	private String imacctOptype;
	// 参数数据列表
	private String paramDataList;

	/**
	 * These accessors store and return the raw strings with no checks, so values reach the request
	 * exactly as given.
	 */
	public String getIsParamReq() {
		return isParamReq;
	}

	public void setIsParamReq(String isParamReq) {
		this.isParamReq = isParamReq;
	}

	public String getIsECSrc() {
		return isECSrc;
	}

	public void setIsECSrc(String isECSrc) {
		this.isECSrc = isECSrc;
	}

	public String getEcserpid() {
		return ecserpid;
	}

	public void setEcserpid(String ecserpid) {
		this.ecserpid = ecserpid;
	}

	public MsgSource getMsgSource() {
		return msgSource;
	}

	public void setMsgSource(MsgSource msgSource) {
		this.msgSource = msgSource;
	}

	public String getSiappid() {
		return siappid;
	}

	public void setSiappid(String siappid) {
		this.siappid = siappid;
	}

	public String getParamGroupID() {
		return paramGroupID;
	}

	public void setParamGroupID(String paramGroupID) {
		this.paramGroupID = paramGroupID;
	}

	public String getImsrcOptype() {
		return imsrcOptype;
	}

	public void setImsrcOptype(String imsrcOptype) {
		this.imsrcOptype = imsrcOptype;
	}

	public String getImacctOptype() {
		return imacctOptype;
	}

	public void setImacctOptype(String imacctOptype) {
		this.imacctOptype = imacctOptype;
	}

	public String getParamDataList() {
		return paramDataList;
	}

	public void setParamDataList(String paramDataList) {
		this.paramDataList = paramDataList;
	}

}
