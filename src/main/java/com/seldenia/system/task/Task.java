/*
 * Base for server requests: a subclass fills mBodyNodes and mContentNodes in setData(), and
 * getData() signs that message, posts it through mDataProvider and returns the reply bytes.
 * getData() drives the required order: initApn, then doBody (timestamp, setData, doValidate), then
 * execute. Subclasses report their outcome in the public fields isSuccess and resData.
 */
package com.seldenia.system.task;

import android.content.Context;

import com.seldenia.system.common.StringUtil;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.system.net.ConnectionException;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.provider.DataProvider;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class Task implements Runnable {

	public int type = -1;
	/**
	 * 结果监听者
	 */
	public TaskListener listener;
	/**
	 * 处理结果
	 */
	public boolean isSuccess;
	/**
	 * 处理前传入的参数
	 */
	public Object param;
	/**
	 * 处理结果数据
	 */
	public Object resData;
	
	/**
	 * 返回的错误信息
	 */
	public int rspCode;
	/**
	 * 上下文
	 */
	protected Context mContext;
	protected String mProxy;
	protected String mProxyPort;
	/**
	 * body节点
	 */
	protected TreeNodes mBodyNodes;
	/**
	 * content节点
	 */
	protected TreeNodes mContentNodes;
	protected String mTimeStamp;

	/**
	 * 与server进行交互的对象
	 */
	protected DataProvider mDataProvider;
	/**
	 * 交易请求返回状态码
	 */
	protected int mCode;
	
	protected String transactionid;
	
	public Task(Context context, TaskListener listener) {
		mContext = context;
		this.listener = listener;
	}

	/**
	 * 根据当前网络类型来设置弹性域名(代理)
	 */
	protected void initApn() {
		// When Client.ISCMWAP is set, requests go through a fixed proxy host and port; otherwise
		// both fields and the invoker's proxy settings are set to null.
		if (Client.ISCMWAP) {
			mProxy = "10.0.0.172";
			mProxyPort = "80";
			this.mDataProvider.getHttpInvoke().setProxyHost("10.0.0.172");
			this.mDataProvider.getHttpInvoke().setProxyPort("80");
		} else {
			mProxy = null;
			mProxyPort = null;
			this.mDataProvider.getHttpInvoke().setProxyHost(null);
			this.mDataProvider.getHttpInvoke().setProxyPort(null);
		}
	}

	/**
	 * 设置报文体
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	protected void doBody() throws NoSuchAlgorithmException {
		// 时间戳
		mTimeStamp = DateUtil.getTimeStamp();
		// 报文体
		setData();
		// Must follow setData(), which creates the trees that doValidate reads; setData() may
		// itself read the mTimeStamp set just above.
		doValidate();
	}

	/**
	 * 获取校验串
	 * 
	 * @throws NoSuchAlgorithmException
	 */
	protected void doValidate() throws NoSuchAlgorithmException {
		StringBuffer contentSb = new StringBuffer();
		mContentNodes.Nodes2String(contentSb);

		// The digest input is the serialized content, then the timestamp, then a fixed key string;
		// getBytes() uses the platform default charset.
		String validateString = contentSb.toString() + mTimeStamp + "VALIDATE_KEY_PLACEHOLDER";
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(validateString.getBytes());

		// The hex MD5 is stored before the content is attached below, so it covers only the
		// content text, not the body fields.
		mBodyNodes.setTreeNode("ecity.validatestring", StringUtil.bytesToHex(md.digest()));

		// The content root becomes a child of the body root, so the posted text is a single tree
		// with the content nested inside it.
		mBodyNodes.getTreeNode(0).AddSubNode(mContentNodes.getTreeNode(0));

		StringBuffer sb = new StringBuffer();
		mBodyNodes.Nodes2String(sb);
		mDataProvider.setPostData(sb.toString().getBytes());
	}

	protected abstract void setData();

	/**
	 * 提交到服务端，获取返回数据
	 * 
	 * @return 服务端返回的数据
	 * @throws NoSuchAlgorithmException
	 * @throws ConnectionException
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public byte[] getData() throws NoSuchAlgorithmException, ConnectionException, IOException,
			XmlPullParserException {
		initApn();
		doBody();

		// Code 0 means success; any other value stays in mCode for getCode(), and the caller gets
		// null.
		mCode = this.mDataProvider.execute();
		if (mCode == 0) {
			return this.mDataProvider.getData();
		} else {
			return null;
		}
	}

	/**
	 * @return the mDataProvider
	 */
	public DataProvider getDataProvider() {
		return mDataProvider;
	}

	/**
	 * @return the start
	 */
	public long getStart() {
		return mDataProvider.getStart();
	}

	/**
	 * @return the end
	 */
	public long getEnd() {
		return mDataProvider.getEnd();

	}

	public String getProxy() {
		return mProxy;
	}

	public String getProxyPort() {
		return mProxyPort;
	}

	public int getCode() {
		return mCode;
	}

	public String getmProxy() {
		return mProxy;
	}

	public void setmProxy(String mProxy) {
		this.mProxy = mProxy;
	}

	public String getmProxyPort() {
		return mProxyPort;
	}

	public void setmProxyPort(String mProxyPort) {
		this.mProxyPort = mProxyPort;
	}

	public String getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(String transactionid) {
		this.transactionid = transactionid;
	}

}
