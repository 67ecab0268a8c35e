/*
 * Fetches the column tree that lists apps, either from a stored response or from the server, and
 * turns its app entries into AppBean records. run() asks the Task base class to build and post a
 * request, through getData() and setData(), only when the stored lookup yields nothing. In
 * app-center mode it collects group names and each group's apps without touching the database.
 * Otherwise it syncs every parsed app into the database, marks which ones count as my apps, and
 * deletes marked apps the reply no longer lists. The outcome goes into isSuccess and resData, and
 * the listener is told through a Handler once run() exits by any path.
 */
package com.seldenia.system.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.system.net.ConnectionException;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.data.AppBean;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.provider.DataProvider;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取栏目列表
 */
public class GetColumnTask extends Task {
    private String mNodeVersion;
    private ArrayList<ArrayList<AppBean>> groupAppps;
    private String[] groupNameArr;

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs the task, and onTaskResult runs there rather than on the pool thread that
     * executes run().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                listener.onTaskResult(GetColumnTask.this);
            }
        }
    };

    /**
     * Part of the key for the stored-response lookup in run(); it must be set through setNodeId
     * before the task runs.
     */
    private String nodeId;
    /**
     * Chooses the branch in run(): true fills group names and groupAppps only, false syncs apps
     * into the database.
     */
    private boolean isAppCenter;

    public GetColumnTask(Context aContext, TaskListener listener) {
        super(aContext, listener);
        mDataProvider = new DataProvider("http://203.0.113.10:8087/tuip/portalAgent", aContext);
        mDataProvider.setMessageName("getcolumnreq");

        // The stored column version serves as the message version, is sent as svccont.nodeversion
        // by setData(), and keys the stored-response lookup in run().
        mNodeVersion = SharedPreUtil.getColumnVersion(aContext);
        mDataProvider.setTimeOut(15000);
        mDataProvider.setMessageVersion(mNodeVersion);
        if (mProxy != null && !mProxy.equals("")) {
            mDataProvider.getHttpInvoke().setProxyHost(mProxy);
            mDataProvider.getHttpInvoke().setProxyPort(mProxyPort);
        }
    }

    @Override
    public void run() {
        try {
            // The server is queried only when no stored response matches the message name, version
            // and nodeId; getData() returns null for a non-zero result code, and then isSuccess is
            // left unchanged.
            byte[] data = DBHelper.getInstance(mContext).selectData("getcolumnreq", mNodeVersion, nodeId,
                    "3");
            if (data == null) {
                data = getData();
            }
            if (data != null) {
                TreeNodes nodes = new TreeNodes();

                nodes.Byte2Nodes(data);
                // Each child of this node named column is a group, and that group's own column
                // children are the apps read by parsApps.
                TreeNode columnNode = nodes.returnTreeNode("ecity.svccont.column");

                // These are the apps currently holding status 1; parsApps looks node ids up in
                // this map, and the removal pass below compares it against the fresh list.
                HashMap<String, AppBean> myAppMaps = DBHelper.getInstance(mContext)
                        .queryAppsForStatus(1);
                int count = columnNode.getSubNodes().size();
                if (isAppCenter) {
                    // 应用中心分组过滤显示
                    int groupCount = 0;
                    String defaultGoupeName = null;
                    groupAppps = new ArrayList<ArrayList<AppBean>>(count);
                    ArrayList<String> groupNames = new ArrayList<String>(count);
                    HashMap<String, List<AppBean>> appGroups = new HashMap<String, List<AppBean>>();

                    for (int i = 0; i < count; i++) {
                        TreeNode node = columnNode.getSubNodes().getTreeNode(i);
                        if (node.getName().equals("column")) {
                            ArrayList<AppBean> apps = new ArrayList<AppBean>();
                            String groupName = node.getSubNodes().getTreeNode("node.nodename");
                            // Only groups with a non-empty name get a slot in groupAppps and
                            // groupNames, which keeps the two lists index-aligned; unnamed groups
                            // are still parsed but are not listed.
                            if (groupName != null && !"".equals(groupName)) {
                                groupAppps.add(apps);
                                groupCount++;
                                groupNames.add(groupName);
                                if (defaultGoupeName == null) {
                                    defaultGoupeName = groupName;
                                }
                            }

                            parsApps(node, groupName, apps, myAppMaps);

                            appGroups.put(groupName, apps);
                        }
                    }

                    // toArray() without a typed argument returns Object[], so the names are copied
                    // into a String[] one element at a time.
                    Object[] objs = groupNames.toArray();
                    groupNameArr = new String[objs.length];
                    for (int i = 0; i < objs.length; i++) {
                        groupNameArr[i] = (String) objs[i];
                    }
                    isSuccess = true;
                    resData = groupNameArr;

                    // App-center results are never written to the database; resData holds the
                    // group names, and getGroupAppps() gives each group's apps in the same order.
                    return;
                }

                ArrayList<AppBean> apps = new ArrayList<AppBean>();
                // True only when the app table is empty, meaning this is the first sync and the
                // my-apps list must be seeded.
                boolean initMyapps;
                if (DBHelper.getInstance(mContext).queryAllApps().size() == 0) {
                    initMyapps = true;
                } else {
                    initMyapps = false;
                }

                for (int i = 0; i < count; i++) {
                    TreeNode node = columnNode.getSubNodes().getTreeNode(i);
                    if (node.getName().equals("column")) {
                        String groupName = node.getSubNodes().getTreeNode("node.nodename");
                        parsApps(node, groupName, apps, myAppMaps);
                    }
                }

                int myAppCount = myAppMaps.size();

                // The order from AppBean's compareTo decides which apps take the first-sync slots
                // below.
                Collections.sort(apps);
                for (int i = 0; i < apps.size(); i++) {
                    AppBean app = apps.get(i);
                    if (initMyapps) {// 第一次初始化, 根据hot判断是否在工作台显示
                        // Example: on a first sync with myAppCount 0, the first six sorted apps
                        // get status 1 whatever their hot value, raising the count to 6; after
                        // that only apps with hot 0 get status 1, and each still adds one to the
                        // count.
                        if (app.getHot() == 0 || myAppCount < 6) {// 默认添加 hot==0 并限定我的应用上限为6
                            myAppCount++;
                            app.setStatus(1);// 设置为我的应用
                        }
                    } else {
                        // On later syncs, hot 0 forces status 1, and any other app keeps the
                        // status parsApps gave it, which is 1 only if it was already in myAppMaps.
                        if (app.getHot() == 0) {
                            myAppCount++;
                            app.setStatus(1);// 设置为我的应用
                        }
                    }
                    // 添加数据到数据库
                    DBHelper.getInstance(mContext).updateOrSaveApp(app);
                }

                // 移除已经删除的应用
                Iterator<String> itr = myAppMaps.keySet().iterator();
                // Each previously marked app whose node id is absent from the freshly parsed list
                // is deleted; every map entry triggers a linear scan of apps.
                while (itr.hasNext()) {
                    boolean remove = true;
                    AppBean app = myAppMaps.get(itr.next());
                    for (int i = 0; i < apps.size(); i++) {
                        if (app.getNodeid().equals(apps.get(i).getNodeid())) {
                            remove = false;
                            break;
                        }
                    }
                    if (remove) {// 删除数据
                        DBHelper.getInstance(mContext).deleteApp(app);
                    }
                }

                isSuccess = true;
                // Here resData is the whole column node, not the parsed app list.
                resData = columnNode;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early app-center return and unchecked
            // exceptions, so the listener is always notified once run() ends.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Appends one AppBean for each child named column that carries node.nodeid and skips children
     * without one; status starts at 1 only when that id is in myAppMaps, groupName may be null,
     * and the source node is kept on the bean.
     */
    private void parsApps(TreeNode node, String groupName, ArrayList<AppBean> apps,
            HashMap<String, AppBean> myAppMaps) {
        int appNodeCount = node.getSubNodes().size();
        for (int j = 0; j < appNodeCount; j++) {
            TreeNode appNode = node.getSubNodes().getTreeNode(j);
            if (appNode.getName().equals("column")) {
                String nodeid = appNode.getSubNodes().getTreeNode("node.nodeid");
                if (nodeid == null) {
                    continue;
                }

                int status = 0;

                if (myAppMaps.containsKey(nodeid)) {
                    status = 1;
                }
                AppBean app = new AppBean(nodeid, status);
                app.setHot(appNode.getSubNodes().getTreeNode("node.hot"));
                String appid = Client.getTreeNodeAttrVal(appNode, "siappid");
                app.setName(appNode.getSubNodes().getTreeNode("node.nodename"));
                app.setEcserpID(Client.getTreeNodeAttrVal(appNode, "ecserpid"));
                app.setBiglogoname(appNode.getSubNodes().getTreeNode("node.biglogoname"));

                // data节点
                TreeNode childNode = appNode.getSubNodes().returnTreeNode("data");
                boolean hasChild = false;
                if (childNode == null) {
                    hasChild = true;
                }

                app.setGroupName(groupName);
                app.setHasChild(hasChild);
                app.setSiAppID(appid);
                app.setNode(appNode);
                apps.add(app);
            }
        }
    }

    @Override
    protected void setData() {
        // 消息体
        mBodyNodes = new TreeNodes();

        mBodyNodes.setTreeNode("ecity.msgname", this.mDataProvider.getMessageName());
        mBodyNodes.setTreeNode("ecity.msgversion", "1.0.0");
        mBodyNodes.setTreeNode("ecity.timestamp", this.mTimeStamp);
        mBodyNodes.setTreeNode("ecity.transactionid", UserInfo.getInstance()
                .getTransactionID());
        mBodyNodes.setTreeNode("ecity.uainfo.ua", Client.UA);
        mBodyNodes.setTreeNode("ecity.uainfo.os", Client.OS);
        mBodyNodes.setTreeNode("ecity.uainfo.clientversion", Client.CLIENT_VERSION);
        String userid = SharedPreUtil.getUserId(mContext);
        mBodyNodes.setTreeNode("ecity.userid", userid);
        mBodyNodes.setTreeNode("ecity.msgsender", "ecclient");

        // 报文体
        mContentNodes = new TreeNodes();
        // token
        String token = SharedPreUtil.getUserToken(mContext);
        mContentNodes.setTreeNode("svccont.token", token);
        mContentNodes.setTreeNode("svccont.citycode", UserInfo.getInstance().getCityCode());

        // The column code falls back to the stored column node id only when none was set through
        // setCoulmnCode; the fallback is written into the provider, so later requests from this
        // task reuse it.
        if (mDataProvider.getColumnCode() == null || "".equals(mDataProvider.getColumnCode())) {
            // 第一次不需要code
            String nodeid = SharedPreUtil.getColumnNodeId(mContext);

            mDataProvider.setColumnCode(nodeid);
        }
        String eccode = SharedPreUtil.getUserEcid(mContext);
        mContentNodes.setTreeNode("svccont.eccode", eccode);
        mContentNodes.setTreeNode("svccont.columncode", mDataProvider.getColumnCode());
        mContentNodes.setTreeNode("svccont.columndepth", mDataProvider.getColumnDepth());
        mContentNodes.setTreeNode("svccont.nodeversion", mNodeVersion);

        // Caching is switched on every time a request body is built.
        mDataProvider.setEnableCache(true);
    }

    /**
     * 如果出错真重试
     * 
     * @param retry
     */
    public void setRetry(boolean retry) {
        // Passes the retry flag straight to the provider, which decides whether a failed request
        // is retried.
        mDataProvider.setmRetry(retry);
    }

    /**
     * @return the mNodeVersion
     */
    public String getNodeVersion() {
        return mNodeVersion;
    }

    /**
     * @param aValue
     *            the mNodeVersion to set
     */
    public void setNodeVersion(String aValue) {
        mNodeVersion = aValue;
    }

    public String[] getGroupNames() {
        return groupNameArr;
    }

    public ArrayList<ArrayList<AppBean>> getGroupAppps() {
        return groupAppps;
    }


    /**
     * @param aValue
     *            the mCoulmnCode to set
     */
    public void setCoulmnCode(String aValue) {
        mDataProvider.setColumnCode(aValue);
    }

    /**
     * @param aValue
     *            the column depth to set
     */
    public void setColumnDepth(String aValue) {
        mDataProvider.setColumnDepth(aValue);
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public boolean isAppCenter() {
        return isAppCenter;
    }

    public void setAppCenter(boolean isAppCenter) {
        this.isAppCenter = isAppCenter;
    }
}
