// Stand-in for the phone maker's data-connection helper ConnectByAp: makes the given carriers row
// the preferred APN and waits for the mobile data connection to come up.
package oms.dataconnection.helper.v15;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

public class ConnectByAp {
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	private Context context;

	public ConnectByAp(Context context) {
		this.context = context;
	}

	/**
	 * @return true once the mobile network is connected within timeout ms; false if the APN
	 *         could not be selected or the wait timed out.
	 */
	public boolean connect(int apId, int timeout) {
		ContentValues values = new ContentValues();
		values.put("apn_id", apId);
		try {
			context.getContentResolver().update(PREFERRED_APN_URI, values, null, null);
		} catch (RuntimeException e) {
			Log.e("info", "select ap " + apId + " failed: " + e);
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		long end = System.currentTimeMillis() + timeout;
		try {
			while (true) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected()) {
					return true;
				}
				if (System.currentTimeMillis() >= end) {
					return false;
				}
				Thread.sleep(500);
			}
		} catch (InterruptedException e) {
			return false;
		}
	}
}
