/*
 * Keeps page data in one SQLite table. Each row is tagged with a type, the page's siappid and
 * ecserpid, and the signed-in user's ecid and number from SharedPreUtil. Each static helper opens
 * a new helper instance, does its work and closes it. Rows of type TYPE_OFTEN_DATA go through
 * saveOftenData's update-or-insert, and getOftenData reads them back. Rows of other types are only
 * appended by saveData.
 */
package com.seldenia.worktable.webview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldenia.system.common.FileManager;
import com.seldenia.wcity.util.SharedPreUtil;

/**
 * 用来保存web页面的持久化存储
 * 
 */
public class WebViewDataBase extends SQLiteOpenHelper {

	public static final String DATA_BASE_NAME = "page_save_data";
	public static final int DATA_BASE_VERSION = 1;
	public static final String TABLE_JSON_DATA = "table_json_data";
	public static final String FIELD_ID = "id";
	public static final String FIELD_CONTENT = "content";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_ECID = "ecid";
	public static final String FIELD_NUMBER = "number";
	public static final String FIELD_SIAPPID = "siappid";
	public static final String FIELD_ECSERPID = "ecserpid";
	public static final String TYPE_OFTEN_DATA = "type_often_data";

	public WebViewDataBase(Context context) {
		super(context, DATA_BASE_NAME, null, DATA_BASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * Any version change drops all stored rows and clears downloaded files through FileManager
	 * before the table is recreated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_JSON_DATA);
		FileManager.clearDownLoad();
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer("CREATE TABLE IF NOT EXISTS ");
		sql.append(TABLE_JSON_DATA).append(" (").append(FIELD_ID).append(" integer primary key autoincrement").append(", ").append(FIELD_CONTENT)
				.append(" text").append(", ").append(FIELD_TYPE).append(" varchar(10)").append(", ").append(FIELD_ECID).append(" varchar(64)").append(", ")
				.append(FIELD_NUMBER).append(" varchar(15)").append(", ").append(FIELD_SIAPPID).append(" varchar(64)").append(", ").append(FIELD_ECSERPID)
				.append(" varchar(64)").append(", expand_1 text").append(", expand_2 text").append(", expand_3 text").append(", expand_4 text")
				.append(", expand_5 text)");

		db.execSQL(sql.toString());
	}

	/**
	 * 把json数据保存到本地数据库，并返回刚保存到数据库中的id
	 * 
	 * @param context
	 * @param type
	 *            数据的类型
	 * @param content
	 *            数据内容
	 * @param siappid
	 *            中间层系统标识
	 * @param ecserpid
	 *            模板唯一标识
	 * @return
	 */
	public static long saveData(Context context, String type, String content, String siappid, String ecserpid) {

		long id = -1;
		// The often-used type goes to the update-or-insert path, and its result is discarded, so
		// this method returns -1 for it.
		if (type.equals(WebViewDataBase.TYPE_OFTEN_DATA)) {
			WebViewDataBase.saveOftenData(context, content, siappid, ecserpid);
		} else {

			WebViewDataBase wv = new WebViewDataBase(context);
			SQLiteDatabase db = wv.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(FIELD_TYPE, type);
			values.put(FIELD_CONTENT, content);
			values.put(FIELD_SIAPPID, siappid);
			values.put(FIELD_ECSERPID, ecserpid);
			// The user ids are read at save time, so rows written under one user do not match
			// another user's often-data queries.
			values.put(FIELD_ECID, SharedPreUtil.getUserEcid(context));
			values.put(FIELD_NUMBER, SharedPreUtil.getUserNumber(context));
			// insert returns the new row id, or -1 if the insert fails.
			id = db.insert(TABLE_JSON_DATA, null, values);

			db.close();
			wv.close();
		}
		return id;
	}

	/**
	 * 保存json数据到本地数据库，已有记录时更新并返回更新的行数，否则插入并返回新记录的id
	 * 
	 * @param context
	 * @param content
	 *            数据内容
	 * @param siappid
	 *            中间层系统标识
	 * @param ecserpid
	 *            模板唯一标识
	 * @return
	 */
	public static long saveOftenData(Context context, String content, String siappid, String ecserpid) {

		WebViewDataBase wv = new WebViewDataBase(context);
		SQLiteDatabase db = wv.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(FIELD_CONTENT, content);

		// update returns the number of matching rows changed, so 0 means this page and user have
		// no often-data row yet. In that case the result is replaced by the insert's row id.
		long id = db.update(TABLE_JSON_DATA, values, "type=? and siappid=? and ecserpid=? and ecid=? and number=?", new String[] { TYPE_OFTEN_DATA, siappid,
				ecserpid, SharedPreUtil.getUserEcid(context), SharedPreUtil.getUserNumber(context) });

		db.close();

		if (id < 1) {

			db = wv.getWritableDatabase();
			// The update values held only the content. The remaining key columns are added so the
			// new row matches the filter used by update and getOftenData.
			values.put(FIELD_TYPE, TYPE_OFTEN_DATA);
			values.put(FIELD_SIAPPID, siappid);
			values.put(FIELD_ECSERPID, ecserpid);
			values.put(FIELD_ECID, SharedPreUtil.getUserEcid(context));
			values.put(FIELD_NUMBER, SharedPreUtil.getUserNumber(context));
			id = db.insert(TABLE_JSON_DATA, null, values);

		}

		db.close();
		wv.close();

		return id;
	}

	/**
	 * 根据常用业务类型获取常用业务的json数据
	 * 
	 * @param context
	 * @param siappid
	 * @param ecserpid
	 * @return
	 */
	public static String getOftenData(Context context, String siappid, String ecserpid) {

		String json = null;
		WebViewDataBase wv = new WebViewDataBase(context);
		SQLiteDatabase db = wv.getReadableDatabase();

		Cursor c = db.query(TABLE_JSON_DATA, new String[] { FIELD_CONTENT }, "type=? and siappid=? and ecserpid=? and ecid=? and number=?", new String[] {
				TYPE_OFTEN_DATA, siappid, ecserpid, SharedPreUtil.getUserEcid(context), SharedPreUtil.getUserNumber(context) }, null, null, null);

		if (c != null) {
			// Only the first matching row is read; null is returned when none matches.
			while (c.moveToNext()) {
				json = c.getString(0);
				break;
			}
			c.close();
			c = null;
		}

		db.close();
		wv.close();

		return json;
	}

}
