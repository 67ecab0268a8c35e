/*
 * Reads and writes AppBean rows in the AppStatus table of the message database that DBHelper
 * supplies. Most methods scope their rows to the current user by the number and ecid values, which
 * they read from SharedPreUtil on each call. clearMyApp is the exception and deletes every row.
 * Each method opens its own database handle and closes it before returning, so no connection is
 * shared between calls. The msgproctype column holds the bean's status and bodytype holds its
 * child flag.
 */
package com.seldenia.worktable.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class AppDataWrap
{
	private Context mContext;
	public AppDataWrap(Context context)
	{
		this.mContext = context;
	}
	
	/**
	 * Inserts without checking for an existing row, so calling it twice for the same id, number
	 * and ecid leaves two rows. The child flag is stored in bodytype as 1 or 0.
	 */
	public void save(AppBean app)
	{
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("number", SharedPreUtil.getUserNumber(mContext));
		cv.put("ecid", SharedPreUtil.getUserEcid(mContext));
		cv.put("id", app.getNodeid());
		cv.put("name", app.getName());
		cv.put("msgproctype", app.getStatus());
		cv.put("biglogoname", app.getBiglogoname());
		cv.put("ecserpid", app.getEcserpID());
		cv.put("siappid", app.getSiAppID());
		cv.put("bodytype", app.getHasChild()==true?1:0);
		
		db.insert("AppStatus", null, cv);
		
		db.close();
	}
	
	/**
	 * Inserts one row per bean in list order on a single handle; an empty list only opens and
	 * closes the database. Unlike save, it does not write bodytype.
	 */
	public void saveAllApp(List<AppBean> lt)
	{
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageWritableDatabase();
		
		for (int i = 0; i < lt.size(); i++)
		{
			
			ContentValues cv = new ContentValues();
			cv.put("number", SharedPreUtil.getUserNumber(mContext));
			cv.put("ecid", SharedPreUtil.getUserEcid(mContext));
			cv.put("id", lt.get(i).getNodeid());
			cv.put("biglogoname", lt.get(i).getBiglogoname());
			cv.put("name", lt.get(i).getName());
			cv.put("msgproctype", lt.get(i).getStatus());
			cv.put("ecserpid", lt.get(i).getEcserpID());
			cv.put("siappid", lt.get(i).getSiAppID());
			db.insert("AppStatus", null, cv);
		}
		db.close();
	}
	
	/**
	 * Sets the matching row's msgproctype to 0 whatever the bean's own status is; only the bean's
	 * node id is read.
	 */
	public void updateAppStatus(AppBean app)
	{
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("msgproctype", "0");
		db.update("AppStatus", values, "id=? and number=? and ecid=?", new String[] { app.getNodeid(),SharedPreUtil.getUserNumber(mContext),SharedPreUtil.getUserEcid(mContext) });
		db.close();
	}
	/**
	 * No where clause is passed, so rows of every user and ec are removed, not only the current
	 * user's.
	 */
	public void clearMyApp()
	{
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageWritableDatabase();
		
			db.delete("AppStatus", null, null);
		db.close();
	}
	
	/**
	 * Acts as an upsert. update returns the count of changed rows, and 0 means no row exists for
	 * this id, user and ec, so save inserts a full row. When a row exists, only status, ecserp id
	 * and si app id change, and name and logo stay as stored.
	 */
	public void updateOrSaveApp(AppBean app)
	{
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("msgproctype", app.getStatus());
		values.put("ecserpid", app.getEcserpID());
		values.put("siappid", app.getSiAppID());
		
		int result = db.update("AppStatus", values, "id=? and number=? and ecid=?", new String[] { app.getNodeid(),SharedPreUtil.getUserNumber(mContext),SharedPreUtil.getUserEcid(mContext) });
		// Closed before save, because save opens and closes its own handle.
		db.close();
		if (result == 0)
			save(app);
	}
	/**
	 * Returns msgproctype of the first matching row, or 0 when nothing matches, so a missing app
	 * reads the same as status 0.
	 */
	public int findAppStatusById(String nodeid)
	{
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageReadableDatabase();
		Cursor cursor = db.query("AppStatus", new String[] { "msgproctype" }, "id=? and number=? and ecid=?", new String[] { nodeid,SharedPreUtil.getUserNumber(mContext),SharedPreUtil.getUserEcid(mContext) }, null, null, null);
		int result = 0;
		if (cursor.moveToFirst())
		{
			result = cursor.getInt(cursor.getColumnIndex("msgproctype"));
		}
		cursor.close();
		db.close();
		return result;
	}
	
	/**
	 * Returns null when no row matches. Otherwise the bean has id, status, name and logo filled,
	 * and leaves the ecserp id, si app id and child flag unset.
	 */
	public AppBean findAppById(String nodeid)
	{
		AppBean app = null;
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageReadableDatabase();
		Cursor cursor = db.query("AppStatus", new String[] { "name","biglogoname", "msgproctype" }, "id=? and number=? and ecid=?", new String[] { nodeid,SharedPreUtil.getUserNumber(mContext),SharedPreUtil.getUserEcid(mContext) }, null, null, null);
		if(cursor.moveToFirst())
		{
			app = new AppBean(nodeid, cursor.getInt(cursor.getColumnIndex("msgproctype")));
			app.setName(cursor.getString(cursor.getColumnIndex("name")));
			app.setBiglogoname(cursor.getString(cursor.getColumnIndex("biglogoname")));
		}
		cursor.close();
		db.close();
		return app;
	}
	
	/**
	 * Builds one bean per row with the given status for the current user and ec, or returns an
	 * empty list when none match. The id, ecserp id and si app id are set only when their column
	 * is non-null. hasChild is true only for bodytype 1.
	 */
	public List<AppBean> findAllAppByStatus(int status)
	{
		List<AppBean> lists = new ArrayList<AppBean>();
		lists.clear();
		String name;
		String biglogoname;
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageReadableDatabase();
		Cursor cursor = db.query("AppStatus", new String[] { "name","biglogoname","id","ecserpid","siappid","bodytype" }, "msgproctype=? and number=? and ecid=?", new String[] { String.valueOf(status),SharedPreUtil.getUserNumber(mContext) ,SharedPreUtil.getUserEcid(mContext)}, null, null, null);
		while(cursor.moveToNext())
		{
			name = cursor.getString(cursor.getColumnIndex("name"));
			biglogoname = cursor.getString(cursor.getColumnIndex("biglogoname"));
			AppBean app = new AppBean(name,biglogoname);
			String nodeid = null;
			String ecserpid = null;
			String siAppid = null;
			boolean hasChild;
			
			nodeid = cursor.getString(cursor.getColumnIndex("id"));
			ecserpid = cursor.getString(cursor.getColumnIndex("ecserpid"));
			siAppid = cursor.getString(cursor.getColumnIndex("siappid"));
			hasChild = cursor.getInt(cursor.getColumnIndex("bodytype"))==1;
			if(nodeid != null)
				app.setNodeid(nodeid);
			if(ecserpid != null)
			app.setEcserpID(ecserpid);
			if(siAppid != null)
			app.setSiAppID(siAppid);
			app.setHasChild(hasChild);
			lists.add(app);
		}
		db.close();
		cursor.close();
		return lists;
	}
	
	/**
	 * Returns id and status of every row for the current user and ec. These are the two fields
	 * updateDefault writes back by id.
	 */
	public List<AppBean> findsDefault() {
		List<AppBean> lists = new ArrayList<AppBean>();
		lists.clear();
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageReadableDatabase();
		Cursor cursor = db.query("AppStatus", new String[] { "id", "msgproctype" }, "number=? and ecid=?",
				new String[] { String.valueOf(SharedPreUtil.getUserNumber(mContext)), String.valueOf(SharedPreUtil.getUserEcid(mContext)) }, null, null, null);
				while (cursor.moveToNext()) 
				{
					String nodeid = cursor.getString(cursor.getColumnIndex("id"));
					int status = cursor.getInt(cursor.getColumnIndex("msgproctype"));
					AppBean app = new AppBean(nodeid,status);
					lists.add(app);
				}
			cursor.close();
			db.close();

		return lists;
	}
	
	/**
	 * Resets msgproctype to 0 on all of the current user's rows for this ec in one SQL statement.
	 */
	public void clearState()
	{
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageWritableDatabase();
		String insql = "update AppStatus set msgproctype = 0 where number=? and ecid=?";
		db.execSQL(insql, new Object[] { String.valueOf(SharedPreUtil.getUserNumber(mContext)), String.valueOf(SharedPreUtil.getUserEcid(mContext)) });
		db.close();
	}
	/**
	 * Writes each bean's status to its row by id. A bean with no matching row changes nothing,
	 * because update never inserts.
	 */
	public void updateDefault(List<AppBean> app)
	{
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageWritableDatabase();
		for(int i = 0; i < app.size(); i++)
		{
			ContentValues cv = new ContentValues();
			cv.put("msgproctype", app.get(i).getStatus());
			db.update("AppStatus", cv, "id=? and number=? and ecid=?", new String[] { app.get(i).getNodeid(),SharedPreUtil.getUserNumber(mContext),SharedPreUtil.getUserEcid(mContext) });
		}
		db.close();
	}
	
	public long getCount()
	{
		long result = 0;
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageReadableDatabase();
		Cursor cursor = db.query("AppStatus", new String[] { "count(*)"}, "number=? and ecid=?",
				new String[] { String.valueOf(SharedPreUtil.getUserNumber(mContext)), String.valueOf(SharedPreUtil.getUserEcid(mContext)) }, null, null, null);
		// count(*) always yields exactly one row, so moveToFirst succeeds and getLong(0) is the
		// total, 0 when the user has no rows.
		cursor.moveToFirst();
		result = cursor.getLong(0);
		cursor.close();
		db.close();
		return result;
	}
	
	/**
	 * Same single-row count as getCount, filtered further by msgproctype equal to the given
	 * status.
	 */
	public long getCountByStatus(int status)
	{
		long result = 0;
		SQLiteDatabase db = DBHelper.getInstance(mContext).getMessageReadableDatabase();
		Cursor cursor = db.query("AppStatus", new String[] { "count(*)"}, "msgproctype=? and number=? and ecid=?", new String[] { String.valueOf(status) ,SharedPreUtil.getUserNumber(mContext),SharedPreUtil.getUserEcid(mContext)}, null, null, null);
		cursor.moveToFirst();
		result = cursor.getLong(0);
		cursor.close();
		db.close();
		return result;
	}
	

}
