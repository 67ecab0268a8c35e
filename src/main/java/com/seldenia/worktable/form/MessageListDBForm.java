/*
 * Loads messages from a local database table page by page and shows them in a pull-to-refresh
 * list, with support for opening, marking read and deleting, one at a time or in batches. The SQL
 * filter is put together from the configured base condition, the ecserpid and siappid settings,
 * and the user's phone number and ecid read from SharedPreUtil. queryDatas fetches rows newest
 * first, and checkNoDatas advances the page counter and switches between the list and the empty
 * view. Deletions run on worker threads and report back through a Handler that shows and dismisses
 * a wait dialog and broadcasts updated counts. Setters such as setTableName and setFrom must run
 * before onAfterInitView, since the first query reads those fields.
 */
package com.seldenia.worktable.form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.seldenia.wcity.ui.adapter.MessageItemAdapter;
import com.seldenia.wcity.ui.component.ScrollRefreshListView;
import com.seldenia.wcity.ui.dialog.CheckSimpleActionDialog;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.ui.dialog.WaitDialog;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.R;
import com.seldenia.worktable.WorkTableWebviewActivity;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.db.DBHelper;

import java.util.ArrayList;

/**
 * The form registers itself as the list's click and long-click listener in setMessageListView, so
 * both callbacks receive raw list positions.
 */
public abstract class MessageListDBForm extends BaseForm implements OnItemClickListener,
        OnItemLongClickListener {
    // ---------------------------------------------------------------------------------------------
    // 内部常量
    private final static int DISSMISS_PROGRESS = 0;
    /**
     * These are the what codes for handler: SHOW_PROGRESS (1) opens the wait dialog and
     * DISSMISS_PROGRESS (0) closes it and refreshes the adapter.
     */
    private final static int SHOW_PROGRESS = 1;
    
    // ---------------------------------------------------------------------------------------------
    // 内部对象
    protected ScrollRefreshListView mMessageList;
    /**
     * The adapter is created lazily by queryDatas when the first non-empty page arrives, so it is
     * null until then and most methods check it before use.
     */
    protected MessageItemAdapter msgAdapter;
    /**
     * The batch-operation bar is made visible from showMsgOperation and hidden again by
     * exitBatchOperation.
     */
    protected View msgCtrBar;
    /**
     * createReceiver sets this field, and free unregisters it and clears it.
     */
    private BroadcastReceiver mReceiver;
    private CheckBox checkAll;
    /**
     * free sets this flag so that a refresh broadcast arriving during teardown is ignored.
     */
    private boolean isFree;
    /**
     * Holds the time in milliseconds of the last "no data" toast. The value 0 means none has been
     * shown yet, and checkNoDatas allows at most one toast per 3000 ms.
     */
    private long previousToast;
    
    /**
     * The handler creates the dialog on SHOW_PROGRESS if it is absent, and sets it back to null
     * after dismissing it.
     */
    protected WaitDialog mWaitDialog;
    // ---------------------------------------------------------------------------------------------
    // 业务参数
    private int readIcon;
    /**
     * The read and unread drawable ids are handed to the adapter only when queryDatas creates it,
     * so they must be set before the first page loads.
     */
    private int unReadIcon;
    /**
     * This value is sent to the detail screen as the "name" extra in doIntent.
     */
    private String currentTypeName;
    /**
     * This is the list position minus one, set in onItemClick and onItemLongClick. updateState,
     * delete and sendCountBroadcase use it as the adapter index.
     */
    protected int mClickedPosition;
    /**
     * An optional external listener that runs after the default click handling and receives the
     * adjusted position.
     */
    protected OnItemClickListener mOnItemClick;
    /**
     * In message-center mode, pull-to-refresh and multiple choice are enabled, and receiveRefresh
     * also calls refreshNew.
     */
    protected boolean isMsgCenter;
    /** 数据从本地数据库获取 */
    protected boolean mDataFromLocalDataBase = false;
    /**
     * This table is the target of every query, update and delete here, and it is passed to the
     * adapter and to the detail intent.
     */
    protected String mTableName;
    protected int mMessageItemLayout;
    /**
     * These extra columns go into every query. The array must be non-null before any query,
     * because columns() iterates over it.
     */
    private String[] mFrom;
    /**
     * The base condition is placed in front of the generated filter. An empty or null value
     * selects the other two filter branches.
     */
    private String mWhere = "";
    /**
     * Selection arguments bound to the "?" placeholders in the filter, passed to both the query
     * and the bulk delete.
     */
    private String[] mWhereValues;
    /**
     * An optional read-flag column. When it is non-null, columns() adds it right after _id.
     */
    private String mReadedField;
    /**
     * The full condition from the last build. Scroll paging reuses it for the following pages.
     */
    private String currentWhere = "";
    /**
     * The index of the next page to fetch. Only checkNoDatas increments it, after a page returns
     * rows, and each reload sets it back to 0.
     */
    private int page;
    private int pageSize = 30;
    /**
     * Set once a page after the first comes back empty. While it is set, queryDatas does nothing
     * until fresh or filter clears it.
     */
    private boolean loadOver;
    /** 是否加载企业服务号消息 */
    protected boolean mFilterEcserPid = true;
    /**
     * The filters built in this class read ecid from SharedPreUtil, not from this field.
     */
    protected String mEcid = "";
    /**
     * When mFilterEcserPid is true, this value is matched against the ecserpid column. An empty
     * value also helps select the plain number-and-ecid branch.
     */
    protected String mEcserPid = "";
    /** 订阅功能*/
    protected String mSiAppids = "";
    /**
     * The single-siappid filter, used only when mSiAppids is empty. Both values are lower-cased by
     * their setters.
     */
    protected String mSiAppid = "";
    
    // ---------------------------------------------------------------------------------------------
    // 内部函数

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // The no-argument Handler constructor binds to the looper of the thread that creates the
        // form. The delete and item-open threads send messages here so that dialog and adapter
        // changes run on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // The first use creates the dialog with a default title. A non-null obj replaces the
            // title, for example "正在删除消息" from deleteDatas.
            if (msg.what == SHOW_PROGRESS) {
                if (mWaitDialog == null) {
                    mWaitDialog = new WaitDialog(mContext);
                    mWaitDialog.setIcon(R.drawable.icon_loading);
                    mWaitDialog.setTitle("正在加载数据...");
                }
                if (msg.obj != null) {
                    mWaitDialog.setTitle((String)msg.obj);
                    if (msgAdapter != null) {
                        msgAdapter.notifyDataSetChanged();
                    }
                }
                mWaitDialog.show();
            } else if (msg.what == DISSMISS_PROGRESS) {
                // This acts only when a dialog exists. Setting it to null after dismissal makes
                // the next SHOW_PROGRESS build a fresh dialog.
                if (mWaitDialog != null) {
                    if (msgAdapter != null) {
                        // 删除完以后如果消息数据为空退出批量操作
                        if (msgAdapter.getCount() == 0) {
                            exitBatchOperation();
                        }
                        msgAdapter.notifyDataSetChanged();
                    }
                    mWaitDialog.dismiss();
                    mWaitDialog = null;
                }
                
                // Only deleteDatas sets arg1 to -1. It leads to a count broadcast with delete=true
                // and no "_id" extra, and because isDelete is true, the adapter's read marking is
                // skipped.
                if (msg.arg1 == -1) {
                    sendCountBroadcase(true, null);
                }
            }
        }
        
    };

    // ---------------------------------------------------------------------------------------------
    // 对外接口函数
    /**
     * 构造函数
     */
    public MessageListDBForm(Context aContext) {
        super(aContext);
    }

    /**
     * Registers on mContext for the list-refresh action. free() must be called later so the
     * registration is released.
     */
    public void createReceiver() {
        mReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context,Intent intent) {
                // Broadcasts that arrive after free() has set isFree are dropped.
                if (!isFree) {
                    receiveRefresh(intent);
                }
            }
        };
        IntentFilter upIntentFilter = new IntentFilter(
                "com.seldenia.worktable.action.message.list.refresh");
        mContext.registerReceiver(mReceiver,upIntentFilter);
    }

    /**
     * delete=true removes the row with the given _id from the adapter, and any other value marks
     * it read. fresh() then reloads page 0 from the database either way. In message-center mode
     * refreshNew runs after that, and its exceptions are swallowed.
     */
    public void receiveRefresh(Intent intent) {
        String action = intent.getAction();
        if ("com.seldenia.worktable.action.message.list.refresh".equals(action)) {
            boolean delete = intent.getBooleanExtra("delete",false);
            if (delete) {
                String _id = intent.getStringExtra("_id");
                if (msgAdapter != null && _id != null) {
                    msgAdapter.deleteItem(_id);
                }
            } else {
                String _id = intent.getStringExtra("_id");
                if (msgAdapter != null && _id != null) {
                    msgAdapter.updateItemToRead(_id);
                }
            }
            fresh();
            if (isMsgCenter) {
                try {
                    refreshNew();
                } catch (Exception err) {
                }
            }
        }
    }

    /**
     * A hook with no body, called from receiveRefresh in message-center mode.
     */
    public void refreshNew() {
        return;
    }

    /**
     * Sends the message-count action with no extras.
     */
    public void sendUpdateStateBrodcast() {
        Intent intent = new Intent("com.seldenia.worktable.action.message.count");
        mContext.sendBroadcast(intent);
    }

    /**
     * Builds the projection in this order: _id, then the optional read column, then the mFrom
     * entries, then eleven fixed columns. For example, a read field "isread" with mFrom
     * {"msgtitle"} gives _id, isread, msgtitle, msgid and so on through ecid, which is 14 names.
     */
    private String[] columns() {
        ArrayList<String> columnsArray = new ArrayList<String>();
        columnsArray.add("_id");
        if (mReadedField != null) {
            columnsArray.add(mReadedField);
        }
        for (int i = 0; i < mFrom.length; i++) {
            columnsArray.add(mFrom[i]);
        }
        columnsArray.add("msgid");        // 消息Id
        columnsArray.add("bak3");
        columnsArray.add("number");
        columnsArray.add("bak4");
        columnsArray.add("ecserpid");
        columnsArray.add("siappid");
        columnsArray.add("fuctionid");
        columnsArray.add("msgtype");
        columnsArray.add("msgproctype");
        columnsArray.add("bak2");         // Reply content
        columnsArray.add("ecid");
        String[] s = columnsArray.toArray(new String[columnsArray.size()]);
        return s;
    }

    @Override
    protected void onAfterInitView(View aView) {
        super.onAfterInitView(aView);
        // Any exception here is swallowed, so a failure leaves the list empty without any message.
        try {
            page = 0;
            // Resetting to "" matters because the third branch below uses += and would otherwise
            // build on an earlier filter.
            currentWhere = "";
            previousToast = 0;
            setMessageListView(aView);
            String userid = SharedPreUtil.getUserId(mContext);
            String phone = SharedPreUtil.getUserNumber(mContext);
            String ecid = SharedPreUtil.getUserEcid(mContext);
            // Example with mWhere "msgtype=?", the ecserpid flag on, mEcserPid "e1", phone "p",
            // ecid "c" and mSiAppid "s": the result is msgtype=? and ecserpid="e1" and number="p"
            // and ecid="c" and siappid ="s".
            if (mWhere != null && !mWhere.equals("")) {
                currentWhere = mWhere + " and ";
                if (mFilterEcserPid) {
                    currentWhere += "ecserpid" + "=\"" + mEcserPid + "\" and ";
                }
                currentWhere += "number" + "=\"" + phone + "\"" + " and "
                        + "ecid" + "=\"" + ecid + "\"";
                // mSiAppids takes precedence over mSiAppid. Its whole value goes inside one pair
                // of quotes, so "a,b" becomes siappid in ("a,b").
                if (mSiAppids != null && !"".equals(mSiAppids)) {
                	currentWhere += " and " + "siappid" + " in (\"" + mSiAppids + "\")";
                } else if(mSiAppid != null && !"".equals(mSiAppid)) {
                	currentWhere += " and " + "siappid" + " =\"" + mSiAppid + "\"";
                }
            } else if (userid != null && "".equals(mEcserPid) && "".equals(mSiAppids) && "".equals(mSiAppid)) {
                // This branch is reached with no base condition, a non-null user id and all three
                // id fields empty. It filters on number and ecid only, whatever mFilterEcserPid
                // says.
                currentWhere = "number" + "=\"" + phone + "\" and " + "ecid" + "=\"" + ecid + "\"";
            } else {
                // The third branch is reached when a user id is missing or any id field is set.
                // The ecserpid clause is added only if the flag is on.
                if(mFilterEcserPid){
                    currentWhere = "ecserpid" + "=\"" + mEcserPid + "\" and ";
                }
                currentWhere += "number" + "=\"" + phone + "\"" + " and "
                        + "ecid" + "=\"" + ecid + "\"";
                if (mSiAppids != null && !"".equals(mSiAppids)) {
                	currentWhere += " and " + "siappid" + " in (\"" + mSiAppids + "\")";
                } else if (mSiAppid != null && !"".equals(mSiAppid)) {
                	currentWhere += " and " + "siappid" + " =\"" + mSiAppid + "\"";
                }
            }
            // The adapter is cleared first because queryDatas appends to an existing adapter
            // instead of replacing its rows.
            if (msgAdapter != null) {
                msgAdapter.setDatas(null);
            }
            queryDatas(true,currentWhere,page,pageSize);
        } catch (Exception err) {
        }
    }

    /**
     * 过滤查询消息列表
     * 
     * @param aWhere where condition
     * @param aWhereValues where condition's values
     * @param aAssignWhere whether re-assign filter condition
     */
    public void filter(String aWhere,String[] aWhereValues,boolean aAssignWhere) {
        // With aAssignWhere true, aWhere and aWhereValues are stored, so later rebuilds by fresh
        // use them. With false, aWhere shapes only this query, and mWhereValues keeps its earlier
        // values for the placeholders.
        if (aAssignWhere) {
            mWhere = aWhere;
        }
        page = 0;
        // Clearing loadOver lets paging start again from page 0 under the new condition.
        loadOver = false;
        currentWhere = "";
        if (msgAdapter != null) {
            msgAdapter.setDatas(null);
        }
        String phone = SharedPreUtil.getUserNumber(mContext);
        String ecid = SharedPreUtil.getUserEcid(mContext);
        if (mFilterEcserPid) {
            // An empty aWhere drops the leading "and". For example, with "" the result is
            // ecserpid="e1" and number="p" and ecid="c".
            currentWhere = aWhere + ("".equals(aWhere) ? "" : " and ") + "ecserpid" + "=\""
                    + mEcserPid + "\"" + " and " + "number" + "=\"" + phone + "\""
                    + " and " + "ecid" + "=\"" + ecid + "\"";
            if (mSiAppids != null && !"".equals(mSiAppids)) {
            	currentWhere += " and " + "siappid" + " in(\"" + mSiAppids + "\")";
            } else if(mSiAppid != null && !"".equals(mSiAppid)) {
            	currentWhere += " and " + "siappid" + "=\"" + mSiAppid + "\"";
            }
        } else {
            // When the ecserpid flag is off, only number and ecid are added, and this branch adds
            // no siappid clause.
            currentWhere = aWhere + ("".equals(aWhere) ? "" : " and ") + "number" + "=\"" + phone +"\"" + " and " + "ecid" + "=\"" + ecid +"\"";
        }
        if (aAssignWhere) {
            mWhereValues = aWhereValues;
        }
        queryDatas(true,currentWhere,page,pageSize);
    }

    private String initCurrentWhere() {
        // Uses the same three branches as onAfterInitView, but calls equals on mEcserPid,
        // mSiAppids and mSiAppid directly. Their setters ignore null, so they stay non-null unless
        // a subclass assigns them. deleteDatas(0) calls this on a worker thread, and it overwrites
        // currentWhere there.
        currentWhere = "";
        String userid = SharedPreUtil.getUserId(mContext);
        String phone = SharedPreUtil.getUserNumber(mContext);
        String ecid = SharedPreUtil.getUserEcid(mContext);
        if (mWhere != null && !mWhere.equals("")) {
            currentWhere = mWhere + " and ";
            if (mFilterEcserPid) {
                currentWhere += "ecserpid" + "=\"" + mEcserPid + "\" and ";
            }
            currentWhere += "number" + "=\"" + phone + "\"" + " and " + "ecid" + "=\"" + ecid + "\"";
            if (mSiAppids != null && !"".equals(mSiAppids)) {
            	currentWhere += " and " + "siappid" + " in (\"" + mSiAppids + "\")";
            } else if(mSiAppid != null && !"".equals(mSiAppid)) {
            	currentWhere += " and " + "siappid" + " =\"" + mSiAppid + "\"";
            }
        } else if (userid != null && mEcserPid.equals("") && mSiAppids.equals("")&& mSiAppid.equals("")) {
            currentWhere = "number" + "=\"" + phone + "\" and " + "ecid" + "=\"" + ecid + "\"";
        } else {
            if(mFilterEcserPid){
                currentWhere = "ecserpid" + "=\"" + mEcserPid + "\" and ";
            }
            currentWhere += "number" + "=\"" + phone + "\"" + " and " + "ecid" + "=\"" + ecid + "\"";
            if (mSiAppids != null && !"".equals(mSiAppids)) {
            	currentWhere += " and " + "siappid" + " in (\"" + mSiAppids + "\")";
            } else if (mSiAppid != null && !"".equals(mSiAppid)) {
            	currentWhere += " and " + "siappid" + " =\"" + mSiAppid + "\"";
            }
        }
        return currentWhere;
    }

    /**
     * 
     * 重新刷新消息列表数据
     */
    public void fresh() {
        // Reloads from page 0 with alertNoData false, so an empty result hides the list without a
        // toast. Exceptions are swallowed.
        try {
            page = 0;
            loadOver = false;
            if (msgAdapter != null) {
                msgAdapter.setDatas(null);
            }
            initCurrentWhere();
            queryDatas(false,currentWhere,page,pageSize);
        } catch (Exception err) {
        }
    }

    protected void initRefreshList() {
        // The list must already be set, or nothing is configured here. queryDatas calls this again
        // after it looks up the list view.
        if (mMessageList != null) {
            if (isMsgCenter) {
                mMessageList.setRefreshAble(true);
                // 刷新方法
                mMessageList.setonRefreshListener(new ScrollRefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 启动刷新消息广播
                        Intent getNewMsg = new Intent("com.seldenia.worktable.action.service.newmessage");
                        // Pull-to-refresh only broadcasts a request for new messages. Updated data
                        // arrives later through the refresh receiver, and onRefreshComplete ends
                        // the refresh state.
                        getNewMsg.putExtra("isrefresh",true);
                        mContext.sendBroadcast(getNewMsg);
                    } // 下拉刷新
                });
                // Rows do not take focus, so taps reach the item click listener, and multiple
                // choice supports batch selection.
                mMessageList.setItemsCanFocus(false);
                mMessageList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            } else {
                mMessageList.setRefreshAble(false);
            }
        }
    }

    /**
     * 
     * 查询消息列表
     * 
     * @param alertNoData show a hint when the first page is empty
     * @param where where condition
     * @param page page index
     * @param pageSize page size
     */
    private ArrayList<ClientMessage> queryDatas(boolean alertNoData,String where,int page,int pageSize) {
        // When loadOver is set, nothing is queried and null is returned. Otherwise one page is
        // fetched, ordered by rcvtimestamp descending. checkNoDatas updates the page counter and
        // the visibility before any adapter change.
        ArrayList<ClientMessage> datas = null;
        Log.e("info", loadOver + " <<<onAfterInitView>>> where=" + currentWhere);
        if (!loadOver) {
        	// 查询消息数据
            datas = DBHelper.getInstance(mContext).getMsgByWhere(mTableName,columns(),where,mWhereValues,null,
                            null,"rcvtimestamp" + " desc",page,pageSize);
           
            // 检查数据，如果当前页没有数据给出提示信息
            checkNoDatas(alertNoData,datas);
            // On the first page that has rows, the list view is looked up by id if it is still
            // missing, and the adapter is created with those rows plus the checkbox click
            // listener. Later pages are appended.
            if (datas != null && datas.size() > 0) {
                try {
                    if (mMessageList == null) {
                        if (mView != null) {
                            mMessageList = (ScrollRefreshListView)mView.findViewById(R.id.MessageList);
                        }
                        initRefreshList();
                    }
                } catch (Exception err) {
                }
                if (msgAdapter == null) {
                    msgAdapter = new MessageItemAdapter(mContext,datas,mTableName,onclick);
                    msgAdapter.setReadIcon(readIcon);
                    msgAdapter.setUnReadIcon(unReadIcon);
                    if (mMessageList != null) {
                        mMessageList.setAdapter(msgAdapter);
                    }
                    msgAdapter.notifyDataSetChanged();
                } else {
                    msgAdapter.addDatas(datas);
                }
            } else {
                // An empty later page ends paging. An empty page 0 leaves loadOver false, so a
                // later scroll tries page 0 again. For example: page 0 returns 30 rows and page
                // becomes 1; page 1 returns 12 and page becomes 2; page 2 is empty and loadOver is
                // set.
                if (page > 0) {
                    loadOver = true;
                }
            }
        }
        return datas;
    }

    /**
     * This works on the field page, not on a parameter. Because the page counter advances only
     * here, it must run once for each completed query.
     */
    private void checkNoDatas(boolean alertNoData,ArrayList<ClientMessage> datas) {
        Log.e("info","loadOver<<<checkNoDatas>>> datas.size()=" + datas.size());
        if (page == 0 && (datas == null || datas.size() == 0)) {
            if (mMessageList != null) {
                mMessageList.setVisibility(View.GONE);
            }
            if (mView != null) {
                mView.findViewById(R.id.not_have).setVisibility(View.VISIBLE);
            }
            // For example, after a toast at t=10000, an empty result at 11500 is 1500 ms later,
            // which is under 3000, so no toast appears. One at 13000 shows the toast.
            if (alertNoData && (previousToast == 0 || System.currentTimeMillis() - previousToast >= 3000)) {
                previousToast = System.currentTimeMillis();
                Toast.makeText(mContext,R.string.no_data,Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            if (datas != null && datas.size() > 0) {
                page += 1;
            }
            if (mMessageList != null) {
                mMessageList.setVisibility(View.VISIBLE);
            }
            if (mView != null) {
                mView.findViewById(R.id.not_have).setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 
     * updateState:(更新消息处理状态).
     * 
     * @param aState
     */
    public void updateState(String aState) {
        // Requires an existing adapter and a valid mClickedPosition. The in-memory msgproctype
        // changes only if the update by _id touched at least one row, and fresh() then reloads the
        // list regardless.
        ClientMessage cm = msgAdapter.getItemData(mClickedPosition);
        ContentValues values = new ContentValues();
        values.put("msgproctype",aState);
        if (DBHelper.getInstance(mContext).update(mTableName,values,
                "_id=?",new String[]{cm._id}) > 0) {
            cm.msgproctype = aState;
        }
        fresh();
    }

    /**
     * 
     * sendCountBroadcase:(发送未读消息数更新广播并取消通知).
     * 
     * @param isDelete
     * @param msg
     */
    public void sendCountBroadcase(boolean isDelete,ClientMessage msg) {
        // When isDelete is false, the clicked row is marked read in the adapter by position. The
        // broadcast carries the delete flag and the message's _id when one is given, and then the
        // notification is cancelled.
        if (!isDelete && msgAdapter != null) {
            msgAdapter.updateItemToRead(mClickedPosition);
        }
        Intent it = new Intent("com.seldenia.worktable.action.message.count");
        it.putExtra("delete",isDelete);
        if (msg != null) {
            it.putExtra("_id",msg._id);
        }
        mContext.sendBroadcast(it);
        Util.cancleNotify(mContext);
    }


    @Override
    public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
        mClickedPosition = position - 1;  // 调整列表的click索引
        // In batch mode a tap toggles the row's selection and syncs the select-all box. Otherwise
        // it opens the message, sends a read broadcast for unread rows and then notifies the
        // external listener.
        if (msgAdapter != null && msgAdapter.isBatchOperation()) {
            msgAdapter.addOrMoveSelect(msgAdapter.getItemData(mClickedPosition));
            checkAll.setChecked(msgAdapter.isSelectAll());
        } else {
            doOnItemClick(view,mClickedPosition,id);
            ClientMessage cm = msgAdapter.getItemData(mClickedPosition);
            if (msgAdapter != null && cm != null && cm.state != 1) { //未读状态
                sendCountBroadcase(false,cm);
            }
            if (mOnItemClick != null) {
                mOnItemClick.onItemClick(parent,view,mClickedPosition,id);
            }
        }
    }

    /**
     * The detail intent is built and started on a new thread with request code 0.
     * DISSMISS_PROGRESS then dismisses and clears the dialog created here. Subclasses can change
     * the extras by overriding doIntent.
     */
    protected void doOnItemClick(View view,int position,long id) {
        final ClientMessage cm = msgAdapter.getItemData(position);
        if (cm != null) {
            mWaitDialog = new WaitDialog(mContext);
            mWaitDialog.setIcon(R.drawable.icon_loading);
            mWaitDialog.setTitle("正在加载数据...");

            new Thread() {

                @Override
                public void run() {

                    Intent intent = doIntent(cm,
                            new Intent(mContext,
                                    WorkTableWebviewActivity.class));
                    ((Activity)mContext).startActivityForResult(intent,0);
                    handler.sendEmptyMessage(DISSMISS_PROGRESS);

                }

            }.start();
        }
    }

    /**
     * The reply content travels as "bak2". "bak4" is added only when msgdatadir is non-null, so
     * the receiver sees the extra as absent rather than null.
     */
    protected Intent doIntent(ClientMessage cm,Intent aIntent) {
        aIntent.putExtra("_id",cm._id);
        aIntent.putExtra("msgid",cm.msgid);
        aIntent.putExtra("userMsgTable",mTableName);
        aIntent.putExtra("ecid",cm.ecid);
        aIntent.putExtra("number",cm.number);
        aIntent.putExtra("siappid",cm.siappid);
        aIntent.putExtra("msgtype",cm.msgtype);
        aIntent.putExtra("name",currentTypeName);
        aIntent.putExtra("ecserpid",cm.ecserpid);
        aIntent.putExtra("fuctionid",cm.fuctionid);
        aIntent.putExtra("bak2",cm.repcontent);
        aIntent.putExtra("msgtitle",cm.msgtitle);
        if (cm.msgdatadir != null) {
            aIntent.putExtra("bak4",cm.msgdatadir);
        }
        aIntent.putExtra("msgproctype",cm.msgproctype);
        return aIntent;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> av,View v,int position,long arg3) {
        // Ignored in batch mode. Outside it, the row is highlighted and deletion is confirmed.
        // Returning true consumes the long press, so no click follows it.
        if (msgAdapter != null && !msgAdapter.isBatchOperation()) {
            mClickedPosition = position - 1;  // 调整列表的click索引
            msgAdapter.setSelected(mClickedPosition);
            confiremDelete();
        }
        return true;
    }

    /**
     * Every step checks for null, so this can run before the list, adapter or bar exist.
     */
    public void exitBatchOperation() {
        if (mMessageList != null) {
            if (isMsgCenter) {
                mMessageList.setRefreshAble(true);
            }
        }
        if (msgAdapter != null && msgAdapter.isBatchOperation()) {
            msgAdapter.setBatchOperation(false);
        }
        if (msgCtrBar != null) {
            msgCtrBar.setVisibility(View.GONE);
        }
        if (checkAll != null) {
            checkAll.setChecked(false);
        }
    }

    /**
     * Operation 0 deletes every table row that matches the rebuilt filter with mWhereValues and
     * does not touch the adapter. Operation 1 runs the adapter's batchDelete on the handler
     * thread.
     */
    private void deleteDatas(final int operation) {
        // The progress message is queued before the worker starts, so the handler sees
        // SHOW_PROGRESS before the dismiss message.
        Message msg = new Message();
        msg.what = SHOW_PROGRESS;
        msg.obj = "正在删除消息";
        handler.sendMessage(msg);
        new Thread(){

            @Override
            public void run() {
                if (operation == 0) {
                    DBHelper.getInstance(mContext).delete(mTableName,
                            initCurrentWhere(),mWhereValues);
                } else if (operation == 1) {
                    // The adapter's list is changed on the main thread, ahead of the dismiss.
                    handler.post(new Runnable() {
                        public void run() {
                            msgAdapter.batchDelete();
                        }
                    });
                }
                Message msg = new Message();
                msg.what = DISSMISS_PROGRESS;
                msg.arg1 = -1;
                handler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * A subclass must assign mMessageList before this runs. The control bar is optional, and
     * without it checkAll stays null.
     */
    protected void setMessageListView(View aView) {
        initRefreshList();
        if (mMessageList != null) {
            msgCtrBar = aView.findViewById(R.id.msg_list_ctr);
            if (msgCtrBar != null) {
                checkAll = (CheckBox)msgCtrBar.findViewById(R.id.select_all);
                checkAll.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (msgAdapter != null) {
                            msgAdapter.setSelectAll(((CheckBox)v).isChecked());
                        }
                    }
                });
                msgCtrBar.findViewById(R.id.read_all).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (msgAdapter != null) {
                            if (msgAdapter.haseChecked()) {
                                confiremBatchRead();
                            } else {
                                Toast.makeText(mContext,"请选择需要需要标记为已读的消息",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                msgCtrBar.findViewById(R.id.delete_all).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (msgAdapter != null) {
                            if (msgAdapter.haseChecked()) {
                                confiremBatchClear();
                            } else {
                                Toast.makeText(mContext,"请选择需要删除的消息",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                msgCtrBar.findViewById(R.id.back).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitBatchOperation();
                    }
                });
            }
            mMessageList.setOnItemClickListener(this);
            mMessageList.setOnItemLongClickListener(this);
            mMessageList.setOnScrollListener(new OnScrollListener() {

                @Override
                public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,
                        int totalItemCount) {
                    // Passes the first visible index on to the list component.
                    mMessageList.setFirstItemIndex(firstVisibleItem);
                }

                @Override
                public void onScrollStateChanged(AbsListView view,int scrollState) {
                    // When a scroll state change happens with the last row visible, the next page
                    // is requested with currentWhere. Once loadOver is set, this does nothing.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        queryDatas(false,currentWhere,page,pageSize);
                    }
                }
            });
        }
    }

    /**
     * Items come from the message_list_operation array. Position 0 enters batch mode only when the
     * control bar exists, and position 1 asks to clear all messages. setSelected(-1) clears any
     * highlight first.
     */
    public void showMsgOperation() {
        final CheckSimpleActionDialog operation = new CheckSimpleActionDialog(mContext);
        operation.setTitle("消息操作");
        operation.setActionDatas(mContext.getResources().getStringArray(R.array.message_list_operation),null);
        operation.setItemClick(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0,View v,int pos,long arg3) {
                operation.dismiss();
                msgAdapter.setSelected(-1);
                if (pos == 0) {
                    if (msgCtrBar != null) {
                        msgCtrBar.setVisibility(View.VISIBLE);
                        if (msgAdapter != null) {
                            msgAdapter.setBatchOperation(true);
                        }
                        if (mMessageList != null) {
                            mMessageList.setRefreshAble(false);
                        }
                    }
                } else if (pos == 1) {
                    confiremClear();
                }
            }

        });

    }

    /**
     * After confirmation, the selected rows are marked read in the adapter and select-all is
     * unchecked. sendUpdateStateBrodcast and the following lines both send the message-count
     * action without extras, and then the notification is cancelled.
     */
    private void confiremBatchRead() {
        final ConfirmDialog deleteDialog = new ConfirmDialog(mContext);
        deleteDialog.setIcon(R.drawable.dialog_icon_warn)
                .setTitle("提示").setMessage(new CharSequence[]{"您确定要将选中的消息标记为已读吗？"})
                .setConfirmButton("确定",new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        if (msgAdapter != null) {
                            msgAdapter.batchRead();
                        }
                        if (checkAll != null) {
                            checkAll.setChecked(false);
                        }
                        // 更新通知栏未读消息显示
                        sendUpdateStateBrodcast();
                        // 更新消息被读状态
                        Intent intent = new Intent("com.seldenia.worktable.action.message.count");
                        mContext.sendBroadcast(intent);
                        Util.cancleNotify(mContext);
                    }
                }).setCancelButton("取消",new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
    }

    /**
     * Confirmation leads to deleteDatas(1), which removes the selected rows through the adapter.
     */
    private void confiremBatchClear() {
        final ConfirmDialog deleteDialog = new ConfirmDialog(mContext);
        deleteDialog.setIcon(R.drawable.dialog_icon_warn)
                .setTitle("提示").setMessage(new CharSequence[]{"您确定要删除选中的信息吗？"})
                .setConfirmButton("确定",new OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        deleteDialog.dismiss();
                        deleteDatas(1);
                    }
                }).setCancelButton("取消",new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
    }

    /**
     * Confirmation leads to deleteDatas(0), which deletes every row matching the current filter
     * from the table.
     */
    private void confiremClear() {
        final ConfirmDialog deleteDialog = new ConfirmDialog(mContext);
        deleteDialog.setIcon(R.drawable.dialog_icon_warn)
                .setTitle("提示").setMessage(new CharSequence[]{"您确定要删除所有信息吗？"})
                .setConfirmButton("确定",new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        deleteDatas(0);
                    }
                }).setCancelButton("取消",new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
    }

    /**
     * Confirmation leads to delete(), which removes the long-pressed row at mClickedPosition.
     */
    private void confiremDelete() {
        final ConfirmDialog deleteDialog = new ConfirmDialog(mContext);
        deleteDialog.setIcon(R.drawable.dialog_icon_warn)
                .setTitle("提示").setMessage(new CharSequence[]{"您确定要删除该条信息吗？"})
                .setConfirmButton("确定",new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        delete();
                    }
                }).setCancelButton("取消",new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
    }

    /**
     * Handed to the adapter as the checkbox click listener. The view's tag holds the adapter index
     * as an Integer.
     */
    private OnClickListener onclick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            msgAdapter.addOrMoveSelect(msgAdapter.getItemData((Integer)v
                    .getTag()));
            checkAll.setChecked(msgAdapter.isSelectAll());
            checkAll.postInvalidate();
        }
    };

    @Override
    public void free() {
        // isFree is set before unregistering, so a broadcast still being delivered is ignored.
        // Clearing mReceiver keeps a second call from unregistering again, which would throw
        // IllegalArgumentException.
        isFree = true;
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.free();
    }

    public void delete() {
        // The message is read before it is removed. An unread row sends a delete broadcast with
        // its _id, and a read row sends a plain count broadcast only outside message-center mode.
        ClientMessage msg = msgAdapter.getItemData(mClickedPosition);
        if (msgAdapter.deleteItem(mClickedPosition)) {
            if (msg.state != 1) {
                sendCountBroadcase(true,msg);
            } else if (!isMsgCenter) {
                sendUpdateStateBrodcast();
            }
        }
    }

    /**
     * 
     * delete:(删除一条消息，并发通知同步更新未读消息数).
     * 
     * @param id
     */
    public void delete(String id) {
        // The adapter returns the removed message, or null when no row has that id. Unlike
        // delete(), this sends the plain count broadcast whatever isMsgCenter says.
        ClientMessage msg = msgAdapter.deleteItem(id);
        if (msg != null) {
            if (msg.state != 1) {
                sendCountBroadcase(true,msg);
            } else {
                sendUpdateStateBrodcast();
            }
        }
    }

    public boolean ismEnableECSERPID() {
        return mFilterEcserPid;
    }

    /**
     * The flag takes effect the next time a filter is built.
     */
    public void setmEnableECSERPID(boolean mEnableECSERPID) {
        mFilterEcserPid = mEnableECSERPID;
    }

    public int getUnReadIcon() {
        return unReadIcon;
    }

    public void setUnReadIcon(int unReadIcon) {
        this.unReadIcon = unReadIcon;
    }

    public int getmReadedImage() {
        return readIcon;
    }

    /**
     * An adapter that already exists keeps the icons it was given when created.
     */
    public void setReadIcon(int mReadedImage) {
        this.readIcon = mReadedImage;
    }

    public String getCurrentTypeName() {
        return currentTypeName;
    }

    public void setCurrentTypeName(String currentTypeName) {
        this.currentTypeName = currentTypeName;
    }

    public BroadcastReceiver getReceiver() {
        return mReceiver;
    }
   

    public int getClickedPosition() {
        return mClickedPosition;
    }

    public void setOnItemClick(OnItemClickListener aValue) {
        mOnItemClick = aValue;
    }

    public void setECID(String aValue){
        if(aValue != null){
            this.mEcid = aValue;
        }
    }

    public String getECID() {
        return mEcid;
    }

    /**
     * Null is ignored, so the field stays a non-null string for the equals checks in
     * initCurrentWhere.
     */
    public void setECSERPID(String aValue){
        if(aValue != null){
            this.mEcserPid = aValue;
        }
    }
    public String getECSERPID() {
        return mEcserPid;
    }

    public void setSIAPPIDs(String aValue) {
        if(aValue != null){
            // Lower-cased with the default locale. Null is ignored.
            this.mSiAppids = aValue.toLowerCase();
        }
    }

    public void setSIAPPID(String aValue) {
    	if(aValue != null){
    		this.mSiAppid = aValue.toLowerCase();
    	}
    }

    public String getSIAPPID() {
        return mSiAppid;
    }

    public void setTableName(String aValue) {
        mTableName = aValue;
    }

    public void setMessageItemLayout(int aValue) {
        mMessageItemLayout = aValue;
    }

    public void setDataFromLocalDataBase(boolean aValue) {
        mDataFromLocalDataBase = aValue;
    }

    /**
     * Must be called before the first query, because columns() iterates over this array.
     */
    public void setFrom(String[] aValue) {
        mFrom = aValue;
    }

    /**
     * Does not query again; the value is used by the next onAfterInitView or fresh.
     */
    public void setWhere(String aValue) {
        mWhere = aValue;
    }

    public String getWhere() {
        return mWhere;
    }

    public void setWhereValues(String[] aValue) {
        mWhereValues = aValue;
    }

    public String[] getWhereValues() {
        return mWhereValues;
    }

    public void setReadedField(String aValue) {
        mReadedField = aValue;
    }

    public boolean isMsgCenter() {
        return isMsgCenter;
    }

    public void setMsgCenter(boolean isMsgCenter) {
        this.isMsgCenter = isMsgCenter;
    }

    public MessageItemAdapter getMsgAdapter() {
        return msgAdapter;
    }

    /**
     * Returns true only when an adapter exists and batch mode is off.
     */
    public boolean checkOperation() {
        if (msgAdapter != null && !msgAdapter.isBatchOperation()) {
            return true;
        } else {
            return false;
        }
    }

    public void setMsgAdapter(MessageItemAdapter msgAdapter) {
        this.msgAdapter = msgAdapter;
    }

    public View getMsgCtrBar() {
        return msgCtrBar;
    }

    public void setMsgCtrBar(View msgCtrBar) {
        this.msgCtrBar = msgCtrBar;
    }

    public void onRefreshComplete() {
        // Call this once refreshed data has arrived, to end the pull-to-refresh state.
        if (mMessageList != null) {
            mMessageList.onRefreshComplete();
        }

    }

}
