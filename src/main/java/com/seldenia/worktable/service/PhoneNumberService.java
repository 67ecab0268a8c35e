/*
 * Prepares a phone-number lookup request entirely in the constructor. The endpoint, message
 * settings, proxy, extra HTTP headers and a fixed post body are all placed on the DataProvider up
 * front. setData and doValidate are empty overrides, so the base class's build step adds no tree
 * nodes for this service.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.ServiceUtil;
import com.seldenia.worktable.provider.DataProvider;

public class PhoneNumberService extends BaseService {
	public PhoneNumberService(Context aContext, String aProxyHost, String aProxyPort) {
		super(aContext);
		mDataProvider = new DataProvider("http://uas.mmarket.com:8090/register", aContext);
		mDataProvider.setEnableCache(false);
		mDataProvider.setMessageVersion("2.0");
		mDataProvider.setMessageName("phonenumber");
		mDataProvider.setColumnCode("1");
		mDataProvider.setColumnDepth("1");
		// The proxy is applied without any check, unlike the other services, so whatever host and
		// port the caller passes are forwarded as given.
		mDataProvider.getHttpInvoke().setProxyHost(aProxyHost);
		mDataProvider.getHttpInvoke().setProxyPort(aProxyPort);
		mDataProvider.getHttpInvoke().addHttpHead("useragent", "BlackBerry8910");
		mDataProvider.getHttpInvoke().addHttpHead("ua", "BlackBerry8910");
		mDataProvider.getHttpInvoke().addHttpHead("content-type", "Application");
		mDataProvider.getHttpInvoke().addHttpHead("appname", "MM_1.5.0.000.00_BlackBerry_JT");
		// The request tree is serialized with Nodes2String and stored as post bytes using the
		// platform default charset.
		TreeNodes tree = new TreeNodes();
		tree.setTreeNode("req.imsi", "11111111111");
		tree.setTreeNode("req.apid", "3");
		tree.setTreeNode("req.channel_id", "");
		tree.setTreeNode("req.imei", ServiceUtil.getTelephoneImei(aContext));
		tree.setTreeNode("req.user", ServiceUtil.getTelephoneSubscriberId(aContext));
		tree.setTreeNode("req.key", "");
		StringBuffer sb = new StringBuffer();
		tree.Nodes2String(sb);
		mDataProvider.setPostData(sb.toString().getBytes());
	}

	/**
	 * Overridden as empty, so this service adds no validation step.
	 */
	@Override
	protected void doValidate() {
	}

	@Override
	protected void setData() {

	}
}
