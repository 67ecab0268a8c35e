/*
 * Requests worktable column node data under the message name getcolumnreq, using the saved column
 * version both as the request's nodeversion and as the cache version. setData fills the header
 * fields and the svccont content, falls back to the saved column node id when no column code was
 * set, and turns caching on for every call. The column code and depth set here become request
 * fields and also part of the cache key. setRetry(false) lets execute answer from the cache.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

/**
 * <PRE>
 * :服務类，獲取工作台组件依赖关系节点服务
 * </PRE>
 */
public class ColumnDataService extends BaseService {

    /**
     * :节点版本号
     */
    private String mNodeVersion = "";

    /**
     * :Default constructor.
     *
     * @param aContext
     * @param aUrl
     */
    public ColumnDataService(Context aContext, String aUrl) {
        super(aContext);

        mDataProvider = new DataProvider(aUrl, aContext);
        mDataProvider.setMessageName("getcolumnreq");

        mNodeVersion = SharedPreUtil.getColumnVersion(aContext);

        mDataProvider.setTimeOut(15000);

        // Fixed at construction; setNodeVersion later changes only the nodeversion sent, not this
        // cache version.
        mDataProvider.setMessageVersion(mNodeVersion);

        if (mProxy != null && !mProxy.equals("")) {
            mDataProvider.getHttpInvoke().setProxyHost(mProxy);
            mDataProvider.getHttpInvoke().setProxyPort(mProxyPort);
        }
    }

    @Override
    protected void setData() {
        // 配置body 节点
        mBodyNodes = new TreeNodes();
        mBodyNodes.setTreeNode("ecity.msgname", mDataProvider.getMessageName());
        mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");
        mBodyNodes.setTreeNode("ecity.timestamp", mTimeStamp);
        mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance().getTransactionID());

        mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
        mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
        mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);

        String userid = SharedPreUtil.getUserId(mContext);
        mBodyNodes.setTreeNode("ecity.userid", userid);
        mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

        // 配置svccont 节点
        mContentNodes = new TreeNodes();
        String token = SharedPreUtil.getUserToken(mContext);
        mContentNodes.setTreeNode("svccont.token", token);
        mContentNodes.setTreeNode("svccont.citycode", UserInfo.getInstance().getCityCode());
        // The fallback is written back into the provider so that the cache key uses the same code
        // as the request.
        if (mDataProvider.getColumnCode() == null || "".equals(mDataProvider.getColumnCode())) {
            String nodeid = SharedPreUtil.getColumnNodeId(mContext);
            mDataProvider.setColumnCode(nodeid);
        }

        String eccode = SharedPreUtil.getString(mContext, "ecid");
        mContentNodes.setTreeNode("svccont.eccode", eccode);
        mContentNodes.setTreeNode("svccont.columncode", mDataProvider.getColumnCode());
        mContentNodes.setTreeNode("svccont.columndepth", mDataProvider.getColumnDepth());

        mContentNodes.setTreeNode("svccont.nodeversion", mNodeVersion);

        // Turns caching back on each time the body is built, even after an earlier
        // setEnableCache(false).
        mDataProvider.setEnableCache(true);
    }

    /**
     * @param aValue
     *            the column code to set
     */
    public void setCoulmnCode(String aValue) {
        mDataProvider.setColumnCode(aValue);
    }

    public void setColumnDepth(String aValue) {
        mDataProvider.setColumnDepth(aValue);
    }

    /**
     * @param retry
     *            the mRetry to set
     */
    public void setRetry(boolean retry) {
        mDataProvider.setmRetry(retry);
    }

    /**
     * @return the nodeVersion
     */
    public String getNodeVersion() {
        return mNodeVersion;
    }

    /**
     * @param aValue
     */
    public void setNodeVersion(String aValue) {
        mNodeVersion = aValue;
    }

}
