/*
 * An Android screen that lists the current user's tracking items, loaded through
 * DBHelper.getEventMsg for the phone held by UserInfo. Tapping a row opens
 * WorkTableWebviewActivity with the item's fields as extras, and a long press confirms deleting
 * that single item. The header action button opens a dialog that either enters batch mode or
 * clears every item. In batch mode the adapter keeps a selection list, and the control bar's
 * select-all box mirrors it. Deletions run on a background thread while a progress dialog is
 * driven through handler messages, and the list reloads on restart and whenever the update
 * broadcast arrives.
 */
package com.seldenia.worktable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.wcity.ui.dialog.CheckSimpleActionDialog;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.ui.dialog.WaitDialog;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.model.UserInfo;

import java.util.ArrayList;

/**
 * Owns the list, the batch control bar and the progress dialog, and reaches all of them through
 * the inner adapter and listeners.
 */
public class WorkTableEventActivity extends BaseActivity {

    private ItemAdapter adapter; /* Adapter for tracking issues */
    private ListView eventList; /* ListView for tracking issues */
    /**
     * Batch control bar, looked up in initCtrBar; if the layout lacks it, batch mode can never be
     * entered because showMsgOperation checks it first.
     */
    protected View msgCtrBar;
    /**
     * Select-all box inside the control bar, assigned only when the bar exists; it is set again
     * from adapter.isSelectAll() after each single toggle.
     */
    private CheckBox checkAll;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it is live for the whole activity
     * lifetime.
     */
    private ChanageEcReceiver mReceiver;

    /**
     * The two message codes understood by handler; deleteDatas sends SHOW first and DISSMISS last.
     */
    private final static int DISSMISS_PROGRESS = 0;
    private final static int SHOW_PROGRESS = 1;

    /**
     * Created during activity construction on the main thread with no Looper argument, so
     * handleMessage runs on the UI thread and the delete thread can drive dialogs and the list
     * only through messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOW_PROGRESS) {
                // The dialog is built lazily and reused, so a second SHOW while it is already open
                // only changes its title.
                if (waitProgress == null) {
                    waitProgress = new WaitDialog(WorkTableEventActivity.this);
                    waitProgress.setIcon(R.drawable.icon_loading);
                    waitProgress.setTitle("正在加载数据...");
                }
                // obj carries an optional title string, and the list is refreshed together with
                // it.
                if (msg.obj != null) {
                    waitProgress.setTitle((String) msg.obj);
                    if (WorkTableEventActivity.this.adapter != null) {
                        WorkTableEventActivity.this.adapter.notifyDataSetChanged();
                    }
                }
                waitProgress.show();
            } else if (msg.what == DISSMISS_PROGRESS) {
                // With no dialog open a dismiss does nothing at all, not even the list refresh
                // below.
                if (waitProgress != null) {
                    if (WorkTableEventActivity.this.adapter != null) {
                        WorkTableEventActivity.this.adapter.notifyDataSetChanged();
                        // When deleting has emptied the list, batch mode is left so the control
                        // bar does not stay over an empty screen.
                        if (WorkTableEventActivity.this.adapter.getCount() == 0) {
                            exitBatchOperation();
                        }
                    }
                    waitProgress.dismiss();
                    // Dropping the reference makes the next SHOW build a fresh dialog with the
                    // default title.
                    waitProgress = null;
                }
            }
        }
    };

    /**
     * Called by android activity manager when activity created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qygzt_event);

        TextView titleView = (TextView) this.findViewById(R.id.textView1);
        titleView.setText("事项跟踪");

        eventList = (ListView) findViewById(R.id.trackingissues_listview1);

        final Button backBtn = (Button) findViewById(R.id.btn_back);
        // The header back button is hidden, and the back key is handled in onKeyDown instead.
        backBtn.setVisibility(View.GONE);

        final Button actionBtn = (Button) findViewById(R.id.btn_city);
        actionBtn.setVisibility(View.VISIBLE);
        actionBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the operation dialog only when items exist and batch mode is off; in batch
                // mode the tap is ignored.
                if (adapter != null && adapter.haveData()) {
                    if (!adapter.isBatchOperation()) {
                        showMsgOperation();
                    }
                } else {
                    Toast.makeText(WorkTableEventActivity.this, "当前没有事项", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Has to run after eventList is found, because the adapter constructor and the listener
        // setup both use it.
        getDataInitAdapter();
        mReceiver = new ChanageEcReceiver();
        // Each broadcast with this action reloads the list through the receiver.
        IntentFilter upIntentFilter = new IntentFilter("com.seldenia.worktable.action.update.app");
        registerReceiver(mReceiver, upIntentFilter);
    }

    /**
     * Wires the batch control bar. It runs from getDataInitAdapter, so every rebuild of the
     * adapter sets these listeners again on the same views.
     */
    private void initCtrBar() {
        msgCtrBar = findViewById(R.id.msg_list_ctr);
        if (msgCtrBar != null) {
            checkAll = (CheckBox) msgCtrBar.findViewById(R.id.select_all);
            checkAll.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (WorkTableEventActivity.this.adapter != null) {
                        // Replaces the whole selection with every item or with none, following the
                        // box's new state.
                        WorkTableEventActivity.this.adapter.setSelectAll(((CheckBox) v).isChecked());
                    }
                }
            });
            // The read-all control is hidden; only select-all, delete and back are used on this
            // screen.
            msgCtrBar.findViewById(R.id.read_all).setVisibility(View.GONE);
            msgCtrBar.findViewById(R.id.delete_all).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    confiremBatchClear();
                }
            });
            // Leaves batch mode, which drops the selection, hides the bar and unticks select-all.
            msgCtrBar.findViewById(R.id.back).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        adapter.setBatchOperation(false);
                    }
                    msgCtrBar.setVisibility(View.GONE);
                    checkAll.setChecked(false);
                }
            });
        }
    }

    /**
     * Null-safe exit from batch mode; the handler calls it when a delete has left the list empty.
     */
    public void exitBatchOperation() {
        if (adapter != null) {
            adapter.setBatchOperation(false);
        }
        if (msgCtrBar != null) {
            msgCtrBar.setVisibility(View.GONE);
        }
        if (checkAll != null) {
            checkAll.setChecked(false);
        }
    }

    /**
     * operation 0 removes the current user's rows from the proceeding table; operation 1 deletes
     * the adapter's selection. The progress message is queued before the thread starts, so the
     * dialog opens first.
     */
    private void deleteDatas(final int operation) {
        Message msg = new Message();
        msg.what = SHOW_PROGRESS;
        msg.obj = "正在删除事项";
        handler.sendMessage(msg);
        new Thread() {
            @Override
            public void run() {
                if (operation == 0) {
                    // The user's number and ecid are read from SharedPreUtil and quoted into the
                    // where clause.
                    String where = "number=\"" + SharedPreUtil.getUserNumber(WorkTableEventActivity.this)
                            + "\" and ecid=\""
                            + SharedPreUtil.getUserEcid(WorkTableEventActivity.this) + "\"";
                    DBHelper.getInstance(WorkTableEventActivity.this).delete("proceeding", where,
                            null);
                } else if (operation == 1) {
                    // The adapter's list is changed on the main thread, ahead of the dismiss.
                    handler.post(new Runnable() {
                        public void run() {
                            adapter.batchDelete();
                        }
                    });
                }
                // Operation 1 puts three entries on the handler queue: SHOW, then the batchDelete
                // runnable, then this DISSMISS. Because the queue keeps that order, the dismiss
                // refresh and its empty check see the list after the delete.
                handler.sendEmptyMessage(DISSMISS_PROGRESS);
            }
        }.start();
    }

    /**
     * Show the dialog offering batch operation or clearing all items.
     */
    protected void showMsgOperation() {

        // Action labels come from R.array.message_list_operation: position 0 enters batch mode and
        // position 1 asks to clear everything.
        final CheckSimpleActionDialog operation = new CheckSimpleActionDialog(this);
        operation.setTitle("事项操作");
        operation.setActionDatas(getResources().getStringArray(R.array.message_list_operation), null);
        operation.setItemClick(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                operation.dismiss();
                if (pos == 0) {
                    // Batch mode is switched on only when the control bar exists;
                    // setBatchOperation(true) starts with an empty selection.
                    if (msgCtrBar != null) {
                        msgCtrBar.setVisibility(View.VISIBLE);
                        adapter.setBatchOperation(true);
                    }
                } else if (pos == 1) {
                    confiremClear();
                }
            }
        });
    }

    /**
     * The selection is checked again at confirm time; if nothing is selected a toast is shown and
     * nothing is deleted.
     */
    private void confiremBatchClear() {
        final ConfirmDialog deleteDialog = new ConfirmDialog(this);
        deleteDialog.setIcon(R.drawable.dialog_icon_warn).setTitle("提示")
                .setMessage(new CharSequence[] { "您确定要删除选中的事项吗？" }).setConfirmButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        if (adapter != null && adapter.haseChecked()) {
                            deleteDatas(1);
                        } else {
                            Toast.makeText(WorkTableEventActivity.this, "请选择需要删除的事项", Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                }).setCancelButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
    }

    /**
     * On confirm, adapter.deleteAll() first deletes rows by _id on the UI thread and empties the
     * list. deleteDatas(0) then removes the user's rows by number and ecid in the background
     * behind the progress dialog.
     */
    private void confiremClear() {
        final ConfirmDialog deleteDialog = new ConfirmDialog(this);
        deleteDialog.setIcon(R.drawable.dialog_icon_warn).setTitle("提示")
                .setMessage(new CharSequence[] { "您确定要删除所有事项吗？" }).setConfirmButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        adapter.deleteAll();
                        deleteDatas(0);
                    }
                }).setCancelButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
    }

    /** The clicked item position. */
    private int mClickedPosition;

    /**
     * Single-item confirmation opened by a long press; the position is read from mClickedPosition
     * at confirm time, not when the dialog opens.
     */
    private void confiremDelete() {
        final ConfirmDialog deleteDialog = new ConfirmDialog(this);
        deleteDialog.setIcon(R.drawable.dialog_icon_warn).setTitle("提示")
                .setMessage(new CharSequence[] { "您确定要删除该条事项吗？" }).setConfirmButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        delete(mClickedPosition);
                    }
                }).setCancelButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
    }

    /**
     * Forwards to the adapter; with no adapter, or an index at or beyond the list size, nothing
     * happens.
     */
    public void delete(int index) {
        if (adapter != null) {
            adapter.delete(index);
        }
    }

    /**
     * Called to get data and initiate the message adapter. This method must be
     * synchronized.
     * 
     * @return The message adapter.
     */
    private synchronized BaseAdapter getDataInitAdapter() {
        adapter = new ItemAdapter(DBHelper.getInstance(this).getEventMsg(UserInfo.getInstance().getPhone()));
        eventList.setAdapter(adapter);
        /* Handle item click events */
        eventList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                mClickedPosition = pos;
                // In batch mode a tap toggles the row in the selection and syncs the select-all
                // box; otherwise it opens the detail screen.
                if (adapter.isBatchOperation()) {
                    adapter.addOrMoveSelect(adapter.getItemData(pos));
                    checkAll.setChecked(adapter.isSelectAll());
                } else {
                    handleItemClick(pos);
                }
            }
        });

        eventList.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
                // Outside batch mode a long press records the row and asks for confirmation; in
                // batch mode it does nothing.
                if (adapter != null && !adapter.isBatchOperation()) {
                    mClickedPosition = pos;
                    confiremDelete();
                }
                // Returning true consumes the long press, so no ordinary item click follows it, in
                // batch mode as well.
                return true;
            }
        });

        initCtrBar();

        return adapter;
    }

    /**
     * Called to update the adapter data. This method must be synchronized.
     */
    private synchronized void updateData() {
        // Keeps the existing adapter and its batch state and only swaps the list; setData also
        // toggles the empty view.
        adapter.setData(DBHelper.getInstance(this).getEventMsg(UserInfo.getInstance().getPhone()));
    }

    /**
     * Handle the item click event. This method will open a new activity to show
     * detail message.
     * 
     * @param pos
     *            The position of the clicked message in the message list.
     */
    private void handleItemClick(int pos) {
        // getItem returns null for an out-of-range position, in which case no detail screen is
        // opened.
        Object item = adapter.getItem(pos);
        if (item != null) {
            ClientMessage msg = (ClientMessage) item;
            /* Open a new activity to display the message detail */
            Intent intent = new Intent(this, WorkTableWebviewActivity.class);
            // Copies the message's fields into extras for the detail screen, which is started for
            // result with request code 4.
            intent.putExtra("style", "54");
            intent.putExtra("event", true);
            intent.putExtra("name", "事项跟踪");
            intent.putExtra("fuctionid", msg.fuctionid);
            intent.putExtra("ecserpid", msg.ecserpid);
            intent.putExtra("siappid", msg.siappid);
            intent.putExtra("ecserpid", msg.ecserpid);
            intent.putExtra("msgtype", msg.msgtype);
            intent.putExtra("msgdata", msg.msgdata);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Caches the row's title, time and state views in the view tag, so recycled rows skip the
     * lookups.
     */
    static class ViewHolder {
        TextView title;
        TextView time;
        Button state;
    }

    /**
     * Tracking Issues Adapter
     */
    public class ItemAdapter extends BaseAdapter {

        /**
         * Whether rows show checkboxes and taps toggle selection instead of opening items.
         */
        private boolean batchOperation;
        /**
         * Selected messages, null or empty outside batch mode; addOrMoveSelect and setSelectAll
         * create it on demand.
         */
        private ArrayList<ClientMessage> batchOpearDatas; // batch operation
        /**
         * True when the selection size equals the list size; setBatchOperation(false) resets it.
         */
        private boolean selectAll;
        private ArrayList<ClientMessage> data;

        /**
         * Shows the not_have view instead of the list when the data is null or empty.
         */
        public ItemAdapter(ArrayList<ClientMessage> data) {
            this.data = data;
            if (data == null || data.size() == 0) {
                eventList.setVisibility(View.GONE);
                findViewById(R.id.not_have).setVisibility(View.VISIBLE);
            } else {
                eventList.setVisibility(View.VISIBLE);
                findViewById(R.id.not_have).setVisibility(View.GONE);
            }
        }

        /**
         * Toggles membership using the list's equals-based contains. With 3 items: selecting two
         * gives selectAll false, selecting the third gives 3 == 3 and true, and tapping it again
         * removes it and gives false.
         */
        public void addOrMoveSelect(ClientMessage msg) {

            if (batchOpearDatas == null) {
                batchOpearDatas = new ArrayList<ClientMessage>();
            }
            if (!batchOpearDatas.contains(msg)) {
                batchOpearDatas.add(msg);
            } else {
                batchOpearDatas.remove(msg);
            }

            selectAll = data != null && batchOpearDatas.size() == data.size();

            notifyDataSetChanged();
        }

        public boolean haseChecked() {
            return batchOpearDatas != null && batchOpearDatas.size() > 0 ? true : false;
        }

        /**
         * Entering batch mode always starts with a new empty selection. Leaving it clears the
         * selection and selectAll, but only when a selection list exists.
         */
        public void setBatchOperation(boolean batchOperation) {
            this.batchOperation = batchOperation;
            if (batchOperation) {
                batchOpearDatas = new ArrayList<ClientMessage>();
            } else {
                if (batchOpearDatas != null) {
                    selectAll = false;
                    batchOpearDatas.clear();
                    batchOpearDatas = null;
                }
            }
            notifyDataSetChanged();
        }

        public boolean haveData() {
            return data != null && data.size() > 0 ? true : false;
        }

        public boolean isBatchOperation() {
            return batchOperation;
        }

        /**
         * Clears the selection, then, when selectAll is true, fills it with all current items.
         */
        public void setSelectAll(boolean selectAll) {
            this.selectAll = selectAll;
            if (batchOpearDatas == null) {
                batchOpearDatas = new ArrayList<ClientMessage>();
            }
            batchOpearDatas.clear();
            if (selectAll && data != null) {
                batchOpearDatas.addAll(data);
            }
            notifyDataSetChanged();
        }

        public boolean isSelectAll() {
            return selectAll;
        }

        /**
         * Deletes rows by _id through deleteItem, then empties the list and passes null to setData
         * so the empty view shows.
         */
        public void deleteAll() {
            if (data != null && data.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    deleteItem(data.get(i)._id);
                }
                data.clear();
                setData(null);
            }
        }

        /**
         * Deletes each selected row through deleteItem, which also drops the matching list entry.
         * It does not notify the list; the refresh comes from the DISSMISS message queued after
         * it.
         */
        public void batchDelete() {
            if (batchOpearDatas != null && batchOpearDatas.size() > 0) {
                for (int i = 0; i < batchOpearDatas.size(); i++) {
                    deleteItem(batchOpearDatas.get(i)._id);
                }
                batchOpearDatas.clear();
                batchOpearDatas = null;
            }
        }

        /**
         * Removes the row with this _id from proceeding. Only when the database reports at least
         * one deleted row is the first list entry with the same _id removed; the return value
         * reports whether the row was removed from the database.
         */
        public boolean deleteItem(String _id) {
            int count = DBHelper.getInstance(WorkTableEventActivity.this).delete("proceeding",
                    "_id=\"" + _id + "\"", null);
            if (count > 0 && data != null && _id != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i)._id.equals(_id)) {
                        data.remove(i);
                        break;
                    }
                }
            }
            return count > 0 ? true : false;
        }

        /**
         * Deletes by list position through a raw SQL statement and then drops the entry and
         * refreshes; indexes at or beyond the size are ignored.
         */
        public void delete(int index) {
            if (data != null && index < data.size()) {
                String sql = "delete from proceeding where _id="
                        + data.get(index)._id;
                DBHelper.getInstance(WorkTableEventActivity.this).execSQL(sql);
                data.remove(index);
                notifyDataSetChanged();
            }
        }

        public ArrayList<ClientMessage> getData() {
            return data;
        }

        /**
         * Notifies the list before toggling between the list and the not_have view; a null list
         * counts as empty.
         */
        public void setData(ArrayList<ClientMessage> data) {
            this.data = data;
            notifyDataSetChanged();
            if (data == null || data.size() == 0) {
                eventList.setVisibility(View.GONE);
                findViewById(R.id.not_have).setVisibility(View.VISIBLE);
            } else {
                eventList.setVisibility(View.VISIBLE);
                findViewById(R.id.not_have).setVisibility(View.GONE);
            }
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int pos) {
            // Bounds-checked lookup that returns null instead of throwing.
            return data != null && pos >= 0 && pos < data.size() ? data.get(pos) : null;
        }

        /**
         * Get the message item data.
         * 
         * @param pos
         * @return
         */
        public ClientMessage getItemData(int pos) {
            // Same bounds check as getItem, but typed as ClientMessage for the selection code.
            return data != null && pos < data.size() && pos >= 0 ? data.get(pos) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Replace HTML entities in the text with the characters they stand for.
         * 
         * @param text
         * @return
         */
        private String filterChar(String text) {
            // Order matters: &amp; is decoded after the numeric entities and &quot; but before
            // &gt; and &lt;. So "&amp;lt;" ends up as "<", while "&amp;#43;" stays "&#43;".
            if (text != null) {
                // replaceAll treats each pattern as a regex, but none of these patterns holds a
                // regex metacharacter, so each one matches literally.
                text = text.replaceAll("&#37;", "%");
                text = text.replaceAll("&#43;", "+");
                text = text.replaceAll("&#32;", " ");
                text = text.replaceAll("&#39;", "'");
                text = text.replaceAll("&quot;", "\"");
                text = text.replaceAll("&amp;", "&");
                text = text.replaceAll("&gt;", ">");
                return text.replaceAll("&lt;", "<");
            }
            return text;
        }

        /**
         * Binds one row: the title from R.string.trackingissues_title with the app name and
         * message title filled in, the receive time, and either the hint image or the selection
         * box, depending on batch mode.
         */
        @Override
        public View getView(final int index, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.qygzt_trackingissues_listview1_item, null);

                holder.title = (TextView) view.findViewById(R.id.trackingissues_listview1_item_title);

                holder.time = (TextView) view.findViewById(R.id.trackingissues_listview1_item_time);

                holder.state = (Button) view.findViewById(R.id.trackingissues_listview1_item_btn);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final int pos = index;
            // The list only asks for indexes below getCount(), so data is non-null and the index
            // is in range here.
            ClientMessage msg = data.get(index);

            String appName = filterChar(msg.siappname);
            String msgTitle = filterChar(msg.msgtitle);
            holder.title.setText(getString(R.string.trackingissues_title, appName, msgTitle));
            holder.time.setText(msg.getRcvtimestamp());
            // The row's state button opens the detail screen even in batch mode, unlike a tap on
            // the row.
            holder.state.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    handleItemClick(pos);
                }
            });
            // Looked up on every bind rather than cached in the holder; its tag carries the row
            // index so that the one shared listener can find the item.
            CheckBox select = (CheckBox) view.findViewById(R.id.select);
            select.setTag(index);
            if (batchOperation) {
                view.findViewById(R.id.hintImageView).setVisibility(View.GONE);
                select.setVisibility(View.VISIBLE);
                select.setOnClickListener(onclick);
                if (batchOpearDatas != null) {
                    // The checked state is recomputed on every bind because recycled rows would
                    // otherwise keep the previous item's tick.
                    select.setChecked(batchOpearDatas.contains(msg));
                } else {
                    select.setChecked(false);
                }
            } else {
                view.findViewById(R.id.hintImageView).setVisibility(View.VISIBLE);
                select.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Shared by all row checkboxes: reads the index from the tag, toggles that item and copies
         * the new select-all state to the control bar.
         */
        private OnClickListener onclick = new OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.addOrMoveSelect(data.get((Integer) v.getTag()));
                checkAll.setChecked(selectAll);
            }
        };
    }

    /**
     * Called by android activity manager when activity ended.
     */
    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {

        // Reloads when the screen comes back to the front, for example after the detail screen
        // closes, and builds the adapter if none exists.
        super.onRestart();
        if (adapter != null) {
            updateData();
        } else {
            getDataInitAdapter();
        }
    }

    /**
     * Called by android activity manager when activity resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called by android activity manager when activity started.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        boolean handled = false;
        /* Handle back key */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed and passed to doExit(false) instead of the default
            // finishing.
            doExit(false);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Inner class so it can reach the adapter. Registered without a handler, so onReceive runs on
     * the main thread, and it reloads exactly as onRestart does.
     */
    public class ChanageEcReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.seldenia.worktable.action.update.app".equals(intent.getAction())) {
                if (adapter != null) {
                    updateData();
                } else {
                    getDataInitAdapter();
                }
            }

        }

    }
}
