/*
 * Builds the "imclientqueryreq" request that polls for client messages, with a 60-second timeout.
 * It keeps mMessageList, which doBody empties before handing off to the base class. setData copies
 * the transaction id into the inherited field before writing it to the header, and
 * resetTransactionid repeats that on an existing header. The content has a msghead part (version,
 * timestamp, token) and a msginfo part. That part holds the phone number, token, userid, batch uid
 * and last message id from preferences.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.IGetNewMsgTokenTimeout;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * 请求消息
 * 
 */
public class MessageService extends BaseService {
	/**
	 * getMessageList hands out this list itself, not a copy, so callers see the clear in doBody.
	 */
	private ArrayList<ClientMessage> mMessageList;
	/**
	 * The token-timeout callback is only stored and returned by this class.
	 */
	private IGetNewMsgTokenTimeout tokenTimeout;

	public ArrayList<ClientMessage> getMessageList() {
		return mMessageList;
	}

	public MessageService(Context aContext, String aUrl) {
		super(aContext);
		mDataProvider = new DataProvider(aUrl, aContext);
		mDataProvider.setMessageName("imclientqueryreq");
		mDataProvider.setMessageVersion("2.0");
		mDataProvider.setEnableCache(false);
		if(mProxy!=null&&!mProxy.equals("")){
			mDataProvider.getHttpInvoke().setProxyHost(mProxy);
			mDataProvider.getHttpInvoke().setProxyPort(mProxyPort);
		}
		mDataProvider.setTimeOut(60000); // 请求消息超时时间为60秒
		mMessageList = new ArrayList<ClientMessage>();
	}

	@Override
	protected void doBody() throws NoSuchAlgorithmException {
		// Clearing first means each request starts with an empty list before the base request
		// runs.
		mMessageList.clear();
		super.doBody();
	}

	@Override
	protected void setData() {
		mBodyNodes = new TreeNodes();

		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");// 工作台接口保持是1.0.0
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		// The id is stored through setTransactionid so the inherited transactionid field and the
		// header node hold the same value.
		setTransactionid(UserInfo.getInstance().getTransactionID());
		mBodyNodes.setTreeNode("ecity.transactionid", transactionid);
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		String userid = SharedPreUtil.getString(mContext, "userid");
		mBodyNodes.setTreeNode("ecity.userid", userid);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

		mContentNodes = new TreeNodes();
		mContentNodes.setTreeNode("svccont.msghead.msgversion", "1.0.0");
		mContentNodes.setTreeNode("svccont.msghead.reqtimestamp", mTimeStamp);
		String token = SharedPreUtil.getString(mContext, "token");
		mContentNodes.setTreeNode("svccont.msghead.token", token);
		String mobile = SharedPreUtil.getString(mContext, "phone_number");
		mContentNodes.setTreeNode("svccont.msginfo.mobnum", mobile);
		mContentNodes.setTreeNode("svccont.msginfo.token", token);
		mContentNodes.setTreeNode("svccont.msginfo.userid", userid);
		String batchuid = SharedPreUtil.getString(mContext,SharedPreUtil.USER_BATCHUID);
		// A null or empty batch uid is sent as "0".
		if(batchuid==null||"".equals(batchuid)){
			batchuid = "0";
		}
		mContentNodes.setTreeNode("svccont.msginfo.batchuid", batchuid);
		String lastbsms_id = SharedPreUtil.getString(mContext,SharedPreUtil.USER_LASTBSMS_ID);
		// Only null becomes ""; unlike batchuid, an empty stored value is passed through as is.
		if(lastbsms_id==null){
			lastbsms_id = "";
		}
		mContentNodes.setTreeNode("svccont.msginfo.lastbsms_id", lastbsms_id);
	}

	/**
	 * 重置交易流水号
	 */
	public void resetTransactionid() {
		// Before setData has built the header, this does nothing and the transactionid field is
		// left unchanged too.
		if (mBodyNodes != null) {
			setTransactionid(UserInfo.getInstance().getTransactionID());
			mBodyNodes.setTreeNode("ecity.transactionid", transactionid);
		}
	}

	public IGetNewMsgTokenTimeout getTokenTimeout() {
		return tokenTimeout;
	}

	public void setTokenTimeout(IGetNewMsgTokenTimeout tokenTimeout) {
		this.tokenTimeout = tokenTimeout;
	}
}
