// Stand-in for the WLAN portal's login SDK class of the same name: it never signs in; every request
// is answered by the broadcast the SDK would send, carrying a failure/not-signed-in result.
package com.zentezo.g3wlan.client;

import android.content.Context;
import android.content.Intent;

public class CMCCWLANAuthenticator {
	private static CMCCWLANAuthenticator instance;
	private Context context;

	public static synchronized CMCCWLANAuthenticator getInstance() {
		if (instance == null) {
			instance = new CMCCWLANAuthenticator();
		}
		return instance;
	}

	public void initContext(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Nobody is ever signed in through this stand-in. */
	public static boolean checkIsLoginned() {
		return false;
	}

	public void login(String userName, String password, int type) {
		Intent intent = newIntent("com.zentezo.g3wlan.client.LOGIN");
		intent.putExtra("loginResult", -1);
		intent.putExtra("loginFailedReason", "未登录");
		context.sendBroadcast(intent);
	}

	public void logout() {
		Intent intent = newIntent("com.zentezo.g3wlan.client.LOGOUT");
		intent.putExtra("logoutResult", false);
		intent.putExtra("logoutFailedReason", "未登录");
		context.sendBroadcast(intent);
	}

	public void requestPassword(String phoneNumber) {
		Intent intent = newIntent("com.zentezo.g3wlan.client.REQUEST_PASSWORD");
		intent.putExtra("requestPwdResult", -1);
		context.sendBroadcast(intent);
	}

	private Intent newIntent(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		return intent;
	}
}
