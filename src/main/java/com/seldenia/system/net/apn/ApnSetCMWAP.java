package com.seldenia.system.net.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.seldenia.worktable.model.Client;

/**
 * Finds or adds a "cmwap" APN row (proxy Client.PROXYHOST, port Client.PROXYPORT) in the telephony
 * carriers provider and makes it the preferred APN. Mirrors ApnSetCMNET; it only writes settings.
 */
public class ApnSetCMWAP {
    private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");

    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    private static ApnSetCMWAP apnSet = null;
    private Context context;

    private ApnSetCMWAP(Context context) {
        this.context = context;
    }

    /**
     * Lazy singleton: the Context from the first call is kept, like ApnSetCMNET.getApnSet.
     */
    public static ApnSetCMWAP getApnSet(Context context) {
        if (apnSet == null) {
            apnSet = new ApnSetCMWAP(context);
        }
        return apnSet;
    }

    /**
     * 如果没有中国移动cmwap apn则添加，然后将其设为默认apn
     */
    public static void getApnIsCMWap(Context context) throws Exception {
        ApnSetCMWAP apn = ApnSetCMWAP.getApnSet(context);
        apn.setCmwapAPN();
    }

    public void setCmwapAPN() throws Exception {
        Log.e("info", "set cmwap apn");
        int id = checkAPN();
        if (id == -1) {
            id = InsetAPN();
        }
        if (id == -1) {
            throw new Exception("inserting cmwap apn failed");
        }
        setDefaultApn(id);
    }

    /**
     * @return 已经设置的中国移动cmwap apn的ID,若没有，则返回 -1
     */
    public int checkAPN() {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(APN_TABLE_URI, new String[] { "_id" },
                    "name=? and apn=? and current=?", new String[] { "中国移动CMWAP", "cmwap", "1" }, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        }
        catch (SQLException e) {
        }
        finally {
            if (c != null)
                c.close();
        }
        return -1;
    }

    /**
     * @return 新增apn的ID,失败返回 -1
     */
    public int InsetAPN() {
        String numeric = getSimOperator();
        ContentValues values = new ContentValues();
        values.put("name", "中国移动CMWAP");
        values.put("apn", "cmwap");
        values.put("proxy", Client.PROXYHOST);
        values.put("port", Client.PROXYPORT);
        values.put("mcc", numeric.substring(0, Math.min(3, numeric.length())));
        values.put("mnc", numeric.substring(Math.min(3, numeric.length())));
        values.put("numeric", numeric);
        values.put("type", "default");
        values.put("current", "1");

        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        int id = -1;
        try {
            Uri newRow = resolver.insert(APN_TABLE_URI, values);
            if (newRow != null) {
                c = resolver.query(newRow, new String[] { "_id" }, null, null, null);
                if (c != null && c.moveToFirst()) {
                    id = c.getInt(0);
                    Log.i("info", "New ID: " + id + ": Inserting new APN succeeded!");
                }
            }
        }
        catch (Exception e) {
            // 插入失败时返回 -1
        }
        finally {
            if (c != null)
                c.close();
        }
        return id;
    }

    private String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperator();
    }

    public boolean setDefaultApn(int id) {
        ContentValues values = new ContentValues();
        values.put("apn_id", id);
        try {
            return context.getContentResolver().update(PREFERRED_APN_URI, values, null, null) > 0;
        }
        catch (SQLException e) {
            // 设置失败时返回 false
            return false;
        }
    }
}
