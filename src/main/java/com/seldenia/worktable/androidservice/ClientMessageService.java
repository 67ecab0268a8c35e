package com.seldenia.worktable.androidservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.AlertActivity;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.IGetNewMsgTokenTimeout;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.HeartMsgService;
import com.seldenia.worktable.service.HeartService;
import com.seldenia.worktable.service.MessageService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 后台消息服务：心跳保持在线，拉取新消息并入库，统计未读、通知栏提醒，广播刷新界面
 */
public class ClientMessageService extends Service implements IGetNewMsgTokenTimeout {

    /** 用户注销时置为true，服务停止后不再自动重启 */
    public static boolean logout = false;

    /** 心跳间隔 */
    private static final long HEART_TIME = 3 * 60 * 1000;

    private Handler mHandler = new Handler();
    /** 正在拉取消息 */
    private boolean mGetting;

    private Runnable mHeartRunnable = new Runnable() {

        @Override
        public void run() {
            heart();
            mHandler.postDelayed(this, HEART_TIME);
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            FileManager.log("<<<收到获取新消息通知，isrefresh=" + intent.getBooleanExtra("isrefresh", false) + ">>>");
            getNewMessage();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logout = false;
        registerReceiver(mReceiver, new IntentFilter(Client.ACTION_NEW_MSG));
        mHandler.postDelayed(mHeartRunnable, HEART_TIME);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!Util.hasUserData(this)) {
            FileManager.log("<<<没有用户数据userid,token,phone，停止消息服务>>>");
            logout = true;
            stopSelf();
            return START_NOT_STICKY;
        }
        getNewMessage();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mHeartRunnable);
        unregisterReceiver(mReceiver);
        super.onDestroy();
        if (!logout) {
            // 非注销停止，通知重启服务
            sendBroadcast(new Intent("action.service.running.status"));
        }
        logout = false;
    }

    /**
     * 拉取新消息（imclientqueryreq），完成后广播刷新结束
     */
    private void getNewMessage() {
        if (mGetting) {
            return;
        }
        mGetting = true;
        final MessageService service = new MessageService(this, Client.GET_MESSAGE_URL);
        service.setTokenTimeout(this);
        execute(service, new IModelTaskEvent() {

            @Override
            public void OnModelResult(Object aTask, byte[] aData) {
                try {
                    TreeNodes nodes = new TreeNodes();
                    nodes.Byte2Nodes(aData);
                    String code = nodes.getTreeNode("ecity.result.rspcode");
                    if ("0".equals(code)) {
                        saveMessages(nodes);
                    } else if ("8".equals(code) || "3208".equals(code)) {
                        service.getTokenTimeout().onTokenTimeout();
                    } else {
                        FileManager.log("<<<获取消息失败：" + code + ">>>");
                    }
                } catch (Exception e) {
                    FileManager.log(e);
                }
                endGetMessage();
            }

            @Override
            public void OnModelError(Object aTask) {
                FileManager.log("<<<获取消息联网失败：" + ((ModelTask) aTask).mMsg + ">>>");
                endGetMessage();
            }
        });
    }

    private void endGetMessage() {
        mGetting = false;
        sendBroadcast(new Intent("com.seldenia.message.refresh.after"));
    }

    /**
     * 解析消息列表并入库；公告消息（msgtype 110）存公告表
     */
    private void saveMessages(TreeNodes aNodes) {
        String batchuid = aNodes.getTreeNode("ecity.svccont.batchuid");
        if (batchuid != null) {
            SharedPreUtil.saveString(this, SharedPreUtil.USER_BATCHUID, batchuid);
        }
        String lastbsmsId = aNodes.getTreeNode("ecity.svccont.lastbsms_id");
        if (lastbsmsId != null) {
            SharedPreUtil.saveString(this, SharedPreUtil.USER_LASTBSMS_ID, lastbsmsId);
        }
        TreeNode list = aNodes.returnTreeNode("ecity.svccont.msglist");
        if (list == null || list.getSubNodes().size() == 0) {
            return;
        }
        ArrayList<ClientMessage> msgs = new ArrayList<ClientMessage>();
        ArrayList<ClientMessage> notifyMsgs = new ArrayList<ClientMessage>();
        for (int i = 0; i < list.getSubNodes().size(); i++) {
            ClientMessage msg = parseMessage(list.getSubNodes().getTreeNode(i));
            if ("110".equals(msg.msgtype)) {
                notifyMsgs.add(msg);
            } else {
                msgs.add(msg);
            }
        }
        FileManager.log("<<<收到消息" + msgs.size() + "条，公告" + notifyMsgs.size() + "条>>>");
        Util.insertAllNotifyMsg(this, notifyMsgs);
        DBHelper.getInstance(this).deleteOverdueMsg();
        ArrayList<ClientMessage> newMsgs = Util.insertAllMsg(this, msgs, false);
        int count = DBHelper.getInstance(this).getUnReadCountAll();
        if (newMsgs != null && newMsgs.size() > 0
                && SharedPreUtil.getBoolean(this, "notify_bar", true)) {
            Util.notifyNewMsg(this, newMsgs.get(newMsgs.size() - 1), count, isWorkTime());
        }
        Intent countIntent = new Intent(Client.MESSAGE_COUNT);
        if (newMsgs != null) {
            countIntent.putExtra("text", newMsgs);
        }
        sendBroadcast(countIntent);
        sendBroadcast(new Intent(Client.MESSAGE_REFRESH));
    }

    private ClientMessage parseMessage(TreeNode aNode) {
        ClientMessage msg = new ClientMessage();
        TreeNodes fields = aNode.getSubNodes();
        for (int j = 0; j < fields.size(); j++) {
            String name = fields.getTreeNode(j).getName();
            String value = fields.getTreeNode(j).getValue();
            if ("msgid".equals(name)) {
                msg.msgid = value;
            } else if ("msgproctype".equals(name)) {
                msg.msgproctype = value;
            } else if ("msgtype".equals(name)) {
                msg.msgtype = value;
            } else if ("msgtitle".equals(name)) {
                msg.msgtitle = value;
            } else if ("msgicon".equals(name)) {
                msg.msgicon = value;
            } else if ("msgdata".equals(name)) {
                msg.msgdata = value;
            } else if ("ecserpname".equals(name)) {
                msg.ecserpname = value;
            } else if ("ecserpid".equals(name)) {
                msg.ecserpid = value;
            } else if ("siappid".equals(name)) {
                msg.siappid = value.toLowerCase();
            } else if ("siappname".equals(name)) {
                msg.siappname = value;
            } else if ("fuctionid".equals(name) || "functionid".equals(name)) {
                msg.fuctionid = value;
            } else if ("msgsrcpriority".equals(name)) {
                msg.msgsrcpriority = value;
            } else if ("correlationid".equals(name)) {
                msg.correlationid = value;
            } else if ("ecid".equals(name)) {
                msg.ecid = value;
            } else if ("number".equals(name) || "mobnum".equals(name)) {
                msg.number = value;
            } else if ("userid".equals(name)) {
                msg.userid = value;
            } else if ("msgmemo".equals(name)) {
                msg.msgmemo = value;
            } else if ("priority".equals(name)) {
                msg.priority = value;
            } else if ("bodytype".equals(name)) {
                msg.bodytype = value;
            } else if ("msgcatolg".equals(name)) {
                msg.msgcatolg = value;
            } else if ("rcvtimestamp".equals(name)) {
                msg.setRcvtimestamp(value);
            } else if ("msgexptime".equals(name)) {
                msg.setMsgExpTime(value);
            }
        }
        if (msg.number == null || "".equals(msg.number)) {
            msg.number = SharedPreUtil.getUserNumber(this);
        }
        if (msg.ecid == null || "".equals(msg.ecid)) {
            msg.ecid = SharedPreUtil.getUserEcid(this);
        }
        return msg;
    }

    /**
     * 心跳：门户会话（pulsereq）与消息中心检查（pulsecheckreq），有新消息时拉取
     */
    private void heart() {
        if (!Util.hasUserData(this)) {
            return;
        }
        execute(new HeartService(this, Client.GZT_SERVICE_URL), new IModelTaskEvent() {

            @Override
            public void OnModelResult(Object aTask, byte[] aData) {
                checkTimeout(aData);
            }

            @Override
            public void OnModelError(Object aTask) {
                FileManager.log("<<<心跳失败>>>");
            }
        });
        execute(new HeartMsgService(this, Client.GET_MESSAGE_URL), new IModelTaskEvent() {

            @Override
            public void OnModelResult(Object aTask, byte[] aData) {
                try {
                    TreeNodes nodes = new TreeNodes();
                    nodes.Byte2Nodes(aData);
                    if ("0".equals(nodes.getTreeNode("ecity.result.rspcode"))
                            && !"0".equals(nodes.getTreeNode("ecity.svccont.newmsg"))) {
                        getNewMessage();
                    }
                } catch (Exception e) {
                    FileManager.log(e);
                }
                checkTimeout(aData);
            }

            @Override
            public void OnModelError(Object aTask) {
                FileManager.log("<<<消息心跳失败>>>");
            }
        });
    }

    private void checkTimeout(byte[] aData) {
        try {
            TreeNodes nodes = new TreeNodes();
            nodes.Byte2Nodes(aData);
            String code = nodes.getTreeNode("ecity.result.rspcode");
            if ("8".equals(code) || "3208".equals(code)) {
                onTokenTimeout();
            }
        } catch (Exception e) {
            FileManager.log(e);
        }
    }

    private void execute(BaseService aService, IModelTaskEvent aEvent) {
        ModelTask task = new ModelTask();
        task.setModelTaskEvent(aEvent);
        task.execute(aService);
    }

    /**
     * 会话过期：停止服务，提示用户重新登录或退出（每次过期只提示一次）
     */
    @Override
    public void onTokenTimeout() {
        if (logout) {
            return;
        }
        FileManager.log("<<<会话过期，停止消息服务并提示重新登录>>>");
        logout = true;
        Intent intent = new Intent(this, AlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", "登录已过期");
        intent.putExtra("message", "您的登录会话已结束，请重新登录");
        startActivity(intent);
        stopSelf();
    }

    /**
     * 当前是否在设置的工作时间内（工作时间外提醒不响铃、不振动）
     */
    private boolean isWorkTime() {
        String start = SharedPreUtil.getWorkStartTime(this);
        String end = SharedPreUtil.getWorkEntTime(this);
        if (start == null || "".equals(start)) {
            start = "08:00";
        }
        if (end == null || "".equals(end)) {
            end = "22:00";
        }
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        return now.compareTo(start) >= 0 && now.compareTo(end) <= 0;
    }

    /**
     * 判断服务是否在运行
     *
     * @param aServiceName 服务类全名
     */
    public static boolean checkWcityWidgetService(String aServiceName, Context aContext) {
        ActivityManager am = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
        for (int i = 0; i < services.size(); i++) {
            if (aServiceName.equals(services.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
