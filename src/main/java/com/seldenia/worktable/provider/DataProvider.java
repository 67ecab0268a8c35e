/*
 * Sends one XML request through HttpInvoke and caches the response in a local table keyed by the
 * logged-in user, message name, version, column code and column depth. A caller passes the URL to
 * the constructor, then sets the message name, version, column code, column depth and post data
 * before calling execute, which reads all of them. execute returns cached bytes when caching is
 * on, retry is off and a row exists. Otherwise it posts the request, logs request and response
 * with their <msgdata> sections removed, records timing in start and end, and stores a response
 * whose rspcode is "0". The static helpers run the same kind of keyed query directly on the
 * DataCache table.
 */
package com.seldenia.worktable.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.system.net.ConnectionException;
import com.seldenia.system.net.HttpInvoke;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.db.DBHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * <PRE>
 * 根据传入的url请求数据，并按报文名称和栏目缓存响应。
 * </PRE>
 */
public class DataProvider {

    private String mMessageName;

    private byte[] mData;

    private String mColumnCode;

    private String mColumnDepth;

    private HttpInvoke mHttpInvoke;

    private Context mContext;

    /**
     * Version used as the cache key when reading and as the new version when writing; set through
     * setMessageVersion.
     */
    private String cacheVersion;

    /**
     * When false, execute neither reads nor writes the cache.
     */
    private boolean mEnableCache = true;

    /**
     * While true, which is the default, execute skips the cache read and always goes to the
     * network.
     */
    private boolean mRetry = true;

    /**
     * Wall-clock times taken around the request in execute; BaseService reads them through
     * getStart and getEnd.
     */
    private long start;

    private long end;

    /**
     * :Default constructor.
     *
     * @param aUrl
     * @param aContext
     */
    public DataProvider(String aUrl, Context aContext) {
        mContext = aContext;
        mHttpInvoke = new HttpInvoke();

        // A null or empty URL leaves host, port and path unset on HttpInvoke. The array from
        // parseUrl is read as host, port and path, in that order.
        if (aUrl != null && !aUrl.equals("")) {
            String[] headers = HttpInvoke.parseUrl(aUrl);
            mHttpInvoke.setHost(headers[0]);
            mHttpInvoke.setPort(headers[1]);
            mHttpInvoke.setUrl(headers[2]);
        }
        setTimeOut(15000);
    }

    /**
     * @param aKey
     * @param aValue
     */
    public void addHttpHeader(String aKey, String aValue) {
        mHttpInvoke.addHttpHead(aKey, aValue);
    }

    /**
     * @param aData
     */
    public void setPostData(byte[] aData) {
        mHttpInvoke.setPostData(aData);
    }

    public boolean hasCacheData() {
        // The name, version, column code and depth fields must be set first, since they form the
        // lookup key.
        byte[] data = DBHelper.getInstance(mContext).selectData(mMessageName, cacheVersion, mColumnCode,
                mColumnDepth);

        if (data != null) {
            return true;
        }

        return false;
    }

    /**
     * @return
     */
    public int execute() throws ConnectionException, IOException, XmlPullParserException {
        byte[] data = null;

        // Any exception from the lookup is swallowed and data stays null, so execute falls back to
        // the network.
        if (mEnableCache) {
            try {
                if (!mRetry)
                    data = DBHelper.getInstance(mContext)
                            .selectData(mMessageName, cacheVersion, mColumnCode, mColumnDepth);
            } catch (Exception e) {
            }
        }

        if (data != null) {
            try {
                mData = data;
                // The UTF-8 decode only feeds the log; mData already holds the cached bytes.
                String msg = new String(mData, "utf-8");
                FileManager.log(mMessageName + "<>" + cacheVersion + ">读取缓存数据:" + msg);
            } catch (Exception e) {
            }
        } else {

            // Error-log requests are not written to the request log.
            if (mMessageName.startsWith("senderrorlog")) {
                String postData = mHttpInvoke.getPostData();
                int start = postData.indexOf("<satisfaction>");
                if (start != -1) {
                    // 14 is the length of "<satisfaction>", so the substring starts just after the
                    // opening tag.
                    postData.substring(start + 14, postData.indexOf("</satisfaction>"));
                }
            } else {
                String postData = mHttpInvoke.getPostData();
                int start = postData.indexOf("<msgdata>");
                int end = postData.indexOf("</msgdata>");
                // <msgdata> parts are left out of the logged request
                while (start != -1 && end != -1) {
                    // end + 10 takes in the 10-character closing tag. For
                    // "<a><msgdata>x</msgdata></a>", start=3 and end=13, so "<msgdata>x</msgdata>"
                    // is cut out and "<a></a>" remains. replace removes every identical copy of
                    // that section, and the loop expects each opening tag to come before its
                    // closing one.
                    String result = postData.substring(start, end + 10);
                    postData = postData.replace(result, "");
                    start = postData.indexOf("<msgdata>");
                    end = postData.indexOf("</msgdata>");
                    Log.i("info", "request msgdata=" + result);
                }

                FileManager.log(mMessageName + "请求报文:" + postData);
            }

            // These assignments write the start and end fields; the locals declared below shadow
            // those fields only after this point.
            start = System.currentTimeMillis();
            mHttpInvoke.invoke();
            mHttpInvoke.close();
            mData = mHttpInvoke.getResponseData();
            end = System.currentTimeMillis();

            // The same stripping as for the request is applied to a decoded copy, while mData
            // keeps the full response.
            String postData = new String(mData, "utf-8");
            int start = postData.indexOf("<msgdata>");
            int end = postData.indexOf("</msgdata>");
            // <msgdata> parts are left out of the logged response
            while (start != -1 && end != -1) {
                String result = postData.substring(start, end + 10);
                postData = postData.replace(result, "");
                start = postData.indexOf("<msgdata>");
                end = postData.indexOf("</msgdata>");
                Log.i("info", "response msgdata=" + result);
            }

            // Error-log responses go to their own file through the three-argument log call.
            if (mMessageName.startsWith("senderrorlog"))
                FileManager.log("senderrorlogrsp.txt", mMessageName + "响应报文:" + postData, false);
            else
                FileManager.log(mMessageName + "响应报文:" + postData);

            if (mEnableCache) {
                TreeNodes nodes = new TreeNodes();
                nodes.Byte2Nodes(mData);
                String code = nodes.getTreeNode("ecity.result.rspcode");
                // Only a response whose ecity.result.rspcode is "0" is cached. Calling equals on
                // the literal also covers a missing code.
                if ("0".equals(code)) {
                    // The version currently stored selects the row to overwrite, and cacheVersion
                    // is written as its new version.
                    String messageVersion = DBHelper.getInstance(mContext).getDataVersion(mMessageName, mColumnCode,
                            mColumnDepth);
                    DBHelper.getInstance(mContext).updateData(mMessageName, mColumnCode, mColumnDepth, mData,
                            messageVersion, cacheVersion);
                }
            }
        }

        // Every path that doesn't throw returns 0, which BaseService.getData treats as success.
        return 0;
    }

    /**
     * Updates the cached row of the given version, or inserts a new one when none matched.
     *
     * @param aMessageName
     * @param aColumnCode
     * @param aColumnDepth
     * @param aData
     * @param messageVersion
     * @param aNewMessageVersion
     * @param aContext
     */
    private static int updateData(String aMessageName, String aColumnCode, String aColumnDepth, byte[] aData,
            String messageVersion, String aNewMessageVersion, Context aContext) {

        int count = 0;

        try {
            StringBuffer where = new StringBuffer();

            where.append("number").append("=?");
            where.append(" and ").append("ecid").append("=?");
            where.append(" and ").append("messageversion").append("=?");
            where.append(" and ").append("messagename").append("=?");
            where.append(" and ").append("columncode").append("=?");
            where.append(" and ").append("columndepth").append("=?");

            // String.valueOf turns a null argument into the text "null".
            String[] whereArgs = new String[] { String.valueOf(SharedPreUtil.getUserNumber(aContext)),
                    String.valueOf(SharedPreUtil.getUserEcid(aContext)), String.valueOf(messageVersion),
                    String.valueOf(aMessageName), String.valueOf(aColumnCode), String.valueOf(aColumnDepth) };

            ContentValues cv = new ContentValues();
            // The payload is stored as UTF-8 text, not as raw bytes.
            cv.put("data", new String(aData, "utf-8"));
            cv.put("messageversion", aNewMessageVersion);

            SQLiteDatabase db = DBHelper.getInstance(aContext).getMessageWritableDatabase();

            count = db.update("DataCache", cv, where.toString(), whereArgs);
            cv.clear();
            // No row matched the old version, so a new row is inserted with the full key. count
            // stays 0 in that case.
            if (count == 0) {
                ContentValues cv1 = new ContentValues();
                cv1.put("number", SharedPreUtil.getUserNumber(aContext));
                cv1.put("ecid", SharedPreUtil.getUserEcid(aContext));
                cv1.put("data", new String(aData, "utf-8"));
                cv1.put("messageversion", aNewMessageVersion);
                cv1.put("messagename", aMessageName);
                cv1.put("columncode", aColumnCode);
                cv1.put("columndepth", aColumnDepth);

                db.insert("DataCache", null, cv1);
                cv1.clear();
            }

            db.close();
        } catch (Exception e) {
            // Failures are only logged, and the count reached so far is returned.
            FileManager.log(e);
        }

        return count;
    }

    /**
     * @param aMessageName
     * @param aMessageVersion
     * @param aColumnCode
     * @param aColumnDepth
     * @param aContext
     * @return
     */
    public static byte[] selectData(String aMessageName, String aMessageVersion, String aColumnCode,
            String aColumnDepth, Context aContext) {
        byte[] data = null;
        String[] columns = new String[] { "data" };

        StringBuffer where = new StringBuffer();

        where.append("number").append("=?");
        where.append(" and ").append("ecid").append("=?");
        where.append(" and ").append("messagename").append("=?");
        where.append(" and ").append("messageversion").append("=?");
        where.append(" and ").append("columncode").append("=?");
        where.append(" and ").append("columndepth").append("=?");

        String[] whereArgs = new String[] { String.valueOf(SharedPreUtil.getUserNumber(aContext)),
                String.valueOf(SharedPreUtil.getUserEcid(aContext)), String.valueOf(aMessageName),
                String.valueOf(aMessageVersion), String.valueOf(aColumnCode), String.valueOf(aColumnDepth) };

        SQLiteDatabase db = DBHelper.getInstance(aContext).getMessageReadableDatabase();
        Cursor cursor = db.query("DataCache", columns, where.toString(), whereArgs, null, null, null);

        if (cursor != null) {

            // Only the first matching row is read; when there is none, null is returned.
            if (cursor.moveToNext()) {
                byte[] refresh = cursor.getBlob(cursor.getColumnIndex("data"));
                // The blob is copied into a fresh array before the cursor is closed.
                data = new byte[refresh.length];
                System.arraycopy(refresh, 0, data, 0, refresh.length);
            }
            cursor.close();
        }

        db.close();

        return data;
    }

    /**
     * Returns the messageversion of the first row that matches user, message name, column code and
     * depth, whatever its version, or "" when no row exists.
     */
    public static String getDataVersion(String aMessageName, String aColumnCode, String aColumnDepth, Context aContext) {

        String ver = "";

        String[] columns = new String[] { "messageversion" };

        StringBuffer where = new StringBuffer();

        where.append("number").append("=?");
        where.append(" and ").append("ecid").append("=?");
        where.append(" and ").append("messagename").append("=?");
        where.append(" and ").append("columncode").append("=?");
        where.append(" and ").append("columndepth").append("=?");

        String[] whereArgs = new String[] { String.valueOf(SharedPreUtil.getUserNumber(aContext)),
                String.valueOf(SharedPreUtil.getUserEcid(aContext)), String.valueOf(aMessageName),
                String.valueOf(aColumnCode), String.valueOf(aColumnDepth) };

        SQLiteDatabase db = DBHelper.getInstance(aContext).getMessageReadableDatabase();
        Cursor cursor = db.query("DataCache", columns, where.toString(), whereArgs, null, null, null);
        if (cursor != null) {

            if (cursor.moveToNext()) {
                ver = cursor.getString(0);
            }
            cursor.close();
        }

        db.close();

        return ver;

    }

    /**
     * @return the start
     */
    public long getStart() {
        return start;
    }

    /**
     * @param start
     *            the start to set
     */
    public void setStart(long start) {
        this.start = start;
    }

    /**
     * @return the end
     */
    public long getEnd() {
        return end;
    }

    /**
     * @param end
     *            the end to set
     */
    public void setEnd(long end) {
        this.end = end;
    }

    /**
     * @param aValue
     */
    public void setEnableCache(boolean aValue) {
        mEnableCache = aValue;
    }

    /**
     * @return the instance
     */
    public HttpInvoke getHttpInvoke() {
        return mHttpInvoke;
    }

    /**
     * @return the data
     */
    public byte[] getData() {
        return mData;
    }

    /**
     * @param aValue
     */
    public void setMessageName(String aValue) {
        mMessageName = aValue;
    }

    public String getMessageName() {
        return mMessageName;
    }

    /**
     * @param aValue
     */
    public void setMessageVersion(String aValue) {
        cacheVersion = aValue;
    }

    public String getMessageVersion() {
        return cacheVersion;
    }

    /**
     * @param aValue
     */
    public void setColumnCode(String aValue) {
        mColumnCode = aValue;
    }

    public String getColumnCode() {
        return mColumnCode;
    }

    /**
     * @param aValue
     */
    public void setColumnDepth(String aValue) {
        mColumnDepth = aValue;
    }

    public String getColumnDepth() {
        return mColumnDepth;
    }

    /**
     * execute reads this flag: false lets it serve a cached response.
     */
    public boolean ismRetry() {
        return mRetry;
    }

    /**
     * @param mRetry the mRetry to set
     */
    public void setmRetry(boolean mRetry) {
        this.mRetry = mRetry;
    }

    public void setTimeOut(int time) {
        // Does nothing until HttpInvoke exists; the constructor calls this with 15000 right after
        // creating it.
        if (mHttpInvoke != null) {
            mHttpInvoke.setM_timeout(time);
        }
    }

}
