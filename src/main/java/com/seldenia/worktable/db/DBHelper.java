/*
 * Persists the client's local data in one SQLite database through a single shared helper: received
 * and notice messages, tracked items, saved login accounts, the enterprise list, per-user app
 * entries, cached column data and a local call log. Callers get the helper from getInstance, which
 * also records the Context that later methods use to read the current phone number, ecid and user
 * id from shared preferences; most queries scope rows by that number and ecid. Nearly every method
 * opens the database through SQLiteOpenHelper, does its work and closes the handle again, so no
 * connection is held between calls. A message payload is kept either inline in msgdata or as a
 * file path in bak4 with a marker in msgdata, and insertAllMsg frees space by deleting the oldest
 * file-backed rows before it inserts.
 */
package com.seldenia.worktable.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.data.AccountInfo;
import com.seldenia.worktable.data.AppBean;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.data.ECInfo;
import com.seldenia.worktable.data.PhoneLog;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.service.MonitorService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 数据库访问类
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file, so an
	 * existing database created at a lower version goes through onUpgrade with newVersion 4.
	 */
	private final static String DATABASE_NAME = "WorkTableDB_v1.3";
	private final static int DATABASE_VERSION = 4;

	/**
	 * Five of these tables (userMsgTable, sendBox, sendSms, msg_notify, proceeding) share the
	 * template schema below, so the FIELD_ constants apply to all five.
	 */
	public static final String TABLE_MESSAGE = "userMsgTable";
	public static final String TABLE_ACCOUNT = "accounts";
	public static final String TABLE_SENDBOX = "sendBox";
	public static final String TABLE_SMS = "sendSms";
	public static final String TABLE_NOTIFY = "msg_notify";
	public static final String TABLE_PROCEEDING = "proceeding";
	public static final String TABLE_APPSTATUS="AppStatus";
	public static final String TABLE_EC_LIST="user_ec_list";
	public static final String TABLE_DATACACHE       = "DataCache";


	public static final String FIELD_ECID = "ecid";
	public static final String FIELD_NUMBER = "number";
	public static final String FIELD_USERID = "userid";
	public static final String FIELD_ECSERPID = "ecserpid";
	public static final String FIELD_ECSERPNAME = "ecserpname";
	public static final String FIELD_SIAPPID = "siappid";
	public static final String FIELD_SIAPPNAME = "siappname";
	public static final String FIELD_FUNCTION = "fuctionid";
	public static final String FIELD_DATETIME = "rcvtimestamp";
	public static final String FIELD_MSGTYPE = "msgtype";
	public static final String FIELD_MSGDATA = "msgdata";
	/**
	 * Column bak4 of the message schema holds the path of the file a payload was written to; when
	 * it is set, msgdata holds only the marker data or sdcard.
	 */
	public static final String FIELD_MSGDATA_DIR="bak4";
	public static final String FIELD_MSGPROCTYPE = "msgproctype";
	public static final String FIELD_BODYTYPE = "bodytype";
	public static final String FIELD_MSGTITLE = "msgtitle";
	public static final String FIELD_MSGMEMO = "msgmemo";
	public static final String FIELD_ID = "id";
	/**
	 * Column bak1 serves as the read state: the unread counters and getUnReadMsg treat 0 or NULL
	 * as unread, and queryAppUnReadMsg treats any other non-null value as read.
	 */
	public static final String FIELD_READED = "bak1";
	public static final String FIELD_MESSAGENAME="messagename";
	public static final String FIELD_MESSAGEVERSION="messageversion";
	public static final String FIELD_COLUMNCODE="columncode";
	public static final String FIELD_COLUMNDEPTH="columndepth";
	public static final String FIELD_DATA="data";
	
	/**
	 * Holds the expiry as a long produced by Long.parseLong or DateUtil.parseDate in insertAllMsg;
	 * deleteOverdueMsg removes rows whose value compares below DateUtil.getLongtime(), and rows
	 * left NULL never match.
	 */
	public static final String FIELD_MSGEXPTIME="bak3";//消息过期时间

	public static final String TABLE_LOCAL_ADDRESS_BOOK = "local_address_book";

	/**
	 * Generic expand_N columns of AppStatus: expand_0 holds the hot value that queryAllAppByStatus
	 * sorts on, expand_1 the node tree as text, expand_2 the group name and expand_3 the sort key
	 * that queryAllAppGroups orders by.
	 */
	public static final String FIELD_APPHOT = "expand_0";
	public static final String FIELD_APPNODE = "expand_1";
	public static final String FIELD_APPGROUP = "expand_2";
	public static final String FIELD_APPGROUP_SORT = "expand_3";
	/**
	 * The same column string as FIELD_APPHOT; in accounts it holds the IMSI that scopes saved
	 * logins, and onCreate also uses it to declare AppStatus's expand_0.
	 */
	public static final String FIELD_IMSI = "expand_0";

	public static final String FIELD_CONTENT = "bak2";
	public static final String FIELD_BIGLOGONAME = "biglogoname";
	public static final String FIELD_NAME = "name";

	/**
	 * Set when getInstance creates the instance; account methods use it to read the subscriber id,
	 * and most other methods use it to read the current phone number, ecid and user id from
	 * preferences.
	 */
	public static Context sContext;
	private static DBHelper sInstance;

	/**
	 * Column list shared by the five message-style tables. Only number is declared not null, so an
	 * insert into these tables without a number fails and returns -1. The bak columns are given
	 * meanings by the FIELD_ constants above.
	 */
	private static String template = "(_id integer primary key autoincrement,"
			+ "msgversion text null," + "number text not null,"
			+ "userid text null," + "ecserpid text null,"
			+ "ecserpname text  null," + "state text  null,"
			+ "siappid text  null," + "siappname text  null,"
			+ "fuctionid text  null," + "rcvtimestamp text null,"
			+ "msgid text  null," + "correlationid text null,"
			+ "msgtype text  null," + "msgproctype text null,"
			+ "msgtitle text null," + "msgmemo text null,"
			+ "msgicon text null," + "ecid text null,"
			+ "priority text null," + "bodytype text null,"
			+ "msgdata text null," + "msgcatolg text null,"
			+ "msgsrcpriority text null," + "filterflag text null,"
			+ "clientVersion text null," + "downloadURL text null,"
			+ "logoURL text null," + "osType text null," + "params text null,"
			+ "clientParams text null," + "clientCode text null,"
			+ "bak1 text null," + "bak2 text null," + "bak3 text null,"
			+ "bak4 text null," + "bak5 text null," + "bak6 text null,"
			+ "bak7 text null," + "bak8 text null," + "bak9 text null,"
			+ "bak10 text null," + "clientName text null" + ")";

	/**
	 * Only reached from getInstance while sInstance is null, so sContext ends up as the context of
	 * the call that creates (or, after freeInstance, recreates) the singleton.
	 */
	private static DBHelper createInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DBHelper(context);
		}
		sContext = context;
		return sInstance;
	}

	/**
	 * Synchronized lazy accessor: once the instance exists, the context argument is ignored until
	 * freeInstance clears it.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		return sInstance != null ? sInstance : createInstance(context);
	}

	/**
	 * Closes the database and drops the singleton so that the next getInstance builds a new
	 * helper. getReadableDatabase and getWritableDatabase open the database on demand, so these
	 * checks open it first if it was already closed.
	 */
	public static void freeInstance() {
		if (sInstance != null) {
			if (sInstance.getReadableDatabase() != null) {
				sInstance.getReadableDatabase().close();
			}
			if (sInstance.getWritableDatabase() != null) {
				sInstance.getWritableDatabase().close();
			}
			sInstance.close();
			sInstance = null;
		}
	}

	/**
	 * The constructor itself does not set sContext; only an instance obtained through getInstance
	 * has the context that the preference lookups rely on.
	 */
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * 方法说明: 获取可读数据库
	 * 
	 * @return
	 */
	public synchronized SQLiteDatabase getMessageReadableDatabase() {
		return getReadableDatabase();
	}

	/**
	 * 方法说明: 获取可写数据库
	 * 
	 * @return
	 */
	public synchronized SQLiteDatabase getMessageWritableDatabase() {
		return getWritableDatabase();
	}

	/**
	 * 方法说明: 数据库初始化方法，将创建所有数据库表
	 * 
	 * @param db
	 *            要初始化的数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows are keyed by number, ecid, messagename, messageversion, columncode and columndepth;
		// updateData, selectData and getDataVersion build their where clauses from exactly these
		// columns.
		String sql_table_datacache = "Create table "+TABLE_DATACACHE+"(_id integer primary key autoincrement,"
			+ "ecid text,"
			+ "number text,"
			+FIELD_MESSAGENAME+" text,"
			+FIELD_MESSAGEVERSION+" text,"
			+FIELD_COLUMNCODE+" text,"
			+FIELD_COLUMNDEPTH+" text,"
			+ "data text);";
		db.execSQL(sql_table_datacache);

		// AppStatus reuses message-style column names for app fields: FIELD_ID holds the app node
		// id, FIELD_BODYTYPE stores hasChild as 1 or 0, and FIELD_MSGPROCTYPE stores the app
		// status that queryMyApps filters on with value 1.
		String sql_appstatus="Create table "+TABLE_APPSTATUS+"(_id integer primary key autoincrement,"
		    + "name text,"
			+ "number text,"
			+ "ecid text,"
		    + FIELD_ID+" text,"
			+ FIELD_BIGLOGONAME+" text,"
			+FIELD_ECSERPID+" text,"
			+FIELD_SIAPPID+" text,"
			+FIELD_BODYTYPE+" integer,"
			+FIELD_IMSI+" text,"
			+FIELD_APPNODE+" text,"
			+FIELD_APPGROUP+" text,"
			+FIELD_APPGROUP_SORT+" text,"
			+"expand_4 text,"
			+FIELD_MSGPROCTYPE+" integer);";
		db.execSQL(sql_appstatus);
		
		// The five template tables use if not exists; DataCache and AppStatus above do not, so
		// only those two statements would fail against a table that is already present.
		String sql_create_sendBox = "create table if not exists " + TABLE_SENDBOX
				+ template;
		db.execSQL(sql_create_sendBox);

		String sql_create_msg = "create table if not exists " + TABLE_MESSAGE
				+ template;
		db.execSQL(sql_create_msg);

		String sql_create_send = "create table if not exists " + TABLE_SMS
				+ template;
		db.execSQL(sql_create_send);

		String sql_create_notify = "create table if not exists " + TABLE_NOTIFY
				+ template;
		db.execSQL(sql_create_notify);
		// 事项跟踪表
		StringBuffer sql_create_proceedimg = new StringBuffer(//
				"create table if not exists ").append(TABLE_PROCEEDING)//
				.append(template);
		db.execSQL(sql_create_proceedimg.toString());
		// 登录帐号保存表
		StringBuffer sql_create_accounts = new StringBuffer(//
				"create table if not exists ").append(TABLE_ACCOUNT).append(//
				"(id integer primary key autoincrement,").append(//
				"number text,").append(//
				"loginmodel integer,").append(//
				"account text not null,").append(//
				"password text,").append(//
				"expand_0 text,").append(//imsi
				"expand_1 text,").append(//
				"expand_2 text);");//
		// accounts holds one row per login model and IMSI (expand_0): saveAccount updates the row
		// matching both or inserts a new one, and getAccount, haveAccount and checkAccount filter
		// on the same pair.
		db.execSQL(sql_create_accounts.toString());
		
		//企业列表
		StringBuffer sql_create_ec_list = new StringBuffer(//
				"create table if not exists ").append(TABLE_EC_LIST).append(//
						"(id integer primary key autoincrement,").append(//
						"number text not null,").append(//
						"ecid text not null,").append(//
						"ecname text not null,").append(//
						"columnversion text,").append(//
						"columnid text,").append(//
						"eclogo text,").append(//
						"userid text not null,").append(//
						"expand_0 text,").append(//
						"expand_1 text);");//
		// Enterprises bound to a phone number; the insertOrUpdateEC methods replace rows wholesale
		// rather than merge them, and expand_0 carries the ECInfo usekey.
		db.execSQL(sql_create_ec_list.toString());

		// Local call log; mcontactsid grows with each insert, which getPhoneDelete relies on to
		// find the oldest entries.
		String sql_table_local_address_book = "create table if not exists " + TABLE_LOCAL_ADDRESS_BOOK
				+ "(mcontactsid integer primary key autoincrement, mname text, mphone text, mtime text)";
		db.execSQL(sql_table_local_address_book);
	}
	/**
	 * 
	 * 方法说明:更新数据库
	 * @param db 数据库对象
	 * @param oldVersion 旧版本号
	 * @param newVersion 新版本号
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// When the target version is 6, the rows of both cache-like tables are emptied while their
		// schema is kept.
		if(newVersion==6)
		{
			db.delete(TABLE_DATACACHE, null, null);
			db.delete(TABLE_APPSTATUS, null, null);
		}
		// Crossing into version 4 adds the call-log table and rebuilds DataCache, discarding its
		// rows. The three branches are independent ifs, so an upgrade from version 2 to 4 runs
		// both this block and the oldVersion<3 block.
		if(oldVersion<4&&newVersion>=4)
		{
			//添加本地通讯录表
			String sql_create_proceedimg = new StringBuilder(//
					"create table if not exists local_address_book(mcontactsid integer primary key autoincrement, mname text, mphone text, mtime text)"//
					).toString();
			db.execSQL(sql_create_proceedimg.toString());

			db.execSQL("DROP TABLE IF EXISTS "+TABLE_DATACACHE);
			String sql_table_datacache = "Create table "+TABLE_DATACACHE+"(_id integer primary key autoincrement,"
			+ "ecid text,"
			+ "number text,"
			+FIELD_MESSAGENAME+" text,"
			+FIELD_MESSAGEVERSION+" text,"
			+FIELD_COLUMNCODE+" text,"
			+FIELD_COLUMNDEPTH+" text,"
			+ "data text);";
			db.execSQL(sql_table_datacache);
		}
		// Databases older than version 3 lack msg_notify; if not exists makes this harmless when
		// the table is already there.
		if(oldVersion<3)
		{
			String sql_create_notify = "create table if not exists " + TABLE_NOTIFY
					+ template;
			db.execSQL(sql_create_notify);
		}
	}
	
	 /**
		* 方法说明：检查更新IMSI
		* @Title:checkUpdateIMSI 
		* @param imsi
		* @return long
	  */
	public synchronized long checkUpdateIMSI(final String imsi) {
		// Returns the number of account rows updated (the value of db.update, despite the variable
		// name), or -1 when the update throws. Only rows whose expand_0 is NULL receive the IMSI,
		// so rows saved before an IMSI was known are stamped once. A null argument is stored as an
		// empty string, which also stops those rows from matching the is-null filter on later
		// calls.
		long _id = -1;
		String IMSI = imsi;
		if (IMSI == null) {
			IMSI = "";
		}
		try {
			String where = "expand_0 is null";
			ContentValues values = new ContentValues();
			values.put(FIELD_IMSI, IMSI);
			SQLiteDatabase db = getMessageWritableDatabase();
			_id = db.update(TABLE_ACCOUNT, values, where, null);
			db.close();
		} catch (Exception e) {
			FileManager.log(e);
		}
		return _id;
	}
	
	/**
	    * 方法说明： 插入数据
	    * @Title:insert 
	    * @param table
	    * @param nullColumnHack
	    * @param values
	    * @return long
	  */
	public synchronized long insert(String table, String nullColumnHack,
			ContentValues values) {
		// Returns the new row id, or -1 when table or values is null or the insert throws;
		// exceptions are logged, not rethrown.
		long _id = -1;
		if (table != null && values != null) {
			try {
				SQLiteDatabase db = getMessageWritableDatabase();
				_id = db.insert(table, nullColumnHack, values);
				db.close();
			} catch (Exception e) {
				FileManager.log(e);
			}
		}
		return _id;
	}

	public synchronized int update(String _table_name, String where,
			String[] whereValue, String[] fields, String[] values) {

		// Pairs fields[i] with values[i], so values must be at least as long as fields; otherwise
		// the index exception is logged and -1 returned. On success returns the updated-row count;
		// -1 also covers a null table, fields or values.
		int _ID = -1;

		if (_table_name != null && fields != null && values != null) {

			try {
				ContentValues cv = new ContentValues();

				for (int i = 0; i < fields.length; i++) {
					cv.put(fields[i], values[i]);
				}

				SQLiteDatabase db = getMessageWritableDatabase();

				_ID = db.update(_table_name, cv, where, whereValue);

				db.close();

			} catch (Exception e) {
				FileManager.log(e);
			}
		}

		return _ID;

	}
	/**
	 * 方法说明：删除某个企业
	 * @Title:removeECById 
	 * @param id
	 * void
	  */
	public synchronized void removeECById(int id) {
		SQLiteDatabase db = getMessageWritableDatabase();
		// Deletes by the autoincrement id column, which is the value ECInfo.getId carries from
		// getUserEC or getUserECByPhone.
		db.delete(TABLE_EC_LIST, "id=" + id, null);
		db.close();
	}
	
	public synchronized  void insertOrUpdateECByPhone(String phone,
			ArrayList<ECInfo> data) {
		// A null or empty phone makes this a no-op. Otherwise the existing rows for this phone are
		// deleted and every ECInfo in data is inserted, so afterwards the table holds exactly data
		// for that phone; data must not be null.
		if (phone == null || "".equals(phone))
			return;
		SQLiteDatabase db = getMessageReadableDatabase();
		Cursor c = db.query(TABLE_EC_LIST, new String[] { "count(*)" },
				"number = \"" + phone + "\"", null, null, null, null);
		int count = 0;
		if (c != null) {
			count = c.getCount();
			c.close();
		}

		if (count > 0) {
			db.delete(TABLE_EC_LIST, "number = \"" + phone + "\"", null);
		}
		// db.insert returns -1 rather than throwing on a constraint failure, and the result is not
		// checked, so an ECInfo lacking a not-null value such as ecname or userid is silently left
		// out.
		for (int i = 0; i < data.size(); i++) {
			ContentValues values = new ContentValues();

			values.put(FIELD_NUMBER, phone);
			values.put(FIELD_ECID, data.get(i).getEcId());
			values.put("ecname", data.get(i).getEcName());
			values.put("eclogo", data.get(i).getEcLogUrl());
			values.put(FIELD_USERID, data.get(i).getUserid());
			values.put("columnversion", data.get(i).getColumnVersion());
			values.put("columnid", data.get(i).getColumnId());
			values.put("expand_0", data.get(i).getUsekey());
			db.insert(TABLE_EC_LIST, null, values);
			values.clear();
		}
		db.close();
	}
	/**
	 * 方法说明：清空企业列表后保存新的企业列表
	 * @Title:insertOrUpdateEC 
	 * @param phone
	 * @param data void
	  */
	public synchronized void insertOrUpdateEC(String phone,
			ArrayList<ECInfo> data) {
		// Unlike insertOrUpdateECByPhone, this clears the whole table, including other numbers'
		// enterprises, before inserting data under the given phone; a null phone makes every
		// insert fail on the not-null number column.
		SQLiteDatabase db = getMessageReadableDatabase();
		Cursor c = db.query(TABLE_EC_LIST, new String[] { "count(*)" },
				null, null, null, null, null);
		int count = 0;
		if (c != null) {
			count = c.getCount();
			c.close();
		}

		if (count > 0) {
			db.delete(TABLE_EC_LIST, null, null);
		}
		for (int i = 0; i < data.size(); i++) {
			ContentValues values = new ContentValues();

			values.put(FIELD_NUMBER, phone);
			values.put(FIELD_ECID, data.get(i).getEcId());
			values.put("ecname", data.get(i).getEcName());
			values.put("eclogo", data.get(i).getEcLogUrl());
			values.put(FIELD_USERID, data.get(i).getUserid());
			values.put("columnversion", data.get(i).getColumnVersion());
			values.put("columnid", data.get(i).getColumnId());
			values.put("expand_0", data.get(i).getUsekey());
			db.insert(TABLE_EC_LIST, null, values);
			values.clear();
		}
		db.close();
	}
	/**
	 * 方法说明：获取用户绑定的所有企业
	 * @Title:getUserEC 
	 * @return ArrayList<ECInfo>
	  */
	public synchronized ArrayList<ECInfo> getUserEC() {
		// Returns every row regardless of number. The list is empty rather than null when the
		// table has no rows, and null only if query returns no cursor.
		ArrayList<ECInfo> data = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(TABLE_EC_LIST, null,
				null, null, null, null, null);
		if (c != null) {
			data = new ArrayList<ECInfo>(c.getCount());
			while (c.moveToNext()) {
				ECInfo ecinfo = new ECInfo();
				ecinfo.setEcId(c.getString(c.getColumnIndex(FIELD_ECID)));
				ecinfo.setEcName(c.getString(c.getColumnIndex("ecname")));
				ecinfo.setEcLogUrl(c.getString(c.getColumnIndex("eclogo")));
				ecinfo.setUserid(c.getString(c.getColumnIndex(FIELD_USERID)));
				ecinfo.setEcId(c.getString(c.getColumnIndex(FIELD_ECID)));
				ecinfo.setColumnVersion(c.getString(c.getColumnIndex("columnversion")));
				ecinfo.setColumnId(c.getString(c.getColumnIndex("columnid")));
				ecinfo.setUsekey(c.getString(c.getColumnIndex("expand_0")));
				ecinfo.setId(c.getInt(c.getColumnIndex("id")));
				data.add(ecinfo);
			}
			c.close();
		}
		db.close();
		return data;
	}
	/**
	 * 方法说明：获取用户在某个企业下的userid
	 * @Title:getEcUserId 
	 * @param number
	 * @param eccode
	 * @return String
	  */
	public synchronized String getEcUserId(String number ,String eccode){
		String userId = null;
		SQLiteDatabase db =getReadableDatabase();
		// Parameterised lookup on number and ecid; if several rows match, the first one returned
		// wins, and null means no match.
		Cursor c = db.query(TABLE_EC_LIST, new String[]{FIELD_USERID}, "number=? and "+FIELD_ECID+"=?",
				new String[]{number,eccode}, null, null, null);
		if(c!=null){
			if (c.moveToFirst()) {
				userId = c.getString(c.getColumnIndex(FIELD_USERID));
			}
			c.close();
			
		}
		db.close();
		return userId;
	}

	/**
	* 方法说明：获取某个手机号绑定的所有企业
	* @Title:getUserECByPhone
	* @param phone 手机号
	* @return ArrayList<ECInfo>
	*/
	public synchronized ArrayList<ECInfo> getUserECByPhone(String phone) {

		// A null or empty phone returns null, while a phone with no enterprises returns an empty
		// list, so callers must handle both.
		if (phone == null || "".equals(phone)) {
			return null;
		}
		ArrayList<ECInfo> data = null;
		SQLiteDatabase db = getMessageReadableDatabase();
		Cursor c = db.query(TABLE_EC_LIST, null,
				"number = \"" + phone + "\"", null, null, null, null);
		if (c != null) {
			data = new ArrayList<ECInfo>(c.getCount());
			while (c.moveToNext()) {
				ECInfo ecinfo = new ECInfo();
				ecinfo.setEcId(c.getString(c.getColumnIndex(FIELD_ECID)));
				ecinfo.setEcName(c.getString(c.getColumnIndex("ecname")));
				ecinfo.setEcLogUrl(c.getString(c.getColumnIndex("eclogo")));
				ecinfo.setUserid(c.getString(c.getColumnIndex(FIELD_USERID)));
				ecinfo.setEcId(c.getString(c.getColumnIndex(FIELD_ECID)));
				ecinfo.setColumnVersion(c.getString(c.getColumnIndex("columnversion")));
				ecinfo.setColumnId(c.getString(c.getColumnIndex("columnid")));
				ecinfo.setUsekey(c.getString(c.getColumnIndex("expand_0")));
				ecinfo.setId(c.getInt(c.getColumnIndex("id")));
				data.add(ecinfo);
			}
			c.close();
		}
		db.close();
		return data;
	}

	/**
	 * 方法说明：判断是否存在某个帐号
	 * @Title:haveAccount 
	 * @param loginmodel
	 * @return boolean
	  */
	public synchronized boolean haveAccount(int loginmodel) {
		// Matches rows by login model and IMSI, first filling Client.IMSI from the telephony
		// subscriber id if it is unset; that lookup needs sContext, so getInstance must have run
		// before.
		StringBuffer sql_get_account = new StringBuffer(//
				"loginmodel=")//
				.append(loginmodel);
		if (Client.IMSI == null || "".equals(Client.IMSI)) {
			Client.IMSI = Util.getTelephoneSubscriberId(sContext);
		}
		sql_get_account.append(" and ")//
				.append(FIELD_IMSI).append("=\"").append(Client.IMSI)//
				.append("\"");

		SQLiteDatabase db = getMessageReadableDatabase();
		Cursor c = db.query(TABLE_ACCOUNT, new String[] { "count(*)" },
				sql_get_account.toString(), null, null, null, null);
		c.moveToFirst();
		int count = 0;
		if (c != null) {
			count = c.getInt(0);
			c.close();
		}
		db.close();
		return count > 0;
	}
	/**
	 * 方法说明：是否存在该帐号
	 * @Title:checkAccount 
	 * @param loginmodel
	 * @param account
	 * @return boolean
	  */
	public synchronized boolean checkAccount(int loginmodel, String account) {
		// An empty account returns false without touching the database. The filter is the same as
		// haveAccount's plus the account name, with account and IMSI passed as bound arguments,
		// and the count(*) value decides the result.
		if (account == null || "".equals(account))
			return false;
		StringBuffer sql = new StringBuffer(//
				"loginmodel=")//
				.append(loginmodel)//
				.append(" and account=?");
		if (Client.IMSI == null || "".equals(Client.IMSI)) {
			Client.IMSI = Util.getTelephoneSubscriberId(sContext);
		}
		sql.append(" and ").append(FIELD_IMSI).append("=?");
		SQLiteDatabase db = getMessageReadableDatabase();
		Cursor c = db.query(TABLE_ACCOUNT, new String[] { "count(*)" },
				sql.toString(), new String[] { account, String.valueOf(Client.IMSI) }, null, null, null);
		c.moveToFirst();
		int count = 0;
		if (c != null) {
			count = c.getInt(0);
			c.close();
		}
		db.close();
		return count > 0;
	}

	/**
	 * 方法说明：保存用户帐号信息
	 * @Title:saveAccount 
	 * @param loginmodel
	 * @param number
	 * @param account
	 * @param password void
	  */
	public synchronized void saveAccount(final int loginmodel,
			final String number, final String account, final String password) {
		// A null or empty account is ignored. Password and number are written only when non-null,
		// so on the update path a null argument keeps the stored value.
		if (account == null || "".equals(account))
			return;
		ContentValues values = new ContentValues();
		if (Client.IMSI == null || "".equals(Client.IMSI)) {
			Client.IMSI = Util.getTelephoneSubscriberId(sContext);
		}
		values.put(FIELD_IMSI, Client.IMSI);
		if (password != null) {
			values.put("password", password);
		}
		if (number != null) {
			values.put("number", number);
		}
		// haveAccount opens and closes the database itself, so it runs before this method takes
		// its own handle. The update path rewrites the row for this login model and IMSI; the
		// insert path also stores loginmodel so later lookups can find the row.
		boolean have = haveAccount(loginmodel);
		SQLiteDatabase db = getMessageWritableDatabase();
		if (have) {
			values.put("account", account);
			db.update(TABLE_ACCOUNT, values, "loginmodel=" + loginmodel + " and "
					+ FIELD_IMSI + "=?", new String[] { String.valueOf(Client.IMSI) });
		} else {
			values.put("account", account);
			values.put("loginmodel", loginmodel);
			db.insert(TABLE_ACCOUNT, null, values);
		}
		values.clear();
		db.close();
	}

	/**
	 * 方法说明：获取登录信息
	 * @Title:getAccount 
	 * @param loginmodel
	 * @return ArrayList<AccountInfo>
	  */
	public synchronized ArrayList<AccountInfo> getAccount(int loginmodel) {
		ArrayList<AccountInfo> data = null;
		// Only models 0, 1, 4 and 5 are queried; any other value returns null without opening the
		// database. Rows come back in id desc order, so element 0 is the most recently inserted
		// account.
		switch (loginmodel) {
		case 0:// 短信登录帐号
		case 1: // web登录帐号
		case 4:// 其他渠道用户
		case 5:// 其他渠道登录帐号
			StringBuffer sql_get_account = new StringBuffer(//
					"loginmodel=")//
					.append(loginmodel);
			if (Client.IMSI == null || "".equals(Client.IMSI)) {
				Client.IMSI = Util.getTelephoneSubscriberId(sContext);
			}
			sql_get_account.append(" and ")//
					.append(FIELD_IMSI).append("=\"").append(Client.IMSI)//
					.append("\"");
			SQLiteDatabase db = getMessageReadableDatabase();
			Cursor c = db.query(TABLE_ACCOUNT, null, sql_get_account.toString(),
					null, null, null, "id desc");
			if (c != null) {
				data = new ArrayList<AccountInfo>(c.getCount());
				while (c.moveToNext()) {
					AccountInfo data_item = new AccountInfo();
					data_item
							.setAccount(c.getString(c.getColumnIndex("account")));
					data_item.setPassword(c.getString(c
							.getColumnIndex("password")));
					data_item.setLoginModel(c.getInt(c
							.getColumnIndex("loginmodel")));
					data.add(data_item);
				}
				c.close();
			}
			db.close();
			break;

		default:
			break;
		}
		return data;
	}
	/**
	 * 方法说明：清除缓存
	 * @Title:clear 
	 * void
	  */
	public synchronized void clear(boolean isclearAccount) {
		// Always empties the message, cache, SMS, send box, notice and tracked-item tables; app
		// entries, accounts and the enterprise list are removed only when isclearAccount is true.
		// The call-log table is not touched. A failure stops the remaining deletes and is only
		// logged.
		try {
			SQLiteDatabase db = getMessageWritableDatabase();
			db.delete(TABLE_MESSAGE, null, null);
			db.delete(TABLE_DATACACHE, null, null);
			db.delete(TABLE_SMS, null, null);
			db.delete(TABLE_SENDBOX, null, null);
			db.delete(TABLE_NOTIFY, null, null);
			db.delete(TABLE_PROCEEDING, null, null);
			if (isclearAccount) {
				db.delete(TABLE_APPSTATUS, null, null);
				db.delete(TABLE_ACCOUNT, null, null);
				db.delete(TABLE_EC_LIST, null, null);
			}
			db.close();
		} catch (Exception e) {
			FileManager.log(e);
		}
	}
	/**
	 * 方法说明：登出清除数据
	 * @Title:logout 
	 * void
	  */
	public synchronized void logout() {
		try {
			SQLiteDatabase db = getMessageWritableDatabase();
			// Removes every saved account for all IMSIs, not only the current one that saveAccount
			// scopes by.
			db.delete(TABLE_ACCOUNT, null, null);
			db.close();
		} catch (Exception e) {
			FileManager.log(e);
		}
	}
	/**
	 * 方法说明：获取未读公文消息
	 * @Title:getUnReadCountByDoc 
	 * @return int
	  */
	public synchronized int getUnReadCountByDoc() {
		int size = 0;
		try {
			// Counts unread rows whose siappid starts with workdoc; getUnReadCountByAppId adds the
			// current number and ecid.
			String where = "siappid like 'workdoc%'";
			size = getUnReadCountByAppId(where);
		} catch (Exception e) {
			FileManager.log(e);
		}
		return size;
	}
	/**
	 * 方法说明：获取未读的邮箱消息
	 * @Title:getUnReadCountByEmail 
	 * @return int
	  */
	public synchronized int getUnReadCountByEmail() {
		int size = 0;
		try {
			// Counts unread rows whose siappid starts with emal, scoped the same way.
			String where = "siappid like 'emal%'";
			size = getUnReadCountByAppId(where);
		} catch (Exception e) {
			FileManager.log(e);
		}
		return size;
	}
	/**
	 * 方法说明：获取除公文邮箱外其他的未读消息
	 * @Title:getUnReadCountByOther 
	 * @return int
	  */
	public synchronized int getUnReadCountByOther() {
		int size = 0;
		try {
			// Complement of the two previous counters: unread rows whose siappid matches neither
			// prefix. A NULL siappid satisfies neither not like test, so such rows are not counted
			// anywhere.
			String where = "(siappid not like 'emal%' and siappid not like 'workdoc%')";
			size = getUnReadCountByAppId(where);
		} catch (Exception e) {
			FileManager.log(e);
		}
		return size;
	}

	/**
	 * 方法说明:获取未读的消息总数
	 * @return 消息总数
	 */
	public synchronized int getUnReadCountAll() {
		int size = 0;
		try {
			String protype = "10001,10002,10003";// 过滤不需要显示的消息
			// Excludes proctypes 10001, 10002 and 10003, the values synMessage writes into workdoc
			// rows. A row with a NULL msgproctype makes not in evaluate to NULL and is not counted
			// either.
			String where = "msgproctype not in("+protype+")";
			size = getUnReadCountByAppId(where);
		} catch (Exception e) {
			FileManager.log(e);
		}
		return size;
	}

	/**
	 * 方法说明: 判断本地是否有消息数据
	 * 
	 * @return true表示有消息数据, false表示没有消息数据
	 */
	public synchronized boolean checkHaveMsg() {
		boolean isCache = false;
		try {
			// Scoped by the user's ecid and number from preferences; any failure, such as a
			// missing table, leaves the result false.
			StringBuffer sql_check_msg = new StringBuffer(//
					FIELD_ECID).append("=\"")//
					.append(SharedPreUtil.getUserEcid(sContext))//
					.append("\" and ")//
					.append(FIELD_NUMBER).append("=\"")//
					.append(SharedPreUtil.getUserNumber(sContext))//
					.append("\"");
			SQLiteDatabase db = getMessageReadableDatabase();
			Cursor c = db.query(TABLE_MESSAGE, new String[] { "count(*)" },
					sql_check_msg.toString(), null, null, null, null);
			c.moveToFirst();
			int count = c.getInt(0);
			c.close();
			isCache = count != 0;
		} catch (Exception e) {
			FileManager.log(e);
		}
		return isCache;
	}

	/**
	 * 方法说明: 将数据库存储的消息数据与服务中心保持一致
	 * 
	 * @param allMsgList
	 *            服务中心返回的消息列表
	 * @return 去掉同步通知后剩余的消息列表
	 */
	public synchronized ArrayList<ClientMessage> synMessage(final Context context,
			ArrayList<ClientMessage> allMsgList) {
		// Null or empty input is returned as it is. Each message whose correlationid is longer
		// than 10 characters is handled as a sync notice: it updates or deletes the local row
		// whose msgid equals that correlationid, may queue a monitor entry, and is removed from
		// the list. Messages with a shorter or missing correlationid pass through untouched and
		// make up the returned list.
		if(allMsgList==null||allMsgList.size()<=0)return allMsgList;
		// Collects one monitor entry per qualifying notice in this call; they are sent in one
		// batch after the loop, and only when at least one was added.
		MonitorService ms = new MonitorService(context, "http://203.0.113.10:8087/tuip/portalAgent");
		try {
			for (int i = 0; i < allMsgList.size(); i++) {
				ClientMessage msg = allMsgList.get(i);
				// Example: a correlationid of 11 characters qualifies as a notice; one of exactly
				// 10 does not, and that message stays in the list as an ordinary message.
				if (msg.correlationid != null && !"".equals(msg.correlationid)
						&& msg.correlationid.length() > 10) {
					int value = 0;
					FileManager.log("消息同步通知,不记录到消息列表，number=" + msg.number + ";ecid="
							+ msg.ecid + ";siappid=" + msg.siappid + ";msgid="
							+ msg.msgid + ";correlationid="
							+ msg.correlationid + ";msgtitle=" + msg.msgtitle);
					// A notice with an empty msgproctype changes nothing, so value stays 0 and is
					// logged as a failed sync. A non-numeric msgproctype makes parseInt throw; the
					// outer catch logs it and the loop ends, leaving later messages in the list
					// unprocessed.
					if(msg.msgproctype!=null&&!"".equals(msg.msgproctype)){
						int proType = Integer.parseInt(msg.msgproctype.trim());
						String filterPoctype = "10001,10002,10003";// 过滤不需要显示的消息
						// Matches the local row by msgid equal to the notice's correlationid plus
						// number, ecid and siappid, and leaves out rows already in proctypes 10001
						// to 10003, so a notice cannot change a row that was already moved into
						// those values.
						StringBuffer sql_check_msg = new StringBuffer(//
								"msgid=?")//
						.append(" and ")//
						.append(FIELD_NUMBER).append("=?")//
						.append(" and ")//
						.append(FIELD_ECID).append("=?")//
						.append(" and ")//
						.append(FIELD_SIAPPID).append("=?")//
						.append(" and ")//
						.append(FIELD_MSGPROCTYPE).append(//
								" not in(")//
						.append(filterPoctype).append(")");
						String[] checkArgs = new String[] {
								String.valueOf(msg.correlationid),
								String.valueOf(msg.number),
								String.valueOf(msg.ecid),
								String.valueOf(msg.siappid) };
						ContentValues values;
						// Cases 50 and 55 delete the row; 51 writes bak1 = "0", bak2 = msgmemo and
						// a new proctype; 52 logs and then, having no break, runs 53's update; 54
						// only logs; any other code copies the code itself into msgproctype.
						switch (proType) {
						case 50:// 消息源上已经删除消息
						case 55:
							FileManager
								.log(proType
										+ "  消息同步<消息源上已经删除消息>  关联id："
										+ msg.correlationid);
							SQLiteDatabase db = getWritableDatabase();
							value = db.delete(TABLE_MESSAGE, sql_check_msg.toString(), checkArgs);
							db.close();
							break;
						case 51:// 消息源上消息已阅
							FileManager
							.log(proType
									+ "  消息同步<消息源上消息已阅>  关联id："
									+ msg.correlationid);
							values = new ContentValues();
							values.put(FIELD_READED, "0");
							values.put(FIELD_CONTENT, msg.msgmemo);
							// workdoc rows get proctype 10002 here and 10001 in the 52/53 branch,
							// values that the unread counters and getUnReadMsg exclude; other apps
							// get 51 or the numeric code.
							if (msg.siappid.startsWith("workdoc")) {
								values.put(FIELD_MSGPROCTYPE, "10002");
							} else {
								values.put(FIELD_MSGPROCTYPE, "51");
							}
							// Uses the four-argument update overload, which opens and closes its
							// own handle; synchronized is reentrant, so calling it from inside
							// this method does not block.
							value = update(TABLE_MESSAGE, values,
									sql_check_msg.toString(), checkArgs);
							break;
						case 52:// 消息源上消息已办
							FileManager
							.log(proType
									+ "  消息同步<消息源上消息已办>  关联id："
									+ msg.correlationid);
						case 53:
							values = new ContentValues();
							values.put(FIELD_READED, "0");
							values.put(FIELD_CONTENT, msg.msgmemo);
							if (msg.siappid.startsWith("workdoc")) {
								values.put(FIELD_MSGPROCTYPE, "10001");
							} else {
								values.put(FIELD_MSGPROCTYPE, String.valueOf(proType));
							}
							value = update(TABLE_MESSAGE, values,
									sql_check_msg.toString(), checkArgs);
							break;
						case 54:// 消息源上消息已转
							FileManager.log("消息同步<消息源上消息已转>客户端暂时没做处理");
							break;
						default:
							values = new ContentValues();
							values.put(FIELD_READED, "0");
							values.put(FIELD_CONTENT, msg.msgmemo);
							values.put(FIELD_MSGPROCTYPE, String.valueOf(proType));
							value = update(TABLE_MESSAGE, values,
								sql_check_msg.toString(), checkArgs);
							break;
						}
					}
					// value is the number of rows deleted or updated; 0 covers both a notice with
					// no matching row and the branches that change nothing (54 or an empty
					// msgproctype).
					if (value <= 0) {
						FileManager.log("消息同步失败：" + value);
					} else {
						FileManager.log("成功同步消息："+value+"条");
					}
					// Only apps that UserInfo marks for monitoring get an entry; code 80 is passed
					// when value is positive and 81 otherwise.
					if (UserInfo.getInstance().checkMonitor(context, msg.siappid)) {
						MonitorService.Monitor mo = ms.new Monitor();
						mo.setSiappid(msg.siappid);
						mo.setMsgType(MonitorService.TYPE_NOTIFY);
						mo.setEcserpid(msg.ecserpid);
						mo.setBaseMsgType(msg.msgtype);
						mo.setFunctionid(msg.fuctionid);
						mo.setMsgtitle(msg.msgtitle);
						mo.setUserid(msg.userid);
						mo.setTransid(msg.msgid);
						if (value > 0) {
							Util.initMonitor(mo, 80, "");
						} else {
							Util.initMonitor(mo, 81, "");
						}
						ms.addMonitor(mo);
					}
					// Removing at i and stepping i back makes the next iteration examine the
					// element that shifted into slot i.
					allMsgList.remove(i);
					i--;
				}
			}
		} catch (Exception e) {
			FileManager.log(e);
		}
		// Runs even when the loop ended early through an exception, so entries already queued are
		// still reported.
		if (ms.getMonitorSize() > 0) {
			Util.monitorReport(ms);
		}
		return allMsgList;
	}

	/**
	 * 方法说明：保存消息
	 * 
	 * @param msgList
	 *            要保存的消息列表
	 * @return 不存在于数据库的消息列表
	 */
	public synchronized ArrayList<ClientMessage> insertAllMsg(Context context,boolean isExOemSD,
			ArrayList<ClientMessage> msgList, boolean umcMsg) {
		// A null list returns null. Each message is checked against the table on number, ecid,
		// siappid and msgid; new ones are inserted and get their _id filled in, existing ones are
		// removed from the list, so the returned list holds only the messages this call inserted.
		if (msgList == null)
			return null;
		long size = Util.getMsgDataSize(msgList);
		int count = msgList.size();
		// Frees space while Util.checkThresholdMemory rejects the payload size: the first pass
		// releases up to count of the oldest file-backed rows, later passes one at a time, and the
		// loop stops once a pass leaves the row count unchanged, so it cannot spin when nothing
		// deletable remains. Example: with 5 incoming messages and the check failing twice, up to
		// 5 rows are released and then 1 more.
		while (!Util.checkThresholdMemory(context, isExOemSD, size)) {
			long before = getMsgCount();
			releaseSpace(count,isExOemSD);
			count=1;
			if (getMsgCount() >= before) {
				break;
			}
		}
		SQLiteDatabase db = getMessageWritableDatabase();

		StringBuffer where = new StringBuffer(FIELD_NUMBER + "=?")//
		.append(" and " + FIELD_ECID + "=?")//
		.append(" and " + FIELD_SIAPPID + "=?")//
		.append(" and msgid=?");
		Cursor c = null;
		String[] fields = { "_id" };
		ClientMessage msg;
		ContentValues values;
		String[] args = new String[4];
		for (int i = 0; i < msgList.size(); i++) {
			msg = msgList.get(i);
			values = new ContentValues();
			// The number falls back from the message to UserInfo's phone and then to the
			// phone_number preference; the same resolved number is written to the row and used in
			// the duplicate check.
			String number = msg.number;
			if (number == null || "".equals(number)) {
				number = UserInfo.getInstance().getPhone();
			}
			if (number == null || "".equals(number)) {
				number = SharedPreUtil.getString(sContext,
						"phone_number", null);
			}
			values.put(FIELD_NUMBER, number);
			values.put("state", "0");
			values.put(FIELD_ECSERPID, msg.ecserpid);
			values.put(FIELD_ECSERPNAME, msg.ecserpname);
			values.put(FIELD_SIAPPID, msg.siappid);
			// These preference counters are bumped for every message in the list, before the
			// duplicate check below decides whether it is inserted.
			if(msg.siappid.startsWith("emal")) {
				SharedPreUtil.saveEmailNewCount(sContext, 1);
			} else if(msg.siappid.startsWith("workdoc")) {
				SharedPreUtil.saveDocNewCount(sContext, MessageState.getDocMsgProTypes(msg.msgproctype), 1);
			}
			values.put(FIELD_SIAPPNAME, msg.siappname);
			values.put(FIELD_DATETIME, msg.getRcvtimestamp());
			values.put(FIELD_FUNCTION, msg.fuctionid);
			values.put("msgid", msg.msgid);
			values.put("correlationid", msg.correlationid);
			values.put(FIELD_MSGTYPE, msg.msgtype);
			values.put(FIELD_MSGPROCTYPE, msg.msgproctype);
			values.put(FIELD_MSGTITLE, msg.msgtitle);
			values.put(FIELD_MSGMEMO, msg.msgmemo);
			values.put("msgicon", msg.msgicon);
			values.put("priority", msg.priority);
			values.put(FIELD_BODYTYPE, msg.bodytype);
			// Payload placement: the path from FileManager.writeMsgdata wins, then the message's
			// existing msgdatadir. With a path, bak4 gets it and msgdata gets the marker data for
			// a path starting with /data or sdcard for any other; only with no path is the payload
			// stored inline in msgdata.
			String dir = FileManager.writeMsgdata(msg,isExOemSD);
			if(dir==null)
				dir=msg.msgdatadir;
			if(dir==null)
			{
				values.put(FIELD_MSGDATA, msg.msgdata);
			}
			else
			{
				values.put(FIELD_MSGDATA_DIR, dir);
				if(dir.startsWith("/data"))
					values.put(FIELD_MSGDATA, "data");
				else
					values.put(FIELD_MSGDATA, "sdcard");
			}
			values.put("msgcatolg", msg.msgcatolg);
			values.put("msgsrcpriority", msg.msgsrcpriority);
			values.put("ecid", msg.ecid);
			// Expiry strings of umcMsg messages are numbers already and are parsed directly;
			// others go through DateUtil.parseDate, whose -1 result is skipped. Any parse
			// exception is swallowed, leaving bak3 NULL so deleteOverdueMsg never removes that
			// row.
			if(msg.getMsgExpTime()!=null)//消息过期时间
			{
				try{
					if(umcMsg)
					{
						long exptime=Long.parseLong(msg.getMsgExpTime());
						values.put(FIELD_MSGEXPTIME, exptime);
					}
					else
					{
						long exptime=DateUtil.parseDate(msg.getMsgExpTime());
						if(exptime!=-1)
							values.put(FIELD_MSGEXPTIME, exptime);
					}
				}catch(Exception e)
				{					
				}
			}
			// 查询数据库中是否有相同数据
			args[0] = String.valueOf(number);
			args[1] = msg.ecid;
			args[2] = msg.siappid;
			args[3] = msg.msgid;
			c = db.query(TABLE_MESSAGE, fields, where.toString(), args, null,
					null, null);
			// A null cursor also takes the else branch, so the message is dropped from the result.
			// After the insert, max(_id) is read back to give msg._id the autoincrement key of the
			// new row.
			if (c != null && c.getCount() <= 0) {
				c.close();
				db.insert(TABLE_MESSAGE, null, values);
				values.clear();
				c = db.query(TABLE_MESSAGE, new String[]{"max(_id)"},null, null, null, null,
						null);
				c.moveToFirst();
				msg._id=String.valueOf(c.getInt(0));
				c.close();
			} else {
				// Duplicate: it is removed from the list and i stepped back so the shifted element
				// is not skipped.
				msgList.remove(i);
				i--;
			}
		}
		db.close();
		return msgList;
	}
	/**
	 * 方法说明: 保存全局公告栏消息，已存在的只更新msgdata
	 * @param msgList 公告消息列表
	 * @return 新插入的消息列表
	 */
	public synchronized ArrayList<ClientMessage> insertAllNotifyMsg(Context context ,ArrayList<ClientMessage> msgList)
	{
		// A null list returns null. Each notice first overwrites msgdata on every row with the
		// same number, ecid and siappid, whatever its msgid; only when no row was updated is the
		// full row built and inserted. Notices that updated a row stay in the returned list; of
		// the rest, inserted ones get their _id and the others are removed.
		if (msgList == null)
			return null;
		SQLiteDatabase db = getMessageWritableDatabase();

		StringBuffer where = new StringBuffer(FIELD_NUMBER + "=?")//
		.append(" and " + FIELD_ECID + "=?")//
		.append(" and " + FIELD_SIAPPID + "=?");
		Cursor c = null;
		String[] fields = { "_id" };
		ClientMessage msg;
		ContentValues values;
		String[] args = new String[4];
		for (int i = 0; i < msgList.size(); i++) {
			values = new ContentValues();
			msg = msgList.get(i);
			// args[3] is bound only in the msgid-qualified query further down; the update uses the
			// first three values.
			args[0] = String.valueOf(msg.number);
			args[1] = String.valueOf(msg.ecid);
			args[2] = String.valueOf(msg.siappid);
			args[3] = msg.msgid;
			values.put(FIELD_MSGDATA, msg.msgdata);
			int count=db.update(TABLE_NOTIFY, values, where.toString(),new String[]{args[0],args[1],args[2]});
			if(count<1)
			{
				values.clear();
				String number = msg.number;
				if (number == null || "".equals(number)) {
					number = UserInfo.getInstance().getPhone();
				}
				if (number == null || "".equals(number)) {
					number = SharedPreUtil.getString(sContext,
							"phone_number", null);
				}
				values.put(FIELD_NUMBER, number);
				values.put("state", "0");
				values.put(FIELD_ECSERPID, msg.ecserpid);
				values.put(FIELD_ECSERPNAME, msg.ecserpname);
				values.put(FIELD_SIAPPID, msg.siappid);
				values.put(FIELD_SIAPPNAME, msg.siappname);
				values.put(FIELD_DATETIME, msg.getRcvtimestamp());
				values.put(FIELD_FUNCTION, msg.fuctionid);
				values.put("msgid", msg.msgid);
				values.put("correlationid", msg.correlationid);
				values.put(FIELD_MSGTYPE, msg.msgtype);
				values.put(FIELD_MSGPROCTYPE, msg.msgproctype);
				values.put(FIELD_MSGTITLE, msg.msgtitle);
				values.put(FIELD_MSGMEMO, msg.msgmemo);
				values.put("msgicon", msg.msgicon);
				values.put("priority", msg.priority);
				values.put(FIELD_BODYTYPE, msg.bodytype);
				values.put(FIELD_MSGDATA, msg.msgdata);
				values.put("msgcatolg", msg.msgcatolg);
				values.put("msgsrcpriority", msg.msgsrcpriority);
				values.put("ecid", msg.ecid);
				if(msg.getMsgExpTime()!=null)//消息过期时间
				{
					try{
						// Notices always parse expiry with DateUtil.parseDate; a -1 result or a
						// parse error leaves bak3 unset.
						long exptime=DateUtil.parseDate(msg.getMsgExpTime());
						if(exptime!=-1)
							values.put(FIELD_MSGEXPTIME, exptime);
					}catch(Exception e)
					{					
					}
				}
				c = db.query(TABLE_NOTIFY, fields, where.toString()+
						" and msgid=?", args, null,null, null);
				if (c != null && c.getCount() <= 0) {
					c.close();
					db.insert(TABLE_NOTIFY, null, values);
					values.clear();
					c = db.query(TABLE_NOTIFY, new String[]{"max(_id)"},null, null, null, null,null);
					c.moveToFirst();
					msg._id=String.valueOf(c.getInt(0));
					c.close();
				} else {
					msgList.remove(i);
					i--;
				}
			}
		}
		db.close();
		return msgList;
	}

	/**
	 * 方法说明：分页查询数据库消息
	 * 
	 * @param table
	 * @param columns
	 * @param selection
	 * @param orderBy
	 * @param curPage
	 * @param mPageSize
	 * @return
	 */
	public synchronized ArrayList<ClientMessage> getMsgByWhere(String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, int curPage,
			int mPageSize) {
		// curPage is zero-based: the limit string is offset,count with offset curPage*mPageSize,
		// so page 2 with size 20 gives "40,20", rows 41 to 60. The result is null only if an
		// exception happens before the list is created. bak1 is read with getInt, so a NULL read
		// state comes back as 0.
		ArrayList<ClientMessage> mMessageList = null;
		try {
			// Asks SQLite to release memory it can spare before running the paged query.
			SQLiteDatabase.releaseMemory();
			SQLiteDatabase db = getMessageReadableDatabase();
			Cursor c = db
					.query(table, columns, selection, selectionArgs, groupBy,
							having, orderBy, new StringBuilder()//
									.append(curPage * mPageSize)//
									.append(",").append(mPageSize)//
									.toString());
			if (c != null) {
				Log.e("info", ">>>>>>>getMsgByWhere>>>>>>>" + c.getCount());
				mMessageList = new ArrayList<ClientMessage>();
				int i = 0;
				while (c.moveToNext() && i < mPageSize) {
					ClientMessage msg = new ClientMessage();
					msg._id = c.getString(c.getColumnIndex("_id"));
					msg.msgid = c.getString(c.getColumnIndex("msgid"));
					msg.number = c.getString(c.getColumnIndex(FIELD_NUMBER));
					msg.ecid = c.getString(c.getColumnIndex(FIELD_ECID));
					msg.siappid = c
							.getString(c.getColumnIndex(FIELD_SIAPPID));
					msg.ecserpid = c.getString(c
							.getColumnIndex(FIELD_ECSERPID));
					msg.repcontent = c
							.getString(c.getColumnIndex(FIELD_CONTENT));
					msg.msgdatadir = c.getString(c.getColumnIndex(FIELD_MSGDATA_DIR));
					msg.setRcvtimestamp(c
							.getString(c.getColumnIndex(FIELD_DATETIME)));
					msg.msgtype = c
							.getString(c.getColumnIndex(FIELD_MSGTYPE));
					msg.msgmemo = c.getString(c
							.getColumnIndex(FIELD_MSGMEMO));
					msg.msgtitle = c.getString(c
							.getColumnIndex(FIELD_MSGTITLE));
					msg.fuctionid = c.getString(c
							.getColumnIndex(FIELD_FUNCTION));
					msg.msgproctype = c.getString(c
							.getColumnIndex(FIELD_MSGPROCTYPE));

					msg.state = c.getInt(c.getColumnIndex(FIELD_READED));
					mMessageList.add(msg);
					i++;
				}
				c.close();
			}
			db.close();
		} catch (Exception e) {
			FileManager.log(e);
		}
		return mMessageList;
	}
	
	/**
	 * 方法说明: 获取全局公告栏消息
	 * @return 公告消息列表
	 */
	public synchronized ArrayList<ClientMessage> getNotifyMsg()
	{
		// Returns only rows with msgtype 110, newest first by _id. Unlike the paged getMsgByWhere,
		// it loads msgdata into each message and has no limit.
		ArrayList<ClientMessage> mMessageList = null;
		try {
			String[] fields = { "_id", FIELD_ECID, "msgid", FIELD_ECSERPID, FIELD_ECSERPNAME,
					FIELD_BODYTYPE, FIELD_FUNCTION, FIELD_MSGTYPE, FIELD_MSGDATA, 
					FIELD_NUMBER, FIELD_MSGTITLE,FIELD_MSGPROCTYPE, FIELD_SIAPPID,
					FIELD_SIAPPNAME, FIELD_CONTENT };

			SQLiteDatabase db = getMessageReadableDatabase();
			StringBuffer where = new StringBuffer(FIELD_MSGTYPE + "=\"110\"");
			Cursor c = db.query(TABLE_NOTIFY, fields,
					where.toString(), null, null, null, "_id desc");
			if (c != null) {
				mMessageList = new ArrayList<ClientMessage>();
             	
				int i = 0;
				while (c.moveToNext()) {
					ClientMessage msg = new ClientMessage();
					msg._id = c.getString(c.getColumnIndex("_id"));
					msg.msgid = c.getString(c.getColumnIndex("msgid"));
					msg.number = c.getString(c.getColumnIndex(FIELD_NUMBER));
					msg.ecid = c.getString(c.getColumnIndex(FIELD_ECID));
					msg.siappid = c
							.getString(c.getColumnIndex(FIELD_SIAPPID));
					msg.ecserpid = c.getString(c
							.getColumnIndex(FIELD_ECSERPID));
					msg.repcontent = c
							.getString(c.getColumnIndex(FIELD_CONTENT));
					msg.msgtype = c
							.getString(c.getColumnIndex(FIELD_MSGTYPE));
					msg.msgdata=c.getString(c.getColumnIndex(FIELD_MSGDATA));
					msg.msgtitle = c.getString(c
							.getColumnIndex(FIELD_MSGTITLE));
					msg.fuctionid = c.getString(c
							.getColumnIndex(FIELD_FUNCTION));
					msg.msgproctype = c.getString(c
							.getColumnIndex(FIELD_MSGPROCTYPE));
					mMessageList.add(msg);
					i++;
				}
				c.close();

			}
			db.close();

		} catch (Exception e) {
			FileManager.log(e);
		}
		return mMessageList;
	}
	/**
	 * 方法说明:根据应用ID范围查询应用
	 * @param hasMessageApps
	 * 		应用ID范围
	 * @return
	 */
	public synchronized ArrayList<AppBean> queryHasMsgApps(String hasMessageApps){
		
		// hasMessageApps is placed verbatim inside in(...), so it must already be a SQL value list
		// such as 'a','b'; phone and ecid come from preferences. Each row becomes an AppBean whose
		// node is parsed from the stored node text, taking tree node 0; a parse failure only
		// prints the stack trace and leaves the node unset.
		ArrayList<AppBean> list=new ArrayList<AppBean>();
		//查询条件：number ecid siappid in(hasMessageApps)
		String phone=SharedPreUtil.getString(sContext, "phone_number");
		String ecid=SharedPreUtil.getString(sContext, "ecid");
		SQLiteDatabase database = getMessageReadableDatabase();	
		Cursor cursor  = database.query(TABLE_APPSTATUS,
				new String[]{"name",FIELD_BIGLOGONAME,FIELD_ID,FIELD_ECSERPID,FIELD_SIAPPID,
					FIELD_BODYTYPE,FIELD_APPGROUP, FIELD_APPNODE}, "number='" + phone + "' and ecid='"+ ecid+"' and siappid in(" + hasMessageApps +   ")",null, null, null, null);
		Log.e("info",hasMessageApps + ">>>queryHasMsgApps is:" + cursor.getCount());
			 while(cursor.moveToNext()){					 
				 String name=cursor.getString(cursor.getColumnIndex("name"));
				         Log.e("info"," queryHasMsgApps app name:" + name);
				 String bigLogoName=cursor.getString(cursor.getColumnIndex(FIELD_BIGLOGONAME));
				 AppBean app=new AppBean(name, bigLogoName);
				 app.setNodeid(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
				 app.setEcserpID(cursor.getString(cursor.getColumnIndex(FIELD_ECSERPID)));
				 String appid=cursor.getString(cursor.getColumnIndex(FIELD_SIAPPID));
				 int hasChild=cursor.getInt(cursor.getColumnIndex(FIELD_BODYTYPE));
				 app.setHasChild(hasChild==1);
				 app.setSiAppID(appid);
				 String appNode=cursor.getString(cursor.getColumnIndex(FIELD_APPNODE));
				 if(appNode!=null&&!"".equals(appNode)){
					 try {
						 TreeNodes tree =new TreeNodes();
						 tree.Byte2Nodes(appNode.getBytes());
						app.setNode(tree.getTreeNode(0));
					 } catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
				 }
				 app.setGroupName(cursor.getString(cursor.getColumnIndex(FIELD_APPGROUP)));
				 list.add(app);
			 }
		database.close();
		cursor.close();
		return list;
	}
	/**
	* 方法说明：查询每个appid的未读消息数
	* @Title:queryAppUnReadMsg 
	* @return hashtable 以appid对应消息数
	  */
	public synchronized Hashtable<String, Integer> queryAppUnReadMsg() {
		// Counts unread messages per siappid for the current number and ecid, leaving out emal and
		// workdoc apps. A row counts as read when bak1 is non-null and not "0"; such an app still
		// gets an entry of 0 so it appears in the result. Example: three rows for one app with
		// bak1 NULL, "0" and "1" give 2.
		Hashtable<String, Integer> ht = new Hashtable<String, Integer>();// appid对应消息数
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			String phone = SharedPreUtil.getString(sContext,
					"phone_number");
			String ecid = SharedPreUtil.getString(sContext, "ecid");
			StringBuffer sql_get_msg = new StringBuffer()//
					.append(FIELD_NUMBER).append("=\"")//
					.append(phone).append("\"")//
					.append(" and ")//
					.append(FIELD_ECID).append("=\"")//
					.append(ecid).append("\"")//
					.append(" and ")//
					.append(FIELD_SIAPPID).append(" not like  '")//
					.append("emal").append("%' and ")//
					.append(FIELD_SIAPPID).append(" not like '")//
					.append("workdoc").append("%'");
			db = getMessageReadableDatabase();
			cursor = db.query(TABLE_MESSAGE, new String[] {
					FIELD_SIAPPID, FIELD_READED }, sql_get_msg.toString(),
					null, null, null, null);
			while (cursor.moveToNext()) {
				String state = cursor.getString(cursor.getColumnIndex(FIELD_READED));
				String appid = cursor.getString(cursor.getColumnIndex(FIELD_SIAPPID));
				if (!"0".equals(state) && state != null) {// 已读
					if (ht.get(appid) == null) {
						ht.put(appid, 0);
					}
					continue;
				}
				if (ht.get(appid) == null) {
					ht.put(appid, 1);
				} else {
					ht.put(appid, ht.get(appid) + 1);
				}
			}
		} catch (Exception e) {
			FileManager.log(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if(db!=null)
				db.close();
		}
		return ht;
	}

	/**
	 * Turns an inline payload into a file reference: msgdata becomes the marker data or sdcard
	 * from the path prefix and bak4 the path, the same layout insertAllMsg writes for file-backed
	 * payloads. path must be non-null. Returns true when at least one row with that _id changed.
	 */
	public synchronized boolean updateMsgDataToNull(String _id, String path) {
		ContentValues values=new ContentValues();
		if(path.startsWith("/data"))
		{
			values.put(FIELD_MSGDATA, "data");
		}
		else
		{
			values.put(FIELD_MSGDATA, "sdcard");
		}
		values.put(FIELD_MSGDATA_DIR, path);
		SQLiteDatabase db = getWritableDatabase();
		int count = db.update(TABLE_MESSAGE, values,
				"_id=\"" + _id + "\"", null);
		db.close();
		if (count > 0) {
			return true;
		}
		return false;
	}
	/**
	 * 方法说明：获取msgdata内容仍保存在数据库中的消息，最多30条
	 * @Title:getHaveMsgDataMsg 
	 * @return ArrayList<ClientMessage>
	  */
	public synchronized ArrayList<ClientMessage> getHaveMsgDataMsg()
	{
		// Selects up to 30 rows whose payload is still inline, meaning msgdata is non-null,
		// non-empty and neither marker; these are the rows updateMsgDataToNull can move out to
		// files. Returns null rather than an empty list when none match or on error.
		ArrayList<ClientMessage> mMessageList = null;
		try {
			SQLiteDatabase.releaseMemory();
			
			SQLiteDatabase db = getMessageReadableDatabase();
			String table=TABLE_MESSAGE;
			String[] columns=new String[]{"_id","msgid",
					FIELD_NUMBER, FIELD_ECID, FIELD_SIAPPID,FIELD_MSGDATA};
			String selection="msgdata is not null and msgdata<>\"\" and msgdata<>\"data\" and msgdata<>\"sdcard\"";
			Cursor c = db.query(table, columns,
					selection, null, null, null, null,"30");
			if(c!=null)
			{
				if(c.getCount()>0)
				{
					mMessageList = new ArrayList<ClientMessage>();
					int i = 0;
					while (c.moveToNext()) {
						ClientMessage msg = new ClientMessage();
						msg._id = c.getString(c.getColumnIndex("_id"));
						msg.msgid = c.getString(c.getColumnIndex("msgid"));
						msg.number = c.getString(c.getColumnIndex(FIELD_NUMBER));
						msg.ecid = c.getString(c.getColumnIndex(FIELD_ECID));
						msg.siappid = c
								.getString(c.getColumnIndex(FIELD_SIAPPID));
						msg.msgdata=c.getString(c.getColumnIndex(FIELD_MSGDATA));
						mMessageList.add(msg);
						i++;
					}
				}
				c.close();
			}
			db.close();
		} catch (Exception e) {
			FileManager.log(e);
		}
		return mMessageList;
	}


	/**
	 * 方法说明: 获取未读的消息列表
	 * 
	 * @param query_columns
	 *            要查询的字段
	 * @return 数据记录列表
	 */
	public synchronized ArrayList<ClientMessage> getUnReadMsg(String[] query_columns) {
		// Columns are read by position 1 to 20, so query_columns must list at least 21 columns in
		// the order of the assignments below, with position 0 unused. Returns null when nothing is
		// unread.
		ArrayList<ClientMessage> mMessageList = null;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getMessageWritableDatabase();
			String protype = "10001,10002,10003";// 过滤不需要显示的消息
			// Unread means bak1 is 0 or NULL, and rows in proctypes 10001 to 10003 are left out;
			// unlike the counters, this query is not scoped to the current number or ecid.
			c = db.query(TABLE_MESSAGE, query_columns,
					FIELD_MSGPROCTYPE+" not in(" + protype +") and (" + FIELD_READED + "=0 or " + FIELD_READED + " is null)", null, null, null, null);
			if (c != null && c.getCount() > 0) {
				mMessageList = new ArrayList<ClientMessage>(c.getCount());
				while (c.moveToNext()) {
					ClientMessage msg = new ClientMessage();
					msg.ecserpid = c.getString(1);
					msg.ecserpname = c.getString(2);
					msg.siappid = c.getString(3);
					msg.siappname = c.getString(4);
					msg.setRcvtimestamp(c.getString(5));
					msg.fuctionid = c.getString(6);
					msg.msgid = c.getString(7);
					msg.correlationid = c.getString(8);
					msg.msgtype = c.getString(9);
					msg.msgproctype = c.getString(10);
					msg.msgtitle = c.getString(11);
					msg.msgmemo = c.getString(12);
					msg.msgicon = c.getString(13);
					msg.priority = c.getString(14);
					msg.bodytype = c.getString(15);
					msg.msgdata = c.getString(16);
					msg.msgcatolg = c.getString(17);
					msg.msgsrcpriority = c.getString(18);
					msg.ecid = c.getString(19);
					msg._id = c.getString(20);
					msg.state=0;
					mMessageList.add(msg);
				}

				c.close();
			}

			db.close();
		} catch (Exception e) {
			FileManager.log(e);
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return mMessageList;
	}

	/**
	 * 根据消息应用类型统计未读消息
	 * @param where 查询条件
	 * @return int 未读消息数
	 */
	public synchronized int getUnReadCountByAppId(String where) {
		// Builds "(bak1 unread) and where and number and ecid"; a null where just drops its term.
		// The caller's where is inserted verbatim, so it must be a valid SQL expression. On any
		// failure the count is 0.
		int size = 0;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			String number = SharedPreUtil.getString(sContext,
					"phone_number");
			String ecid = SharedPreUtil.getString(sContext, "ecid");
			StringBuffer sql_get_msg = new StringBuffer("(")//
					.append(FIELD_READED).append("=0 or ")//
					.append(FIELD_READED).append(" is null)");
			if (where != null)
				sql_get_msg.append(" and ").append(where);
			sql_get_msg.append(" and ")//
					.append(FIELD_NUMBER).append("=\"")//
					.append(number).append("\"")//
					.append(" and ")//
					.append(FIELD_ECID).append("=\"")//
					.append(ecid).append("\"");
			db = getMessageReadableDatabase();
			c = db.query(TABLE_MESSAGE, new String[] { "count(*)" },
					sql_get_msg.toString(), null, null, null, null);
				c.moveToFirst();
			size = c.getInt(0);
			c.close();
			db.close();
		} catch (Exception e) {
			FileManager.log(e);
			if (c != null) {
				c.close();
			}
			size = 0;
		}

		return size;
	}

	/**
	 * Returns msgdata of the row with this _id in the given table, or null when there is none; for
	 * file-backed messages this is the marker data or sdcard, not the payload. ID is spliced into
	 * the SQL as written, so it must be a numeric id.
	 */
	public synchronized String getMsgData(String table_name, String ID) {

		String data = null;

		StringBuffer sql = new StringBuffer(//
				"select ")//
		.append(FIELD_MSGDATA)//
		.append(" from ")//
		.append(table_name)//
		.append(" where _id=").append(ID);
		SQLiteDatabase db = getMessageReadableDatabase();
		Cursor c = db.rawQuery(sql.toString(), null);

		if (c != null) {
			if (c.moveToNext()) {
				data = c.getString(c.getColumnIndex(FIELD_MSGDATA));
			}
			c.close();
		}
		db.close();
		return data;
	}

	/**
	 * 方法说明:根据条件查询一条消息
	 * @param where
	 * @return
	 */
	public synchronized ClientMessage getMsgByWhere(String where) {
		// where is applied verbatim to the message table. When several rows match, each overwrites
		// msg, so the last row the cursor returns is the result; null means no match. Here bak2
		// goes into comment, whereas the paged overload puts it into repcontent.
		SQLiteDatabase db = getMessageReadableDatabase();
		// 查询字段
		String[] fields = { "_id", FIELD_ECID, "msgid", FIELD_MSGDATA_DIR, FIELD_ECSERPID, FIELD_ECSERPNAME,
				FIELD_BODYTYPE, FIELD_FUNCTION, FIELD_MSGTYPE, FIELD_MSGDATA, 
				FIELD_NUMBER, FIELD_MSGTITLE, FIELD_MSGPROCTYPE, FIELD_SIAPPID,
				FIELD_SIAPPNAME, FIELD_CONTENT};
		Cursor c = db.query(TABLE_MESSAGE, fields, where, null, null, null, null);
		ClientMessage msg = null;
		if (c != null) {
			while (c.moveToNext()) {
				msg = new ClientMessage();
				msg._id = c.getString(c.getColumnIndex("_id"));
				msg.ecid = c.getString(c.getColumnIndex(FIELD_ECID));
				msg.msgid = c.getString(c.getColumnIndex("msgid"));
				msg.ecserpid = c.getString(c.getColumnIndex(FIELD_ECSERPID));
				msg.ecserpname = c.getString(c.getColumnIndex(FIELD_ECSERPNAME));
				msg.bodytype = c.getString(c.getColumnIndex(FIELD_BODYTYPE));
				msg.fuctionid = c.getString(c.getColumnIndex(FIELD_FUNCTION));
				msg.msgtype = c.getString(c.getColumnIndex(FIELD_MSGTYPE));
				msg.msgdatadir=c.getString(c.getColumnIndex(FIELD_MSGDATA_DIR));
				msg.number = c.getString(c.getColumnIndex(FIELD_NUMBER));
				msg.msgtitle = c.getString(c.getColumnIndex(FIELD_MSGTITLE));
				msg.msgproctype = c.getString(c.getColumnIndex(FIELD_MSGPROCTYPE));
				msg.siappid = c.getString(c.getColumnIndex(FIELD_SIAPPID));
				msg.siappname = c.getString(c.getColumnIndex(FIELD_SIAPPNAME));
				msg.comment = c.getString(c.getColumnIndex(FIELD_CONTENT));
			}
			c.close();
		}
		db.close();
		return msg;
	}

	/**
	 * 方法说明:查询某个用户所有事项跟踪
	 * 
	 * @param user_id
	 * @return
	 */
	public synchronized ArrayList<ClientMessage> getEventMsg(String user_id) {
		// user_id is matched against the number column, with ecid from preferences; results are
		// newest first, and the list is null rather than empty when nothing matches.
		SQLiteDatabase db = getMessageReadableDatabase();
		String[] fields = { "_id", FIELD_ECID, "msgid", FIELD_ECSERPID, FIELD_ECSERPNAME,
				FIELD_BODYTYPE, FIELD_FUNCTION, FIELD_MSGTYPE, FIELD_MSGDATA,
				FIELD_NUMBER, FIELD_MSGTITLE, FIELD_MSGPROCTYPE, FIELD_SIAPPID,
				FIELD_SIAPPNAME, FIELD_CONTENT ,FIELD_DATETIME};
		String ecid = SharedPreUtil.getUserEcid(sContext);
		Cursor c = db.query(TABLE_PROCEEDING, fields,
				FIELD_NUMBER + "=\"" + user_id + "\" and " + FIELD_ECID
						+ "=\"" + ecid + "\"", null, null, null, "_id desc");
		ArrayList<ClientMessage> list = null;
		if (c != null && c.getCount() > 0) {
			list = new ArrayList<ClientMessage>(c.getCount());
			int i = 0;
			while (c.moveToNext()) {
				ClientMessage msg = new ClientMessage();
				msg._id = c.getString(c.getColumnIndex("_id"));
				msg.ecid = c.getString(c.getColumnIndex(FIELD_ECID));
				msg.msgid = c.getString(c.getColumnIndex("msgid"));
				msg.ecserpid = c.getString(c.getColumnIndex(FIELD_ECSERPID));
				msg.ecserpname = c.getString(c.getColumnIndex(FIELD_ECSERPNAME));
				msg.bodytype = c.getString(c.getColumnIndex(FIELD_BODYTYPE));
				msg.fuctionid = c.getString(c.getColumnIndex(FIELD_FUNCTION));
				msg.msgtype = c.getString(c.getColumnIndex(FIELD_MSGTYPE));
				msg.msgdata = c.getString(c.getColumnIndex(FIELD_MSGDATA));
				msg.number = c.getString(c.getColumnIndex(FIELD_NUMBER));
				msg.msgtitle = c.getString(c.getColumnIndex(FIELD_MSGTITLE));
				msg.msgproctype = c.getString(c.getColumnIndex(FIELD_MSGPROCTYPE));
				msg.siappid = c.getString(c.getColumnIndex(FIELD_SIAPPID));
				msg.siappname = c.getString(c.getColumnIndex(FIELD_SIAPPNAME));
				msg.setRcvtimestamp(c.getString(c.getColumnIndex(FIELD_DATETIME)));
				list.add(msg);
				i++;
			}
			c.close();
		}
		db.close();
		return list;
	}

	/**
	 * 方法说明:插入事项跟踪
	 * 
	 * @param msg
	 *            事项消息
	 * @return 插入的行id
	 */
	public synchronized long insertEventItem(ClientMessage msg) {
		// The scoping fields come from preferences, not from msg: number, ecid and userid are the
		// current user's, so msg.number and msg.ecid are ignored. Returns the new row id, or -1
		// when the insert fails.
		SQLiteDatabase db = getMessageWritableDatabase();
		ContentValues values = new ContentValues();
		String ecid = SharedPreUtil.getString(sContext, "ecid");
		String phone = SharedPreUtil.getString(sContext,
				"phone_number");
		String userid=SharedPreUtil.getUserId(sContext);
		values.put(FIELD_NUMBER, phone);
		values.put(FIELD_SIAPPNAME, msg.siappname);
		values.put(FIELD_MSGTITLE, msg.msgtitle);
		values.put(FIELD_DATETIME, msg.getRcvtimestamp());
		values.put(FIELD_ECSERPID, msg.ecserpid);
		values.put(FIELD_SIAPPID, msg.siappid);
		values.put(FIELD_FUNCTION, msg.fuctionid);
		values.put(FIELD_MSGTYPE, msg.msgtype);
		values.put(FIELD_USERID, userid);
		values.put(FIELD_ECID, ecid);
		values.put(FIELD_MSGDATA, msg.msgdata);
		long id = db.insert(TABLE_PROCEEDING, null, values);
		db.close();
		return id;
	}

	/**
	 * 方法说明:插入事项跟踪
	 * 
	 * @param com_servce_name
	 *            应用名称
	 * @param msgtitle
	 *            事项标题
	 * @param starttime
	 *            时间
	 * @return 插入的行id
	 */
	public synchronized long insertEventItem(String com_servce_name,
			String msgtitle, String starttime /* 时间 */, String fuctionid,
			String msgtype, String msgdata, String siappid, String ecserpid) {
		// Wraps the arguments in a ClientMessage and delegates, so the same preference-scoped
		// number, ecid and userid apply.
		ClientMessage msg = new ClientMessage();
		msg.siappname = com_servce_name;
		msg.msgtitle = msgtitle;
		msg.setRcvtimestamp(starttime);
		msg.fuctionid = fuctionid;
		msg.siappid = siappid;
		msg.msgtype = msgtype;
		msg.msgdata = msgdata;
		msg.ecserpid = ecserpid;
		return insertEventItem(msg);
	}

	/**
	 * 方法说明:删除事项追踪
	 * 
	 * @param msg
	 * @return
	 */
	public synchronized long deleteEventItem(ClientMessage msg) {
		// Deletes the tracked item with msg._id for the current phone and returns the number of
		// rows removed, 0 when it was already gone.
		SQLiteDatabase db = getMessageWritableDatabase();
		String phone = SharedPreUtil.getString(sContext,
				"phone_number");
		int count = db.delete(TABLE_PROCEEDING, "number=" + phone + " and _id="
				+ msg._id, null);
		db.close();
		FileManager.log("<<<删除事项跟踪 count=>>>" + count);
		return count;
	}

	/**
	 * 方法说明: 更新数据
	 * 
	 * @param table
	 *            要更新的表
	 * @param values
	 *            更新值
	 * @param selection
	 *            过滤条件
	 * @param selectionArgs
	 *            过滤值
	 * @return 更新条数
	 */
	public synchronized int update(String table, ContentValues values,
			String selection, String[] selectionArgs) {
		// Returns the number of rows changed; unlike the array-based update, exceptions propagate
		// to the caller.
		SQLiteDatabase db = getMessageWritableDatabase();
		int count = db.update(table, values, selection, selectionArgs);
		db.close();
		return count;
	}

	/**
	 * 方法说明: 执行sql语句,需指定每个变量的值
	 * 
	 * @param sql
	 *            sql语句
	 */
	public synchronized void execSQL(String sql) {
		// Runs the statement as given on the writable database; there are no bind arguments, so
		// every value must already be in the text.
		SQLiteDatabase db = getMessageWritableDatabase();
		db.execSQL(sql.toString());
		db.close();
	}

	/**
	 * Counts all message rows; insertAllMsg compares the counts before and after releaseSpace to
	 * tell whether a pass removed anything.
	 */
	private long getMsgCount() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.rawQuery("select count(*) from " + TABLE_MESSAGE, null);
		long n = 0;
		if (c.moveToFirst()) {
			n = c.getLong(0);
		}
		c.close();
		db.close();
		return n;
	}

	/**
	 * Deletes up to count of the oldest rows whose msgdata marker names the storage being freed
	 * (sdcard when isSdcard, else data): each row's files are removed via
	 * FileManager.clearCacheFiles, then the rows in one delete. Rows whose bak4 is NULL are
	 * skipped and stay.
	 */
	public synchronized void releaseSpace(final int count,final boolean isSdcard) {
		FileManager.log("存储空间已满，释放存储空间");
		SQLiteDatabase db=getWritableDatabase();
		StringBuffer sql=new StringBuffer("select ").append(FIELD_MSGDATA_DIR).append(",_id from ")
			.append(TABLE_MESSAGE).append(" where ").append(FIELD_MSGDATA).append("=\"").append(isSdcard?"sdcard":"data")
			.append("\" order by _id asc limit ").append(count);
		Cursor c=db.rawQuery(sql.toString(), null);
		String dir;
		String _id;
		StringBuffer sbfId=new StringBuffer();
		while(c.moveToNext())
		{
			dir=c.getString(c.getColumnIndex(FIELD_MSGDATA_DIR));
			if(dir!=null)
			{
				FileManager.clearCacheFiles(dir);
				_id=c.getString(c.getColumnIndex("_id"));
				sbfId.append(_id).append(",");
			}
		}		
		c.close();
		// Example: ids 12 and 15 build "12,15,"; the trailing comma is trimmed before the in(...)
		// delete, and no delete runs when no id was collected.
		if(sbfId.length()>0){
			sbfId.deleteCharAt(sbfId.length()-1);
			db.delete(TABLE_MESSAGE, "_id in(" + sbfId.toString() + ")", null);
		}
		db.close();
		
	}

	/**
	 * 方法说明:删除数据表数据
	 * 
	 * @param table
	 *            要删除的数据表
	 * @param selection
	 *            过滤条件
	 * @param selectionArgs
	 *            过滤值
	 * @return 删除条数
	 */
	public synchronized int delete(String table, String selection,
			String[] selectionArgs) {
		// Returns the number of rows deleted; a null selection deletes every row of the table.
		SQLiteDatabase db = getMessageWritableDatabase();
		int count = db.delete(table, selection, selectionArgs);
		db.close();
		return count;
	}
	/**
	 * 方法说明: 插入一个应用
	 * @param appBean 应用
	 */
	public synchronized long saveApp(AppBean appBean) {
		// Inserts one app row for the current phone and ecid without checking for an existing row
		// with the same node id; updateOrSaveApp calls it only after its update matched nothing.
		// Node text and group name are written only when present. Returns the row id or -1.
		SQLiteDatabase database = getMessageWritableDatabase();
		ContentValues values = new ContentValues();
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		values.put("number", phone);
		values.put("ecid", ecid);
		values.put(FIELD_ID, appBean.getNodeid());
		values.put("name", appBean.getName());
		values.put(FIELD_APPHOT, appBean.getHot());
		values.put(FIELD_MSGPROCTYPE, appBean.getStatus());
		values.put(FIELD_BIGLOGONAME, appBean.getBiglogoname());
		values.put(FIELD_ECSERPID, appBean.getEcserpID());
		values.put(FIELD_SIAPPID, appBean.getSiAppID());
		values.put(FIELD_BODYTYPE, appBean.getHasChild()?1:0);
		if(appBean.getNode()!=null&&!"".equals(appBean.getNode())){
			values.put(FIELD_APPNODE, appBean.getNode().toString());
		}
		if(appBean.getGroupName()!=null&&!"".equals(appBean.getGroupName())){
			values.put(FIELD_APPGROUP, appBean.getGroupName());
		}
		values.put(FIELD_APPGROUP_SORT, appBean.getGroupSort());
		long id = database.insert(TABLE_APPSTATUS, null, values);
		database.close();
		return id;
	}
		/**
		 * 方法说明: 插入应用列表
		 * @param lt  应用列表
		 */
    public synchronized void saveAllApps(List<AppBean> lt) {
		// Bulk insert with the same field mapping as saveApp and no duplicate check, so calling it
		// twice with the same list stores each app twice. Node and group are written when
		// non-null, even if empty.
		SQLiteDatabase database = getMessageWritableDatabase();
		
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		for (int i = 0; i < lt.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("number", phone);
			values.put("ecid", ecid);
			values.put(FIELD_ID, lt.get(i).getNodeid());
			values.put(FIELD_APPHOT, lt.get(i).getHot());
			values.put(FIELD_BIGLOGONAME, lt.get(i).getBiglogoname());
			values.put("name", lt.get(i).getName());
			values.put(FIELD_MSGPROCTYPE, lt.get(i).getStatus());
			values.put(FIELD_ECSERPID, lt.get(i).getEcserpID());
			values.put(FIELD_SIAPPID, lt.get(i).getSiAppID());
			values.put(FIELD_BODYTYPE, lt.get(i).getHasChild()?1:0);
			values.put(FIELD_APPGROUP_SORT, lt.get(i).getGroupSort());
			if(lt.get(i).getNode()!=null){
				values.put(FIELD_APPNODE, lt.get(i).getNode().toString());
			}
			if(lt.get(i).getGroupName()!=null){
				values.put(FIELD_APPGROUP, lt.get(i).getGroupName());
			}
			database.insert(TABLE_APPSTATUS, null, values);
		}
		database.close();
	}
	/**
	 * 方法说明: 更新应用状态
	 * @param appBean 应用
	 * @return 更新数目
	 */
	public synchronized int updateAppStatus(AppBean appBean) {
		// Status is stored as "0" for 0 and "1" for any other value, on the row matching node id,
		// phone and ecid; returns the number of rows changed.
		SQLiteDatabase databases = getMessageWritableDatabase();
		ContentValues values = new ContentValues();
		if(appBean.getStatus() == 0){
			values.put(FIELD_MSGPROCTYPE, "0");
		} else {
			values.put(FIELD_MSGPROCTYPE, "1");
		}
				
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		int counts = databases.update(TABLE_APPSTATUS, values, FIELD_ID+"=? and number=? and ecid=?",
				new String[] { appBean.getNodeid(),phone,ecid });
		databases.close();
		return counts;
	}
	/**
	 * 方法说明:删除应用
	 * @param app
	 * 		App对象
	 */

	public synchronized void deleteApp(AppBean app) {
		// Removes the row for this node id under the current phone and ecid; the values built
		// above are not passed to the delete.
		ContentValues values = new ContentValues();
		values.put(FIELD_MSGPROCTYPE, "0");
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		SQLiteDatabase databases = getMessageWritableDatabase();
		databases.delete(TABLE_APPSTATUS, FIELD_ID+"=? and number=? and ecid=?",
				new String[] { app.getNodeid(),phone,ecid });
		databases.close();
	}

	/**
	 * 方法说明:清空所有应用
	 */
	public synchronized void clearMyApp(){
		// Empties app rows for every phone and ecid, not only the current user's.
		SQLiteDatabase database = getMessageWritableDatabase();
		database.delete(TABLE_APPSTATUS, null, null);
		database.close();
	}

	/**
	 * 方法说明:更新或添加应用状态
	 * @param appBean
	 * 		App对象
	 * @return
	 */
	public synchronized long updateOrSaveApp(AppBean appBean){
		// Returns a row count when the update matched, otherwise the new row id from saveApp, and
		// -1 on an exception, so any positive value means the app is stored. The database is
		// closed before saveApp, which opens its own handle.
		long counts = 0;
		try {
			SQLiteDatabase database = getMessageWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(FIELD_MSGPROCTYPE, appBean.getStatus());
			values.put(FIELD_ECSERPID, appBean.getEcserpID());
			values.put(FIELD_SIAPPID, appBean.getSiAppID());
			values.put(FIELD_NAME, appBean.getName());
			if(appBean.getNode()!=null&&!"".equals(appBean.getNode())){
				values.put(FIELD_APPNODE, appBean.getNode().toString());
			}
			if(appBean.getGroupName()!=null&&!"".equals(appBean.getGroupName())){
				values.put(FIELD_APPGROUP, appBean.getGroupName());
			}
			values.put(FIELD_APPGROUP_SORT, appBean.getGroupSort());
			values.put(FIELD_MSGPROCTYPE, appBean.getStatus());
			values.put(FIELD_BIGLOGONAME, appBean.getBiglogoname());
			values.put(FIELD_BODYTYPE, appBean.getHasChild()?1:0);
			
			String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
			String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
			counts = database.update(TABLE_APPSTATUS, values,
					FIELD_ID+"=? and number=? and ecid=?", new String[]{ appBean.getNodeid() ,phone,ecid});
			database.close();
			if(counts<1){
				counts = saveApp(appBean);
			}
		} catch (Exception e) {
			FileManager.log(e);
			counts = -1;
		}
		return counts;
	}

	/**
	 * 方法说明:根据id查询应用状态
	 * @param nodeid
	 * 		应用id
	 * @return
	 */
	public synchronized int queryAppStatusById(String nodeid){
		// Returns 0 when no row matches, the same value as a stored status of 0.
		SQLiteDatabase database = getMessageReadableDatabase();
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		Cursor cursor = database.query(TABLE_APPSTATUS, new String[]{FIELD_MSGPROCTYPE},FIELD_ID+"=? and number=? and ecid=?",
				new String[] { nodeid,phone,ecid },
				null, null, null);
		int status = 0;
		if (cursor.moveToFirst()) {
			status = cursor.getInt(cursor.getColumnIndex(FIELD_MSGPROCTYPE));
		}
		cursor.close();
		database.close();
		return status;
	}
	/**
	 * 方法说明:根据应用id查询应用
	 * @param nodeid
	 * 		应用nodeid
	 * @return
	 * 		Appbean对象
	 */
	public synchronized AppBean queryAppById(String nodeid){
		// Returns null when no row matches; the node is parsed from the stored node text, taking
		// tree node 0, and a parse failure leaves it unset.
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		SQLiteDatabase database = getMessageReadableDatabase();
		Cursor cursor = database.query(TABLE_APPSTATUS,
				null,
				FIELD_ID+"=? and number=? and ecid=?", new String[] {
						nodeid,phone,ecid }, null,null, null);
		AppBean app=null;
		if (cursor.moveToFirst()) {
			app=new AppBean(nodeid, cursor.getInt(cursor.getColumnIndex(FIELD_MSGPROCTYPE)));
			app.setName(cursor.getString(cursor.getColumnIndex("name")));
			app.setBiglogoname(cursor.getString(cursor.getColumnIndex(FIELD_BIGLOGONAME)));
			app.setEcserpID(cursor.getString(cursor.getColumnIndex(FIELD_ECSERPID)));
			app.setHot(cursor.getString(cursor.getColumnIndex(FIELD_APPHOT)));
			app.setSiAppID(cursor.getString(cursor.getColumnIndex(FIELD_SIAPPID)));
			String appNode=cursor.getString(cursor.getColumnIndex(FIELD_APPNODE));
			if(appNode!=null&&!"".equals(appNode)){
				 try {
					 TreeNodes tree=new TreeNodes();
					tree.Byte2Nodes(appNode.getBytes());
					app.setNode(tree.getTreeNode(0));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			 }
			app.setGroupName(cursor.getString(cursor.getColumnIndex(FIELD_APPGROUP)));
		}
		cursor.close();
		database.close();
		return app;
	}
	/**
	 * 方法说明: 获取当前用户所有应用列表
	 * @return 应用列表
	 */
	public synchronized List<AppBean> queryAllApps() {
		// Every app of the current user, in the order the table returns them; the node is parsed
		// as tree node 0 and is left unset when the text is missing or fails to parse.
		List<AppBean> lists=new ArrayList<AppBean>();
		lists.clear();
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		SQLiteDatabase database = getMessageReadableDatabase();
		Cursor cursor  = database.query(TABLE_APPSTATUS,
				new String[]{"name",FIELD_BIGLOGONAME,FIELD_ID,FIELD_ECSERPID,FIELD_SIAPPID,
					FIELD_BODYTYPE,FIELD_APPGROUP, FIELD_APPNODE}, "number=? and ecid=?",new String[]{phone,ecid}, null, null, null);
		while(cursor.moveToNext()){
			 String name=cursor.getString(cursor.getColumnIndex("name"));
			 String biglogoname = cursor.getString(cursor.getColumnIndex(FIELD_BIGLOGONAME));
			 AppBean app=new AppBean(name, biglogoname);
			 app.setNodeid(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
			 app.setEcserpID(cursor.getString(cursor.getColumnIndex(FIELD_ECSERPID)));
			 String appid=cursor.getString(cursor.getColumnIndex(FIELD_SIAPPID));
			 int hasChild=cursor.getInt(cursor.getColumnIndex(FIELD_BODYTYPE));
			 app.setHasChild(hasChild==1);
			 app.setSiAppID(appid);
			 String appNode=cursor.getString(cursor.getColumnIndex(FIELD_APPNODE));
			 if(appNode!=null&&!"".equals(appNode)){
				 try {
					 TreeNodes tree=new TreeNodes();
					tree.Byte2Nodes(appNode.getBytes());
					app.setNode(tree.getTreeNode(0));
				 } catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			 }
			 app.setGroupName(cursor.getString(cursor.getColumnIndex(FIELD_APPGROUP)));
			 lists.add(app);
		}
		database.close();
		cursor.close();
		return lists;
	}
	/**
	 * 方法说明:所有应用分组
	 * @return
	 * 		所有分组Hashtable
	 */
	public synchronized Hashtable<String,ArrayList<AppBean>> queryAllAppGroups() {
		// Groups the current user's apps by group name, reading rows in ascending expand_3 order
		// so each group's list keeps that order; the Hashtable itself does not keep the order of
		// groups. Apps with no group, or whose node text is missing or fails to parse, are left
		// out.
		Hashtable<String,ArrayList<AppBean>> result = new Hashtable<String,ArrayList<AppBean>>();
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		SQLiteDatabase database = getMessageReadableDatabase();
		Cursor cursor  = database.query(TABLE_APPSTATUS,
				new String[]{"name",FIELD_BIGLOGONAME,FIELD_ID,FIELD_ECSERPID,FIELD_SIAPPID,
					FIELD_BODYTYPE,FIELD_MSGPROCTYPE,FIELD_APPGROUP, FIELD_APPNODE}, "number=? and ecid=?",new String[]{phone,ecid}, null, null, FIELD_APPGROUP_SORT+" asc");
		while(cursor.moveToNext()){
			 String name=cursor.getString(cursor.getColumnIndex("name"));
			 String biglogoname = cursor.getString(cursor.getColumnIndex(FIELD_BIGLOGONAME));
			 String appGroupName = cursor.getString(cursor.getColumnIndex(FIELD_APPGROUP));
			 AppBean app=new AppBean(name, biglogoname);
			 app.setNodeid(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
			 app.setEcserpID(cursor.getString(cursor.getColumnIndex(FIELD_ECSERPID)));
			 String appid=cursor.getString(cursor.getColumnIndex(FIELD_SIAPPID));
			 int hasChild=cursor.getInt(cursor.getColumnIndex(FIELD_BODYTYPE));
			 app.setStatus(cursor.getInt(cursor.getColumnIndex(FIELD_MSGPROCTYPE)));
			 app.setHasChild(hasChild==1);
			 app.setGroupName(appGroupName);
			 app.setSiAppID(appid);
			 String appNode=cursor.getString(cursor.getColumnIndex(FIELD_APPNODE));
			 if(appNode!=null&&!"".equals(appNode)){
				 try {
					 TreeNodes tree=new TreeNodes();
					tree.Byte2Nodes(appNode.getBytes());
					app.setNode(tree.getTreeNode(0));
				 } catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			 }
			 if(appGroupName==null||"".equals(appGroupName))
				 continue;
			 if(app.getNode()==null)
				 continue;
			 if(result.get(appGroupName)!=null)
				 result.get(appGroupName).add(app);
			 else
			 {
				 ArrayList<AppBean> lt=new ArrayList<AppBean>();
				 result.put(appGroupName, lt);
				 lt.add(app);
			 }				 
		}
		database.close();
		cursor.close();
		return result;
	}
	/**
	* 方法说明:通过siappid前缀查询app信息
	* @param appprofix
	* 		应用id前缀
	* @return
	* 		应用列表
	*/
	public synchronized List<AppBean> queryAppBySort(String appprofix) {
		// appprofix is spliced into a like pattern, so apps whose siappid starts with it are
		// returned in siappid order; node and group are not loaded here.
		List<AppBean> lists=new ArrayList<AppBean>();
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		SQLiteDatabase database = getMessageReadableDatabase();
		Cursor cursor  = database.query(TABLE_APPSTATUS,
				new String[]{"name",FIELD_BIGLOGONAME,FIELD_ID,FIELD_ECSERPID,FIELD_SIAPPID,
					FIELD_BODYTYPE,FIELD_APPHOT}, "number=? and ecid=? and (siappid like \""+appprofix+"%\")",new String[]{phone,ecid}, null, null, FIELD_SIAPPID + " asc");
		while(cursor.moveToNext()){
			 String name=cursor.getString(cursor.getColumnIndex("name"));
			 String biglogoname = cursor.getString(cursor.getColumnIndex(FIELD_BIGLOGONAME));
			 AppBean app=new AppBean(name, biglogoname);
			 app.setNodeid(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
			 app.setHot(cursor.getString(cursor.getColumnIndex(FIELD_APPHOT)));
			 app.setEcserpID(cursor.getString(cursor.getColumnIndex(FIELD_ECSERPID)));
			 String appid=cursor.getString(cursor.getColumnIndex(FIELD_SIAPPID));
			 app.setSiAppID(appid);
			 app.setHasChild(cursor.getInt(cursor.getColumnIndex(FIELD_BODYTYPE))==1);
			 lists.add(app);
		}
		database.close();
		cursor.close();
		return lists;
	}
	/**
	* 方法说明:根据where条件查询
	* @param where
	* @return
	* 
	*/
	public synchronized ArrayList<AppBean> queryAppByWhere(String where){
		// The caller's where is and-ed verbatim after the phone and ecid filters. The node is
		// taken with returnTreeNode("column") rather than index 0, and any exception from parsing
		// is caught and printed.
		ArrayList<AppBean> lists=new ArrayList<AppBean>();
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		SQLiteDatabase database = getMessageReadableDatabase();
		Cursor cursor  = database.query(TABLE_APPSTATUS,
				new String[]{"name",FIELD_MSGPROCTYPE,FIELD_APPNODE,FIELD_APPGROUP,FIELD_BIGLOGONAME,FIELD_ID,FIELD_ECSERPID,FIELD_SIAPPID,
					FIELD_BODYTYPE,FIELD_APPHOT}, "number=? and ecid=? and "+where,new String[]{phone,ecid}, null, null, FIELD_SIAPPID + " asc");
		while(cursor.moveToNext()){
			 String name=cursor.getString(cursor.getColumnIndex("name"));
			 String biglogoname = cursor.getString(cursor.getColumnIndex(FIELD_BIGLOGONAME));
			 AppBean app=new AppBean(name, biglogoname);
			 app.setStatus(cursor.getInt(cursor.getColumnIndex(FIELD_MSGPROCTYPE)));
			 app.setNodeid(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
			 app.setHot(cursor.getString(cursor.getColumnIndex(FIELD_APPHOT)));
			 app.setEcserpID(cursor.getString(cursor.getColumnIndex(FIELD_ECSERPID)));
			 String appid=cursor.getString(cursor.getColumnIndex(FIELD_SIAPPID));
			 app.setSiAppID(appid);
			 app.setHasChild(cursor.getInt(cursor.getColumnIndex(FIELD_BODYTYPE))==1);
			 String nodes=cursor.getString(cursor.getColumnIndex(FIELD_APPNODE));
			 if(nodes!=null){
				 try{
					 TreeNodes tns=new TreeNodes();
					 tns.Byte2Nodes(nodes.getBytes());
					 app.setNode(tns.returnTreeNode("column"));
				 }catch(Exception e){
					 e.printStackTrace();
				 }
			 }
			 app.setGroupName(cursor.getString(cursor.getColumnIndex(FIELD_APPGROUP)));
			 lists.add(app);
		}
		database.close();
		cursor.close();
		return lists;
	}
		/**
		 * 方法说明:查询我的应用
		 * @return
		 * 		我的应用列表
		 */

	public synchronized ArrayList<AppBean> queryMyApps() {
		// My apps are the rows with status 1.
		return queryAllAppByStatus(1);
	}
		/**
		 * 方法说明:根据状态查询应用
		 * @param status
		 * 		应用状态
		 * @return
		 */

	public synchronized ArrayList<AppBean> queryAllAppByStatus(int status) {
		// Ordered by the hot value in expand_0 ascending, which updateAllAppSort writes; each
		// AppBean gets status from the argument rather than from the row.
		ArrayList<AppBean> lists=new ArrayList<AppBean>();
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		SQLiteDatabase database = getMessageReadableDatabase();
		Cursor cursor  = database.query(TABLE_APPSTATUS,
				new String[]{"name",FIELD_BIGLOGONAME,FIELD_ID,FIELD_APPNODE,FIELD_APPGROUP,FIELD_ECSERPID,FIELD_SIAPPID,
					FIELD_BODYTYPE,FIELD_APPHOT}, FIELD_MSGPROCTYPE+"=? and number=? and ecid=?",new String[]{String.valueOf(status),phone,ecid}, null, null, FIELD_APPHOT + " asc");
		while(cursor.moveToNext()){
			 String name=cursor.getString(cursor.getColumnIndex("name"));
			 String biglogoname = cursor.getString(cursor.getColumnIndex(FIELD_BIGLOGONAME));
			 AppBean app=new AppBean(name, biglogoname);
			 app.setNodeid(cursor.getString(cursor.getColumnIndex(FIELD_ID)));
			 app.setHot(cursor.getString(cursor.getColumnIndex(FIELD_APPHOT)));
			 app.setEcserpID(cursor.getString(cursor.getColumnIndex(FIELD_ECSERPID)));
			 app.setSiAppID(cursor.getString(cursor.getColumnIndex(FIELD_SIAPPID)));
			 app.setHasChild(cursor.getInt(cursor.getColumnIndex(FIELD_BODYTYPE))==1);
			 app.setStatus(status);
			 String nodes=cursor.getString(cursor.getColumnIndex(FIELD_APPNODE));
			 if(nodes!=null){
				 try{
					 TreeNodes tns=new TreeNodes();
					 tns.Byte2Nodes(nodes.getBytes());
					 app.setNode(tns.returnTreeNode("column"));
				 }catch(Exception e){
					 e.printStackTrace();
				 }
			 }
			 app.setGroupName(cursor.getString(cursor.getColumnIndex(FIELD_APPGROUP)));
			 lists.add(app);
		}
		database.close();
		cursor.close();
		return lists;
	}
		/**
		 * 方法说明: 更新所有应用排序
		 * @param lt 应用列表
		 */

	public synchronized void updateAllAppSort(List<AppBean> lt) {
		// Writes each app's status and hot value to its row by node id; an app with no row is
		// skipped silently because its update changes nothing.
		SQLiteDatabase database = getMessageWritableDatabase();
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		for (int i = 0; i < lt.size(); i++) {
			ContentValues values = new ContentValues();
			values.put(FIELD_MSGPROCTYPE, lt.get(i).getStatus());
			values.put(FIELD_APPHOT, lt.get(i).getHot());
			database.update(TABLE_APPSTATUS, values, FIELD_ID+"=? and number=? and ecid=?",
					new String[]{lt.get(i).getNodeid(),phone,ecid});
		}
		database.close();
	}
	/**
	 * 通过状态查询高亮显示应用
	 * @param status 应用状态
	 * @return Hashmap对象
	 */
	public synchronized HashMap<String, AppBean> queryAppsForStatus(int status) {
		// Keyed by node id; if two rows share a node id, the later one replaces the earlier one in
		// the map.
		HashMap<String, AppBean> map=new HashMap<String, AppBean>();
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		SQLiteDatabase database = getMessageReadableDatabase();
		Cursor cursor  = database.query(TABLE_APPSTATUS,
				new String[]{"name",FIELD_BIGLOGONAME,FIELD_ID,FIELD_APPNODE,
					FIELD_APPGROUP,FIELD_ECSERPID,FIELD_SIAPPID,
					FIELD_BODYTYPE}, FIELD_MSGPROCTYPE+"=? and number=? and ecid=?",new String[]{String.valueOf(status),phone,ecid}, null, null, null);
		while(cursor.moveToNext()){
			 String name=cursor.getString(cursor.getColumnIndex("name"));
			 String biglogoname = cursor.getString(cursor.getColumnIndex(FIELD_BIGLOGONAME));
			 AppBean app=new AppBean(name, biglogoname);
			 app.setEcserpID(cursor.getString(cursor.getColumnIndex(FIELD_ECSERPID)));
			 app.setSiAppID(cursor.getString(cursor.getColumnIndex(FIELD_SIAPPID)));
			 int hasChild=cursor.getInt(cursor.getColumnIndex(FIELD_BODYTYPE));
			 String nodeid=cursor.getString(cursor.getColumnIndex(FIELD_ID));
			 app.setHasChild(hasChild==1);
			 app.setNodeid(nodeid);
			 String nodes=cursor.getString(cursor.getColumnIndex(FIELD_APPNODE));
			 if(nodes!=null){
				 try{
					 TreeNodes tns=new TreeNodes();
					 tns.Byte2Nodes(nodes.getBytes());
					 app.setNode(tns.returnTreeNode("column"));
				 }catch(Exception e){
					 e.printStackTrace();
				 }
			 }
			 app.setGroupName(cursor.getString(cursor.getColumnIndex(FIELD_APPGROUP)));
			 map.put(nodeid, app);
		}
		database.close();
		cursor.close();
		return map;
	}

	/**
	 * 方法说明: 查询所有应用ID
	 * @return 应用列表
	 */
	public synchronized List<AppBean> findsSimpleAppData() {
		// Loads only the node id and status of each app, using the AppBean(nodeid, status)
		// constructor.
		List<AppBean> lists=new ArrayList<AppBean>();
		lists.clear();
		String phone=SharedPreUtil.getString(sContext, "phone_number");//手机号
		String ecid=SharedPreUtil.getString(sContext, "ecid");//ecid
		SQLiteDatabase database = getMessageReadableDatabase();
		Cursor cursor  = database.query(TABLE_APPSTATUS,
				new String[]{FIELD_ID,FIELD_MSGPROCTYPE}, "number=\""+phone+"\" and ecid=\""+ecid+"\"",null, null, null, null);
		while(cursor.moveToNext()){
			 String nodeid=cursor.getString(cursor.getColumnIndex(FIELD_ID));
			 int status=cursor.getInt(cursor.getColumnIndex(FIELD_MSGPROCTYPE));
			 AppBean app=new AppBean(nodeid, status);
			 lists.add(app);
		}
		cursor.close();
		database.close();
		return lists;
	}
		/**
		 * 方法说明: 清空应用状态
		 */
	public synchronized void clearState() {
		// Resets every app of the current user to status 0 in one statement; here phone and ecid
		// come from getUserNumber and getUserEcid rather than the phone_number and ecid keys.
		String phone=SharedPreUtil.getUserNumber(sContext);
		String ecid=SharedPreUtil.getUserEcid(sContext);
		String sql="update "+TABLE_APPSTATUS+" set "+FIELD_MSGPROCTYPE+" = 0 where number="+phone+" and ecid="+ecid;
		SQLiteDatabase database = getMessageWritableDatabase();
		database.execSQL(sql);
		database.close();
	}
		/**
		 * 方法说明: 更新我的应用状态
		 * @param app 应用列表
		 */

	public synchronized void updateMyAppStatus(List<AppBean> app) {
		// Writes only the status of each listed app; rows not in the list keep theirs, so to
		// switch off apps missing from the list, clearState must run first.
		String phone=SharedPreUtil.getUserNumber(sContext);
		String ecid=SharedPreUtil.getUserEcid(sContext);
		SQLiteDatabase database = getMessageWritableDatabase();
		for (int i = 0; i < app.size(); i++) {
			ContentValues values = new ContentValues();
			values.put(FIELD_MSGPROCTYPE, app.get(i).getStatus());
			database.update(TABLE_APPSTATUS, values, FIELD_ID+"=? and number=? and ecid=?",
					new String[]{app.get(i).getNodeid(),phone,ecid});
		}
		database.close();
	}
		/**
		 * 方法说明: 获取当前用户所有应用数量
		 * @return
		 */

	public synchronized long getAppsCount() {
		// Counts the current user's app rows with count(*), which always yields one result row.
		String phone=SharedPreUtil.getUserNumber(sContext);
		String ecid=SharedPreUtil.getUserEcid(sContext);
		SQLiteDatabase database = getMessageReadableDatabase();
		Cursor cursor = database.query(TABLE_APPSTATUS, new String[] { "count(*)" },
				"number="+"\""+phone+"\" and ecid=\""+ecid+"\"",null,
				null,null, null);
		cursor.moveToFirst();
		long r= cursor.getLong(0);
		cursor.close();
		database.close();
		return r;
	}
		/**
		 * 方法说明: 根据状态统计应用数量
		 * @param status 状态
		 * @return 统计数量
		 */
	public synchronized long getCountByStatus(int status) {
		// Counts the current user's apps with the given status; the status is bound as a string.
		String phone=SharedPreUtil.getUserNumber(sContext);
		String ecid=SharedPreUtil.getUserEcid(sContext);
		SQLiteDatabase database = getMessageReadableDatabase();
		Cursor cursor = database.query(TABLE_APPSTATUS, new String[] { "count(*)" },
				FIELD_MSGPROCTYPE+"=? and number=? and ecid=?", new String[] { String.valueOf(status) ,phone,ecid}, null,null, null);
		cursor.moveToFirst();
		long r= cursor.getLong(0);
		cursor.close();
		database.close();
		return r;
	}
	/**
	 * 方法说明:修改数据
	 * @Title:updateData 
	 * @param aMessageName messagename
	 * @param aColumnCode columncode
	 * @param aColumnDepth columndepth
	 * @param aData data
	 * @param messageVersion messageversion
	 * @param aNewMessageVersion aNewMessageVersion
	 * @return int
	 */
		public synchronized int updateData(String aMessageName, String aColumnCode, String aColumnDepth, byte[] aData, String messageVersion,String aNewMessageVersion) {
			
			// Updates the cached row matching the current user, message name, column code, column
			// depth and the old messageVersion, replacing data and setting the new version. If
			// none matches, a row is inserted with the new version, and a row stored under a
			// different old version stays alongside it. aData is decoded as UTF-8 text before
			// storage. Returns the rows updated, so 0 means an insert was attempted.
			int row=0;
			try {
				String phone=SharedPreUtil.getUserNumber(sContext);
				String ecid=SharedPreUtil.getUserEcid(sContext);
				StringBuffer where=new StringBuffer(FIELD_NUMBER).append("=\"").append(phone).append("\" and ")
				.append(FIELD_ECID).append("=\"").append(ecid).append("\" and ")
				.append(FIELD_MESSAGEVERSION).append("=\"").append(messageVersion).append("\" and ")
				.append(FIELD_MESSAGENAME).append("=\"").append(aMessageName).append("\" and ")
				.append(FIELD_COLUMNCODE).append("=\"").append(aColumnCode).append("\" and ")
				.append(FIELD_COLUMNDEPTH).append("=\"").append(aColumnDepth).append("\"");
	
				ContentValues cv = new ContentValues();
				cv.put(FIELD_DATA, new String(aData,"utf-8"));
				cv.put(FIELD_MESSAGEVERSION, aNewMessageVersion);
				SQLiteDatabase db = getMessageWritableDatabase();
				row=db.update(TABLE_DATACACHE, cv,where.toString(), null);
				cv.clear();
				
				//不存在该数据则插入该条数据
				if(row==0)
				{
					ContentValues cv1 = new ContentValues();
					cv1.put(FIELD_NUMBER, phone);
					cv1.put(FIELD_ECID, ecid);
					cv1.put(FIELD_MESSAGENAME, aMessageName);
					cv1.put(FIELD_COLUMNCODE, aColumnCode);
					cv1.put(FIELD_COLUMNDEPTH, aColumnDepth);
					cv1.put(FIELD_MESSAGEVERSION, aNewMessageVersion);
					cv1.put(FIELD_DATA, new String(aData,"utf-8"));
					db.insert(TABLE_DATACACHE, null, cv1);
					cv1.clear();
				}
				db.close();
				
			} catch (Exception e) {
				FileManager.log(e);
			}
			return row;
		}
	
		/**
		 * Looks up by the full key including version and returns a copy of the stored value's
		 * bytes read with getBlob, or null when nothing matches.
		 */
		public synchronized byte[] selectData(String aMessageName, String aMessageVersion, String aColumnCode, String aColumnDepth) 
		{
			byte[] data=null;
			String[] columns={FIELD_DATA};
			String phone=SharedPreUtil.getUserNumber(sContext);
			String ecid=SharedPreUtil.getUserEcid(sContext);
			StringBuffer where=new StringBuffer(FIELD_NUMBER).append("=\"").append(phone).append("\" and ")
			.append(FIELD_ECID).append("=\"").append(ecid).append("\" and ")
			.append(FIELD_MESSAGENAME).append("=\"").append(aMessageName).append("\" and ")
			.append(FIELD_MESSAGEVERSION).append("=\"").append(aMessageVersion).append("\" and ")
			.append(FIELD_COLUMNCODE).append("=\"").append(aColumnCode).append("\" and ")
			.append(FIELD_COLUMNDEPTH).append("=\"").append(aColumnDepth).append("\"");	
			SQLiteDatabase db = getMessageReadableDatabase();
			Cursor cursor = db.query(TABLE_DATACACHE,columns,where.toString(), null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					byte[] b = cursor.getBlob(cursor.getColumnIndex(FIELD_DATA));	
					data=new byte[b.length];
					System.arraycopy(b, 0, data, 0, b.length);
				}
				cursor.close();
			}
			db.close();
			return data;
		}
		
		/**
		 * 根据消息名称获取当前消息的数据版本
		 * @param aMessageName
		 * @param aColumnCode
		 * @param aColumnDepth
		 * @return
		 */
	
		public synchronized String getDataVersion(String aMessageName, String aColumnCode, String aColumnDepth) 
		{
			// Uses the key without the version term and returns the first stored version, or an
			// empty string when no row exists, so the result can be passed to updateData as
			// messageVersion.
			String ver="";
			String[] columns={FIELD_MESSAGEVERSION};
			String phone=SharedPreUtil.getUserNumber(sContext);
			String ecid=SharedPreUtil.getUserEcid(sContext);
			StringBuffer where=new StringBuffer(FIELD_NUMBER).append("=\"").append(phone).append("\" and ")
			.append(FIELD_ECID).append("=\"").append(ecid).append("\" and ")
			.append(FIELD_MESSAGENAME).append("=\"").append(aMessageName).append("\" and ")
			.append(FIELD_COLUMNCODE).append("=\"").append(aColumnCode).append("\" and ")
			.append(FIELD_COLUMNDEPTH).append("=\"").append(aColumnDepth).append("\"");
			
			
			SQLiteDatabase db = getMessageReadableDatabase();
			Cursor cursor = db.query(TABLE_DATACACHE,columns,where.toString(), null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					ver=cursor.getString(0);
					
				}
				cursor.close();
			}
			db.close();
			return ver;
		}
	/**
	 * 方法说明: 删除过期的消息
	 */
	public synchronized void deleteOverdueMsg()
	{
		// Deletes message rows whose bak3 is below the current time and logs how many went; rows
		// with NULL bak3 are kept.
		SQLiteDatabase db = getWritableDatabase();
		int count=db.delete(TABLE_MESSAGE, FIELD_MSGEXPTIME+" < '"+DateUtil.getLongtime()+"'", null);
		db.close();
		FileManager.log("<<<删除过期消息"+count+"条>>>");
	}

/**
 * 保存通讯录记录
 * @param phoneLog 通话记录数据
 */
	public void savePhoneLog(List<PhoneLog> phoneLog) {

		// Inserts each call-log entry as a new row with no duplicate check; getPhoneLogList
		// collapses rows by phone when reading.
		SQLiteDatabase database = getWritableDatabase();

		for (int i = 0; i < phoneLog.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("mname", phoneLog.get(i).name);
			values.put("mphone", phoneLog.get(i).phone);
			values.put("mtime",phoneLog.get(i).time);
			database.insert(TABLE_LOCAL_ADDRESS_BOOK, null, values);
			values.clear();
		}
		database.close();
	}

	/**
	 * 查询通话列表
	 * @return PhoneLogList 通话记录列表
	 */
	public ArrayList<PhoneLog> getPhoneLogList() {
		// One row per distinct mphone, ordered by mtime descending; the list is never null and is
		// empty when the table is.
		List<PhoneLog> phoneLog=new ArrayList<PhoneLog>();
		phoneLog.clear();

		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor  = database.rawQuery("select * from local_address_book group by mphone order by mtime desc", null);

		while(cursor.moveToNext()){
			String name = cursor.getString(cursor.getColumnIndex("mname"));
			String phone = cursor.getString(cursor.getColumnIndex("mphone"));
			String time = cursor.getString(cursor.getColumnIndex("mtime"));
			phoneLog.add(new PhoneLog(name,phone,time));
		}
		cursor.close();
		return (ArrayList<PhoneLog>) phoneLog;
	}
	/**
	 * 获取通讯录记录条数
	 */
	public long getPhoneCount() {

		// Counts all call-log rows; count(*) always returns one row, so moveToFirst succeeds.
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor =  database.rawQuery("select count(*) from local_address_book", null);
		cursor.moveToFirst();
		long count = cursor.getLong(0);
		cursor.close();
		return count;
	}

	/**
	 * 删除最早的index条记录
	 * @param index
	 */
	public void getPhoneDelete(int index) {
		// Selects the index smallest mcontactsid values, the earliest inserted entries, then
		// deletes them one statement at a time. Example: index 3 with ids 4, 7, 9 and 12 removes
		// 4, 7 and 9; index 0 removes nothing.
		SQLiteDatabase db = getReadableDatabase();
		List<String> list = new ArrayList<String>();
		list.clear();
		Cursor cursor  = db.rawQuery("select mcontactsid from local_address_book order by mcontactsid limit ?,?", new String[]{String.valueOf(0), String.valueOf(index)});

		while(cursor.moveToNext()){
			int id = cursor.getInt(cursor.getColumnIndex("mcontactsid"));
			list.add(id+"");
		}
		cursor.close();
		for(int i=0; i<list.size(); i++) {
			db.execSQL("delete from local_address_book where mcontactsid=?", new Object[]{list.get(i)});
		}
	}



}
