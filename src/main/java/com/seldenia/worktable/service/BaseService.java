/*
 * Base for services that build a signed XML request and send it through a DataProvider. getData
 * first runs initApn. It then runs doBody, which stamps a timestamp, lets the subclass fill
 * mBodyNodes and mContentNodes in setData, and signs and serializes them in doValidate. Last, it
 * calls execute and returns the provider's bytes when the code is 0. A subclass must create
 * mDataProvider before getData is called, and its setData must assign both node trees.
 */
package com.seldenia.worktable.service;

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

public abstract class BaseService {

    protected DataProvider mDataProvider;

    /**
     * Stays -1 until getData has run execute.
     */
    protected int mCode = -1;
    protected Context mContext;

    protected String mTimeStamp;
    
    protected TreeNodes mBodyNodes;

    protected TreeNodes mContentNodes;
    
    protected String mProxy;
    
    protected String mProxyPort;
    
    protected String transactionid;

    /**
     * :Default constructor.
     * 
     * @param aContext
     */
    public BaseService(Context aContext) {

        mContext = aContext;
    }
    
    private void initApn() {
        // On a CMWAP connection, both the proxy fields and HttpInvoke get a fixed proxy host and
        // port 80; otherwise all four are cleared.
        if (Client.ISCMWAP) {
            mProxy = "10.0.0.172";
            mProxyPort = "80";
            mDataProvider.getHttpInvoke().setProxyHost("10.0.0.172");
            mDataProvider.getHttpInvoke().setProxyPort("80");
        } else {
            mProxy = null;
            mProxyPort = null;
            mDataProvider.getHttpInvoke().setProxyHost(null);
            mDataProvider.getHttpInvoke().setProxyPort(null);
        }

    }

    /**
     * Must build mBodyNodes and mContentNodes; mTimeStamp is already set when it runs.
     */
    protected abstract void setData();

    protected void doBody() throws NoSuchAlgorithmException {

        mTimeStamp = DateUtil.getTimeStamp();

        setData();
        doValidate();
    }

    protected void doValidate() throws NoSuchAlgorithmException {
        StringBuffer contentSb = new StringBuffer();
        mContentNodes.Nodes2String(contentSb);
        // The MD5 covers the serialized content, the timestamp and a fixed key, in that order, and
        // is computed before the content is attached to the body.
        String validateString = contentSb.toString() + mTimeStamp
                + "VALIDATE_KEY_PLACEHOLDER";
        MessageDigest md = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset.
        md.update(validateString.getBytes());
        
        mBodyNodes.setTreeNode("ecity.validatestring", StringUtil.bytesToHex(md.digest()));
        // The content root becomes a child of the body root, so the serialized body carries both
        // the content and its signature.
        mBodyNodes.getTreeNode(0).AddSubNode(mContentNodes.getTreeNode(0));

        StringBuffer sb = new StringBuffer();
        mBodyNodes.Nodes2String(sb);
        mDataProvider.setPostData(sb.toString().getBytes());
    }

    /**
     * :获取数据
     * 
     * @return
     * @throws IOException 
     * @throws ConnectionException 
     * @throws XmlPullParserException 
     */
    public byte[] getData() throws NoSuchAlgorithmException, ConnectionException, IOException, XmlPullParserException {
        initApn();
        doBody();
        mCode = mDataProvider.execute();
        // Any other code gives null; execute itself only returns 0 or throws.
        if(mCode == 0)
            return mDataProvider.getData();
        return null;
    }

    /**
     * @return the dataProvider
     */
    public DataProvider getDataProvider() {
        return mDataProvider;
    }
    
    
    public long getStart() {
        return mDataProvider.getStart();
    }
    
    public long getEnd() {
        return mDataProvider.getEnd();
    }

    public String getProxy() {
        return mProxy;
    }

    public String getProxyPort() {
        return mProxyPort;
    }

    /**
     * @return
     */
    public int getCode() {
        return mCode;
    }

    /**
     * @return the mProxy
     */
    public String getmProxy() {
        return mProxy;
    }

    /**
     * @param aValue the mProxy to set
     */
    public void setmProxy(String aValue) {
        mProxy = aValue;
    }

    /**
     * @return the mProxyPort
     */
    public String getmProxyPort() {
        return mProxyPort;
    }

    /**
     * @param aValue the mProxyPort to set
     */
    public void setmProxyPort(String aValue) {
        mProxyPort = aValue;
    }

    /**
     * @return the transactionid
     */
    public String getTransactionid() {
        return transactionid;
    }

    /**
     * @param aValue the transactionid to set
     */
    public void setTransactionid(String aValue) {
        transactionid = aValue;
    }
}
