/*
 * Defines the SQLite schema for download records and manages it through SQLiteOpenHelper: onCreate
 * builds the filedown table and onUpgrade throws it away and builds it again. The public
 * column-name constants are shared with DownLoadDbHandler, which builds all of its SQL from them,
 * so renaming one changes the queries on both sides.
 */
package com.seldenia.worktable.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldenia.system.common.FileManager;

public class DownLoadDabaBase extends SQLiteOpenHelper {

	private static final String DBNAME = "gzt_down_load";
	/**
	 * Raising this number makes onUpgrade run on existing installs, and that drops every stored
	 * download record instead of migrating it.
	 */
	private static final int VERSION = 24;
	
	public static final String TABLE_NAME = "filedown";
	public static final String DOWN_ID = "id";
	public static final String DOWN_THREAD_ID = "threadid";//线程ID
	public static final String DOWN_POSITION = "position";//下载的进度
	public static final String DOWN_FIRESIZE = "filesize";//文件的大小
	public static final String DOWN_PATH = "downpath";//下载路径
	public static final String DOWN_ICONS = "icons";
	public static final String DOWN_CONTENT_TYPE = "contenttype";//下载文件类型
	public static final String DOWN_FILENAME = "filename";//下载文件名称
	public static final String DOWN_SAVEDIR = "savedir";//保存文件路径
	public static final String DOWN_STATUS = "status";//下载文件状态
	public static final String DOWN_USER = "user";//当前登陆用户
	public static final String APP_STATUS = "app_status";//应用状态
	public static final String DOWN_PARAM = "other_param";//其他参数:应用（包名）或acton
	
	public DownLoadDabaBase(Context context) {
		super(context, DBNAME, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}
	
	private void createTable(SQLiteDatabase db){
		StringBuffer sql = new StringBuffer();
		// IF NOT EXISTS lets onUpgrade reuse this method after its DROP. id is the only key, so
		// nothing here stops several rows from sharing a downpath and user, one per thread id.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
		.append(" (").append(DOWN_ID).append(" integer primary key autoincrement")
		.append(", ").append(DOWN_PATH).append(" varchar(256)")
		.append(", ").append(DOWN_THREAD_ID).append(" integer")
		.append(", ").append(DOWN_POSITION).append(" integer")
		.append(", ").append(DOWN_FIRESIZE).append(" integer")
		.append(", ").append(DOWN_CONTENT_TYPE).append(" text")
		.append(", ").append(DOWN_FILENAME).append(" text")
		.append(", ").append(DOWN_SAVEDIR).append(" text")
		.append(", ").append(DOWN_STATUS).append(" integer")
		.append(", ").append(DOWN_PARAM).append(" text")
		.append(", ").append(DOWN_ICONS).append(" text")
		.append(", ").append(DOWN_USER).append(" text")
		.append(", ").append(APP_STATUS).append(" integer")
		.append(", expand_1 text").append(", expand_2 text").append(", expand_3 text)");
		db.execSQL(sql.toString());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade wipes the table, whatever oldVersion is. FileManager.clearDownLoad runs
		// before the table is created again.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		FileManager.clearDownLoad();
		createTable(db);
	}
}
