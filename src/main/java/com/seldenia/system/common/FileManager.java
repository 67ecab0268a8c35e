/*
 * Keeps a tree of cache folders under one root on device storage, stores message bodies, history
 * and column files there, and appends timestamped log text. initCacheRoot sets CACHE_ROOT,
 * rebuilds every subfolder path from it, creates the folders and gives the image folder to
 * ImageCacheManager; until it runs, the paths point under "/sdcard/gzt/". The path fields are
 * public mutable statics read by every method, and writeMsgdata can repoint MSGDATA_CACHE_DIR.
 * Reads go through readCacheByte and deletes through the recursive deleteFile. Most methods catch
 * exceptions and report failure as null, false, "" or a returned path that may not have been
 * written.
 */
package com.seldenia.system.common;

import android.content.Context;
import android.util.Log;

import com.seldenia.wcity.util.DateUtil;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.data.ImageCacheManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FileManager {

	/**
	 * The other path fields are built from this value when the class loads, and are rebuilt only
	 * by initCacheRoot.
	 */
	public static String CACHE_ROOT = "/sdcard/gzt/";
	public static String LOG_CACHE_DIR = CACHE_ROOT + "log/";
	public static String DOWN_LOAD_DIR = CACHE_ROOT + "downloads/";
	public static String MSGDATA_CACHE_DIR = CACHE_ROOT + "msgdata/";
	public static String HISTORY_CACHE_DIR = CACHE_ROOT + "history/";
	public static String HISTORY_CACHE_LOCAL_DIR = CACHE_ROOT + "local/";
	public static String IMAGE_CACHE_DIR = CACHE_ROOT + "cache/image/";
	public static String COLUMN_CACHE_DIR = CACHE_ROOT + "cache/column/";
	/**
	 * 100*1024*1024 = 104,857,600 bytes, the limit checkMsgDataMaxSpace compares against.
	 */
	public static final int MAX_SAPCE = 100*1024*1024;
	
	/**
	 * A null root changes no path and creates no folder.
	 */
	public static void initCacheRoot(String root){
		if(root != null){
			CACHE_ROOT = root;
			try{
				creatCacheFolder(CACHE_ROOT);
				// mkdirs reports failure only through its return value, so this check turns a
				// missing folder into the exception that selects the fallback root.
				if(!new File(CACHE_ROOT).isDirectory()){
					throw new IOException("no dir");
				}
			}catch (Exception e) {
				// If the given root cannot be created, the app's internal data folder is used
				// instead. The subfolders below are built after this so they follow the root
				// actually chosen.
				CACHE_ROOT = "/data/data/com.seldenia.worktable/gzt/";
				creatCacheFolder(CACHE_ROOT);
			}
			
			LOG_CACHE_DIR = CACHE_ROOT + "log/";
			DOWN_LOAD_DIR = CACHE_ROOT + "downloads/";
			MSGDATA_CACHE_DIR = CACHE_ROOT + "msgdata/";
			HISTORY_CACHE_DIR = CACHE_ROOT + "history/";
			IMAGE_CACHE_DIR = CACHE_ROOT + "cache/image/";
			COLUMN_CACHE_DIR = CACHE_ROOT + "cache/column/";
			HISTORY_CACHE_LOCAL_DIR = CACHE_ROOT + "local/";
			
			creatCacheFolder(DOWN_LOAD_DIR);
			creatCacheFolder(LOG_CACHE_DIR);
			creatCacheFolder(IMAGE_CACHE_DIR);
			creatCacheFolder(COLUMN_CACHE_DIR);
			creatCacheFolder(HISTORY_CACHE_DIR);
			creatCacheFolder(MSGDATA_CACHE_DIR);
			creatCacheFolder(HISTORY_CACHE_LOCAL_DIR);
			
			ImageCacheManager.getInstance().setImageCacheDir(IMAGE_CACHE_DIR);
		}
	}
	
	/**
	 * 检查消息缓存目录加上新增大小后是否仍小于最大空间
	 * @param isSdcard 是否已挂载sdcard
	 * @param misdnSize 新增大小
	 * @return 未超出最大空间返回true
	 */
	public static boolean checkMsgDataMaxSpace(boolean isSdcard,long misdnSize){
		// Fixed paths are used, not MSGDATA_CACHE_DIR, so a root passed to initCacheRoot is
		// ignored here. Example: a folder holding 104,000,000 bytes plus misdnSize 900,000 gives
		// 104,900,000, which is not below 104,857,600, so the result is false.
		if(isSdcard){
			return (getFileSize(new File("/sdcard/gzt/msgdata/"))
					+ misdnSize) < MAX_SAPCE;
		}else{
			return (getFileSize(new File("/data/data/com.seldenia.worktable/gzt/msgdata/"))
					+misdnSize) < MAX_SAPCE;
		}
		
	}
	
	/**
	 * 获取消息缓存目录大小
	 * @param isSdcard 是否已挂载sdcard
	 * @return 消息缓存目录大小
	 */
	public static long getMsgDataSize(boolean isSdcard){
		if(isSdcard){
			return getFileSize(new File("/sdcard/gzt/msgdata/"));
		}else{
			return getFileSize(new File("/data/data/com.seldenia.worktable/gzt/msgdata/"));
		}
		
	}
	/**
	 * 获取sdcard上消息缓存目录大小
	 * @return 消息缓存目录大小
	 * 谨慎使用，IO操作
	 */
	public static long getSdcardMsgDataSize(){
		return getFileSize(new File("/sdcard/gzt/msgdata/"));
	}
	/**
	 * 扫描某个文件夹,获得 此文件夹的所有文件的大小
	 * @param file
	 * @return
	 */
	public static long getFileSize(File file){
		// Sums file lengths through all subfolders. A missing path is created as a folder and
		// counts 0; a plain file counts 0 because list() returns null for it.
		long size = 0;
		if(file == null){
			return size;
		}
		if ((file!=null) && (!file.exists())) { 
			file.mkdirs();
        }else{
        	String[] paths = file.list();
        	File filec = null;
        	for (int i = 0; paths != null && i < paths.length; i++) {
				filec = new File(file, paths[i]);
				if(filec.isDirectory()){//递归
					size += getFileSize(filec);
				}else{
					size += filec.length();
				}
			}
        }
		return size;
	}
	
	public static boolean checkSdcardMsgDataIsNull(){
		return checkFolderIsNull("/sdcard/gzt/msgdata/");
	}
	/**
	 * 检查 文件夹  是不是  空
	 */
	public static boolean checkFolderIsNull(String path){
		// True only for an existing folder whose whole subtree holds no plain file. A file
		// anywhere reaches the recursion as a non-folder, returns false and stops the scan. A null
		// or missing path also gives false.
		if(path != null){
			File file = new File(path);
			if(file.exists() && file.isDirectory()){
				if (!file.exists()) {
					file.mkdirs();
				}
				String[] paths = file.list();
				for (int i = 0; (paths != null) && i < paths.length; i++) {
					if(!checkFolderIsNull(new File(file, paths[i]).getPath())){
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	// 创建缓存文件夹
	public static void creatCacheFolder(String path) {
		File fc = new File(path);
		if ((fc!=null) && (!fc.exists())) {
			fc.mkdirs();
		}
	}

	// 清空缓存文件夹
	public static void clearCacheFolder(String path) {
		File fc = new File(path);
		// The folder and its contents are removed, then mkdirs recreates it empty.
		if ((fc!=null) && (fc.exists()))
			deleteFile(path);
		fc.mkdirs();
	}

	// 清空下载文件夹
	public static void clearDownLoad() {
		// Same steps as clearCacheFolder, applied to the current DOWN_LOAD_DIR.
		File fc = new File(DOWN_LOAD_DIR);
		if ((fc!=null) && (fc.exists()))
			deleteFile(DOWN_LOAD_DIR);
		fc.mkdirs();
	}

	// 判断文件夹是否存在
	public static boolean isExistFolder(String folderPath) {
		// 参数值非法时，返回false
		if (null == folderPath || folderPath.trim().equals("")) {
			return false;
		}

		boolean bRet = false;
		try {
			File fc = new File(folderPath);
			bRet = fc.isDirectory();
		} catch (Exception e) {
			bRet = false;
		}

		return bRet;
	}

	// 创建文件夹，不存在则创建
	public static boolean createFolder(String folderPath) {
		// 参数值非法时，返回false
		if (null == folderPath || folderPath.trim().equals("")) {
			return false;
		}

		boolean bRet = false;
		// 存在则不做处理
		if (isExistFolder(folderPath)) {
			bRet = true;
		} else {
			try {
				File fc = new File(folderPath);
				// A path that exists as a plain file skips this block without an exception, so
				// false is returned.
				if (!fc.exists()) {

					bRet = fc.mkdir();

					if (!bRet) {
						throw new Exception("no dir");
					}
				}
			} catch (Exception e) {
				// 创建文件失败时，尝试递归创建文件
				String strUpPath = ConvFileFormat(folderPath);
				strUpPath = GetDirectoryName(strUpPath);

				// 为空，说明已经回溯完毕
				if (null == strUpPath) {
					bRet = false;
				} else if (createFolder(strUpPath)) {
					try {
						File fc = new File(folderPath);
						fc.mkdir();
						// true is set once the parent chain succeeded, whatever this mkdir
						// returned.
						bRet = true;
					} catch (Exception exp) {
						bRet = false;
					}
				} else {
					bRet = false;
				}
			}
		}

		return bRet;
	}

	// 转为文件名格式（去掉末尾的斜杠）
	public static String ConvFileFormat(String strFile) {
		String strRet = null;

		if (null == strFile) {
			strRet = null;
		} else if (strFile.endsWith("/")) {
			strRet = strFile.substring(0, strFile.length() - 1);
		} else {
			strRet = strFile;
		}

		return strRet;
	}

	// 转为文件夹格式（加上斜杠）
	public static String ConvPathFormat(String strPath) {
		String strRet = null;
		if (null == strPath) {
			strRet = null;
		} else {
			if (!strPath.endsWith("/")) {
				StringBuffer strTempBuf = new StringBuffer();
				strTempBuf.append(strPath);
				strTempBuf.append("/");
				strRet = strTempBuf.toString();
			} else {
				strRet = strPath;
			}
		}

		return strRet;
	}

	// 获得上级文件夹
	public static String GetDirectoryName(String strPath) {
		String strRet = null;
		if (null != strPath) {
			int idxDir = strPath.lastIndexOf('/');
			if (idxDir >= 0) {
				strRet = strPath.substring(0, idxDir + 1);
			} else {
				strRet = null;
			}
		}
		return strRet;
	}

	/**
	 * isEND true ends the entry with a blank line.
	 */
	public static void log(String aText) {
		log(aText,true);
	}

	public static void log(String aText, boolean isEND) {
		log(aText, isEND, false);
	}
	
	/**
	 * Order: purge old log files, delete the file for DateUtil.getDateBeforeToday(), build the
	 * timestamped line, send it to logcat, then append it to today's file and to logAll.txt.
	 */
	public static void log(String aText, boolean isEND, boolean iserr) {
		StringBuffer logs = null;
		try {
		
			clearPastDueLog();
			
			File file = new File(LOG_CACHE_DIR
					+ DateUtil.getDateBeforeToday() + ".txt");
			if (file.exists()) {
				file.delete();
			}
			
			// One CRLF ends a line, two leave a blank line; log(Exception) uses this to keep a
			// whole trace together.
			if (!isEND) {
				logs = new StringBuffer(DateUtil.getFormalTime()
						+ ":").append(aText + "\r\n");
			} else {
				logs = new StringBuffer(DateUtil.getFormalTime()
						+ ":").append(aText + "\r\n\r\n");
			}
				
			if (iserr) {
				Log.e("info", logs.toString());
			} else {
				Log.i("info", logs.toString());
			}

			// This return also skips logAll below, so without an SD card the text reaches only
			// logcat.
			if (!Util.isSDCard()) {
				return;
			}

			String fileName = LOG_CACHE_DIR
					+ DateUtil.getDateToday() + ".txt";
			file = new File(fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			
			FileOutputStream os = new FileOutputStream(fileName, true);
			os.write(logs.toString().getBytes("utf-8"));
			os.flush();
			os.close();
		} catch (Exception e) {
		}
		
		// isAppend is false because the text already ends with a line break.
		if (logs != null) {
			logAll(logs.toString(), false);
		}
		
	}
	
	/**
	 * Writes e.toString() and then one entry per stack frame, all at error level; only the last
	 * frame passes isEND true, so one blank line closes the trace. With no frames, no blank line
	 * is written.
	 */
	public static void log(Exception e) {
		e.printStackTrace();
		log(e.toString(),false,true);
		for (int i = 0; i < e.getStackTrace().length; i++) {
			log(e.getStackTrace()[i].toString(), (i == e.getStackTrace().length-1), true);
		}
	}
	
	/**
	 * Writes under LOG_CACHE_DIR and returns that path even if writing failed. A file over 1 MB
	 * (1,048,576 bytes) is truncated before writing, even with isAdd true.
	 */
	public static String log(String aFileName,String aText,boolean isAdd){
		FileOutputStream fos;
		String fileDir = LOG_CACHE_DIR
		+ aFileName;
		try {
			File file = new File(fileDir);
			if (file.exists() && !isAdd) {
				file.delete();
			}
			// Returns false without error when the file already exists, so appending goes on.
			file.createNewFile();

			if(file.length()>1024*1024){//1M
				fos = new FileOutputStream(fileDir,false);
			}else{
				fos = new FileOutputStream(fileDir,isAdd);
			}
			fos.write((aText+"\r\n").getBytes("utf-8"));
			fos.flush();
			fos.close();
		} catch (Exception e) {
		}
		
		Log.i("info", aText);
		
		logAll(aText, true);
		return fileDir;
	}
	
	/**
	 * Appends to one shared file; over 5 MB (5,242,880 bytes) it is deleted and recreated, so the
	 * check on the next branch then sees an empty file. isAppend adds a CRLF after the text.
	 */
	public static String logAll(String aText,boolean isAppend){
		FileOutputStream fos;
		String fileDir = LOG_CACHE_DIR
		+ "logAll.txt";
		try {
			File file = new File(fileDir);
			if (file.exists() && file.length()>5*1024*1024) {
				file.delete();
			}
			file.createNewFile();

			if(file.length()>5*1024*1024){//5M
				fos = new FileOutputStream(fileDir,false);
			}else{
				fos = new FileOutputStream(fileDir,true);
			}
			
			if (isAppend)
				fos.write((aText+"\r\n").getBytes("utf-8"));
			else 
				fos.write(aText.getBytes("utf-8"));
			fos.flush();
			fos.close();
		} catch (Exception e) {
		}
		return fileDir;
	}
	
	/**
	 * 缓存历史记录
	 * @param aText
	 */
	public static String writeHistroy(boolean isLocal,String device,String aText){
		FileOutputStream os;
		String fileDir = HISTORY_CACHE_DIR;
		if(isLocal){
			fileDir = HISTORY_CACHE_LOCAL_DIR;
		}
		try {
			File file = new File(HISTORY_CACHE_DIR);
			if (!file.exists()) {
				file.mkdirs();
			}
			fileDir += device;
			file = new File(fileDir);
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			os = new FileOutputStream(fileDir);
			os.write(aText.getBytes("utf-8"));
			os.flush();
			os.close();
		} catch (Exception e) {
		}
		return fileDir;
	}
	
	/**
	 * 获取本地缓存的历史
	 * @param number
	 */
	public static String readLocalHistory(String number){
		// readCacheByte gives null for a missing file, the String constructor then throws, and the
		// catch turns that into a null result.
		byte[] data = readCacheByte(HISTORY_CACHE_LOCAL_DIR+number);
		try {
			return new String(data,"utf-8");
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 删除本地缓存的历史
	 * @param number
	 */
	public static void deleteLocalHistory(String number){
		try{
			// A missing path is neither a folder nor deletable, so nothing happens.
			deleteFile(HISTORY_CACHE_LOCAL_DIR+number);
		}catch (Exception e) {
		}
	}
	
	/**
	 * 获取服务端缓存的历史
	 * @param number
	 */
	public static String readTempHistory(String number){
		byte[] data = readCacheByte(HISTORY_CACHE_DIR+number);
		try {
			return new String(data,"utf-8");
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 缓存message的消息体
	 * @param msg
	 * @param isSdcard
	 * @return 缓存文件路径
	 */
	public static String writeMsgdata(ClientMessage msg, boolean isSdcard){
		// A null table puts the file straight under the number folder.
		return writeMsgdata(msg, null, isSdcard);
	}
	
	/**
	 * 缓存message的消息体
	 * @param msg
	 * @param table
	 * @param isSdcard
	 * @return 缓存文件路径
	 */
	public static String writeMsgdata(ClientMessage msg, String table, boolean isSdcard){
		// Path is MSGDATA_CACHE_DIR/number/[table/] plus Util.getMD5 of ecid+siappid+msgid joined
		// without separators. An existing file is left as is, so the first body stored under that
		// name stays and its path is still returned; any exception returns null.
		if(msg == null)
			return null;
		if(msg.msgdata == null || "".equals(msg.msgdata))
			return null;
		String fileName;
		FileOutputStream os;
		try {
			if(!isSdcard){
				// Without an SD card this reassigns the shared MSGDATA_CACHE_DIR to the msgdata
				// subfolder of the internal root, and the change holds for every later
				// caller, clearCache included, until initCacheRoot runs again.
				MSGDATA_CACHE_DIR = "/data/data/com.seldenia.worktable/gzt/msgdata/";
				creatCacheFolder(MSGDATA_CACHE_DIR);
			}
			fileName = MSGDATA_CACHE_DIR+msg.number+"/";
			if(table != null && !"".equals(table)){
				fileName += table+"/";
			}
			creatCacheFolder(fileName);
			// Concatenation without separators means different id splits that join to the same
			// text share one file.
			fileName += Util.getMD5(msg.ecid+msg.siappid+msg.msgid);
			File file = new File(fileName);
			if(!file.exists()){
				file.createNewFile();
				os = new FileOutputStream(fileName);
				os.write(msg.msgdata.getBytes("utf-8"));
				os.flush();
				os.close();
			}
		} catch (Exception e) {
			fileName = null;
		}
		return fileName;
	}
	
	
	/**
	 * 缓存message的消息体
	 * @param context
	 * @param table
	 * @param msgdata
	 * @param isSdcard
	 * @return 缓存文件路径
	 */
	public static String writeMsgdata(Context context,String table,String msgdata,String ecid,String siappid,String msgid, boolean isSdcard){
		// Same layout as the message version, but the user folder comes from
		// SharedPreUtil.getUserNumber(context), and an empty msgdata is accepted; only null is
		// rejected.
		if(msgdata == null)
			return null;
		String fileName;
		FileOutputStream os;
		try {
			if(!isSdcard){
				MSGDATA_CACHE_DIR = "/data/data/com.seldenia.worktable/gzt/msgdata/";
				creatCacheFolder(MSGDATA_CACHE_DIR);
			}
			fileName = MSGDATA_CACHE_DIR+ SharedPreUtil.getUserNumber(context)+"/";
			if(table != null && !"".equals(table)){
				fileName += table+"/";
			}
			creatCacheFolder(fileName);
			fileName += Util.getMD5(ecid+siappid+msgid);
			File file = new File(fileName);
			if(!file.exists()){
				file.createNewFile();
				os = new FileOutputStream(fileName);
				os.write(msgdata.getBytes("utf-8"));
				os.flush();
				os.close();
			}
		} catch (Exception e) {
			fileName = null;
		}
		return fileName;
	}
	
	
	/**
	 * 根据message的mdata路径读取消息
	 * @param msg
	 * @return boolean
	 */
	public static boolean readMsgdata(ClientMessage msg){
		// Fills msg.msgdata from the file at msg.msgdatadir. A null msg or path throws inside the
		// try and gives false, as does a missing file.
		String fileName;
		File file;
		try {
			fileName = msg.msgdatadir;
			file = new File(fileName);
			if (file.exists()) {
				msg.msgdata = new String(readCacheByte(fileName),"utf-8");
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 根据message的mdata路径读取消息
	 */
	public static String readMsgdata(String dir){
		if(dir == null)
			return null;
		File file = null;
		try {
			file = new File(dir);
			if(file.exists())
				return new String(readCacheByte(dir),"utf-8");
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * Null when the file is missing or cannot be read.
	 */
	public static String readLogs(String dir){
		try {
			return new String(readCacheByte(dir),"utf-8");
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 从缓存文件读取
	 * @param cacheDir
	 * @return
	 */
	public static byte[] readCacheByte(String cacheDir,int start,int end){
		File file = new File(cacheDir);
		byte[] data = (byte[]) null;
		if (!file.exists()) {
			return data;
		}
		if (start >= file.length()) {
			return data;
		}
		FileInputStream fis;
		try {
			// Clamps the count to what remains: a 100-byte file with start 40 and end 80 gives end
			// 60, and 60 bytes are read from offset 40.
			if(start >= 0 && start+end > file.length()){
				end = (int) file.length() - start;
			}
			data = new byte[end == 0?(int) file.length():end];
			fis = new FileInputStream(file);
			
			if(start > 0){
				fis.skip(start);
			}
			
			fis.read(data, 0, data.length);
			fis.close();
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
		}
		return data;
	}
	
	public static byte[] readCacheByte(String cacheDir){
		return readCacheByte(cacheDir,0,0);
	}

	/**
	 * 写入缓存
	 * @param fileDir
	 * @param content
	 */
	public static void writeCache(String fileDir, byte[] content)  throws IOException {
		File file = new File(fileDir);
		FileOutputStream fOut = null;
		try {
			if (!file.exists()) {
				String pa = fileDir.substring(0, fileDir.lastIndexOf("/")+1);
				File dir = new File(pa);
				if(!dir.exists()){
					dir.mkdirs();
				}
				file.createNewFile();
			}
			fOut = new FileOutputStream(file, false);
			fOut.write(content);
			fOut.flush();
		} catch (IOException ex) {
		} catch (Exception ex) {
		} finally {
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException ex) {
			}
		}
	}
	
	/**
	 * 写入栏目的缓存
	 * @param context
	 * @param content
	 */
	public static void writeColumnCache(Context context, byte[] content) {
		try {
			// The user number is followed directly by "column.xml", with no separator, in
			// COLUMN_CACHE_DIR.
			writeCache(COLUMN_CACHE_DIR + SharedPreUtil.getUserNumber(context) + "column.xml", content);
		} catch (IOException e) {
		}
	}

	/**
	 * 清除所有缓存
	 */
	public static void clearCache() {
		try {
			clearCacheFiles(IMAGE_CACHE_DIR);
			clearCacheFiles(COLUMN_CACHE_DIR);
			clearCacheFiles(DOWN_LOAD_DIR);
			clearCacheFiles(HISTORY_CACHE_DIR);
			clearCacheFiles(HISTORY_CACHE_LOCAL_DIR);
			clearCacheFiles(MSGDATA_CACHE_DIR);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initCacheRoot(CACHE_ROOT);
	}
	/**
	 * Clears only the server history folder, then rebuilds paths and folders through
	 * initCacheRoot.
	 */
	public static void clearHistory() {
		try {
			clearCacheFiles(HISTORY_CACHE_DIR);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initCacheRoot(CACHE_ROOT);
	}

	/**
	 * A folder keeps itself and any direct child named "User"; everything else below is deleted. A
	 * path to a plain file deletes that file. A null listing throws and is caught.
	 */
	public static void clearCacheFiles(String filePath) {
		try {
			
			File file = new File(filePath); 
	         if (file.exists()) {
	         	if(file.isDirectory()){
	         		File[] files = file.listFiles();
	         		for(int i=0,len=files.length;i<len;i++){
	            		if(!files[i].getName().equals("User"))
	            			deleteFile(files[i].getAbsolutePath());
	             	} 
	         	}
	         	
	        	if(!file.isDirectory()){
	        		file.delete();
	        	}
	         }
		} catch (Exception e) {
		}
	}

	/**
     * 递归删除目录下的所有文件及子目录下所有文件
     * @param filePath 将要删除的文件或目录
     */
    public static void  deleteFile(String filePath) {
     	Log.i("info", "delete file:" + filePath);
        File dir = new File(filePath);
        
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (int i=0; i<children.length;  i++) {
                deleteFile(children[i].getAbsolutePath());
             }
        }
       
        if(!dir.isDirectory()){
        	dir.delete();
    	}else if (dir.listFiles().length == 0) {
        	dir.delete();
        }
    }
    
    /**
     * 删除之前的日志
     */
    public static void clearPastDueLog(){

    	// Deletes the eleven files named by DateUtil.getDateBeforeToday for -5 through -15; files
    	// with other names stay.
    	for(int i=-5;i>=-15;--i){
    		File file = new File(LOG_CACHE_DIR
    				+ DateUtil.getDateBeforeToday(i) + ".txt");
    		if (file.exists()) {
    			file.delete();
    		}
    	}
    }
    
    /**
     * 在文件末尾追加
     * @param aFileName
     * @param aText
     */
    public static void logAdd(String aFileName,String aText){
    	try {
    		File fc1 =new File(LOG_CACHE_DIR+aFileName);
    		if((fc1!=null) && (!fc1.exists())){
    			fc1.createNewFile();
    		}
			FileOutputStream os = new FileOutputStream(LOG_CACHE_DIR+aFileName, true);
			os.write(aText.getBytes("utf-8"));
			os.flush();
			os.close();
		} catch (Exception e) {
		}
    }
}
