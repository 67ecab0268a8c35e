package com.zentezo.wlan.client.thirdpart;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class CMCCWLANHandler {
	
	/** TAG */
	private static final String TAG = CMCCWLANHandler.class.getSimpleName();
	
	private static final String CMCC = "CMCC";
	private static final String CMCC_EDU = "CMCC-EDU";
	private static final String CMCC_AUTO = "CMCC-AUTO";
	private static final String G3WLAN_PACKAGE = "com.zentezo.g3wlan.client";
	private static final String EASY_PACKAGE = "com.zentezo.g3wlan.client.smart";
	private static final long EASY_VERSION_CODE = 201231;
	private static final long G3WLAN_VERSION_CODE = 621231;
	private static final long G3WLAN_VERSION_CODE_2 = 2012000000;
	
	private Context mContext;
	
	public CMCCWLANHandler(Context context) {
		mContext = context;
	}
	
	/**
	 * Query whether the WLAN software for the given CMCC ssid is installed.
	 * 
	 * @param ssid
	 * @return Values: <br>
	 * 1 if CMCC WLAN Service software is installed; <br>
	 * -1 if the ssid is not a CMCC ssid; <br>
	 * else return 0. 
	 */
	public int isCMCCInstalled(String ssid) {
		
		int result = Constant.RESULT_PARAM_INVALID;
		// CMCC-AUTO and CMCC-EDU accept only the G3WLAN package, while plain CMCC accepts either
		// package. Any other ssid, including null, gives -1.
		if (CMCC_AUTO.equals(ssid) || CMCC_EDU.equals(ssid)) {
			result = isAppInstalled(G3WLAN_PACKAGE) ?
					Constant.RESULT_INSTALLED : Constant.RESULT_NOT_INSTALLED;
			
		} else if (CMCC.equals(ssid)) {
			result = (isAppInstalled(G3WLAN_PACKAGE) 
					|| isAppInstalled(EASY_PACKAGE))
					? Constant.RESULT_INSTALLED : Constant.RESULT_NOT_INSTALLED;
			
		} else {
			result = Constant.RESULT_PARAM_INVALID;
		}
		return result;
	}
	
	/**
	 * To connect CMCC.
	 * @param ssid "CMCC", "CMCC-EDU" or "CMCC-AUTO".
	 */
	public void connectCMCC(String ssid) {
		
		int easyVersionCode = -1;
		int g3VersionCode = -1;
		
		if (CMCC_AUTO.equals(ssid) || CMCC_EDU.equals(ssid)) {
			g3VersionCode = getAppVersionCode(G3WLAN_PACKAGE);
			
		} else if (CMCC.equals(ssid)) {
			// For plain CMCC the EASY package is checked first. G3WLAN is looked up only when EASY
			// is absent, so when both are installed EASY handles the call.
			easyVersionCode = getAppVersionCode(EASY_PACKAGE);
			if (easyVersionCode == -1) {	// EasyWLAN is not installed
				g3VersionCode = getAppVersionCode(G3WLAN_PACKAGE);
			}
		}
		Log.i(TAG, "G3WLAN versionCode=" + g3VersionCode);
		Log.i(TAG, "EASYWLAN versionCode=" + easyVersionCode);
		// If neither package was found, both codes stay -1 and nothing is started.
		if (g3VersionCode != -1) {
			
			// Codes up to 621231 and from 2012000000 upward both open the launcher activity. Only
			// codes strictly between them get the service intent.
			if (g3VersionCode <= G3WLAN_VERSION_CODE) {
				startOldVersion(G3WLAN_PACKAGE);
				
			} else if (g3VersionCode < G3WLAN_VERSION_CODE_2) {	// between two newer-version
				startNewVersion(ssid, Constant.ACTION_G3WLAN_SERVICE);
				
			} else {
				startOldVersion(G3WLAN_PACKAGE);
			}
			
		} else if (easyVersionCode != -1) {
			
			if (easyVersionCode <= EASY_VERSION_CODE) {
				startOldVersion(EASY_PACKAGE);
				
			} else {
				startNewVersion(ssid, Constant.ACTION_EASY_SERVICE);
			}
		}
	}
	
	public void downloadCMCCApp() {
		final String url = "http://203.0.113.58/downG3quayServlet?os=android&area=gd";
		startBrowser(url);
	}
	
	private void startBrowser(final String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(browserIntent);
	}
	
	private void startOldVersion(final String packageName) {
		Log.i(TAG, "startOldVersion " + packageName);
		PackageManager pm = mContext.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			Log.w(TAG, "No launch intent for " + packageName);
			return;
		}
		// NEW_TASK lets startActivity work from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}
	
	private void startNewVersion(final String ssid, final String action) {
		Intent intent = new Intent(action);
		// The target package follows the action, so the request only reaches the app that owns
		// that service action.
		intent.setPackage(Constant.ACTION_G3WLAN_SERVICE.equals(action) ? G3WLAN_PACKAGE : EASY_PACKAGE);
		intent.putExtra(Constant.EXTRA_FLAG_3RDPART, true);
		intent.putExtra(Constant.EXTRA_SSID, ssid);
		intent.putExtra(Constant.EXTRA_CALLER_ID, mContext.getPackageName());
		mContext.startService(intent);
	}
	
	/**
	 * Returns -1 when no installed package has this name. connectCMCC treats -1 as absent.
	 */
	private int getAppVersionCode(final String packageName) {
		PackageManager pm = mContext.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			String name = p.packageName;
			if (packageName.equals(name)) {
				return p.versionCode;
			}
		}
		return -1;
	}
	
	/**
	 * A package counts as installed only if it has a launcher activity, unlike getAppVersionCode,
	 * which scans every installed package.
	 */
	private boolean isAppInstalled(final String packageName) {
		PackageManager pm = mContext.getPackageManager();
		
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		return apps != null && apps.size() > 0;
	}
	
}
