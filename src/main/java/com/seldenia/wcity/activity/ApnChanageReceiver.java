/*
 * Reacts to Wi-Fi state and connectivity broadcasts. Wi-Fi enabled clears both mobile flags on
 * Client, and Wi-Fi disabled sets the mobile flag and calls ApnUtil.getApn. When connectivity
 * returns and user data exists, it schedules a handler message for one minute later. That message
 * notifies ClientMessageService, or starts it if it is not running.
 */
package com.seldenia.wcity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.net.apn.ApnUtil;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.androidservice.ClientMessageService;
import com.seldenia.worktable.model.Client;

public class ApnChanageReceiver extends BroadcastReceiver {
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because the delayed handler message reads it after onReceive returns;
		// each broadcast overwrites it.
		this.context=context;
		String action=intent.getAction();
		Log.e("info", "<<<ApnChanageReceiver>>>"+action);
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			WifiManager wifi_manager=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifi_manager.getWifiState() ==WifiManager.WIFI_STATE_ENABLED) { // Wifi
	            Client.IS_MOBILE=false;
	            Client.ISCMWAP=false;
	        } else if (wifi_manager.getWifiState() ==WifiManager.WIFI_STATE_DISABLED) {// 当前没有网络连接
	        	Client.IS_MOBILE=true;
	        	ApnUtil.getApn(context);
	        } else if (wifi_manager.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
	        } else if (wifi_manager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {// 没有网络连接,但wifi处于正在打开中
	        } else if (wifi_manager.getWifiState() == WifiManager.WIFI_STATE_UNKNOWN) {// 没有网络连接,但wifi处于未知的状态中
	        }
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
		    // With the default of false, a broadcast lacking this extra counts as connected.
		    boolean noConnectivity = intent.getBooleanExtra( ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			
		    if (!noConnectivity) {
		    	//连接状态变为可用时,判断用户信息是否完整
		    	if(Util.hasUserData(context)){
		    		//再判断时间间隔
		    		long cur = System.currentTimeMillis();
		    		long pre = SharedPreUtil.getLastChanageApTime(context);
		    		// The window is over two minutes. If the last saved time was 90 s ago, 90000
		    		// is not above 120000, so nothing is scheduled. The time is saved only when a
		    		// message is scheduled, so skipped broadcasts do not extend the window.
		    		if (cur - pre>120000) {
		    			handler.sendEmptyMessageDelayed(0, 60000);
		    			SharedPreUtil.saveChanageApTime(context, cur);
					}
		    	}else{
		    		FileManager.log("<<<网络连接状态变为可用，由于用户数据userid,token,phone不存在，不通知获取消息>>>");
		    	}
			} 
		} 
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A running service is told by broadcast to fetch messages; otherwise it is started.
			if (ClientMessageService.checkWcityWidgetService(ClientMessageService.class.getName(),context)) {
				FileManager.log("<<<网络连接状态变为可用，通知服务获取消息>>>");
				context.sendBroadcast(new Intent("com.seldenia.worktable.action.service.newmessage"));
			}else{
				FileManager.log("<<<网络连接状态变为可用，检测到服务没有运行，启动服务>>>");
				context.startService(new Intent(context, ClientMessageService.class));
			}
		}
	};




	/**
	 * Returns null when the context or the ConnectivityManager is null.
	 */
	public static NetworkInfo getActiveNetwork(Context context) {
		if (context != null) {
			ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService
					(Context.CONNECTIVITY_SERVICE);
			if (mConnMgr != null) {
				return mConnMgr.getActiveNetworkInfo();
			}
		}
		return null;
	}
}
