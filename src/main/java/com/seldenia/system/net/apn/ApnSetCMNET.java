/*
 * Makes sure the phone's telephony carriers provider holds an APN named 中国移动CMNET with apn
 * "cmnet", and makes it the preferred APN. getApnIsCMNET reaches a shared single instance and
 * calls setCmnetAPN, which looks for a matching row through checkAPN and isApnExisted. If none is
 * found, it inserts one through InsetAPN and addNewApn, then passes the row id to SetDefaultAPN.
 * The fields apnd_id and phoneSettedApnID carry these ids between calls, and getDefaultAPN also
 * rewrites phoneSettedApnID. The helpers isCurretApn and getNetWorkType report whether the
 * preferred APN is that entry and which network is connected.
 */
package com.seldenia.system.net.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ApnSetCMNET {
    // 获得手机的APN列表
    private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");

    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Id of the row inserted by the last InsetAPN call; addNewApn sets it to -1 when the insert
     * fails.
     */
    private int apnd_id = 0;
    /**
     * Id of the matching APN that checkAPN found, or -1 when none was found.
     */
    private int phoneSettedApnID = -1;

    private static ApnSetCMNET apnSet = null;
    private Context context;

    private ApnSetCMNET(Context context) {
        this.context = context;
    }

    /**
     * The first caller's Context is kept for the life of the instance; later Context arguments are
     * ignored once the instance exists.
     */
    public static ApnSetCMNET getApnSet(Context context) {
        if (apnSet == null) {
            apnSet = new ApnSetCMNET(context);

        }
        return apnSet;
    }

    /**
     * 如果没有中国移动cmnet apn则添加，然后将其设为默认apn
     */
    public static void getApnIsCMNET(Context context) throws Exception {
        ApnSetCMNET apn = ApnSetCMNET.getApnSet(context);
        apn.setCmnetAPN();
    }

    public void setCmnetAPN() throws Exception {
        Log.e("info", "set cmnet apn");
        // An existing matching row is reused, so repeated calls do not add duplicate APN rows.
        if ((phoneSettedApnID = checkAPN()) != -1) {
            SetDefaultAPN(phoneSettedApnID);
        }
        else {
            InsetAPN();
            // apnd_id is -1 when the insert failed, and that is reported as an exception.
            if (apnd_id == -1) {
                throw new Exception("inserting cmnet apn failed");
            }
            SetDefaultAPN(apnd_id); // 把新增加的cmnet设置为默认的apn
        }
    }

    /**
     * 检测已经设置的中国移动cmnet apn
     * @return 返回已经设置的中国移动cmnet apn的ID,若没有，则返回 -1;
     */
    public int checkAPN() {
        // Only name, apn and current are compared by isApnExisted; the mcc, mnc and numeric set
        // here do not affect the match.
        ApnNode checkApn = new ApnNode();
        checkApn.setName("中国移动CMNET");
        checkApn.setApn("cmnet");
        checkApn.setMcc(getMCC());
       checkApn.setMnc(getMNC());
        checkApn.setNumeric(getSimOperator());
        checkApn.setCurrent("1");

       return isApnExisted(checkApn);

    }

    public void InsetAPN() throws Exception {

        ApnNode checkApn = new ApnNode();
        checkApn.setName("中国移动CMNET");
        checkApn.setApn("cmnet");
        checkApn.setMcc(getMCC());
        checkApn.setMnc(getMNC());
        checkApn.setNumeric(getSimOperator());
        // These two model strings get type "default,supl" and no credentials; every other model
        // gets type "default" with user and password "card".
        if ("GT-I9108".equals(Build.MODEL) || "GT-I9018".equals(Build.MODEL)) {
            checkApn.setType("default,supl");
        }
        else {
            checkApn.setType("default");
            checkApn.setUser("card");
            checkApn.setPassword("card");
        }
        checkApn.setCurrent("1");
        // The result is stored in the field rather than returned, so setCmnetAPN must read apnd_id
        // right after this call.
        apnd_id = addNewApn(checkApn);
    }

    public int addNewApn(ApnNode apnNode) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        Cursor c = null;
        int id = -1;

        values.put("name", apnNode.getName());
        values.put("apn", apnNode.getApn());
        values.put("proxy", apnNode.getProxy());
        values.put("port", apnNode.getPort());
        values.put("user", apnNode.getUser());
        values.put("password", apnNode.getPassword());
        values.put("mcc", apnNode.getMcc());
        values.put("mnc", apnNode.getMnc());
        values.put("numeric", apnNode.getNumeric());
        values.put("type", apnNode.getType());
        values.put("current", apnNode.getCurrent());

        try {
            // The provider returns the new row's URI, and querying that URI gives back the single
            // row so its _id can be read.
            Uri newRow = resolver.insert(APN_TABLE_URI, values);
            if (newRow != null) {
                c = resolver.query(newRow, null, null, null, null);
                int idIndex = c.getColumnIndex("_id");
                c.moveToFirst();
                // The id is read with getShort, so it goes through a 16-bit value before it is
                // widened to int.
                id = c.getShort(idIndex);

                Log.i("info", "New ID: " + id + ": Inserting new APN succeeded!");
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

    private String getMCC() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String prodi = tm.getSimOperator();
        // The SIM operator string is the 3-digit MCC followed by the MNC, so "12345" gives mcc
        // "123". Without a SIM the string is empty, and so are mcc and mnc.
        String mccNo = prodi.substring(0, Math.min(3, prodi.length()));
        return mccNo;
    }

    private String getMNC() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String numeric = tm.getSimOperator();
        // The MNC is everything after the first three characters, so "12345" gives "45". A string
        // of three or fewer characters gives "".
        String mnc = numeric.substring(Math.min(3, numeric.length()), numeric.length());
        return mnc;
    }

    private String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String SimOperator = tm.getSimOperator();
        return SimOperator;
    }

    public void SetDefaultAPN(int id) {
        // The boolean result of setDefaultApn is not checked, so the steps below run even if the
        // update did not take effect.
        this.setDefaultApn(id);

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Asks for the mobile network with feature "*" after the preferred APN has changed.
        connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "*");
        Cursor mCursor = null;
        try {
            mCursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
            int mcursorCount = mCursor.getCount();
            mCursor.moveToFirst();
            for (int i = 0; i < mcursorCount; i++) {
                // Column 1 of each preferred-APN row is only logged; nothing is returned from this
                // loop.
                String str = mCursor.getString(1);
                Log.e("----------------", str);
                mCursor.moveToNext();
            }
            return;
        }
        catch (SQLException e) {
            return;
        }
        finally {
            if (mCursor != null)
                mCursor.close();
        }
    }

    public boolean setDefaultApn(int id) {
        boolean res = false;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The preferapn URI is written with an apn_id column that names the row to prefer.
        values.put("apn_id", id);
        Cursor c = null;
        try {
            resolver.update(PREFERRED_APN_URI, values, null, null);
            c = resolver.query(PREFERRED_APN_URI, new String[] { "name", "apn" }, "id=" + id, null, null);
            // res shows only that the query returned a cursor, not that a row with this id exists;
            // for example, an empty cursor still gives true.
            if (c != null) {
                res = true;
            }
        }
        catch (SQLException e) {
            // 设置失败时返回 false
        }
        finally {
            if (c != null)
                c.close();
        }
        return res;
    }

    private ConnectivityManager getConnectManager() {
        ConnectivityManager m_ConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return m_ConnectivityManager;
    }

    public int getNetWorkType() {
        // -1 means no connectivity service or no available, connected active network; otherwise it
        // is the ConnectivityManager type constant of the active network.
        int Type = -1;
        if (getConnectManager() != null) {
            NetworkInfo mNetworkInfo = getConnectManager().getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {
                Type = mNetworkInfo.getType();
            }
        }
        return Type;
    }

    public boolean isCurretApn() {
        ApnNode apnNode = new ApnNode();
        apnNode.setName("中国移动CMNET");
        apnNode.setApn("cmnet");
        apnNode.setMcc(getMCC());
        apnNode.setMnc(getMNC());
        apnNode.setNumeric(getSimOperator());
        ApnNode chckApnNode = getDefaultAPN();
        // getDefaultAPN lowercases apn, so a stored "CMNET" still matches "cmnet", but the name
        // must match exactly.
        return apnNode.getApn().equals(chckApnNode.getApn()) && apnNode.getName().equals(chckApnNode.getName());

    }

    public ApnNode getDefaultAPN() {
        String id = "";
        String name = "";
        String apn = "";
        String proxy = "";
        String port = "";

        String mcc = "";
        String mnc = "";
        String numberic = "";
        ApnNode apnNode = new ApnNode();
        Cursor mCursor = null;
        try {
            mCursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
            if (mCursor == null) {
                return null;
            }
            // Every row overwrites the locals, so when the cursor holds several rows the last one
            // is returned.
            while (mCursor != null && mCursor.moveToNext()) {
                id = mCursor.getString(mCursor.getColumnIndex("_id")); // 手机的id
                name = mCursor.getString(mCursor.getColumnIndex("name"));
                apn = mCursor.getString(mCursor.getColumnIndex("apn")).toLowerCase();
                proxy = mCursor.getString(mCursor.getColumnIndex("proxy")); // ip
                port = mCursor.getString(mCursor.getColumnIndex("port")); // port
                mcc = mCursor.getString(mCursor.getColumnIndex("mcc"));
                mnc = mCursor.getString(mCursor.getColumnIndex("mnc"));
                numberic = mCursor.getString(mCursor.getColumnIndex("numeric"));
            }

        }
        catch (SQLException e) {
            // 查询失败时使用已读取的值
        }
        finally {
            if (mCursor != null)
                mCursor.close();
        }
        // This overwrites the field that setCmnetAPN also writes. With no rows, id stays "" and
        // the field is set to -1.
        phoneSettedApnID =  id.length() == 0 ? -1 : Integer.valueOf(id);
        apnNode.setName(name);
        apnNode.setApn(apn);
        apnNode.setProxy(proxy);
        apnNode.setPort(port);
        apnNode.setMcc(mcc);
        apnNode.setMnc(mnc);
        apnNode.setNumeric(numberic);
        return apnNode;
    }

    public int isApnExisted(ApnNode apnNode) {
        int apnID = -1;
        int id = -1;
        String name = "";
        String apn = "";
        String current = "";
        Cursor mCursor = null;
        try {
            mCursor = context.getContentResolver().query(APN_TABLE_URI, null, null, null, null);
            // The scan stops at the first row whose name, apn and current all match; current must
            // be the string "1" when called from checkAPN.
            while (mCursor != null && mCursor.moveToNext()) {
                id = mCursor.getShort(mCursor.getColumnIndex("_id"));
                name = mCursor.getString(mCursor.getColumnIndex("name"));
                apn = mCursor.getString(mCursor.getColumnIndex("apn"));
                current = mCursor.getString(mCursor.getColumnIndex("current"));
                if (apnNode.getName().equals(name) && apnNode.getApn().equals(apn)
                        && apnNode.getCurrent().equals(current)) {
                    apnID = id;
                    return apnID;
                }
            }
        }
        catch (SQLException e) {
        }
        finally {
            if (mCursor != null)
                mCursor.close();
            // 任何异常都被忽略，返回已找到的ID
            return apnID;
        }
    }

}
