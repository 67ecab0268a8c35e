/*
 * Acts on system and app broadcasts according to their action. A restart request or a completed
 * boot starts ClientMessageService when Util.hasUserData reports stored user data, and either
 * outcome is logged to serviceLog.txt. Installing or removing a package updates that package's
 * stored status through DownLoadDbHandler. A cancel request removes a download notification.
 */
package com.seldenia.wcity.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.seldenia.system.common.FileManager;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.androidservice.ClientMessageService;
import com.seldenia.worktable.download.DownLoadDbHandler;

public class ServiceRunStatusReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("info", "---ServiceRunStatusReceiver------------"+intent.getAction());
		if ("action.service.running.status".equals(intent.getAction())) {
			if (Util.hasUserData(context)) {
				FileManager.log(
						"serviceLog.txt",
						"<<<收到重启移动办公服务通知，重启动服务>>>", true);
				Intent i = new Intent(context, ClientMessageService.class);
				context.startService(i);
			} else {
				FileManager
						.log("serviceLog.txt",
								"<<<收到重启移动办公服务通知，但没有检测到用户数据:userid,token,phone，不重启动服务>>>",
								true);
			}
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			if (Util.hasUserData(context)) {
				FileManager.log("serviceLog.txt", "<<<手机已经启动，启动移动办公服务>>>",
						true);
				Intent i = new Intent(context, ClientMessageService.class);
				// Only the boot path adds the autostart extra, set to true.
				i.putExtra("autostart", true);
				context.startService(i);
			} else {
				FileManager
						.log("serviceLog.txt",
								"<<<手机已经启动，但没有检测到用户数据:userid,token,phone，不启动服务>>>",
								true);
			}
		}else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			// strip the "package:" prefix of the data string
			String pkgName = intent.getDataString().substring(8);
			DownLoadDbHandler dldh = new DownLoadDbHandler(context);
			// The status is first set to 0 and only moved on to 1 when that first update returns a
			// positive count. The change broadcast below is sent either way.
			if(dldh.updateAppStatus(pkgName,0)>0)
				dldh.updateAppStatus(pkgName,1);
			context.sendBroadcast(new Intent("com.seldenia.worktable.loadstatus.chanage"));
		}else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
			// This is the same 8-character prefix strip as for an install:
			// "package:com.example.app" gives "com.example.app".
			String pkgName = intent.getDataString().substring(8);
			DownLoadDbHandler dldh = new DownLoadDbHandler(context);
			if(dldh.updateAppStatus(pkgName,0)>0)
				Log.e("info", "--------android.intent.action.PACKAGE_REMOVED-------"+pkgName);
		}else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			Log.e("info", "--------android.intent.action.SCREEN_OFF-------");
		}else if("action.cancel.download.task.notify".equals(intent.getAction())){
			NotificationManager notificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id comes from the taskNotifyId extra and falls back to 0 when it is
			// absent.
			notificationManager.cancel(intent.getIntExtra("taskNotifyId", 0));
		}
	}

}
