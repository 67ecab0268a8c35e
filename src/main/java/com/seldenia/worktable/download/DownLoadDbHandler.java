/*
 * Stores and reads per-thread download rows in the filedown table, keyed by URL (downpath) and the
 * current user number from SharedPreUtil. updateAppStatus is the only method that does not filter
 * by user. Each row holds one thread's byte position. Every method is synchronized on the handler
 * and opens the database, runs its statements, closes it and calls releaseMemory, so no connection
 * is kept between calls and calls on one instance never overlap. saveLoadThread and
 * resetOrSaveLoadThread are the only methods that insert, so rows must exist before
 * updateLoadProgress can record any position.
 */
package com.seldenia.worktable.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.seldenia.wcity.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库处理类
 */
public class DownLoadDbHandler {

	/**
	 * Created once per handler; each method asks it for a database and closes that database before
	 * returning.
	 */
	private DownLoadDabaBase openHelper;
	/**
	 * Kept so each call reads the user number at call time, which means a change of login is
	 * picked up without a new handler.
	 */
	private Context context;
	
	public DownLoadDbHandler(Context context){
		this.context = context;
		openHelper = new DownLoadDabaBase(context);
	}
	
	/**
	 * Builds a LoadTaskBean for each of the current user's rows that also satisfies where. where
	 * is raw SQL appended after " and ", not a bound argument, so it must be a complete expression
	 * such as status=1, and the caller must quote any literal in it. One bean is made per thread
	 * row, so a download split over several threads appears several times. The list is empty when
	 * nothing matches.
	 */
	public synchronized ArrayList<LoadTaskBean> getLoadTaskForStatus(String where){
		StringBuffer sql = new StringBuffer();
		sql.append("select *")
		.append(" from ").append(DownLoadDabaBase.TABLE_NAME)
		.append(" where ").append(DownLoadDabaBase.DOWN_USER).append("=?")
		.append(" and ").append(where);
		
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql.toString(), new String[]{SharedPreUtil.getUserNumber(context)});
		ArrayList<LoadTaskBean> data = new ArrayList<LoadTaskBean>(cursor.getCount());
		while(cursor.moveToNext()){
			LoadTaskBean task = new LoadTaskBean(false);
			task.setId(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_ID)));
			task.setParam(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_PARAM)));
			task.setLoadUrl(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_PATH)));
			task.setLoadState(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_STATUS)));
			task.setFileIcon(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_ICONS)));
			task.setLoadSize(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_POSITION)));
			task.setFileSize(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_FIRESIZE)));
			task.setThreadId(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_THREAD_ID)));
			task.setSavePath(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_SAVEDIR)));
			task.setFileName(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_FILENAME)));
			task.setContentType(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_CONTENT_TYPE)));
			task.setAppStatus(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.APP_STATUS)));
			data.add(task);
		}
		cursor.close();
		db.close();
		SQLiteDatabase.releaseMemory();
		return data;
	}
	
	/**
	 * Uses the same row-to-bean mapping as getLoadTaskForStatus without the extra filter, so a
	 * change to the columns read must be made in both loops.
	 */
	public synchronized ArrayList<LoadTaskBean> getLoadTaskAll(){
		StringBuffer sql = new StringBuffer();
		sql.append("select *")
		.append(" from ").append(DownLoadDabaBase.TABLE_NAME)
		.append(" where ").append(DownLoadDabaBase.DOWN_USER).append("=?");
		
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql.toString(), new String[]{SharedPreUtil.getUserNumber(context)});
		ArrayList<LoadTaskBean> data = new ArrayList<LoadTaskBean>(cursor.getCount());
		while(cursor.moveToNext()){
			LoadTaskBean task = new LoadTaskBean(false);
			task.setId(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_ID)));
			task.setParam(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_PARAM)));
			task.setLoadUrl(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_PATH)));
			task.setLoadState(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_STATUS)));
			task.setFileIcon(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_ICONS)));
			task.setLoadSize(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_POSITION)));
			task.setFileSize(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_FIRESIZE)));
			task.setThreadId(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_THREAD_ID)));
			task.setSavePath(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_SAVEDIR)));
			task.setFileName(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_FILENAME)));
			task.setContentType(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_CONTENT_TYPE)));
			task.setAppStatus(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.APP_STATUS)));
			data.add(task);
		}
		cursor.close();
		db.close();
		SQLiteDatabase.releaseMemory();
		return data;
	}
	
	/**
	 * Returns a bean for the URL, or null when the user has no row for it. Each matching row
	 * overwrites task, so with several thread rows the result carries the last row's thread id and
	 * position. in(?) with one argument works as an equality test. When restart is true the stored
	 * status is not read, and the bean keeps the status its constructor set. File size, param and
	 * content type are not read here.
	 */
	public synchronized LoadTaskBean getLoadTaskForUrl(String url, boolean restart){
		LoadTaskBean task = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select *").append(" from ").append(DownLoadDabaBase.TABLE_NAME)
		.append(" where ").append(DownLoadDabaBase.DOWN_USER).append("=?")
		.append(" and ").append(DownLoadDabaBase.DOWN_PATH).append(" in(?)");
		
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql.toString(), new String[]{SharedPreUtil.getUserNumber(context), url});
		while(cursor.moveToNext()){
			task = new LoadTaskBean(false);
			task.setId(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_ID)));
			task.setThreadId(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_THREAD_ID)));
			task.setFileIcon(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_ICONS)));
			task.setFileName(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_FILENAME)));
			if(!restart){
				task.setLoadState(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_STATUS)));
			}
			task.setLoadUrl(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_PATH)));
			task.setLoadSize(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.DOWN_POSITION)));
			task.setSavePath(cursor.getString(cursor.getColumnIndex(DownLoadDabaBase.DOWN_SAVEDIR)));
			task.setAppStatus(cursor.getInt(cursor.getColumnIndex(DownLoadDabaBase.APP_STATUS)));
		}
		cursor.close();
		db.close();
		SQLiteDatabase.releaseMemory();
		return task;
	}
	
	/**
	 * Maps thread id to stored position for the URL. For example, rows (0,1024) and (1,512) give
	 * {0=1024, 1=512}. A repeated thread id keeps the later row's position. The map is empty when
	 * no rows exist.
	 */
	public synchronized Map<Integer, Integer> getLoadProgress(LoadTaskBean task, String url){
		Map<Integer,Integer> data=new HashMap<Integer, Integer>();
		StringBuffer sql = new StringBuffer();
		sql.append("select ").append(DownLoadDabaBase.DOWN_THREAD_ID)
		.append(",").append(DownLoadDabaBase.DOWN_POSITION)
		.append(",").append(DownLoadDabaBase.DOWN_SAVEDIR)
		.append(" from ").append(DownLoadDabaBase.TABLE_NAME)
		.append(" where ").append(DownLoadDabaBase.DOWN_PATH).append("=?")
		.append(" and ").append(DownLoadDabaBase.DOWN_USER).append("=?");
		
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql.toString(), new String[]{url, SharedPreUtil.getUserNumber(context)});
		while(cursor.moveToNext()){
			data.put(cursor.getInt(0), cursor.getInt(1));
			// Fills the save path only while it is still null, taking it from the first row whose
			// savedir is non-null. task may be null when only positions are wanted.
			if(task!=null && task.getSavePath()==null){
				task.setSavePath(cursor.getString(2));
			}
		}
		cursor.close();
		db.close();
		SQLiteDatabase.releaseMemory();
		return data;
	}
	
	/**
	 * For each thread entry, tries to reset the download's existing rows and inserts only if
	 * nothing matched. The update matches on URL and user alone, not on thread id, so each pass
	 * rewrites every row of that download with status 0, position 0 and the entry's thread id. An
	 * insert therefore happens only while the download has no row yet, and it stores the entry's
	 * value as the position and the task's own status.
	 */
	public synchronized void resetOrSaveLoadThread(LoadTaskBean task, Map<Integer, Integer> threadIds){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			StringBuffer where = new StringBuffer();
			where.append(DownLoadDabaBase.DOWN_PATH).append("=?").append(" and ")
			.append(DownLoadDabaBase.DOWN_USER).append("=?");
			
			ContentValues values = new ContentValues();
			// The whole loop runs in one transaction. If an exception is printed,
			// setTransactionSuccessful is skipped, so endTransaction rolls back every change made
			// in this call.
			db.beginTransaction();
			for (Map.Entry<Integer, Integer> entry : threadIds.entrySet()) {
				values.clear();
				values.put(DownLoadDabaBase.DOWN_STATUS, 0);
				values.put(DownLoadDabaBase.DOWN_POSITION, 0);
				values.put(DownLoadDabaBase.DOWN_THREAD_ID, entry.getKey());
				values.put(DownLoadDabaBase.DOWN_FIRESIZE, task.getFileSize());
				values.put(DownLoadDabaBase.DOWN_FILENAME, task.getFileName());
				int flag = db.update(DownLoadDabaBase.TABLE_NAME, values, where.toString(),
						new String[] { task.getLoadUrl(), SharedPreUtil.getUserNumber(context)});
				if (flag == 0) {
					values.clear();
					values.put(DownLoadDabaBase.DOWN_THREAD_ID, entry.getKey());
					values.put(DownLoadDabaBase.DOWN_PARAM, task.getParam());
					values.put(DownLoadDabaBase.DOWN_POSITION, entry.getValue());
					values.put(DownLoadDabaBase.DOWN_PATH, task.getLoadUrl());
					values.put(DownLoadDabaBase.DOWN_ICONS, task.getFileIcon());
					values.put(DownLoadDabaBase.DOWN_STATUS, task.getLoadState());
					values.put(DownLoadDabaBase.DOWN_SAVEDIR, task.getSavePath());
					values.put(DownLoadDabaBase.DOWN_FIRESIZE,task.getFileSize());
					values.put(DownLoadDabaBase.DOWN_FILENAME, task.getFileName());
					values.put(DownLoadDabaBase.DOWN_CONTENT_TYPE, task.getContentType());
					values.put(DownLoadDabaBase.DOWN_USER, SharedPreUtil.getUserNumber(context));
					db.insert(DownLoadDabaBase.TABLE_NAME, null, values);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.endTransaction();
		}
		db.close();
		SQLiteDatabase.releaseMemory();
	}
	
	/**
	 * Inserts one placeholder row with thread id 0 and position 0 when the user has no row for the
	 * task's URL. Otherwise it leaves existing rows untouched, so repeated calls never duplicate a
	 * download.
	 */
	public synchronized void saveLoadThread(LoadTaskBean task) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			StringBuffer where = new StringBuffer();
			where.append(DownLoadDabaBase.DOWN_PATH).append("=?").append(" and ")
			.append(DownLoadDabaBase.DOWN_USER).append("=?");
			
			
			// The count and the insert share one transaction, so a failure in either leaves the
			// table as it was.
			db.beginTransaction();
			
			Cursor cursor = db.query(DownLoadDabaBase.TABLE_NAME, new String[]{"count(*)"}, where.toString(),
					new String[] { task.getLoadUrl(), SharedPreUtil.getUserNumber(context)},
					null, null, null);
			// count(*) yields a single row; the value in it is the number of matching records
			int flag = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			if(cursor!=null){
				cursor.close();
			}
			if (flag == 0) {
				ContentValues values = new ContentValues();
				values.put(DownLoadDabaBase.DOWN_THREAD_ID, 0);
				values.put(DownLoadDabaBase.DOWN_PARAM, task.getParam());
				values.put(DownLoadDabaBase.DOWN_POSITION, 0);
				values.put(DownLoadDabaBase.DOWN_PATH, task.getLoadUrl());
				values.put(DownLoadDabaBase.DOWN_ICONS, task.getFileIcon());
				values.put(DownLoadDabaBase.DOWN_STATUS, task.getLoadState());
				values.put(DownLoadDabaBase.DOWN_SAVEDIR, task.getSavePath());
				values.put(DownLoadDabaBase.DOWN_FIRESIZE,task.getFileSize());
				values.put(DownLoadDabaBase.DOWN_FILENAME, task.getFileName());
				values.put(DownLoadDabaBase.DOWN_CONTENT_TYPE, task.getContentType());
				values.put(DownLoadDabaBase.DOWN_USER, SharedPreUtil.getUserNumber(context));
				db.insert(DownLoadDabaBase.TABLE_NAME, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.endTransaction();
		}
		db.close();
		SQLiteDatabase.releaseMemory();
	}
	
	/**
	 * Writes each thread's position to the row that matches URL, user and thread id. A thread with
	 * no row is skipped without notice, because update never inserts. A null savedir keeps the
	 * stored directory. For example, {0=2048, 1=4096} issues two updates, one per thread.
	 */
	public synchronized void updateLoadProgress(String url, String savedir, Map<Integer, Integer> threadIds){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			StringBuffer where = new StringBuffer();
			where.append(DownLoadDabaBase.DOWN_PATH).append("=?").append(" and ")
			.append(DownLoadDabaBase.DOWN_USER).append("=?").append(" and ")
			.append(DownLoadDabaBase.DOWN_THREAD_ID).append("=?");
			
			// The first two arguments stay fixed for the whole loop; only the thread id slot is
			// replaced for each entry.
			String[] wheres = new String[3];
			wheres[0] = url;
			wheres[1] = SharedPreUtil.getUserNumber(context);
			
			db.beginTransaction();
			for (Map.Entry<Integer, Integer> entry : threadIds.entrySet()) {
				ContentValues values = new ContentValues();
				values.put(DownLoadDabaBase.DOWN_PATH, url);
				if(savedir!=null){
					values.put(DownLoadDabaBase.DOWN_SAVEDIR, savedir);
				}
				values.put(DownLoadDabaBase.DOWN_POSITION, entry.getValue());
				wheres[2] = String.valueOf(entry.getKey());
				db.update(DownLoadDabaBase.TABLE_NAME, values, where.toString(), wheres);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.endTransaction();
		}
		db.close();
		SQLiteDatabase.releaseMemory();
	}
	
	/**
	 * Sets the status on every thread row of the URL for the current user; zero matching rows is
	 * not an error.
	 */
	public synchronized void updateLoadStatus(String url, int status){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(DownLoadDabaBase.DOWN_STATUS, status);
			String[] wheres={url, SharedPreUtil.getUserNumber(context)};
			
			db.beginTransaction();
			db.update(DownLoadDabaBase.TABLE_NAME, values,DownLoadDabaBase.DOWN_PATH+"=? and "+DownLoadDabaBase.DOWN_USER+"=?", wheres);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// An exception thrown before beginTransaction would otherwise call endTransaction with
			// no open transaction, which itself throws.
			if(db.inTransaction()){
				db.endTransaction();
			}
			
		}
		db.close();
		SQLiteDatabase.releaseMemory();
	}
	
	/**
	 * Works like updateLoadStatus but also sets every thread's position to zero, so the next
	 * getLoadProgress returns 0 for each thread.
	 */
	public synchronized void reLoadTask(String url, int status){
		SQLiteDatabase db = openHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put(DownLoadDabaBase.DOWN_STATUS, status);
			values.put(DownLoadDabaBase.DOWN_POSITION, 0);
			String[] wheres = {url, SharedPreUtil.getUserNumber(context)};
			db.beginTransaction();
			db.update(DownLoadDabaBase.TABLE_NAME, values,DownLoadDabaBase.DOWN_PATH+"=? and "+DownLoadDabaBase.DOWN_USER+"=?",wheres);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db.inTransaction()){
				db.endTransaction();
			}
		}
		db.close();
		SQLiteDatabase.releaseMemory();
	}
	
	/**
	 * Not limited to the current user: every row whose other_param contains packageName gets the
	 * new app status, and the method returns the count of changed rows. Matching is a substring
	 * LIKE, so "com.a" also matches "com.ab", and % or _ inside packageName act as wildcards.
	 * There is no catch here, so a failing update propagates to the caller.
	 */
	public synchronized int updateAppStatus(String packageName, int status){
		StringBuffer where = new StringBuffer();
		where.append(DownLoadDabaBase.DOWN_PARAM).append(" like ?");
		
		ContentValues values = new ContentValues();
		values.put(DownLoadDabaBase.APP_STATUS, status);
		
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		int flag = db.update(DownLoadDabaBase.TABLE_NAME, values, where.toString(), new String[]{"%" + packageName + "%"});
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		SQLiteDatabase.releaseMemory();
		return flag;
	}
	
	/**
	 * 重置下载进度
	 * @param url 下载路径
	 */
	public synchronized void resetLoadProgress(String url){
		// Sets all thread positions of the URL to zero and leaves status, thread ids and save path
		// as they are; unlike reLoadTask it does not touch status.
		StringBuffer where = new StringBuffer();
		where.append(DownLoadDabaBase.DOWN_PATH).append("=?").append(" and ")
		.append(DownLoadDabaBase.DOWN_USER).append("=?");
		
		ContentValues values = new ContentValues();
		values.put(DownLoadDabaBase.DOWN_POSITION, 0);
		
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		db.update(DownLoadDabaBase.TABLE_NAME, values, where.toString(), new String[]{url, SharedPreUtil.getUserNumber(context)});
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		SQLiteDatabase.releaseMemory();
	}
	
	/**
	 * 删除数据库中的下载记录
	 * @param url 下载路径
	 */
	public synchronized int deleteLoadTask(String url){
		// Removes every thread row of the URL for the current user and returns how many were
		// deleted, or 0 when none existed.
		StringBuffer where = new StringBuffer();
		where.append(DownLoadDabaBase.DOWN_PATH).append("=?").append(" and ")
		.append(DownLoadDabaBase.DOWN_USER).append("=?");
		
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		int flag=db.delete(DownLoadDabaBase.TABLE_NAME, where.toString(), new String[]{ url, SharedPreUtil.getUserNumber(context)});
		// Logged at error level on every call, successful or not, with the count, URL and user.
		Log.e("info", flag+"<>FileService.deleteLoadTask ="+"<><>url="+url+"<>user="+SharedPreUtil.getUserNumber(context));
		
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		SQLiteDatabase.releaseMemory();
		return flag;
	}
	
	/**
	 * Deletes all download rows of the current user, keeps other users' rows, and returns the
	 * number removed.
	 */
	public synchronized int clearLoadTask(){
		StringBuffer where = new StringBuffer();
		where.append(DownLoadDabaBase.DOWN_USER).append("=?");
		
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		int i = db.delete(DownLoadDabaBase.TABLE_NAME, where.toString(), new String[]{SharedPreUtil.getUserNumber(context)});
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		SQLiteDatabase.releaseMemory();
		return i;
	}
}
