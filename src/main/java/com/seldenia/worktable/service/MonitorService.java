/*
 * Builds a monitor-message request from queued Monitor entries plus a header carrying client, user
 * and transaction identifiers. Callers create the service with a URL, queue entries through
 * addMonitor, and may set a transaction id and monitor status; the base class then calls setData
 * to fill mBodyNodes and mContentNodes. setData reads the user id and phone number from shared
 * preferences once per call. Where an explicit transaction id is blank, it falls back to the
 * UserInfo singleton's current one. Caching is turned off on the data provider in the constructor.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

import java.util.ArrayList;

public class MonitorService extends BaseService {

	/**
	 * Used as the header transaction id only when non-empty; null or "" makes setData use
	 * UserInfo's current transaction id instead.
	 */
	private String transactionid;
	/**
	 * Written to the header as ecity.monitorstatus only when non-empty; otherwise that node is
	 * left out entirely.
	 */
	private String monitorStatus;
	public static String TYPE_NOTIFY = "1";// 状态推送
	public static String TYPE_REQUEST = "2";// 请求获取状态

	/**
	 * Stays null until the first addMonitor call; while it is null, setData writes svccont.num as
	 * "0" and no entries.
	 */
	private ArrayList<Monitor> monitors;

	/**
	 * Holds the fields of one monitor message. As a non-static inner class, each instance needs an
	 * enclosing MonitorService, e.g. service.new Monitor().
	 */
	public class Monitor {
		private String desc;
		private String msgType;
		private String msgStatus;
		private String ecserpid;
		private String siappid;
		private String functionid;
		private String transid;
		private String correlationid;
		private String baseMsgType;

		private String msgtitle;
		private String msgmemo;
		private String rcvTimeStamp;
		private String ecid;
		private String userid;

		public String getEcserpid() {
			return ecserpid;
		}

		public void setEcserpid(String ecserpid) {
			this.ecserpid = ecserpid;
		}

		public String getSiappid() {
			return siappid;
		}

		public void setSiappid(String siappid) {
			this.siappid = siappid;
		}

		public String getFunctionid() {
			return functionid;
		}

		public void setFunctionid(String functionid) {
			this.functionid = functionid;
		}

		public String getTransid() {
			return transid;
		}

		public void setTransid(String transid) {
			this.transid = transid;
		}

		public String getCorrelationid() {
			return correlationid;
		}

		public void setCorrelationid(String correlationid) {
			this.correlationid = correlationid;
		}

		public String getBaseMsgType() {
			return baseMsgType;
		}

		public void setBaseMsgType(String baseMsgType) {
			this.baseMsgType = baseMsgType;
		}

		public String getMsgtitle() {
			// Titles of 120 characters or more are cut to their first 115, and the cut value is
			// stored back into the field, so later reads return the short form. For example, a
			// 130-char title becomes 115 chars, while a 119-char title is returned unchanged.
			if (msgtitle != null && msgtitle.length() >= 120) {
				msgtitle = msgtitle.substring(0, 115);
			}
			return msgtitle;
		}

		public void setMsgtitle(String msgtitle) {
			this.msgtitle = msgtitle;
		}

		public String getMsgmemo() {
			return msgmemo;
		}

		public void setMsgmemo(String msgmemo) {
			this.msgmemo = msgmemo;
		}

		public String getRcvTimeStamp() {
			return rcvTimeStamp;
		}

		public void setRcvTimeStamp(String rcvTimeStamp) {
			this.rcvTimeStamp = rcvTimeStamp;
		}

		public String getEcid() {
			return ecid;
		}

		public void setEcid(String ecid) {
			this.ecid = ecid;
		}

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			// A null or empty id is replaced by the UserInfo user id at the moment this setter
			// runs, not when the request is built.
			if (userid == null || "".equals(userid)) {
				this.userid = UserInfo.getInstance().getUserID();
			} else {
				this.userid = userid;
			}
		}

		public String getMsgType() {
			return msgType;
		}

		public void setMsgType(String msgType) {
			this.msgType = msgType;
		}

		public String getMsgStatus() {
			return msgStatus;
		}

		public void setMsgStatus(String msgStatus) {
			this.msgStatus = msgStatus;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

	}

	/**
	 * Both trees are rebuilt from new TreeNodes objects on every call, so nodes from an earlier
	 * build are not carried over.
	 */
	@Override
	protected void setData() {
		// head
		mBodyNodes = new TreeNodes();
		mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
		mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");
		if (transactionid != null && !"".equals(transactionid)) {
			mBodyNodes.setTreeNode("ecity.transactionid", transactionid);
		} else {
			mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance().getTransactionID());
		}
		mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
		mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
		mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
		mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
		// The user id comes from shared preferences, not UserInfo. It fills the header and is also
		// the per-entry fallback further down.
		String userid = SharedPreUtil.getString(mContext, "userid");
		mBodyNodes.setTreeNode("ecity.userid", userid);
		mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");
		if (monitorStatus != null && !"".equals(monitorStatus)) {
			mBodyNodes.setTreeNode("ecity.monitorstatus", monitorStatus);
		}

		// Content
		mContentNodes = new TreeNodes();
		if (monitors != null) {
			// The count is written before the entries. addMonitor(null) leaves an empty non-null
			// list, which yields "0" here and no entries.
			mContentNodes.setTreeNode("svccont.num", monitors.size() + "");
			// Read once outside the loop and shared by every entry.
			String mobnum = SharedPreUtil.getString(mContext, "phone_number");
			// Each entry writes the same set of paths in the same order, with desc first, so the
			// entry groups line up by position.
			for (int i = 0; i < monitors.size(); i++) {
				Monitor monitor = monitors.get(i);
				mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.desc", monitor.getDesc());
				mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgtype", monitor.getMsgType());
				mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgstatus", monitor.getMsgStatus());

				mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.ecserpid", monitor.getEcserpid());
				mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.siappid", monitor.getSiappid());
				mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.functionid", monitor.getFunctionid());
				if (monitor.getTransid() != null && !"".equals(monitor.getTransid())) {
					mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.transid", monitor.getTransid());
				} else {
					mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.transid", UserInfo.getInstance().getTransactionID());
				}

				// correlationid, msgmemo, rcvtimestamp and ecid are added only when non-null; an
				// empty string is still written.
				if (monitor.getCorrelationid() != null) {
					mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.correlationid", monitor.getCorrelationid());
				}

				mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.msgtype", monitor.getBaseMsgType());
				// getMsgtitle applies its truncation here, so a title of 120 or more characters
				// goes out as 115.
				mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.msgtitle", monitor.getMsgtitle());
				if (monitor.getMsgmemo() != null) {
					mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.msgmemo", monitor.getMsgmemo());
				}
				if (monitor.getRcvTimeStamp() != null) {
					mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.rcvtimestamp", monitor.getRcvTimeStamp());
				}
				// Taken fresh for each entry at build time, separately from the header's
				// mTimeStamp.
				mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.reqtimestamp", DateUtil.getTimeStamp());
				if (monitor.getEcid() != null) {
					mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.ecid", monitor.getEcid());
				}

				// Falls back to the preference user id when the entry's id is null or empty, e.g.
				// when setUserid was never called on it.
				if (monitor.getUserid() != null && !"".equals(monitor.getUserid())) {
					mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.userid", monitor.getUserid());
				} else {
					mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.userid", userid);
				}

				// mobnum is omitted only when the preference lookup returns null.
				if (mobnum != null) {
					mContentNodes.setTreeNode("svccont.monitorlists.monitormsg.msgbase.mobnum", mobnum);
				}
			}
		} else {
			mContentNodes.setTreeNode("svccont.num", "0");
		}
	}

	public MonitorService(Context aContext, String aUrl) {
		super(aContext);
		// The DataProvider must exist before the proxy lines below, because the proxy is set on
		// its HTTP invoker.
		mDataProvider = new DataProvider(aUrl, aContext);
		mDataProvider.setMessageName("ewpmonitormsgreq");
		mDataProvider.setMessageVersion("1.0.0");
		mDataProvider.setEnableCache(false);
		// Proxy host and port come from base-class fields and are applied only when mProxy is
		// non-empty.
		if (mProxy != null && !mProxy.equals("")) {
			mDataProvider.getHttpInvoke().setProxyHost(mProxy);
			mDataProvider.getHttpInvoke().setProxyPort(mProxyPort);
		}
	}

	public int getMonitorSize() {
		// Returns 0 instead of failing when nothing has been queued.
		return monitors != null ? monitors.size() : 0;
	}

	@Override
	public String getTransactionid() {
		return transactionid;
	}

	@Override
	public void setTransactionid(String transactionid) {
		this.transactionid = transactionid;
	}

	public void addMonitor(Monitor monitor) {
		// Creates the list lazily, so even addMonitor(null) turns a null list into an empty one;
		// null entries themselves are never stored.
		if (monitors == null) {
			monitors = new ArrayList<Monitor>();
		}
		if (monitor != null)
			monitors.add(monitor);
	}

	public String getMonitorStatus() {
		return monitorStatus;
	}

	public void setMonitorStatus(String monitorStatus) {
		this.monitorStatus = monitorStatus;
	}

}
