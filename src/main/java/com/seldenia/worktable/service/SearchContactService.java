/*
 * Builds a phone-book search request by phone number. Apart from the search key, every field is
 * fixed in code or read from shared preferences. Callers set the key with setSearchKey before
 * setData runs. The provider uses a fixed endpoint and, unlike the neighbouring services, leaves
 * its cache setting at DataProvider's default.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

public class SearchContactService extends BaseService{
	
	public SearchContactService(Context aContext) {
		super(aContext);
		mDataProvider = new DataProvider("http://203.0.113.10:8087/tuip/portalAgent", aContext);
		mDataProvider.setMessageName("phonesearch");
		mDataProvider.setMessageVersion("1.0.0");
		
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
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance().getTransactionID());
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		
		// The user id is read once and reused for ecity.userid in the header and for
		// svccont.msginfo.userid in the content.
		String userid = SharedPreUtil.getString(mContext, "userid");
		mBodyNodes.setTreeNode("ecity.userid", userid);
		
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");
		
		mContentNodes = new TreeNodes();
		
		String token = SharedPreUtil.getString(mContext, "token");
		mContentNodes.setTreeNode("svccont.token", token);

		// These routing values are fixed strings, so only the ecid below varies with the stored
		// user.
		mContentNodes.setTreeNode("svccont.msghead.ecserpid", "35000010");
		mContentNodes.setTreeNode("svccont.msghead.siappid", "phonebook002");
		mContentNodes.setTreeNode("svccont.msghead.functionid", "phonesearch");
		
		mContentNodes.setTreeNode("svccont.msginfo.msgtype", "050");
		mContentNodes.setTreeNode("svccont.msginfo.userid", userid);
		String mobile = SharedPreUtil.getString(mContext, "phone_number");
		mContentNodes.setTreeNode("svccont.msginfo.mobnum", mobile);
		String ecid = SharedPreUtil.getString(mContext, "ecid");
		mContentNodes.setTreeNode("svccont.msginfo.ecid", ecid);
		// Body type is "0" here, where RevertService defaults to "2".
		mContentNodes.setTreeNode("svccont.msgcvnt.bodytype", "0");
		// 类型：0群搜索；1企业搜索（请求私有数据时用该标签，如通讯录）
		mContentNodes.setTreeNode("svccont.msgcvnt.msgdata.phonesearchreq.qrytype", "0");
		// 查询条件类型：，0: 根据节点名查询；1：根据节点编码，2 根据用户名查询,3 根据手机号码搜索
		mContentNodes.setTreeNode("svccont.msgcvnt.msgdata.phonesearchreq.conditiontype", "3");
		// 是否包含当前节点，0:否; 1:是
		mContentNodes.setTreeNode("svccont.msgcvnt.msgdata.phonesearchreq.currentnodeid", "0");
		// 查询条件
		mContentNodes.setTreeNode("svccont.msgcvnt.msgdata.phonesearchreq.condition", searchKey);
		// 搜索新节点，0:否,1:是
		mContentNodes.setTreeNode("svccont.msgcvnt.msgdata.phonesearchreq.ntype", "0");

	}

	/**
	 * 手机搜索key
	 */
	private String searchKey;

	public String getSearchKey() {
		return searchKey;
	}

	/**
	 * The key is read only when setData runs, so changing it afterwards needs another setData call
	 * before it takes effect.
	 */
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

}
