/*
 * Hosts the work-table's four tab pages inside one activity group. The bottom tab bar picks a
 * page, and its child activity is started through the local activity manager and slid into the
 * container from the left or the right, depending on the direction of the tab index change. One
 * Handler created with the activity takes tab switches, unread-count refreshes, results of the
 * message-data transfer, the delayed start of the message service and routing from new intents;
 * the worker thread and the broadcast receiver only post or broadcast to reach it. On creation it
 * picks the start page from whether stored messages exist and, unless an upgrade dialog was built,
 * moves message payloads out of the database on a worker thread. It also holds the upgrade check
 * and download, the password-setting dialog, and the exit and relogin paths driven by extras given
 * to onNewIntent.
 */
package com.seldenia.worktable;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.StringUtil;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.activity.BaseActivityGroup;
import com.seldenia.wcity.activity.LockScreenService;
import com.seldenia.wcity.activity.LoginActivity;
import com.seldenia.wcity.ui.component.BottomTabBar;
import com.seldenia.wcity.ui.component.DownLoadProgressBar;
import com.seldenia.wcity.ui.component.TouchRadioButton;
import com.seldenia.wcity.ui.dialog.AboutVersionDialog;
import com.seldenia.wcity.ui.dialog.AlertDialog;
import com.seldenia.wcity.ui.dialog.CheckFolderDialog;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.ui.dialog.ModifyPasswordDialog;
import com.seldenia.wcity.ui.dialog.WaitDialog;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.wcity.util.FileUtil;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.androidservice.ClientMessageService;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.data.ImageCacheManager;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.download.DownLoadDbHandler;
import com.seldenia.worktable.download.DownLoadManager;
import com.seldenia.worktable.download.LoadTaskBean;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.ModifyPwdService;
import com.seldenia.worktable.service.VerifyCodeService;

import java.util.ArrayList;

public class WorkTableActivity extends BaseActivityGroup {

    /**
     * Message-center tab button whose hint text is the unread badge; it is assigned in onCreate,
     * so setNewCount must not run before that.
     */
    private TouchRadioButton mHintButton;

    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so each progress
     * cycle builds a fresh dialog.
     */
    private WaitDialog mWaitDialog;

    /**
     * The four slide animations are loaded in onCreate and set to 240 ms; the left pair is used
     * when moving to a higher tab index, the right pair otherwise.
     */
    private Animation mLeftInAnimation;

    private Animation mLeftOutAnimation;

    private Animation mRightInAnimation;

    private Animation mRightOutAnimation;

    /**
     * Registered anew in each onStart; unregistered in onStart, onDestroy and finish.
     */
    private MainActivityReceiver mReceiver;
    /**
     * Index of the last tab switched to; only doCheckedChanged updates it, so it keeps its default
     * 0 until the first tab change, whatever page onCreate opened.
     */
    private int mCurCheckedPosition;
    private BottomTabBar tabBar;
    /**
     * Set only when onNewIntent gets back code 100; onStop then finishes this activity and the
     * login activity.
     */
    private boolean exit;// 用于判断退出和重新登陆

    /** 我的应用界面 */
    public static final int MY_APP = 0;
    /** 应用中心 */
    public static final int APP_CENTER = 1;
    /** 消息中心界面 */
    public static final int MSG_CENTER = 2;
    /**
     * Tab index of the event page, the fourth child of the tab bar.
     */
    public static final int EVENT_TRACK = 3;
    /**
     * Handler what-code. It and the codes -1, -2, NEW_INTENT and START_SERVICE are tested before
     * the handler's final branch, which treats any other what as a tab index.
     */
    public static final int REFRESH_UNREAD_COUNT = 10000;// 获取当前未读数量

    /**
     * Static, so it outlives the instance; onCreate overwrites it, and the two static helpers at
     * the end read it.
     */
    public static int defaultPage = MSG_CENTER;                    // 默认进入下标
    /**
     * Handler code for work posted from onNewIntent; arg1 selects the web-view path (0) or the
     * notify path (1).
     */
    private static final int NEW_INTENT = 999;
    /**
     * Handler code for the delayed start of the message service.
     */
    private static final int START_SERVICE = 222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qygzt_main);
        tabBar = (BottomTabBar) findViewById(R.id.home_bottom_bar);
        // The icon order must match the tab index constants, because children are later fetched
        // with getChildAt(MSG_CENTER) and getChildAt(MY_APP).
        tabBar.addBottomTab(R.array.qygzt_classify, new int[]{R.drawable.icon_wdyy,
                R.drawable.gzt_icon_yy, R.drawable.gzt_icon_xx, R.drawable.gzt_icon_gz}, R.drawable.bottom_bar_tab_bg);
        // Blocks tab touches while the first page is built; cleared again once the page is added
        // and the listener is set.
        tabBar.mIsAbortTouchEvent = true;
        mHintButton = (TouchRadioButton) tabBar.getChildAt(MSG_CENTER);
        // Seeds the badge from the database before any page or receiver exists.
        setNewCount(DBHelper.getInstance(this).getUnReadCountAll());
        mLeftInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        mLeftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        mRightInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        mRightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
        mLeftInAnimation.setDuration(240);
        mLeftOutAnimation.setDuration(240);
        mRightInAnimation.setDuration(240);
        mRightOutAnimation.setDuration(240);

        // The listener ends up on the right-in and left-out animations only, so touch blocking
        // follows those two; the left-in and right-out animations carry no listener.
        mRightInAnimation.setAnimationListener(animaListen);
        mLeftOutAnimation.setAnimationListener(animaListen);
        mLeftOutAnimation.setAnimationListener(animaListen);
        mRightInAnimation.setAnimationListener(animaListen);
        // Runs before mContainer is used below to hold the first page.
        initContainer(R.id.container);
        // The false argument suppresses the "already latest" toast. When an upgrade dialog is
        // built (result true), the message-data transfer is not started here.
        if(!showUpgradeDialog(false))
            transferMsgData();
        // Clears every notification posted by this app as soon as the work table opens.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        Intent intent;

        // Opens the message page when stored messages exist, passing the siappid and notify extras
        // through; otherwise it opens the home page. The matching tab is checked before the
        // listener is attached, so this does not post a switch.
        if (DBHelper.getInstance(this).checkHaveMsg()) {
            defaultPage = MSG_CENTER;
            intent = new Intent(this, WorkTableMessageActivity.class);
            String appid = getIntent().getStringExtra("siappid");
            if (appid != null)
                intent.putExtra("siappid", appid);
            intent.putExtra("notify", getIntent().getBooleanExtra("notify", false));
            ((TouchRadioButton) tabBar.getChildAt(MSG_CENTER)).setChecked(true);
        } else {
            defaultPage = MY_APP;
            intent = new Intent(this, WorkTableHomeActivity.class);
            ((TouchRadioButton) tabBar.getChildAt(MY_APP)).setChecked(true);
        }

        // Forwards the open-app request and its caller ids to whichever start page was chosen.
        if (getIntent().getBooleanExtra("openapp", false)) {
            intent.putExtra("openapp", true);
            if (getIntent().getStringExtra("callecid") != null)
                intent.putExtra("callecid", getIntent().getStringExtra("callecid"));
            if (getIntent().getStringExtra("callsiappid") != null)
                intent.putExtra("callsiappid", getIntent().getStringExtra("callsiappid"));
        }

        // The activity id is the page index as a string, the same tag doCheckedChanged uses, so
        // later switching back to this tab reuses the same local activity id.
        String actId = String.valueOf(defaultPage);
        Window window = getLocalActivityManager().startActivity(actId, intent);
        View decorView = window.getDecorView();
        decorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added as the only child at index 0; switchActivity relies on exactly one child being
        // present before it adds the next at index 1.
        mContainer.addView(decorView, 0);
        mContainer.showNext();
        tabBar.mIsAbortTouchEvent = false;
        // The checked id is posted as the message what and later compared with the tab index
        // constants, so the tab buttons' ids must be 0 to 3. The 5 ms delay runs the switch after
        // the click callback returns.
        tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                handler.sendEmptyMessageDelayed(checkedId, 5);
            }
        });
        // Opens the lock-screen password page on top when the start intent asks to reset it.
        if (getIntent().getBooleanExtra("resetscreenpwd", false)) {
            Intent intent1 = new Intent(this, LockScreenPwdActivity.class);
            intent1.putExtra("resetscreenpwd", true);
            startActivity(intent1);
        }

        // Starts the lock-screen service only when the lock-screen preference is on.
        if (SharedPreUtil.isLockScreen(this))
            startService(new Intent(this, LockScreenService.class));

        // Starts the message service 10 000 ms later through the handler rather than during
        // creation.
        handler.sendEmptyMessageDelayed(START_SERVICE, 10 * 1000);
    }

    /**
     * Logs and starts the message service; reached only through the START_SERVICE message.
     */
    private void startMsgService() {
        FileManager.log("<<<客户端登录startService>>>");
        Intent intent = new Intent(this, ClientMessageService.class);
        startService(intent);
    }

    /**
     * Badge text rule: 0 gives an empty hint, 1 to 99 the number itself, 100 or more "99+"; for
     * example 7 gives "7" and 150 gives "99+". Every call also broadcasts a message-list refresh.
     */
    public void setNewCount(int count) {
        String countStr = "";
        if (count != 0) {
            if (count >= 100) {
                countStr = "99+";
            } else {
                countStr += count;
            }
        }
        mHintButton.setHint(countStr);
        mHintButton.invalidate();
        sendBroadcast(new Intent("com.seldenia.worktable.action.message.list.refresh"));
    }

    /**
     * Created with the activity, so every branch runs on that thread; the worker thread and the
     * receiver reach UI work only through messages posted here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Posted by the receiver on a message-count broadcast; re-reads the total from the
            // database instead of trusting any value in the message.
            if (msg.what == REFRESH_UNREAD_COUNT) {
                int count = DBHelper.getInstance(WorkTableActivity.this).getUnReadCountAll();
                FileManager.log("刷新底部导航栏总共的未读消息条数>>>" + count);
                setNewCount(count);

            } else if (msg.what == -1) {// 消息流转完成
                dismissProgress();
            } else if (msg.what == -2) {// 消息丢弃
                Intent intent = new Intent("com.seldenia.worktable.action.message.discard");
                intent.putExtra("transfer", true);
                intent.putExtra("message", (ArrayList<ClientMessage>) msg.obj);
                sendBroadcast(intent);
                dismissProgress();
            } else if (msg.what == NEW_INTENT) {
                // arg1 0 comes from the fromwcity path: opens the web view, then marks the message
                // row by its _id and broadcasts a count change, which loops back here as
                // REFRESH_UNREAD_COUNT.
                if (msg.arg1 == 0) {
                    String _id = (String) msg.obj;
                    Intent intent = new Intent(WorkTableActivity.this, WorkTableWebviewActivity.class);
                    startActivity(intent);
                    // Builds update userMsgTable set bak1="1" where _id=?, with _id bound as a
                    // parameter rather than concatenated.
                    StringBuffer sql = new StringBuffer("update ");
                    sql.append("userMsgTable").append(" set ")
                            .append("bak1").append("=\"1")
                            .append("\" where _id=?");
                    DBHelper.getInstance(WorkTableActivity.this).getMessageWritableDatabase()
                            .execSQL(sql.toString(), new Object[]{_id});
                    sendBroadcast(new Intent("com.seldenia.worktable.action.message.count"));
                } else {
                    // arg1 1 comes from the notify path: broadcasts the app id to listeners of the
                    // notify action and selects the message tab.
                    String siappid = (String) msg.obj;
                    Intent intent = new Intent("com.seldenia.worktable.action.notify");
                    intent.putExtra("siappid", siappid);
                    sendBroadcast(intent);
                    setCheck(MSG_CENTER);
                }
            } else if (msg.what == START_SERVICE) {
                startMsgService();
            } else {
                doCheckedChanged(null, msg.what);
            }
        }
    };

    /**
     * tab按钮点击事件
     */
    public synchronized void doCheckedChanged(RadioGroup group, int checkedId) {
        // Each known index maps to its page activity and uses the index string as its activity
        // tag. An unknown index switches nothing but is still stored as the current position.
        if (checkedId == MY_APP) {
            Intent intent = new Intent(this, WorkTableHomeActivity.class);
            switchActivity(checkedId, String.valueOf(checkedId), intent);
        } else if (checkedId == APP_CENTER) {
            Intent intent = new Intent(this, WorkTableAppCenterActivity.class);
            switchActivity(checkedId, String.valueOf(checkedId), intent);
        } else if (checkedId == MSG_CENTER) {
            Intent intent = new Intent(this, WorkTableMessageActivity.class);
            switchActivity(checkedId, String.valueOf(checkedId), intent);
        } else if (checkedId == EVENT_TRACK) {
            Intent intent = new Intent(this, WorkTableEventActivity.class);
            switchActivity(checkedId, String.valueOf(checkedId), intent);
        }
        // Stored after switching because switchActivity compares the previous position with the
        // new one to choose the slide direction.
        mCurCheckedPosition = checkedId;
    }

    /**
     * 切换ActivityGroup
     *
     * @param aPosition 要切换到的tab下标
     * @param aTag 当前ViewId
     * @param aIntent Activity的Intent。
     */
    protected synchronized void switchActivity(int aPosition, String aTag, Intent aIntent) {
        // Any failure is swallowed, leaving the previous page on screen while mCurCheckedPosition
        // still moves to the new index.
        try {
            Window window = getLocalActivityManager().startActivity(aTag, aIntent);
            View decorView = window.getDecorView();
            decorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Moving to a higher index slides with the left pair, otherwise the right pair; for
            // example 0 to 2 uses the left pair and 2 to 1 the right pair. Resetting lets the
            // shared Animation objects replay.
            if (mCurCheckedPosition < aPosition) {
                mLeftInAnimation.reset();
                mLeftOutAnimation.reset();
                mContainer.setInAnimation(mLeftInAnimation);
                mContainer.setOutAnimation(mLeftOutAnimation);
            } else {
                mRightInAnimation.reset();
                mRightOutAnimation.reset();
                mContainer.setInAnimation(mRightInAnimation);
                mContainer.setOutAnimation(mRightOutAnimation);
            }
            // Adds the new page at index 1, shows it, then removes the old page at 0, so the
            // container always ends with one child at index 0, ready for the next switch.
            mContainer.clearAnimation();
            mContainer.addView(decorView, 1);
            mContainer.setDisplayedChild(1);
            mContainer.removeViewAt(0);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves edit mode on the home page; in any other case it goes to
        // doExit(false), and the key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Activity activity = getCurrentActivity();
            if (activity instanceof WorkTableHomeActivity) {
                WorkTableHomeActivity myAppPage = (WorkTableHomeActivity) activity;
                if (myAppPage.isEditModel()) {
                    myAppPage.exchanageModel();
                    return true;
                }
            }
            doExit(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Blocks tab touches from the start of an attached animation to its end, so taps during a
     * slide are ignored; the lock is on the listener object itself.
     */
    private Animation.AnimationListener animaListen = new Animation.AnimationListener() {

        public void onAnimationEnd(Animation arg0) {
            synchronized (this) {
                tabBar.mIsAbortTouchEvent = false;
            }
        }

        public void onAnimationRepeat(Animation arg0) {
            synchronized (this) {
                tabBar.mIsAbortTouchEvent = true;
            }
        }

        public void onAnimationStart(Animation arg0) {
            synchronized (this) {
                tabBar.mIsAbortTouchEvent = true;
            }
        }
    };

    /**
     * 显示修改密码对话框
     */
    private void showModifyPasswordDialog(int layout) {
        // Builds the password dialog with save, skip and get-code buttons; any exception while
        // building it is swallowed and no dialog appears.
        try {
            final ModifyPasswordDialog modifyPasswordDialog = new ModifyPasswordDialog(this, layout);
            modifyPasswordDialog
                    .setTitle("设置密码")
                    .setConfirmButton("保存", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Nothing is sent until the dialog reports valid input; the new
                            // password and the verification code go out together in one ModelTask.
                            if (modifyPasswordDialog.isInputValid()) {
                                showProgress();
                                ModifyPwdService modifyPwd = new ModifyPwdService(WorkTableActivity.this,
                                        "http://203.0.113.1:8087/tuip/portalAgent");
                                modifyPwd.setNewPwd(modifyPasswordDialog.getPasswd());
                                modifyPwd.setvCode(modifyPasswordDialog.getverficationCode());
                                ModelTask modifyPwdTask = new ModelTask();
                                modifyPwdTask.setModelTaskEvent(new IModelTaskEvent() {

                                    @Override
                                    public void OnModelResult(Object aSender, byte[] aData) {
                                        try {
                                            // The progress dialog is closed before parsing, so
                                            // parse errors still leave no spinner behind.
                                            dismissProgress();
                                            TreeNodes tree = new TreeNodes();
                                            // The reply bytes are parsed into a node tree; rspcode
                                            // "0" means success and closes the dialog, any other
                                            // code shows rspdesc or a fallback text.
                                            tree.Byte2Nodes(aData);
                                            String code = tree.getTreeNode("ecity.result.rspcode");
                                            if ("0".equals(code)) {
                                                Toast.makeText(WorkTableActivity.this, "密码设置成功！", Toast.LENGTH_LONG)
                                                        .show();
                                                modifyPasswordDialog.dismiss();
                                            } else {
                                                String errMsg = tree.getTreeNode("ecity.result.rspdesc");
                                                showModifyPwdErrorMsg(errMsg == null || "".equals(errMsg) ? "动态验证码获取失败"
                                                        : errMsg);
                                            }
                                        } catch (Exception e) {
                                            // A parse failure shows the exception message, or a
                                            // fallback when it is null or empty.
                                            String errMsg = e.getMessage();
                                            showModifyPwdErrorMsg(errMsg == null || "".equals(errMsg) ? "服务器响应错误" : errMsg);
                                        }
                                    }

                                    @Override
                                    public void OnModelError(Object aSender) {
                                        dismissProgress();
                                        // The error callback reads the message from the ModelTask
                                        // passed as sender, so the cast relies on the sender
                                        // always being that task.
                                        String errMsg = ((ModelTask) aSender).mMsg;
                                        showModifyPwdErrorMsg(errMsg == null || "".equals(errMsg) ? "联网异常" : errMsg);
                                    }

                                });
                                modifyPwdTask.execute(new BaseService[]{modifyPwd});
                            }
                        }
                    }).setCancelButton("跳过", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Skip closes the dialog without sending anything.
                    modifyPasswordDialog.dismiss();
                }
            }).setCodeButton("获取", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Requests a verification code for the logged-in user's phone number; success
                    // only shows a toast, and the dialog stays open for entry.
                    showProgress();
                    VerifyCodeService vcs = new VerifyCodeService(WorkTableActivity.this,
                            "http://203.0.113.1:8087/tuip/portalAgent");
                    vcs.setPhoneNumber(UserInfo.getInstance().getPhone());
                    ModelTask vCodeTask = new ModelTask();
                    vCodeTask.setModelTaskEvent(new IModelTaskEvent() {

                        @Override
                        public void OnModelResult(Object aSender, byte[] aData) {
                            dismissProgress();
                            try {
                                TreeNodes tree = new TreeNodes();
                                tree.Byte2Nodes(aData);
                                String code = tree.getTreeNode("ecity.result.rspcode");
                                if ("0".equals(code)) {
                                    Toast.makeText(
                                            WorkTableActivity.this,
                                            getResources().getString(R.string.sms_verificationcode),
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    String errMsg = tree.getTreeNode("ecity.result.rspdesc");
                                    showModifyPwdErrorMsg(errMsg == null || "".equals(errMsg) ? "动态验证码获取失败"
                                            : errMsg);
                                }
                            } catch (Exception e) {
                                String errMsg = e.getMessage();
                                showModifyPwdErrorMsg(errMsg == null || "".equals(errMsg) ? "服务器响应错误" : errMsg);
                            }
                        }

                        @Override
                        public void OnModelError(Object aSender) {
                            dismissProgress();
                            String errMsg = ((ModelTask) aSender).mMsg;
                            showModifyPwdErrorMsg(errMsg == null || "".equals(errMsg) ? "联网异常" : errMsg);
                        }

                    });
                    vCodeTask.execute(new BaseService[]{vcs});

                }
            }).show();
        } catch (Exception e) {
        }
    }

    /**
     * Every failure message gets a retry suffix; both buttons only close the dialog.
     */
    private void showModifyPwdErrorMsg(String errorMsg) {
        final ConfirmDialog exitDialog = new ConfirmDialog(this);
        exitDialog.setIcon(R.drawable.dialog_icon_warn)
                .setTitle("密码修改失败")
                .setMessage(new CharSequence[]{
                        errorMsg + "，请返回重试！"}).setConfirmButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                exitDialog.dismiss();
            }
        }).setCancelButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    /**
     * 弹出数据流转的对话框
     */
    private void showProgress() {
        // Uses the default data-transfer title, with no custom message.
        showProgress(null, true);
    }

    /**
     * 弹出对话框
     *
     * @param msg 提示信息主题
     * @param cancleAble 未使用
     */
    private void showProgress(String msg, boolean cancleAble) {
        // Reuses the current dialog or creates one; it is always non-cancelable, whatever
        // cancleAble says.
        if (mWaitDialog == null)
            mWaitDialog = new WaitDialog(this);
        mWaitDialog.setCancelable(false);
        String s = msg == null ? "正在传送数据，请稍候..." : msg;
        mWaitDialog.setIcon(R.drawable.icon_loading).setTitle(s);
    }

    /**
     * Nulling the field makes the next showProgress build a new dialog instead of reusing a
     * dismissed one.
     */
    private void dismissProgress() {
        if (mWaitDialog != null)
            mWaitDialog.dismiss();
        mWaitDialog = null;
    }

    /**
     * Only starts the worker when the database still holds message rows with inline payload data;
     * with none it does nothing and posts no handler message.
     */
    private void transferMsgData() {
        final ArrayList<ClientMessage> msgDatas = DBHelper.getInstance(this).getHaveMsgDataMsg();
        if (msgDatas != null && msgDatas.size() > 0) {
            showProgress("正在转移大数据...", false);
            new Thread() {

                @Override
                public void run() {
                    ArrayList<ClientMessage> msgData = msgDatas;
                    // Each pass sizes the pending payloads, checks whether a storage location can
                    // take that many bytes, writes each payload to a file and records the file
                    // path on its row, then queries again for rows still holding data.
                    while (msgData != null && msgData.size() > 0) {
                        long size = Util.getMsgDataSize(msgData);
                        // The first call checks with true; the second, with false, runs only when
                        // the first fails, and writeMsgdata gets the same flag so files go to
                        // whichever location passed.
                        boolean isSdcard = Util.checkMsdDataDirUsable(WorkTableActivity.this, true, size);
                        if (isSdcard || Util.checkMsdDataDirUsable(WorkTableActivity.this, false, size)) {
                            boolean written = false;
                            for (int i = 0; i < msgData.size(); i++) {
                                ClientMessage msg = msgData.get(i);
                                String msgDataDir = FileManager.writeMsgdata(msg, isSdcard);
                                if (msgDataDir != null) {
                                    DBHelper.getInstance(WorkTableActivity.this).updateMsgDataToNull(msg._id, msgDataDir);
                                    written = true;
                                }
                            }
                            // The list is cleared and replaced by a fresh query, so rows whose
                            // write failed come back in the next pass.
                            msgData.clear();
                            // Stops when a whole pass wrote nothing, which keeps rows that always
                            // fail from looping forever.
                            if (!written)
                                break;
                            try {
                                // Brief pause between passes; an interrupt only cuts the pause
                                // short.
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                            msgData = DBHelper.getInstance(WorkTableActivity.this).getHaveMsgDataMsg();
                        } else {
                            // No space anywhere: the remaining list goes to the handler as -2 and
                            // the thread returns without posting -1.
                            Message msg = new Message();
                            msg.obj = msgData;
                            msg.what = -2;
                            handler.sendMessage(msg);
                            return;
                        }
                    }
                    // Reached when the query comes back empty or a pass wrote nothing.
                    handler.sendEmptyMessage(-1);
                }
            }.start();
        }
    }

    /**
     * Adapter over TextViews built once in the constructor, one per title, all with the same size,
     * color, padding and background.
     */
    public class MenuTitleAdapter extends BaseAdapter {

        private Context mContext;

        private TextView[] title;

        private int fontColor;

        public MenuTitleAdapter(Context context, String[] titles, int fontSize, int color) {
            mContext = context;
            fontColor = color;
            // A zero-length titles array gives an adapter with no items.
            title = new TextView[titles.length];
            for (int i = 0; i < titles.length; i++) {
                title[i] = new TextView(mContext);
                title[i].setText(titles[i]);
                title[i].setTextSize(fontSize);
                title[i].setTextColor(fontColor);
                title[i].setGravity(Gravity.CENTER);
                title[i].setPadding(10, 10, 10, 10);
                title[i].setBackgroundResource(R.drawable.gzt_menu_bg);
            }
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public Object getItem(int position) {
            return title[position];
        }

        @Override
        public long getItemId(int position) {
            // The text views are given no id here, so each position reports View.NO_ID.
            return title[position].getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is returned unchanged, so it keeps whatever title it last
            // showed.
            View v = null;
            if (convertView == null) {
                v = title[position];
            } else {
                v = convertView;
            }
            return v;
        }

    }

    /**
     * Returns true only when it builds an upgrade dialog. A forced upgrade is when the server's
     * first version part is higher than the client's; an optional one is when the first parts are
     * equal and the server's second part is higher.
     */
    protected boolean showUpgradeDialog(final boolean alert) {
        boolean result = false;
        String msg = null;
        boolean isMust = false;
        final String newVersion = UserInfo.getInstance().getClientVersion();
        if (newVersion != null) {
            String[] olds = StringUtil.updateStringSpit(Client.CLIENT_VERSION);
            String[] news = StringUtil.updateStringSpit(newVersion);
            if (news != null && olds != null && olds[0] != null && news[0] != null) {
                // compareVersionParts on the client part against the server part; a negative
                // result means the client is older in its first part, which makes the upgrade
                // mandatory.
                int upgradeStatus = AboutVersionDialog.compareVersionParts(new String[] { olds[0] }, new String[] { news[0] });
                isMust = upgradeStatus < 0 ? true : false;
                if (isMust) {
                    msg = getString(R.string.upgrade_msg, newVersion);
                } else if (upgradeStatus == 0) {
                    // With equal first parts and a second part missing on either side, it returns
                    // false at once, without the "already latest" toast.
                    if (olds[1] != null && news[1] != null) {
                        if (AboutVersionDialog.compareVersionParts(new String[] { olds[1] }, new String[] { news[1] }) < 0) {
                            msg = getString(R.string.upgrade_msg, newVersion);
                        }
                    } else {
                        return result;
                    }
                }
                // No message means no upgrade; the toast shows only when the caller passed alert.
                if (msg == null) {
                    if (alert)
                        Toast.makeText(this, "当前客户端已是最新，无需升级！", 2000).show();
                } else {
                    // Appends the server's feature description to the prompt when there is one.
                    if (UserInfo.getInstance().getSoftDesc() != null) {
                        msg = getString(R.string.upgrade_features_msg, msg, UserInfo.getInstance().getSoftDesc());
                    }
                    final String msgs = msg;
                    final ConfirmDialog upgradeDialog = new ConfirmDialog(this);
                    // The prompt cannot be dismissed with back, so the user must pick a button.
                    upgradeDialog.setCancelable(false);
                    final boolean mustUpgrade = isMust;
                    upgradeDialog.setIcon(R.drawable.dialog_icon_warn)
                            .setTitle("升级")
                            .setMessage(new CharSequence[]{msgs})
                            .setConfirmButton("确定",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // The download file name is built from the new version
                                            // string, and the URL comes from the user info.
                                            upload(WorkTableActivity.this, mustUpgrade,
                                                    "MobileEc_for_android_oms_v" + newVersion,
                                                    UserInfo.getInstance()
                                                            .getClientDownloadUrl());
                                            upgradeDialog.dismiss();
                                        }
                                    }).setCancelButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            upgradeDialog.dismiss();
                            // Cancelling a forced upgrade sets RESULT_OK and finishes the
                            // activity.
                            if (mustUpgrade) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    });
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The null check lets callers select a tab before onCreate has set tabBar.
     */
    public void setCheck(int pos) {
        if (tabBar != null)
            tabBar.setChecked(pos);
    }

    @Override
    public void finish() {
        // The unregister can throw when the receiver is already gone; that is swallowed so the
        // finish still goes ahead.
        try {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        } catch (Exception e) {
        }
        setResult(RESULT_OK);
        super.finish();
        try {
            // The singletons are released only after super.finish, and any failure there is
            // ignored.
            DBHelper.freeInstance();
            ImageCacheManager.freeInstance();
            UserInfo.freeInstance();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // finish may already have unregistered and nulled the receiver; the catch absorbs the
        // failure in that case.
        try {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Drops any receiver left from an earlier start so the same instance never gets events
            // twice.
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Listens for message-count changes and message-discard notices for as long as the
            // activity is started.
            mReceiver = new MainActivityReceiver();
            IntentFilter upIntentFilter = new IntentFilter("com.seldenia.worktable.action.message.count");
            upIntentFilter.addAction("com.seldenia.worktable.action.message.discard");
            registerReceiver(mReceiver, upIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the relogin path sets exit; then this activity and the stored login activity are
        // both finished once the login screen has taken over.
        if (exit) {
            setResult(RESULT_OK);
            this.finish();
            if (LoginActivity.login != null) {
                LoginActivity.login.finish();
                LoginActivity.login = null;
            }
        }
    }

    public class MainActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.seldenia.worktable.action.message.count".equals(action)) {
                // Counts are never read from the intent; the handler re-queries the database.
                handler.sendEmptyMessage(REFRESH_UNREAD_COUNT);
            } else if ("com.seldenia.worktable.action.message.discard".equals(action)) {
                final ArrayList<ClientMessage> data = (ArrayList<ClientMessage>) intent.getSerializableExtra("message");
                // The alert is built only for discard broadcasts without the transfer flag; the
                // handler's own rebroadcast sets that flag.
                if (!intent.getBooleanExtra("transfer", false)) {
                    final AlertDialog alert = new AlertDialog(WorkTableActivity.this);
                    alert.setTitle("消息丢弃");
                    // The count comes from the message list in the extra.
                    String tip = "存储空间不足，已丢弃：" + data.size() + "条消息。";
                    String msg = "消息储存空间不足，新消息无法保存，请清理空间！";
                    alert.setMessage(new CharSequence[]{tip, msg});
                    alert.setConfirmButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            alert.dismiss();
                        }
                    });
                }
            }
        }

    }

    /**
     * Refreshes the badge from the database and broadcasts the chanage.ec action.
     */
    private void chanageEc() {
        int count = DBHelper.getInstance(this).getUnReadCountAll();
        setNewCount(count);
        sendBroadcast(new Intent("com.seldenia.worktable.action.chanage.ec"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // back codes: 1 home, 2 app center, 3 messages, 100 relogin, 0 exit; a missing extra gives
        // -1 and changes no tab.
        int back = intent.getIntExtra("back", -1);
        if (back == 1) {
            if (intent.getBooleanExtra("chanageec", false)) {
                chanageEc();
            }
            setCheck(MY_APP);
        } else if (back == 2) {
            setCheck(APP_CENTER);
        } else if (back == 3) {
            if (intent.getBooleanExtra("chanageec", false)) {
                chanageEc();
            }
            setCheck(MSG_CENTER);
        } else if (back == 100) {
            // The flag makes onStop finish this activity after the login screen covers it.
            exit = true;
            Intent login = new Intent(this, LoginActivity.class);// 退出
            login.putExtra("offline", intent.getBooleanExtra("offline", false));
            login.putExtra("relogin", true);
            startActivity(login);
        } else if (back == 0) {
            exit();// 退出应用
        }
        // fromwcity posts the web-view path with the row _id after 100 ms; notify posts the notify
        // path with siappid after 30 ms and also selects the message tab at once.
        if (intent.getBooleanExtra("fromwcity", false)) {
            Message msg = new Message();
            msg.arg1 = 0;
            msg.what = NEW_INTENT;
            msg.obj = intent.getStringExtra("_id");
            handler.sendMessageDelayed(msg, 100);
        } else if (intent.getBooleanExtra("notify", false)) {
            Message msg = new Message();
            msg.arg1 = 1;
            msg.what = NEW_INTENT;
            msg.obj = intent.getStringExtra("siappid");
            handler.sendMessageDelayed(msg, 30);
            setCheck(MSG_CENTER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any started activity returning RESULT_OK shuts the whole work table down: the result is
        // passed up, history is cleared and the stored login activity is finished.
        if (resultCode == RESULT_OK) {// 退出应用
            setResult(resultCode);
            WorkTableActivity.this.finish();
            FileManager.clearHistory();
            if (LoginActivity.login != null) {
                LoginActivity.login.finish();
                LoginActivity.login = null;
            }
        }
    }

    /**
     * 下载文件
     *
     * @param context Activity上下文
     * @param isMust 是否强制升级，强制升级，则点击“取消”退出应用
     * @param fileName 文件名
     * @param url 下载路径
     */
    public void upload(final Context context, final boolean isMust, final String fileName, final String url) {
        // A missing URL gives an error prompt, cancelable only when the upgrade is optional;
        // cancelling a forced upgrade exits.
        if (url == null || "".equals(url)) {
            final ConfirmDialog promptDialog = new ConfirmDialog(context);
            promptDialog.setCancelable(!isMust);
            promptDialog.setTitle("升级").setMessage(new CharSequence[]{context.getString(R.string.load_app_url_error)})
                    .setConfirmButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            promptDialog.dismiss();
                        }
                    }).setCancelButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    promptDialog.dismiss();
                    if (isMust)
                        exit();
                }
            });

        } else {

            // Downloads need the SD card; without it, confirming the warning exits when the
            // upgrade is forced.
            if (FileUtil.checkSdcard()) {
                checkDownLoadDir(context, isMust, url, fileName);
            } else {
                final AlertDialog exitDialog = new AlertDialog(context);
                exitDialog.setIcon(R.drawable.dialog_icon_warn).setTitle("提示")
                        .setMessage(new CharSequence[]{"您手机的存储卡不可用，无法完成下载。"}).setConfirmButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exitDialog.dismiss();
                        if (isMust)
                            exit();
                    }
                });
            }
        }
    }

    private void checkDownLoadDir(final Context context, final boolean isMust, final String url,
                                  final String fileName) {
        // Cancelling this prompt exits when the upgrade is forced.
        final ConfirmDialog promptDialog = new ConfirmDialog(context);
        promptDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                if (isMust)
                    exit();
            }
        });
        promptDialog.setTitle("升级")
                .setMessage(new CharSequence[]{"下载保存路径：" + FileManager.DOWN_LOAD_DIR}).setConfirmButton("确定", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        promptDialog.dismiss();
                        // A null file name falls back to a date string from DateUtil.
                        String name = fileName;
                        if (name == null)
                            name = DateUtil.getDateByString();
                        downLoadFile(context, isMust, name, url);

                    }
                }).setCancelButton("选择...", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
                // The folder chooser hides the prompt; both cancel and any button click show the
                // prompt again.
                final CheckFolderDialog cfd = new CheckFolderDialog(context);
                cfd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        promptDialog.show();

                    }
                });
                cfd.setClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.alert_dialog_btn_confirm) {
                            String path = cfd.getPath();
                            if (path != null && !"".equals(path)) {
                                // This sets the static download directory, so the new path holds
                                // for every later download, not only this one.
                                FileManager.DOWN_LOAD_DIR = path;
                                promptDialog.setMessage(new CharSequence[]{"保存路径：" + path});
                            }
                        }
                        promptDialog.show();
                        cfd.dismiss();
                    }
                });

            }
        });
    }

    public void downLoadFile(final Context context, final boolean isMust, String name, final String url) {
        if (url != null && !"".equals(url)) {
            // This local handler shadows the activity's Handler field inside this method.
            DownLoadDbHandler handler = new DownLoadDbHandler(context);
            // Reuses a stored task for the same URL when one exists; otherwise it creates one with
            // the given name. The URL and save path are set again in both cases.
            LoadTaskBean loadTask = handler.getLoadTaskForUrl(url, true);
            if (loadTask == null) {
                loadTask = new LoadTaskBean();
                loadTask.setFileIcon(null);
                loadTask.setFileName(name);
            }
            loadTask.setLoadUrl(url);
            loadTask.setSavePath(FileManager.DOWN_LOAD_DIR);
            // The progress bar is passed !isMust, so it is cancelable only for optional upgrades.
            DownLoadProgressBar progress = new DownLoadProgressBar(context, !isMust);
            DownLoadManager down = new DownLoadManager(context, loadTask);
            down.setProgress(progress);
            DownLoadManager.downLoad(down);
        } else {
            // A missing URL gives an error prompt in which either button exits when the upgrade is
            // forced.
            final ConfirmDialog promptDialog = new ConfirmDialog(context);
            promptDialog.setTitle("升级").setMessage(new CharSequence[]{context.getString(R.string.load_app_url_error)})
                    .setConfirmButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            promptDialog.dismiss();
                            if (isMust)
                                exit();
                        }
                    }).setCancelButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    promptDialog.dismiss();
                    if (isMust)
                        exit();
                }
            });
        }
    }

    /**
     * True when the last onCreate opened the message page.
     */
    public static boolean defaultPageIsMsgCenter(){
        return defaultPage == MSG_CENTER;
    }

    public static boolean defaultPageIsMyApp(){
        return defaultPage == MY_APP;
    }
}
