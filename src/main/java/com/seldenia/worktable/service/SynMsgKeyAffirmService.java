/*
 * Builds the confirmkeynotireq request, which reports the result of a key sync back to the server.
 * Callers set userid, ecid, the update result and the app id through the setters before setData
 * runs, because setData copies those fields into new trees at that moment. Later setter calls do
 * not change trees that are already built. The token still comes from shared preferences.
 * resetTransactionid lets a built header be sent again with a new transaction id without
 * rebuilding the content.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

/**
 * @ClassName: SynMsgKeyAffirmService
 * @Description: 行讯通同步确认服务
 */
public class SynMsgKeyAffirmService extends BaseService {

	private String updResult;
	private String siAppid;
	private String userid;
	private String ecid;

	public SynMsgKeyAffirmService(Context aContext) {
		super(aContext);
		mDataProvider = new DataProvider(
				"http://203.0.113.10:8087/tuip/portalAgent", aContext);
		mDataProvider.setMessageName("confirmkeynotireq");

		mDataProvider.setMessageVersion("2.0");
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
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");// 消息版本号
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance()
				.getTransactionID());
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");
		// userid goes into both the header and the content, so both carry whatever setUserid last
		// stored, or null if it was never called.
		mBodyNodes.setTreeNode("ecity.userid", userid);

		mContentNodes = new TreeNodes();
		
		String token = SharedPreUtil.getString(mContext, "token");
		mContentNodes.setTreeNode("svccont.token", token);
		mContentNodes.setTreeNode("svccont.ecid", ecid);
		
		mContentNodes.setTreeNode("svccont.userid", userid);
		// updResult and siAppid are sent as they were set, with no check; an unset field is passed
		// on as null.
		mContentNodes.setTreeNode("svccont.updresult", updResult);
		mContentNodes.setTreeNode("svccont.appid", siAppid);
	}
	
	/**
	 * Before the first setData call mBodyNodes is null and nothing happens. Afterwards only the
	 * transaction id node is overwritten, while the timestamp and the content stay as they were
	 * built.
	 */
	public void resetTransactionid() {
		if (mBodyNodes != null) {

			mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance()
					.getTransactionID());

		}
	}
	
	public String getUpdResult() {
		return updResult;
	}
	public void setUpdResult(String updResult) {
		this.updResult = updResult;
	}
	public String getSiAppid() {
		return siAppid;
	}
	public void setSiAppid(String siAppid) {
		this.siAppid = siAppid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getEcid() {
		return ecid;
	}
	public void setEcid(String ecid) {
		this.ecid = ecid;
	}
	
}
