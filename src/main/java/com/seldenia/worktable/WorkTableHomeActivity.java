/*
 * Shows the user's chosen apps in a drag-and-drop grid, with a trailing add entry, and a flipping
 * bar of unread announcements above it. Column data is requested through a queued GetColumnTask; a
 * result delivered to onTaskResult or OnModelResult rebuilds the layout and then refills the grid
 * from the database through initMyApp. OnModelResult also merges the received column tree into the
 * stored app table and picks the default apps on a first run. A broadcast receiver reacts to
 * refresh, switch, update and message-count actions by re-reading the database or requesting the
 * columns again, and forwards announcement lists to a handler that fills the flipper. Edit mode,
 * toggled by exchanageModel, shows remove buttons whose clicks lead to a confirmation dialog that
 * clears an app's status.
 */
package com.seldenia.worktable;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.system.task.GetColumnTask;
import com.seldenia.system.task.Task;
import com.seldenia.system.task.TaskListener;
import com.seldenia.system.task.TaskManager;
import com.seldenia.wcity.ui.component.drag.DragGridAdapter;
import com.seldenia.wcity.ui.component.drag.DragGridView;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.data.AppBean;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.IModelTaskEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 我的应用
 */
public class WorkTableHomeActivity extends BaseActivity implements IModelTaskEvent, TaskListener
{

    /**
     * Registered in onCreate and unregistered in onDestroy; it calls back into the grid and the
     * column request, so it only acts while this activity is alive.
     */
    private HomeActivityReceiver mReceiver;
    /**
     * Replaced each time initContentView inflates the layout, so any adapter or edit state on the
     * old grid is lost until initMyApp sets a new adapter.
     */
    private DragGridView gridview;
    /**
     * Set by the handler from the layout shown at that moment; the notice click listener relies on
     * it still pointing at the flipper that holds the clicked view.
     */
    private ViewFlipper flipper;

    /**
     * Message code the receiver uses to hand announcement lists to the handler, which then builds
     * the notice views.
     */
    protected final static int INIT_NOTIC_BAR = 10000;

    /**
     * Root of the received column tree; it stays null until a column result arrives, and
     * doOnItemClick searches it for the node of a tapped app.
     */
    private TreeNode appsRootNode;
    /**
     * Apps backing the grid, loaded from the database; the last element is always the "-1"
     * placeholder for the add entry, so an empty selection still has size 1.
     */
    public ArrayList<AppBean> myApps;

    /**
     * The adapter stores the item index as the remove button's tag, which is why the tag is cast
     * to Integer here.
     */
    private OnClickListener clickRemove = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            confirmDeleteMyApp((Integer) v.getTag());
        }

    };

    /**
     * Enters edit mode on a long press unless the pressed item is the last one, the add
     * placeholder; for example with 5 items, index 4 gives 5 - 4 = 1 and is ignored. It never
     * leaves edit mode and always consumes the event.
     */
    private OnItemLongClickListener itemLongClick = new OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int indexs, long arg3)
        {
            int count = arg0.getCount();
            // 如果不是最後一个加号则可以变为编辑模式
            if (count - indexs != 1)
            {
                if (!gridview.isEditAble())
                {
                    exchanageModel();
                }
            }
            return true;
        }
    };

    /**
     * Builds the grid before the column request, so stored apps are shown from the database while
     * the request is pending; appsRootNode is still null at that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initContentView();

        mReceiver = new HomeActivityReceiver();
        IntentFilter upIntentFilter = new IntentFilter("com.seldenia.worktable.action.notify");
        upIntentFilter.addAction("com.seldenia.worktable.action.chanage.ec");
        upIntentFilter.addAction("com.seldenia.worktable.action.refresh.myapp");
        upIntentFilter.addAction("com.seldenia.worktable.action.message.count");
        upIntentFilter.addAction("com.seldenia.worktable.action.update.app");
        registerReceiver(mReceiver, upIntentFilter);

        initMyApp(false);
        getColumnData();
    }

    /**
     * Initial load: a first attempt that shows the progress dialog.
     */
    private void getColumnData()
    {
        getColumnData(false, true);
    }

    /**
     * Sends the cached column node id and version with a fixed depth of 3 levels; the progress
     * dialog shown here is dismissed in onTaskResult, OnModelResult or OnModelError. The retry
     * flag is only passed through to the task.
     */
    private void getColumnData(boolean retry, boolean showProgress)
    {
        Log.i("inf", "WorkTableHomeActivity getColumnData showProgress:" + showProgress);
        if (showProgress)
        {
            showProgress("正在读取栏目，请稍候...");
        }
        String nodeid = SharedPreUtil.getColumnNodeId(this);
        String columnversion = SharedPreUtil.getColumnVersion(this);
        GetColumnTask columntask = new GetColumnTask(this, this);
        columntask.setColumnDepth("3");
        columntask.setRetry(retry);
        columntask.setNodeId(nodeid);
        columntask.setNodeVersion(columnversion);
        TaskManager.getInstance().addCommand(columntask);
    }

    /**
     * On success the task result is taken as the column tree and the layout is rebuilt before
     * initMyApp, because initMyApp needs the new grid. On failure the error layout replaces the
     * page and its button repeats the request as a retry with progress.
     */
    @Override
    public void onTaskResult(Task task)
    {
        dismissProgress();
        if (task.isSuccess)
        {
            appsRootNode = (TreeNode) task.resData;
            initContentView();
            initMyApp(false);
        }
        else
        {
            setContentView(R.layout.qygzt_error);
            Button btn = (Button) findViewById(R.id.button1);
            btn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getColumnData(true, true);
                }
            });
        }

    }

    /**
     * Rebuilds the grid adapter from the database and appends the add placeholder so it stays
     * last. When isRefresh is false and my-apps is the default page, it broadcasts an update-app
     * action marked isMyApp=true, which this activity's own receiver ignores, and a message-count
     * action without a "text" extra, which its receiver also ignores.
     */
    private void initMyApp(boolean isRefresh)
    {
        callOpenSiApp(appsRootNode);
        myApps = DBHelper.getInstance(this).queryMyApps();
        AppBean app = new AppBean("-1", 1);//无论什么时候加号都是在页面最后显示
        myApps.add(app);
        app.setName("");

        gridview.setAdapter(new DragGridAdapter(WorkTableHomeActivity.this, myApps));

        // 非刷新动作且默认页为我的应用时，通知更新应用状态和未读数
        if (!isRefresh && WorkTableActivity.defaultPageIsMyApp())
        {
            Intent updateApp = new Intent("com.seldenia.worktable.action.update.app");
            updateApp.putExtra("isMyApp", true);
            sendBroadcast(updateApp);
            final Intent unReadIntent = new Intent("com.seldenia.worktable.action.message.count");
            sendBroadcast(unReadIntent);
        }
    }

    /**
     * Same error page and retry button as a failed task in onTaskResult.
     */
    @Override
    public void OnModelError(Object aSender)
    {
        dismissProgress();
        setContentView(R.layout.qygzt_error);
        Button btn = (Button) findViewById(R.id.button1);
        btn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getColumnData(true, true);
            }
        });

    }

    /**
     * Inflates the home layout and wires the freshly created grid; callers must follow it with
     * initMyApp or setAdapter, since the new grid has no adapter.
     */
    private void initContentView()
    {
        setContentView(R.layout.qygzt_home);
        ((TextView) findViewById(R.id.textView1)).setText("我的应用");
        findViewById(R.id.btn_back).setVisibility(View.GONE);

        gridview = (DragGridView) findViewById(R.id.gridView1);
        gridview.setOnItemLongClickListener(itemLongClick);

        gridview.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                doOnItemClick(view, position, id);
            }
        });

        initSearch();
    }

    /**
     * Parses the raw column bytes into a tree, collects every app under each top-level "column"
     * node into AppBean objects, saves them, and drops stored selections that no longer appear in
     * the tree. Any exception, including a missing root node, falls back to the error page via
     * OnModelError.
     */
    @Override
    public void OnModelResult(Object aSender, byte[] aData)
    {
        dismissProgress();
        initContentView();
        try
        {
            TreeNodes nodes = new TreeNodes();
            nodes.Byte2Nodes(aData);
            appsRootNode = nodes.returnTreeNode("ecity.svccont.column");

            int count = appsRootNode.getSubNodes().size();
            ArrayList<AppBean> appArrs = new ArrayList<AppBean>();

            // Apps currently chosen (status 1), keyed by node id; a new bean keeps status 1 only
            // if its node id is in this map.
            HashMap<String, AppBean> myAppMaps = DBHelper.getInstance(this).queryAppsForStatus(1);

            // An empty app table marks a first run, when default apps are picked below.
            boolean initMyapps = DBHelper.getInstance(this).queryAllApps().size() == 0 ? true : false;
            for (int i = 0; i < count; i++)
            {
                TreeNode node = appsRootNode.getSubNodes().getTreeNode(i);
                if (node.getName().equals("column"))
                {
                    int appNodeCount = node.getSubNodes().size();
                    // The group name is the parent column's node name, shared by all its apps.
                    String groupName = node.getSubNodes().getTreeNode("node.nodename");
                    for (int j = 0; j < appNodeCount; j++)
                    {
                        TreeNode appNode = node.getSubNodes().getTreeNode(j);
                        if (appNode.getName().equals("column"))
                        {
                            String nodeid = appNode.getSubNodes().getTreeNode("node.nodeid");
                            if (nodeid != null)
                            {
                                // Child columns without a node id are skipped and never stored.
                                AppBean app = new AppBean(nodeid, (myAppMaps.containsKey(nodeid)) ? 1 : 0);
                                app.setHot(appNode.getSubNodes().getTreeNode("node.hot"));
                                String appid = Client.getTreeNodeAttrVal(appNode, "siappid");
                                app.setName(appNode.getSubNodes().getTreeNode("node.nodename"));
                                app.setEcserpID(Client.getTreeNodeAttrVal(appNode, "ecserpid"));
                                app.setBiglogoname(appNode.getSubNodes().getTreeNode("node.biglogoname"));

                                //data节点不存在说明有下级栏目
                                boolean z = (appNode.getSubNodes().returnTreeNode("data") == null);
                                // An app node with no "data" child counts as having sub-columns.
                                app.setGroupName(groupName);
                                app.setHasChild(z);
                                app.setSiAppID(appid);
                                app.setNode(appNode);
                                appArrs.add(app);
                            }
                        }
                    }
                }
            }

            // Counts selected apps so the first-run rule can stop adding non-hot apps at six.
            int myAppCount = myAppMaps.size();
            // Sorting happens before selection, so which apps fill the six default slots depends
            // on AppBean's ordering.
            Collections.sort(appArrs);
            for (int i = 0; i < appArrs.size(); i++)
            {
                AppBean app = appArrs.get(i);
                // First run: every app with hot 0 is selected, and other apps only while fewer
                // than six are selected. Example with an empty map and hot values 1,1,0,1,1,1,1 in
                // sorted order: the first six are selected (the hot-0 one included), and the
                // seventh is not because the count has reached 6.
                if (initMyapps)
                {

                    //默认6个 不受热点约束
                    if (app.getHot() == 0 || myAppCount < 6)
                    {
                        myAppCount++;
                        app.setStatus(1);
                    }
                }
                else
                {
                    //非默认应用 依然只需要判断 是否热点！
                    if (app.getHot() == 0)
                    {
                        myAppCount++;
                        app.setStatus(1);
                    }
                }
                // Every app in the tree is written back, so names, groups and statuses in the
                // database follow the latest column data.
                DBHelper.getInstance(this).updateOrSaveApp(app);
            }

            // Only previously selected apps are checked here; a selected app whose node id is
            // absent from the new tree is deleted from the database.
            Iterator<String> itr = myAppMaps.keySet().iterator();
            while (itr.hasNext())
            {
                boolean remove = true;
                AppBean app = myAppMaps.get(itr.next());
                for (int i = 0; i < appArrs.size(); i++)
                {
                    if (app.getNodeid().equals(appArrs.get(i).getNodeid()))
                    {
                        remove = false;
                        break;
                    }
                }
                if (remove)
                {
                    DBHelper.getInstance(this).deleteApp(app);
                }
            }

            // Reload the grid from the updated database; with isRefresh false this also sends the
            // update and message-count broadcasts.
            initMyApp(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            OnModelError(aSender);
        }

    }

    /**
     * Returns false before the grid exists.
     */
    public boolean isEditModel()
    {
        if (gridview != null)
        {
            return gridview.isEditAble();
        }
        return false;

    }

    /**
     * 改变编辑模式
     *
     */
    public void exchanageModel()
    {
        // Entering edit mode also hands the adapter the remove listener; leaving it only switches
        // both flags off.
        DragGridAdapter adapter = (DragGridAdapter) gridview.getAdapter();
        if (gridview.isEditAble())
        {
            gridview.setEditAble(false);
            adapter.setEditModel(false);
        }
        else
        {
            gridview.setEditAble(true);
            adapter.setEditModel(true);
            adapter.setClickRemove(clickRemove);
        }
    }

    /**
     * A real app is looked up in the column tree by matching either its node id or its siappid,
     * and the first matching child of any top-level column is opened. Tapping the add placeholder
     * leaves edit mode first and opens the app-selection screen with request code 0.
     */
    private void doOnItemClick(View view, int position, long id)
    {
        if (!"-1".equals(myApps.get(position).getNodeid()))
        {
            AppBean app = myApps.get(position);
            String appid = app.getSiAppID();
            String nodeId = app.getNodeid();

            TreeNode appNode = null;
            int count = appsRootNode.getSubNodes().size();
            for (int i = 0; i < count; i++)
            {
            	TreeNode pNode = appsRootNode.getSubNodes().getTreeNode(i);
                if (pNode.getName().equals("column"))
                {
                	int count1 = pNode.getSubNodes().size();
                	for (int j = 0; j < count1; j++)
                    {
                        String tNodeId = pNode.getSubNodes().getTreeNode(j).getSubNodes()
                                .getTreeNode("node.nodeid");
                        String tAppid = Client.getTreeNodeAttrVal(pNode.getSubNodes().getTreeNode(j), "siappid");

                        // Because && binds tighter than ||, this matches when the node ids are
                        // equal or when the siappids are equal, each side requiring a non-empty
                        // value.
                        if (!"".equals(tNodeId) && tNodeId != null && tNodeId.equals(nodeId)
                                || !"".equals(appid) && appid != null && appid.equals(tAppid))
                        {
                            appNode = pNode.getSubNodes().getTreeNode(j);
                            break;
                        }

                    }
                    // Stops the outer scan once a match was found in this column.
                    if (appNode != null)
                    {
                        break;
                    }
                }
            }
            // No matching node, for example when the stored app is not in the current tree, only
            // shows a toast.
            if (appNode == null)
            {
                Toast.makeText(WorkTableHomeActivity.this, "系统异常，请重新登录。", Toast.LENGTH_LONG).show();
                return;
            }
            openSiApp(appNode);
        }
        else
        {
            if (gridview != null && gridview.isEditAble())
            {
                exchanageModel();
            }
            Intent it = new Intent(this, WorkTableAppSetActivity.class);
            startActivityForResult(it, 0);
        }
    }

    /**
     * 添加通知
     *
     * @param aViewGroup
     */
    private void insertNoticeView(ViewGroup aViewGroup, String aID, String aTitle)
    {
        // Each notice is a text view tagged with its message id; the click listener reads the row
        // back by that id.
        TextView noticeView = new TextView(this);
        noticeView.setText(aTitle);
        noticeView.setTag(aID);
        noticeView.setGravity(Gravity.CENTER_VERTICAL);
        noticeView.setTextSize(16);
        ColorStateList l = getResources().getColorStateList(R.drawable.textcolor);
        noticeView.setTextColor(l);
        noticeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the message in the web view screen if the row still exists, then marks it
                // read by setting bak1=1, the flag getNotice filters on.
                SQLiteDatabase db = DBHelper.getInstance(WorkTableHomeActivity.this).getMessageReadableDatabase();
                Cursor c = db.query("userMsgTable", new String[]
                        {"*"}, "_id=?", new String[]
                        {String.valueOf(v.getTag())}, null,
                        null, null);
                if (c.moveToNext())
                {
                    Intent it = new Intent(WorkTableHomeActivity.this, WorkTableWebviewActivity.class);
                    it.putExtra("_id", c.getString(c.getColumnIndex("_id")));
                    it.putExtra("userMsgTable", "userMsgTable");
                    it.putExtra("ecserpid", c.getString(c.getColumnIndex("ecserpid")));
                    it.putExtra("siappid", c.getString(c.getColumnIndex("siappid")));
                    it.putExtra("fuctionid", c.getString(c.getColumnIndex("fuctionid")));
                    it.putExtra("msgtype", c.getString(c.getColumnIndex("msgtype")));
                    it.putExtra("msgproctype", c.getString(c.getColumnIndex("msgproctype")));
                    it.putExtra("pagedata", c.getString(c.getColumnIndex("msgdata")));
                    if (gridview != null && gridview.isEditAble())
                    {

                        exchanageModel();
                    }
                    startActivityForResult(it, 0);
                }
                c.close();

                // 设置为读过
                db.execSQL("update userMsgTable set bak1=1 where _id=?", new Object[]
                        {String.valueOf(v.getTag())});

                // A count of 1 before removal means the clicked notice is the last one, so the
                // divider line is hidden along with it.
                if (flipper.getChildCount() == 1)
                {
                    findViewById(R.id.line).setVisibility(View.GONE);
                }
                flipper.removeView(v);
                // Flipping is stopped once a single notice remains, since there is nothing to
                // rotate.
                if (flipper.getChildCount() == 1)
                {
                    flipper.stopFlipping();
                }
                // Tells listeners to recount unread messages after this one was marked read.
                Intent it = new Intent("com.seldenia.worktable.action.message.count");
                sendBroadcast(it);
            }
        });
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        noticeView.setLayoutParams(p);
        aViewGroup.addView(noticeView);
    }

    /**
     * 确认是否删除
     *
     * @param index
     */
    private void confirmDeleteMyApp(final int index)
    {

        //创建确认对话框
        final ConfirmDialog exitDialog = new ConfirmDialog(this);

        //设置对话框标题
        exitDialog.setIcon(R.drawable.dialog_icon_warn).setTitle("提示");
        //设置对话框消息
        exitDialog.setMessage(new CharSequence[]{"您确定要移除此应用吗？"});
        //添加选择按钮并注册监听
        exitDialog.setConfirmButton("确定", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exitDialog.dismiss();
                DragGridAdapter adapter = (DragGridAdapter) gridview.getAdapter();
                AppBean app = adapter.getItem(index);
                app.setStatus(0);

                ///更新完状态之后要 更新Adapter list 数据源 和数据库状态
                gridview.clearDragViewWindow();
                if (DBHelper.getInstance(WorkTableHomeActivity.this).updateAppStatus(app) > 0)
                {
                    myApps.remove(app);
                    adapter.removeMyApp(app);
                    Log.e("info", ">>>>>myAppps.size():" + myApps.size());
                    // Size 1 means only the add placeholder remains, so edit mode is left.
                    if (myApps.size() == 1)
                    {
                        exchanageModel();
                    }
                }

            }
        }).setCancelButton("取消", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exitDialog.dismiss();
                gridview.clearDragViewWindow();
            }
        });
        exitDialog.show();

    }

    /**
     * 获取最新的公告
     *
     * @return
     */
    public ArrayList<String[]> getNotice()
    {
        ArrayList<String[]> rlt = new ArrayList<String[]>();
        SQLiteDatabase db = DBHelper.getInstance(this).getMessageReadableDatabase();
        Cursor c = db.query("userMsgTable", new String[]
                {"_id", "msgtitle"}, "msgtype=100 and (bak1 is null or bak1=0)", null, null, null,
                null);
        while (c.moveToNext())
        {
            String id = c.getString(0);
            String title = c.getString(1);
            rlt.add(new String[]
                    {id, title});
        }
        c.close();
        return rlt;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy()
    {
        if (mReceiver != null)
        {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            // 复原
            setResult(Activity.RESULT_OK);
            this.finish();
        }
        if (requestCode == 0 && resultCode == 1)
        {

            myApps = DBHelper.getInstance(this).queryMyApps();
            AppBean app = new AppBean("-1", 1);
            app.setName("");
            myApps.add(app);
            if (gridview.getAdapter() != null)
            {
                ((DragGridAdapter) gridview.getAdapter()).setMyApps(myApps);
            }
            else
            {
                gridview.setAdapter(new DragGridAdapter(WorkTableHomeActivity.this, myApps));
                gridview.setOnItemLongClickListener(itemLongClick);
                gridview.setOnItemClickListener(new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        doOnItemClick(view, position, id);
                    }
                });
            }
        }
    }

    /**
     * Back is always consumed: in edit mode it only leaves edit mode, otherwise it calls
     * doExit(false).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 拦截返回键：编辑模式下先退出编辑，否则退出
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // 退出时回到添加应用状态
            if (gridview != null && gridview.isEditAble())
            {
                exchanageModel();
            }
            else
            {
                doExit(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches four actions: message counts with a "text" list go to the handler; refresh
     * rebuilds the grid without sending further broadcasts; a switch request re-fetches columns
     * only when my-apps is the default page; an update not marked isMyApp re-fetches, with
     * progress only when my-apps is the default page. Each non-count branch leaves edit mode
     * first.
     */
    public class HomeActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.seldenia.worktable.action.message.count".equals(action)) {
                Serializable s = intent.getSerializableExtra("text");
                if (s != null) {
                    Message msg = new Message();
                    msg.what = INIT_NOTIC_BAR;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("text", s);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            } else if ("com.seldenia.worktable.action.refresh.myapp".equals(action)) {
                if (gridview != null && gridview.isEditAble()) {
                    exchanageModel();
                }
                initMyApp(true);
            } else if ("com.seldenia.worktable.action.chanage.ec".equals(action)) {
                if (WorkTableActivity.defaultPageIsMyApp()) {
                    if (gridview != null && gridview.isEditAble()) {
                        exchanageModel();
                    }
                    getColumnData(false, true);
                }
            } else if ("com.seldenia.worktable.action.update.app".equals(action)) {
                if (!intent.getBooleanExtra("isMyApp", false)) {
                    if (gridview != null && gridview.isEditAble()) {
                        exchanageModel();
                    }
                    getColumnData(false, WorkTableActivity.defaultPageIsMyApp());
                }
            }
        }

    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Adds a notice view for each message of type "100" and shows the divider line;
            // without a flipper in the current layout nothing is added.
            if (msg.what == INIT_NOTIC_BAR)
            {
                Serializable msgs = msg.getData().getSerializable("text");
                // The notice bar is looked up in the layout shown now; the error page has none.
                flipper = (ViewFlipper) findViewById(R.id.flipper);
                if (msgs != null)
                {
                    @SuppressWarnings("unchecked")
                    ArrayList<ClientMessage> messageList = (ArrayList<ClientMessage>) msgs;

                    for (int i = 0; i < messageList.size(); i++)
                    {
                        ClientMessage cm = (ClientMessage) messageList.get(i);

                        if ("100".equals(cm.msgtype))
                        {
                            if (flipper != null)
                            {
                                findViewById(R.id.line).setVisibility(View.VISIBLE);
                                insertNoticeView(flipper, cm._id, cm.msgtitle);
                            }
                        }
                    }

                    // 公告轮播
                    if (flipper != null && flipper.getChildCount() > 1)
                    {
                        flipper.setInAnimation(AnimationUtils.loadAnimation(WorkTableHomeActivity.this, R.anim.push_left_in));
                        flipper.setOutAnimation(AnimationUtils.loadAnimation(WorkTableHomeActivity.this, R.anim.push_left_out));
                        flipper.startFlipping();
                    }

                }
            }
        }
    };

}
