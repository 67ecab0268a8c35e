// Stand-in for the phone maker's data-connection helper QueryApList: lists the access points of the
// current SIM from the telephony carriers provider. Type is "wap" for *wap APNs, else "internet".
package oms.dataconnection.helper.v15;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class QueryApList {
	private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");

	private Context context;
	private List<Integer> ids = new ArrayList<Integer>();
	private List<String> types = new ArrayList<String>();

	public QueryApList(Context context) {
		this.context = context;
	}

	/** Reloads the list and returns its size; getApType/getApId index into it. */
	public int getApSize() {
		ids.clear();
		types.clear();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(APN_TABLE_URI, new String[] { "_id", "apn" },
					"current=?", new String[] { "1" }, null);
			while (c != null && c.moveToNext()) {
				String apn = c.getString(1);
				ids.add(c.getInt(0));
				types.add(apn != null && apn.toLowerCase().endsWith("wap") ? "wap" : "internet");
			}
		} catch (RuntimeException e) {
			Log.e("info", "query ap list failed: " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ids.size();
	}

	public String getApType(int index) {
		return types.get(index);
	}

	public int getApId(int index) {
		return ids.get(index);
	}
}
