/*
 * Reads and switches the device's mobile access point (APN) and reports network state, keeping the
 * shared Client.ISCMWAP flag in line with what it finds. Most checks query the telephony
 * preferred-APN content URI and read the apn, name, proxy, port and current columns of its first
 * row. To switch, setAndroidApn(Context, String) stores the target in sCurApn and sCurApnName and
 * registers a DataStateReceiver. It then calls setAndroidDeviceApn, which retries and finally
 * blocks in waitNetConnected on flags that the receiver sets. initDataConnection switches through
 * the ConnectByAp and QueryApList helpers instead, and getNetWorkTypes turns the "type:subtype"
 * string from getNetworkTypeInfo into a "2g", "3g" or "wifi" label.
 */
package com.seldenia.system.net.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.seldenia.worktable.model.Client;

import oms.dataconnection.helper.v15.ConnectByAp;
import oms.dataconnection.helper.v15.QueryApList;

public class ApnUtil {

	/**
	 * Written by DataStateReceiver.onReceive and read by the polling loop in waitNetConnected,
	 * hence volatile; waitNetConnected clears both once a wait ends.
	 */
	private static volatile boolean sIsConnected = false;
	private static volatile boolean sIsConnecting = false;

	/**
	 * Target APN value and display name for the switch in progress, set by setAndroidApn(Context,
	 * String) and compared by setAndroidDeviceApn and DataStateReceiver.
	 */
	private static String sCurApn = "";
	private static String sCurApnName = "";

	/**
	 * Only logs details of the active connection when it is available and connected; it returns
	 * false in every case.
	 */
	public static boolean checkCurrentConnectionIsSpecifiedApn(Context aContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
		if (netWorkInfo != null && netWorkInfo.isAvailable()) {
			if (netWorkInfo.isConnected()) {
				Log.e("info", "-------type:" + netWorkInfo.getType() + "#info:"
						+ netWorkInfo.getExtraInfo() + "#typeName:"
						+ netWorkInfo.getTypeName() + "#reason:"
						+ netWorkInfo.getReason() + "#subTypeName:"
						+ netWorkInfo.getSubtypeName() + "#"
						+ netWorkInfo.getDetailedState());
			}
		}

		return false;
	}

	/**
	 * Its useful output is the Client.ISCMWAP update; every path that returns gives false.
	 */
	public static boolean getApn(Context context) {
		final Uri PREFERRED_APN_URI = Uri
				.parse("content://telephony/carriers/preferapn");
		Cursor c = null;
		try {
			c = context.getContentResolver().query(PREFERRED_APN_URI, null,
					null, null, null);
			if (c == null || context == null) {
				Log.e("info", "出错了");
				return false;
			}
			// The result of moveToFirst is ignored; on an empty cursor the first getString throws,
			// the inner catch swallows it, _apn stays null and the method returns false.
			c.moveToFirst();
			String _apn = null;
			try {
				_apn = c.getString(c.getColumnIndex("apn"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (_apn == null || _apn.equals("")) {
				return false;
			}
			String wapProxy = c.getString(c.getColumnIndex("proxy"));
			String apn = c.getString(c.getColumnIndex("apn"));
			Log.e("info", "check current apn proxy:" + wapProxy + "    apn:"
					+ apn);
			// The flag depends on the proxy column alone here, whereas setIsCmwap also requires
			// port "80".
			if ("10.0.0.172".equals(wapProxy)) {
				Client.ISCMWAP = true;
			} else {
				Client.ISCMWAP = false;
			}
		} catch (SQLException e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * 
	 * @param context
	 * @return true:非android移动客户端，或当前接入点为cmwap/cmnet
	 */
	public static boolean getApn1(Context context) {
		if (!Client.ISANDROID) {
			return true;
		}

		if (!Client.IS_MOBILE) {
			return true;
		}

		final Uri PREFERRED_APN_URI = Uri
				.parse("content://telephony/carriers/preferapn");
		Cursor c = null;
		try {
			c = context.getContentResolver().query(PREFERRED_APN_URI, null,
					null, null, null);
			if (c == null || context == null) {
				Log.d("aa", "null-----------------");
				return false;
			}
			c.moveToFirst();
			String _apn = null;
			try {
				_apn = c.getString(c.getColumnIndex("apn"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (_apn == null || _apn.equals("")) {
				return false;
			}
			Log.e("info", "curreent apn==" + _apn);
			// "cmwap" returns true at once; "cmnet" falls through to the final return true; any
			// other APN returns false. Each branch also sets Client.ISCMWAP.
			if (_apn.equals("cmwap")) {
				Client.ISCMWAP = true;
				return true;
			} else if (_apn.equals("cmnet")) {
				Client.ISCMWAP = false;
				Log.e("info", "curreent apn==" + _apn);
			} else {
				Client.ISCMWAP = false;
				return false;
			}
		} catch (SQLException e) {
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return true;
	}

	/**
	 * Connects through the helper to the access point whose type equals apn_name, retrying to
	 * confirm. It returns the outcome of the last connect attempt, or false if anything throws,
	 * including an interrupted sleep.
	 */
	public static boolean initDataConnection(ConnectByAp mConnectHelper,
			QueryApList mQueryApList, String apn_name) {
		boolean ok = false;

		boolean result = false;
		try {
			Log.i("info", "initOmsDataConnection");
			// If no listed entry has a matching type, apId stays 0 and every connect attempt uses
			// id 0.
			int apId = 0;
			int apSize = mQueryApList.getApSize();
			for (int i = 0; i < apSize; i++) {
				String apType = mQueryApList.getApType(i);
				if (apType != null && apType.equals(apn_name)) {
					apId = mQueryApList.getApId(i);
					break;
				}
			}
			Log.e("info", "start set apn");
			int countwap = 0;//如果10次里面有三次连接成功了，就接受它的设置

			// Up to 10 attempts, each with a 10000 timeout. For example, with successes on
			// attempts 1, 2 and 4, countwap reaches 3 on attempt 4, the loop breaks, and true is
			// returned.
			for (int i = 0; i < 10; i++) {
				result = mConnectHelper.connect(apId, 10000);
				if (result) {
					// Only "wap" and "internet" count successes, so for any other apn_name all 10
					// attempts run.
					if (apn_name.equals("wap")) {
						countwap++;
						Client.ISCMWAP = true;
						Log.e("info", "set wap apn success");

						Thread.sleep(2000);
						if (countwap >= 3) {
							break;
						}
					} else if (apn_name.equals("internet")) {
						countwap++;
						Client.ISCMWAP = false;
						Log.e("info", "set internet apn success");

						Thread.sleep(2000);
						if (countwap >= 3) {
							break;
						}
					}
				} else {
					// A failed attempt clears the flag, even if an earlier attempt succeeded.
					Client.ISCMWAP = false;
				}
			}
			Thread.sleep(2000);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ok;
	}

	/**
	 * 
	 * @param context
	 * @return 始终返回false
	 */
	public static boolean setAndroidApn(Context context) {
		// getApn returns false on each path that returns, so the switch below runs on every call
		// that gets past getApn.
		boolean bool = getApn(context);
		if (!bool) {
			try {
				// The target comes from Client.APN_NAME: "cmwap" selects ApnSetCMWAP, and anything
				// else selects ApnSetCMNET.
				if (Client.APN_NAME.equals("cmwap")) {
					ApnSetCMWAP.getApnIsCMWap(context);
				} else {
					ApnSetCMNET.getApnIsCMNET(context);
				}
				Thread.sleep(2000);
			} catch (Exception e) {
			}
			try {
				Thread.sleep(2000);
				// After the two 2 s sleeps, this polls once a second for up to 14 s and stops
				// early once getNetWorkType reports something other than -1. The return value is
				// false either way.
				for (int i = 0; i < 14; i++) {
					try {
						Thread.sleep(1000);
						if (ApnSetCMNET.getApnSet(context)
								.getNetWorkType() != -1) {
							return false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} catch (Exception e) {
			}
		}

		return false;
	}

	/**
	 * Tests only that an active network exists and is available; it need not be connected yet.
	 */
	public static boolean checkNetWorkIsAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			return true;
		}
		return false;
	}

	// false is net error ,true is net ok
	public static boolean checkNetWork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			int type = networkInfo.getType();
			// On Wi-Fi the flag is cleared without reading the APN table; on any other type,
			// setIsCmwap decides it from the preferred APN's proxy and port.
			if (type == ConnectivityManager.TYPE_WIFI) {
				Client.ISCMWAP = false;
				Log.e("info", "-------------current network type is wifi");
			} else {
				Log.e("info", "-------------current network type is mobile");
				setIsCmwap(context);
			}
			// Returns true whenever a network is available, whatever setIsCmwap found.
			return true;
		}
		return false;
	}

	/**
	 * Non-Android or non-mobile clients get true without a query. Otherwise it returns false after
	 * setting Client.ISCMWAP from the preferred APN row.
	 */
	public static boolean setIsCmwap(Context context) {
		if (!Client.ISANDROID) {
			return true;
		}

		if (!Client.IS_MOBILE) {
			return true;
		}

		final Uri PREFERRED_APN_URI = Uri
				.parse("content://telephony/carriers/preferapn");
		Cursor c = null;
		try {
			c = context.getContentResolver().query(PREFERRED_APN_URI, null,
					null, null, null);
			if (c == null || context == null) {
				Log.d("aa", "null-----------------");
				return false;
			}
			c.moveToFirst();
			String _apn = null;
			String proxy = null;
			String port = null;
			// All three reads share one try. If reading proxy throws, proxy and port stay null, so
			// a valid apn still leads to ISCMWAP being false.
			try {
				_apn = c.getString(c.getColumnIndex("apn"));
				proxy = c.getString(c.getColumnIndex("proxy"));
				port = c.getString(c.getColumnIndex("port"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (_apn == null || _apn.equals("")) {
				return false;
			}
			Log.e("info", ">>> curreent apn = " + _apn + "#" + proxy + ":"
					+ port);
			// Both must match; for example, the same proxy with port "8080" gives false.
			if ("10.0.0.172".equals(proxy) && "80".equals(port)) {
				Client.ISCMWAP = true;
			} else {
				Client.ISCMWAP = false;
			}
		} catch (SQLException e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * 切换到aApn对应的接入点
	 * 
	 * @param aContext
	 * @param aApn
	 *            wap 或 internet
	 * @return
	 */
	public static boolean setAndroidApn(Context aContext, String aApn) {
		// Client.IS_CHANGE_APN stays true for the whole switch, including the blocking waits, and
		// is cleared before the method returns true.
		Client.IS_CHANGE_APN = true;

		// For any aApn other than "wap" or "internet", the previous target in sCurApn and
		// sCurApnName and the ISCMWAP flag are left unchanged.
		if ("wap".equals(aApn)) {
			sCurApn = "cmwap";
			sCurApnName = "中国移动CMWAP";
			Client.ISCMWAP = true;
		} else if ("internet".equals(aApn)) {
			sCurApn = "cmnet";
			sCurApnName = "中国移动CMNET";
			Client.ISCMWAP = false;
		}

		if (!checkCurrentApnIsSpecifiedApn(aContext, sCurApn, sCurApnName)) {// 当前连接的不是需要启用的接入点
			// The receiver is registered before switching so that CONNECTING and CONNECTED
			// broadcasts sent during setAndroidDeviceApn update the flags that waitNetConnected
			// polls. It is unregistered only after that call returns.
			DataStateReceiver dataStateReceiver = new DataStateReceiver();
			aContext.registerReceiver(dataStateReceiver, new IntentFilter(
					"android.intent.action.ANY_DATA_STATE"));
			setAndroidDeviceApn(aContext, aApn);
			Log.e("info", "切换完成，反注册监听器");
			aContext.unregisterReceiver(dataStateReceiver);
		}
		Client.IS_CHANGE_APN = false;
		return true;
	}

	/**
	 * Starts the retry chain with 10 tries.
	 */
	public static boolean setAndroidDeviceApn(Context aContext, String aApn) {
		return setAndroidDeviceApn(aContext, aApn, 10);
	}

	/**
	 * Success is judged against sCurApn and sCurApnName, not aApn, so these must already hold the
	 * matching target, as setAndroidApn(Context, String) arranges. Exceptions are swallowed, and
	 * the result is true on every path.
	 */
	private static boolean setAndroidDeviceApn(Context aContext, String aApn, int aTries) {
		try {
			if ("wap".equals(aApn)) {
				ApnSetCMWAP.getApnIsCMWap(aContext);
			} else if ("internet".equals(aApn)) {
				ApnSetCMNET.getApnIsCMNET(aContext);// 切换到中国移动CMNET
			}
			// Waits 3 s for the setting to apply. The method then calls itself again each time the
			// preferred APN still doesn't match, up to 10 tries in all.
			Thread.sleep(3000);
			if (!checkCurrentApnIsSpecifiedApn(aContext, sCurApn, sCurApnName)) {
				Log.e("info", "-----------------当前网络非:" + aApn + ",尝试重新切换接入点！");
				if (aTries > 1) {
					return setAndroidDeviceApn(aContext, aApn, aTries - 1);
				}
				// When the last try still doesn't match, it returns without waiting for a
				// connection.
				return true;
			}else{
				Thread.sleep(2000);
				Log.e("info", "--------------接入点切换完成，等待网络connected");
			}
			waitNetConnected();
		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * Polls every 2 s. If no CONNECTED broadcast arrives, the tenth poll, about 20 s in, forces
	 * sIsConnected true to end the loop. Both flags are then cleared so the next switch starts
	 * from a clean state.
	 */
	private static void waitNetConnected() throws Exception {
		int waitTime = 10;
		Log.e("info", "-----------------等待网络连接完成:" + sIsConnected);
		while (!sIsConnected) {
			Thread.sleep(2000);
			if (--waitTime == 0) {
				sIsConnected = true;
			}
			Log.e("info", "-----------------等待网络连接完成:" + waitTime);
		}
		sIsConnected = false;
		sIsConnecting = false;
	}

	/**
	 * True only when the preferred row's apn is "cmwap" and its current column is "1". A failed
	 * apn read or an empty apn gives false.
	 */
	public static boolean checkCurrentApnIsCmwap(Context context) {
		if (!Client.ISANDROID) {
			return true;
		}
		if (!Client.IS_MOBILE) {
			return true;
		}

		final Uri PREFERRED_APN_URI = Uri
				.parse("content://telephony/carriers/preferapn");
		Cursor c = null;
		try {
			c = context.getContentResolver().query(PREFERRED_APN_URI, null,
					null, null, null);
			if (c == null || context == null) {
				Log.e("info", "出错了");
				return false;
			}
			c.moveToFirst();
			String _apn = null;
			String _name = null;
			String current = null;
			try {
				_apn = c.getString(c.getColumnIndex("apn"));
			} catch (Exception e) {
				return false;
			}
			if (_apn == null || _apn.equals("")) {
				return false;
			}
			_name = c.getString(c.getColumnIndex("name"));
			current = c.getString(c.getColumnIndex("current"));
			Log.e("info", "current PreferApn:" + _apn + "#" + _name + "#"
					+ current);
			if (_apn.equals("cmwap") && "1".equals(current)) {
				Log.e("info", "当前接入点为:cmwap,无需切换！");
				return true;
			}
		} catch (SQLException e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * All three must hold: apn equals aApn, name equals aApnName, and current is "1". Non-Android
	 * or non-mobile clients always get true.
	 */
	public static boolean checkCurrentApnIsSpecifiedApn(Context context,
			String aApn, String aApnName) {
		if (!Client.ISANDROID) {
			return true;
		}
		if (!Client.IS_MOBILE) {
			return true;
		}

		final Uri PREFERRED_APN_URI = Uri
				.parse("content://telephony/carriers/preferapn");
		Cursor c = null;
		try {
			c = context.getContentResolver().query(PREFERRED_APN_URI, null,
					null, null, null);
			if (c == null || context == null) {
				Log.e("info", "出错了");
				return false;
			}
			c.moveToFirst();
			String _apn = null;
			String _name = null;
			String current = null;
			try {
				_apn = c.getString(c.getColumnIndex("apn"));
			} catch (Exception e) {
				return false;
			}
			if (_apn == null || _apn.equals("")) {
				return false;
			}
			_name = c.getString(c.getColumnIndex("name"));
			current = c.getString(c.getColumnIndex("current"));
			Log.e("info", "current PreferApn:" + _apn + "#" + _name + "#"
					+ current);
			if (_apn.equals(aApn) && _name != null && _name.equals(aApnName) && "1".equals(current)) {
				Log.e("info", "当前接入点为:" + aApnName + "#" + aApn + ",无需切换！");
				return true;
			}
		} catch (SQLException e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * Unlike the three-argument form, only the apn column is compared; name and current are just
	 * logged. An empty cursor is caught by moveToFirst and gives false.
	 */
	public static boolean checkCurrentApnIsSpecifiedApn(Context context,
			String aApn) {
		if (!Client.ISANDROID) {
			return true;
		}
		if (!Client.IS_MOBILE) {
			return true;
		}

		final Uri PREFERRED_APN_URI = Uri
				.parse("content://telephony/carriers/preferapn");
		Cursor c = null;
		try {
			c = context.getContentResolver().query(PREFERRED_APN_URI, null,
					null, null, null);
			if (c == null || context == null) {
				Log.e("info", "出错了");
				return false;
			}
			if (!c.moveToFirst()) {
				return false;
			}
			String _apn = c.getString(c.getColumnIndex("apn"));
			if (_apn == null || _apn.equals("")) {
				return false;
			}
			String _name = c.getString(c.getColumnIndex("name"));
			String current = c.getString(c.getColumnIndex("current"));
			Log.e("info", "current PreferApn:" + _apn + "#" + _name + "#"
					+ current);
			if (_apn.equals(aApn)) {
				Log.e("info", "当前接入点为:" + aApn + ",程序自动切换网络！");
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * A CONNECTED broadcast counts only after a CONNECTING broadcast for the same target APN. For
	 * example, CONNECTING then CONNECTED for sCurApn sets sIsConnected, while a CONNECTED alone
	 * leaves it unchanged.
	 */
	public static class DataStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.ANY_DATA_STATE".equals(action)) {
				final String state = intent.getStringExtra("state");
				final String apn = intent.getStringExtra("apn");
				Log.e("info", intent.getStringExtra("phoneName") + "#"
						+ intent.getStringExtra("state") + "#"
						+ intent.getStringExtra("apn") + "#"
						+ intent.getStringExtra("apnType"));
				if (sIsConnecting && "CONNECTED".equals(state)
						&& sCurApn.equals(apn)) {
					sIsConnected = true;
				} else {
					if ("CONNECTING".equals(state) && sCurApn.equals(apn)) {
						sIsConnected = false;
						sIsConnecting = true;
					}
				}
			}
		}
	};

	/**
	 * Any text of length 0 or 1, including the empty string for no active network, gives "2g"
	 * before the colon is looked for.
	 */
	public static String getNetWorkTypes(Context context) {
		String net_type = "2g";
		String t = ApnUtil.getNetworkTypeInfo(context);
		int gap = t.indexOf(":");
		if (t.length() <= 1) {
			return net_type;
		}
		int type = Integer.parseInt(t.substring(0, gap));

		// 1 and 0 match ConnectivityManager.TYPE_WIFI and TYPE_MOBILE. Any other type keeps the
		// "2g" default.
		if (type == 1) {// 判断是否连接上了wifi
			net_type = "wifi";
		} else if (type == 0) {// 若没有连接wifi就认为是流量了
			// 判断是2g还是3g网络
			int subType = Integer.parseInt(t.substring(gap + 1));
			switch (subType) {

			case TelephonyManager.NETWORK_TYPE_1xRTT:// 07 1xrtt网络
				net_type = "2g";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:// 04 CDMA网络
			case TelephonyManager.NETWORK_TYPE_EDGE:// 02 EDGE网络 2G网络
			case TelephonyManager.NETWORK_TYPE_GPRS:// 01 GPRS网络
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:// 00 未知网络
			case 16:
				// NETWORK_TYPE_GSM GSM网络
				net_type = "2g";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:// 06 EVDO-A网络 3G网络
			case TelephonyManager.NETWORK_TYPE_EVDO_0:// 05 EVDO网络 3G网络
				net_type = "3g";
				break;

			case TelephonyManager.NETWORK_TYPE_HSDPA:// 08 HSDPA网络 3G网络
				net_type = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:// 10 HSPA网络 3G网络
				net_type = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:// 09 HSUPA网络 3G网络
				net_type = "3g";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:// 03 UMTS网络 3G网络
				net_type = "3g";
				break;
			// Any subtype not listed above is reported as "2g".
			default:
				net_type = "2g";
			}
		}

		return net_type;

	}

	/***
	 * 获取当前联网类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkTypeInfo(Context context) {
		// Produces "type:subtype" from the active NetworkInfo, for example "1:0" on Wi-Fi, or an
		// empty string when there is no ConnectivityManager or no active network.
		StringBuffer sInfo = new StringBuffer();
		// 得到ConnectivityManager对象
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
		} else {
			NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo(); // 得到当前的网络(包括移动和wifi)
			if (activeNetInfo == null) {
			} else {
				sInfo.append(activeNetInfo.getType()).append(
						":" + activeNetInfo.getSubtype());
			}
		}
		return sInfo.toString();
	}

}
