/*
 * Holds process-wide configuration: service endpoints, SMS ports, intent action names, activity
 * codes, and mutable static flags describing the device and network. It also has two static
 * helpers. getTreeNodeAttrVal searches a TreeNode hierarchy for an extended attribute value.
 * downloadWXCS starts an external app's login activity if it is installed, and otherwise asks the
 * user whether to download it.
 */
package com.seldenia.worktable.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.worktable.R;

import java.util.List;

public class Client {

	public static final boolean DEBUG = true;
	public static final String DES_KEY = "CHANGEME";
	public static final boolean IS_SHAREED_USERID = false;// 共享登录

	public static final String SMS_AUTH_CODE_PORT = "1065700000000";// 短信验证码接收端口
	public static final String BOMB_SMS_NOTIFY_PORT = "1065700000000";// 订单发送短信接收端口
	// 新消息提醒SMS接收端口
	public static final String NEW_MSGS_NOTIFY_PORT = "106570000000001";
	// 解析消息端口
	public static final String MSGS_KEY_NOTIFY_PORT = "1065700000000";
	// 解析消息密钥
	public static final String MSG_DES_KEY = "CHANGEM2";

	// 解析消息密钥是否为临时
	public static final boolean MSG_DES_PROVISIONAL = true;

	public static final String MSGSENDER = "ecclient";
	public static final String MSG_VERSION = "1.0.0";
	public static final String CLIENT_VERSION = "1.3.02";

	public static final String GZT_SERVICE_URL = "http://203.0.113.10:8087/tuip/portalAgent";

	public static final String WCITY_SERVICE_URL = "http://service.example:8087/tuip/portalAgent";
	public static final String GET_MESSAGE_URL = "http://messages.example:8081/imw/portalAgent";// imw消息拉取
	/**
	 * Unlike the other service URLs, this one is not final, so code can reassign it at runtime.
	 */
	public static String GET_IMAGE_URL = "http://203.0.113.10:80/ecm/ewp_icon/";

	public static final String PROXYHOST = "10.0.0.172";
	public static final String PROXYPORT = "80";

	public static final String ACTION_NEW_MSG = "com.seldenia.worktable.action.service.newmessage";

	public static final String ACTION_JXC_NEW_MSG = "action.wxcs.jxc.newmessage";

	public static final String ACTION_WCITY_CLEAR_MSG = "action.wxcs.jxc.destroy";

	/**
	 * This is the platform's standard action for received SMS; the other action strings are
	 * app-defined names.
	 */
	public static final String ACTION_SMS = "android.provider.Telephony.SMS_RECEIVED";

	public static final String ACTION_CHANAGE_EC = "com.seldenia.worktable.action.chanage.ec";

	public static final String ACTION_UPDATA_APP = "com.seldenia.worktable.action.update.app";
	public static final String CLICK_NOTIFY_BAR = "com.seldenia.worktable.action.notify";

	/** 刷新“我的应用” **/
	public static final String ACTION_REFRESH_MYAPP = "com.seldenia.worktable.action.refresh.myapp";

	/** 更新未读统计 **/
	public static final String ACTION_COUNT = "com.seldenia.worktable.action.count";

	public static final String DISCARD_MESSAGE = "com.seldenia.worktable.action.message.discard";
	public static final String MESSAGE_REFRESH = "com.seldenia.worktable.action.message.list.refresh";
	public static final String MESSAGE_COUNT = "com.seldenia.worktable.action.message.count";

	public static final int START_ACTIVITY_HOME = 1;// 主页界面
	public static final int START_ACTIVITY_APPCENTER = 2;// 应用中心界面
	public static final int START_ACTIVITY_MSGCENTER = 3;// 消息中心界面
	public static final int START_ACTIVITY_EVENT = 4;// 事件管理界面
	public static final int START_ACTIVITY_HOME_CHILD = 12;

	public static final int LOGIN_ACTIVITY = 100;

	/**
	 * These non-final statics are shared by the whole process without synchronization. Writers and
	 * readers on different threads get no ordering guarantee.
	 */
	public static String UA = "android2.3-480-800-2";
	public static String OS = "oms";
	/**
	 * Stays null until some code assigns it, so readers must handle null.
	 */
	public static Context sAppContext = null;
	public static String GWUA = "ophone";

	public static boolean IS_MOBILE = true;// 判断是否为手机号码
	public static String IMSI = "";
	public static String APN_NAME = "";
	public static final boolean MOBILE_MODEL = true;
	public static final boolean COUNT_TIME = false;// 启动时间统计
	public static boolean IS_CHANGE_APN = false;// 判断是否切换接入点
	public static boolean ISANDROID = false;
	public static boolean ISSTART = false;// 是否重启过了
	public static boolean ISCMWAP = false;// 是否是彩信接入

	/**
	 * Depth-first search. For a child named "data", it scans that child's "extendinfo.extattr"
	 * node for an "attrcode" node whose value equals attr, and takes the value of the next
	 * sibling. Any other child is searched recursively. For example, extattr children
	 * [attrcode=color, X=red] with attr "color" give "red". Later matches overwrite earlier ones,
	 * so the last match in traversal order wins. Returns "" when nothing matches.
	 */
	public static String getTreeNodeAttrVal(TreeNode node, String attr) {
		String rlt = "";
		int count = node.getSubNodes().size();
		for (int i = 0; i < count; i++) {
			TreeNode subNode = node.getSubNodes().getTreeNode(i);
			if (subNode.getName().equals("data")) {
				TreeNode extendNode = subNode.getSubNodes().returnTreeNode(
						"extendinfo.extattr");
				int count1 = extendNode.getSubNodes().size();
				for (int j = 0; j < count1; j++) {
					TreeNode attrNode = extendNode.getSubNodes()
							.getTreeNode(j);
					if (attrNode.getName().equals("attrcode")
							&& attrNode.getValue().equals(attr)
							&& (j + 1) < count1) {
						rlt = extendNode.getSubNodes().getTreeNode(j + 1)
								.getValue();
					}
				}
			} else {
				String subRlt = getTreeNodeAttrVal(subNode, attr);
				// An empty result from a subtree does not clear a value already found in an
				// earlier sibling.
				if (subRlt.length() > 0) {
					rlt = subRlt;
				}
			}
		}

		return rlt;
	}

	/** 已安装无线城市则启动，否则提示下载安装 **/
	public static void downloadWXCS(final Context aContext){
		
		Intent intent=new Intent("android.intent.action.MAIN");
		// Targets an explicit package and class. An empty list from queryIntentActivities means no
		// installed activity matches, so the download prompt is shown instead.
		intent.setClassName("com.seldenia.wirelesscity.activity","com.seldenia.wirelesscity.activity.LoginActivity");
		
		PackageManager pm=aContext.getPackageManager();
		List<ResolveInfo> list=pm.queryIntentActivities(intent, 0);
		if(list.size()<=0){
			final ConfirmDialog exitDialog=new ConfirmDialog(aContext);
			exitDialog.setIcon(R.drawable.dialog_icon_warn)
					  .setTitle("提示")
					  .setMessage(new CharSequence[] { "您还未安装无线城市，是否下载安装？" });
			exitDialog.setConfirmButton("是", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					// Confirming opens the download address with ACTION_VIEW, letting the system
					// choose the handler. Cancelling only closes the dialog.
					Uri uri=Uri.parse("http://203.0.113.20:8080/mmtest/wx.apk");
					Intent intent= new Intent(Intent.ACTION_VIEW, uri);
					aContext.startActivity(intent);
				}
			}).setCancelButton("否", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
				}
			});
			exitDialog.show();
			
		}else{
			aContext.startActivity(intent);
	   }
		
	}
}
