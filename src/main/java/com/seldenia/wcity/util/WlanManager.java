/*
 * Wraps the Android WifiManager to switch Wi-Fi on or off, inspect the current connection and scan
 * for the SSID_CMCC hotspot, and drives the authenticator singleton for login, logout and
 * one-time-password requests. Each asynchronous operation first registers a new BroadcastReceiver
 * for its result action and then starts the call. That receiver reports the outcome to the shared
 * listener through CMCCEvent(code, success, payload) and then unregisters itself. Event codes are
 * 0 for login, 1 for logout, 2 for password request and 3 for scan. Failure status codes are
 * looked up in the static failCode table to build toast and log text.
 */
package com.seldenia.wcity.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.zentezo.g3wlan.client.CMCCWLANAuthenticator;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: wifi 管理及 CMCC WLAN 认证(登录、退出、动态密码、热点扫描)
 */
public class WlanManager {
	private WifiManager wifiManager;
	private CMCCWLANAuthenticator authenticator;
	private Context context;
	/**
	 * The one listener that all receivers report to; while it is null, results only surface as
	 * toasts or log lines.
	 */
	private CMCCEventListener cmccEventListener;
	/**
	 * Scan matching compares only this raw name, while isLoginCMCC also accepts it wrapped in
	 * double quotes.
	 */
	public final static String SSID_CMCC = "CMCC";
	public final static String SSID_CMCC_EDU = "CMCC-EDU";
	public final static String SSID_CMCC_AUTO = "CMCC-AUTO";

	/**
	 * cmcc操作失败的 种类
	 */
	private static Hashtable<String, Hashtable<String, String>> failCode = new Hashtable<String, Hashtable<String, String>>();
	static {
		// 登录状态码
		Hashtable<String, String> loginIn = new Hashtable<String, String>();
		// failCode is keyed first by operation ("login_in", "login_out", "request_pwd") and then
		// by the status code written as a decimal string, so lookups must convert ints with
		// String.valueOf.
		loginIn.put("-1", "登录失败");
		loginIn.put("1", "用户未注册该业务");
		loginIn.put("2", "用户当前处于非正常状态");
		loginIn.put("3", "用户密码错误");
		loginIn.put("7", "用户IP地址不匹配");
		loginIn.put("8", "AC名称不匹配");
		loginIn.put("15", "用户认证被拒绝");
		loginIn.put("17", "同一用户正在认证中");
		loginIn.put("26", "用户与在线用户名不一致");
		loginIn.put("40", "用户免认证到期或者失败");
		loginIn.put("99", "异常错误，请联系10086");
		loginIn.put("999", "您已经通过其他方式连接了CMCC WLAN网络，不需要再次登录，请直接使用");
		loginIn.put("888", "登录失败！网络连接失败");
		failCode.put("login_in", loginIn);
		// 退出状态码
		Hashtable<String, String> loginOut = new Hashtable<String, String>();
		loginOut.put("-2", "下线失败");
		loginOut.put("-1", "下线失败，建议手动断开CMCC连接,15分钟后将自动下线");
		loginOut.put("7", "下线失败！用户IP地址不匹配");
		loginOut.put("9", "下线失败！AC名称不匹配");
		loginOut.put("11", "下线失败！已经超过剩余时长，自动下线");
		loginOut.put("18", "下线失败！下线被拒绝");
		loginOut.put("99", "下线失败！异常错误，请联系10086");
		loginOut.put("888", "下线失败！异常错误，请联系10086");
		failCode.put("login_out", loginOut);
		// 动态密码状态码
		Hashtable<String, String> requestPwd = new Hashtable<String, String>();
		requestPwd.put("-1", "获取失败");
		requestPwd.put("-2", "您所在位置暂不支持动态密码获取");
		requestPwd.put("1", "已经连接至互联网，无需获取动态密码");
		failCode.put("request_pwd", requestPwd);
	}

	public WlanManager(Context context) {
		this.context = context;
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		// The authenticator is a shared instance, so every new WlanManager re-initialises it with
		// its own context.
		authenticator = CMCCWLANAuthenticator.getInstance();
		authenticator.initContext(this.context);
	}

	/**
	 * @Description 设置监听事件
	 * @param @param cmccEventListener
	 * @return WlanManager
	 */
	public WlanManager setCMCCEventListener(CMCCEventListener cmccEventListener) {
		this.cmccEventListener = cmccEventListener;
		// Returning this lets the listener be set in the same expression as the constructor.
		return this;
	}

	/**
	 * @Description 检测wifi是否开启
	 * @param @return
	 * @return boolean
	 */
	public boolean checkWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/**
	 * @Description 检测API客户端与WLAN驱动和设备的连通性
	 * @param @return
	 * @return boolean
	 */
	public boolean ping() {
		return wifiManager.pingSupplicant();
	}

	/**
	 * @Description 开启wifi
	 * @param @return
	 * @return boolean 是否成功开启
	 */
	public boolean enableWifi() {
		// If Wi-Fi is already on, this returns true without calling the system; otherwise it
		// returns whatever setWifiEnabled reports.
		if (!checkWifiEnabled())
			return wifiManager.setWifiEnabled(true);
		return true;
	}

	/**
	 * @Description 检测wifi是否连接上ap
	 * @param @return
	 * @return boolean
	 */
	public boolean isWifiActive() {
		if (checkWifiEnabled()) {
			WifiInfo info = wifiManager.getConnectionInfo();
			// A non-null BSSID is taken as the sign that the device is associated with an access
			// point.
			if (info != null && info.getBSSID() != null)
				return true;
		}
		return false;
	}

	/**
	 * @Description 当前是否登录on cmcc wifi
	 * @param @return
	 * @return boolean
	 */
	public boolean isLoginCMCC() {
		if (checkWifiEnabled()) {
			WifiInfo info = wifiManager.getConnectionInfo();
			// getSSID can return the name inside double quotes, so both CMCC and "CMCC" count as a
			// match.
			if (info != null && (SSID_CMCC.equals(info.getSSID()) || ("\"" + SSID_CMCC + "\"").equals(info.getSSID())))
				return true;
		}
		return false;
	}

	/**
	 * @Description 关闭wifi
	 * @return boolean 是否成功关闭
	 */
	public boolean disenableWifi() {
		if (checkWifiEnabled()) {
			return wifiManager.setWifiEnabled(false);
		}
		return true;
	}

	/**
	 * @Description 当前连接信息
	 * @return WifiInfo，wifi未开启时为null
	 */
	public WifiInfo curConnectionInfo() {
		// Callers must handle null here whenever Wi-Fi is off.
		return checkWifiEnabled() ? wifiManager.getConnectionInfo() : null;
	}

	/**
	 * @Description 新增可用连接列表
	 * @param @param config
	 * @return int :-1，失败，非-1成功
	 */
	public int addNetwork(WifiConfiguration config) {
		return wifiManager.addNetwork(config);
	}

	/**
	 * @Description 根据networkId连接
	 * @param @param networkId
	 * @param @param disableOthers:确保连接后是否自动断开其他连接(true,确保连接新的后，旧的连接自动断开)
	 * @return boolean
	 */
	public boolean enableNetwork(int networkId, boolean disableOthers) {
		return wifiManager.enableNetwork(networkId, disableOthers);
	}

	/**
	 * 发送短信获取动态密码
	 */
	public void sendRequestActivePwdMessage() {
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage("", null, "", null, null);
	}

	/**
	 * @Description cmcc是否已经登录
	 * @param @return
	 * @return boolean
	 */
	public boolean isLoginnedCMCC() {
		return CMCCWLANAuthenticator.checkIsLoginned();
	}

	/**
	 * @Description 退出cmcc(异步结果)
	 * @return void
	 */
	public synchronized void loginOutCMCC() {
		// Nothing is registered and no event is sent unless the authenticator reports an active
		// login.
		if (isLoginnedCMCC()) {
			IntentFilter intentFilter = new IntentFilter("com.zentezo.g3wlan.client.LOGOUT");
			context.registerReceiver(new CMCCLoginOutReceiver(), intentFilter);
			authenticator.logout();
		}
	}

	/**
	 * @param type
	 *            登录类型
	 * @Description 登录cmcc(异步结果)
	 * @param @param
	 *            userName
	 * @param @param password
	 * @return void
	 */
	public synchronized void loginCMCC(String userName, String password, int type) {
		// With Wi-Fi off this returns silently and the listener never hears about the attempt.
		if (checkWifiEnabled()) {
			IntentFilter intentFilter = new IntentFilter("com.zentezo.g3wlan.client.LOGIN");
			// The receiver is registered before the call so that a result broadcast arriving
			// quickly is not missed.
			context.registerReceiver(new CMCCLoginReceiver(), intentFilter);
			authenticator.login(userName, password, type);
		}

	}

	/**
	 * @Description 获取动态密码
	 * @return void
	 */
	public synchronized void requestActivePwd(String phoneNumber) {
		RequestPwdReceiver requestPwdReceiver = new RequestPwdReceiver();
		try {
			IntentFilter intentFilter = new IntentFilter("com.zentezo.g3wlan.client.REQUEST_PASSWORD");
			context.registerReceiver(requestPwdReceiver, intentFilter);
			authenticator.requestPassword(phoneNumber);
		} catch (Exception e) {
			// If the request throws, the receiver is removed again and the listener gets code 2
			// with "-1", which is the failure key used in the request_pwd table.
			try {
				context.unregisterReceiver(requestPwdReceiver);
			} catch (Exception ex) {
			}
			if (cmccEventListener != null) {
				cmccEventListener.CMCCEvent(2, false, "-1");
			}
		}
	}

	/**
	 * @Description 扫描wifi热点，是否找到CMCC通过监听异步返回
	 * @param @return
	 * @return boolean 是否成功开始扫描
	 */
	public boolean scanWifiHot() {
		if (checkWifiEnabled()) {
			Log.e("info", "------------wlanmanager scanWifiHot---------------");
			IntentFilter intentFilter = new IntentFilter("android.net.wifi.SCAN_RESULTS");
			WifiScanReceiver wifiScanReceiver = new WifiScanReceiver();
			context.registerReceiver(wifiScanReceiver, intentFilter);
			// The return value only says whether the scan started; the listener receives the
			// outcome later as event 3.
			return wifiManager.startScan();
		}
		return false;
	}

	/**
	 * cmcc退出广播接收者
	 */
	class CMCCLoginOutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zentezo.g3wlan.client.LOGOUT")) {
				boolean loginOutResult = intent.getBooleanExtra("logoutResult", false);
				if (loginOutResult) {// 退出成功
					Log.i("info", "成功退出CMCC");
					if (cmccEventListener != null) {
						// 1: 退出
						cmccEventListener.CMCCEvent(1, true, null);
					}
				} else {
					// The logout reason is used both as the lookup key and as the payload; a
					// missing extra becomes "null" after String.valueOf, has no table entry, and
					// is logged as an unknown error.
					String failReason = intent.getStringExtra("logoutFailedReason");
					Log.i(
							"info",
							"退出当前CMCC登录失败:"
									+ (failCode.get("login_out").containsKey(String.valueOf(failReason)) ? failCode.get("login_out")
											.get(String.valueOf(failReason)) : "未知错误."));
					if (cmccEventListener != null) {
						cmccEventListener.CMCCEvent(1, false, failReason);
					}
				}
			}
			try {
				// Unregistering after any broadcast makes each receiver single-use; the exception
				// is swallowed so a second unregister cannot crash onReceive.
				context.unregisterReceiver(this);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * cmcc登录广播接收者
	 */
	class CMCCLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.zentezo.g3wlan.client.LOGIN".equals(intent.getAction())) {
				// A missing extra defaults to 100, which counts as failure and has no login_in
				// entry, so the toast falls back to the unknown-error text.
				int CMCCLoginResult = intent.getIntExtra("loginResult", 100);
				if (CMCCLoginResult == 0) {
					Toast.makeText(context, "成功登录到CMCC!", Toast.LENGTH_LONG).show();
					if (cmccEventListener != null) {
						// 0: 登录
						cmccEventListener.CMCCEvent(0, true, null);
					}
				} else {
					String failReason = intent.getStringExtra("loginFailedReason");
					// The toast text comes from the numeric result code, not from failReason; for
					// example, result 3 selects the "3" entry.
					String resultKey = String.valueOf(CMCCLoginResult);
					Toast.makeText(
							context,
							"登录CMCC失败："
									+ (failCode.get("login_in").containsKey(resultKey) ? failCode.get("login_in")
											.get(resultKey) : "未知错误."), Toast.LENGTH_LONG).show();
					if (cmccEventListener != null) {
						// The payload joins reason and code, so a null reason with code 3 is
						// delivered as "null&&3".
						cmccEventListener.CMCCEvent(0, false, failReason + "&&"
								+ CMCCLoginResult);
					}

				}
			}
			try {
				context.unregisterReceiver(this);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 动态密码请求广播接收者
	 */
	class RequestPwdReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 返回动态密码结果
			if ("com.zentezo.g3wlan.client.REQUEST_PASSWORD".equals(intent.getAction())) {
				// As with login, a missing extra defaults to 100 and is treated as failure.
				int requestPwdResult = intent.getIntExtra("requestPwdResult", 100);
				if (requestPwdResult == 0) {
					Toast.makeText(context, "申请动态密码成功！", Toast.LENGTH_LONG).show();
					if (cmccEventListener != null) {
						// 2: 获取动态密码
						cmccEventListener.CMCCEvent(2, true, null);
					}
				} else {
					// Every non-zero result shows the same fixed message; only the payload, for
					// example "100", tells the cases apart.
					Toast.makeText(context, "您所在的位置暂不支持动态密码获取，建议发送短信KTWLAN到10086获取WLAN固定密码",
							Toast.LENGTH_LONG).show();
					if (cmccEventListener != null) {
						cmccEventListener.CMCCEvent(2, false, requestPwdResult
								+ "");
					}
				}

			}
			try {
				context.unregisterReceiver(this);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * wifi扫描广播接收者
	 */
	class WifiScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent.getAction().equals("android.net.wifi.SCAN_RESULTS")) {
				// Scan results hold unquoted SSIDs, and the loop stops at the first exact match
				// with SSID_CMCC.
				List<ScanResult> scanResults = wifiManager.getScanResults();
				ScanResult scanResultCmcc = null;
				if (scanResults != null) {
					Iterator<ScanResult> iterator = scanResults.iterator();
					while (iterator.hasNext()) {
						ScanResult scanResult = iterator.next();
						if (SSID_CMCC.equals(scanResult.SSID)) {
							scanResultCmcc = scanResult;
							break;
						}
					}
				}
				// The payload is the matching ScanResult, or null together with false when no
				// hotspot was found.
				if (cmccEventListener != null) {
					// 3: 扫描到CMCC热点
					cmccEventListener.CMCCEvent(3, scanResultCmcc != null, scanResultCmcc);
				}
			}
			try {
				c.unregisterReceiver(this);
			} catch (Exception e) {
			}
		}
	}
}
