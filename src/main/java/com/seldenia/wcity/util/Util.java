/*
 * Static helpers shared by the client. They decide whether incoming messages are written to
 * external storage, to internal storage or discarded, handle logout and status-bar notifications,
 * build dialing, texting and add-contact intents, convert strings through digests, hex, DES and
 * AES, and send monitor reports on background threads. For incoming messages, insertAllMsg lets
 * DBHelper drop duplicates, sizes the rest with getMsgDataSize, tests each location with
 * checkMsdDataDirUsable, then hands the list back to DBHelper for insertion. Shared state is the
 * SPECIAL and ESCAPE maps filled once by the static block, the Random behind random(), and the
 * static Client fields that isOMSSystem writes and insertContact reads.
 */
package com.seldenia.wcity.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.StringUtil;
import com.seldenia.wcity.activity.LoginActivity;
import com.seldenia.worktable.R;
import com.seldenia.worktable.WorkTableActivity;
import com.seldenia.worktable.androidservice.ClientMessageService;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.download.DownLoadDbHandler;
import com.seldenia.worktable.download.LoadTaskBean;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.service.MonitorService;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds only static members; the two insert methods are static synchronized, so they lock on this
 * class and never run at the same time.
 */
public class Util {
	/**
	 * 手机过滤后存储最小空间
	 */
	public static final long MEMORY_THRESHOLD=20971520;
	/**
	 * 需要转义的特殊字符
	 */
	public final static HashMap<String, String> SPECIAL = new HashMap<String, String>();
	/**
	 * 转义后的字符
	 */
	public final static HashMap<String, String> ESCAPE = new HashMap<String, String>();
	static {
		// 需要转义的特殊字符
		SPECIAL.put("<", "");
		SPECIAL.put(">", "");
		SPECIAL.put("&", "");
		// Replacement values are standard HTML character references; ESCAPE below lists the same
		// pairs reversed, from reference back to character.
		SPECIAL.put("\"", "&quot;");
		SPECIAL.put("'", "&apos;");
		SPECIAL.put("%", "&#37;");
		SPECIAL.put("+", "&#43;");
		SPECIAL.put(" ", "&#32;");

		// 相互转义
		ESCAPE.put("", "<");
		ESCAPE.put("", ">");
		ESCAPE.put("", "&");
		ESCAPE.put("&quot;", "\"");
		ESCAPE.put("&apos;", "'");
		ESCAPE.put("&#37;", "%");
		ESCAPE.put("&#43;", "+");
		ESCAPE.put("&#32;", " ");
	}

	public static void filterInputChar(EditText edit, final char[] c) {
		// Only the last character is examined, so a filtered character typed or pasted anywhere
		// but the end stays. Editing the Editable inside afterTextChanged makes the framework call
		// the watcher again, so deletions repeat until the last character is no longer one of c.
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable e) {
				if (e.length() > 0) {
					for (int i = 0; i < c.length; ++i) {
						// Length is checked again because an earlier iteration may have deleted
						// the only character. Example with c = {'a','b'} and text "xba": i = 0
						// removes 'a' giving "xb", then i = 1 removes 'b' giving "x".
						if (e.length() > 0
								&& e.charAt(e.length() - 1) == c[i]) {
							e.delete(e.length() - 1, e.length());
						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});

	}

	/**
	 * Single generator shared by every call to random(), created when the class loads.
	 */
	static Random m_rand = new Random();
	/**
	 * 切换用户重新登录
	 * @param context
	 */
	public static void logout(Context context) {
		//清空角标
		cancelTaskNotify(context);
		//停止service，清除当前表格的缓存数据
		ClientMessageService.logout=true;
		// Download notifications were cleared above. The service's static logout flag is raised
		// before the service is stopped, and DBHelper's cached table data and the token preference
		// are cleared after that, all before WorkTableActivity is started.
		Intent intentService = new Intent(context, ClientMessageService.class);
		context.stopService(intentService);
		DBHelper.getInstance(context).logout();
		// 清空Sharedpreference
		SharedPreUtil.remove(context, "token");
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing WorkTableActivity in
		// the task and brings it forward; the back extra of 100 travels with the intent for that
		// activity to read.
		Intent intent = new Intent(context, WorkTableActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("back", 100);
		context.startActivity(intent);
	}

	public static int getTextSize(String str, int area) {
		// 计算输入的中文和英文数字的总长度
		int length = 0;
		int numberCount = 0;
		int chineseCount = 0;
		String specialChar = "";

		// Characters matching specialChar count one unit each and all others half a unit, with the
		// halves rounded down by integer division. Example: 3 matching and 5 other characters give
		// 3 + 5 / 2 = 5. Each character is tested as its own one-character string, so the pattern
		// has to describe a single character.
		for (int i = 0; i < str.length(); i++) {
			String chars = str.substring(i, i + 1);
			if (chars.matches(specialChar)) {
				++numberCount;
				++length;
			} else {
				++chineseCount;
			}
		}
		return length + chineseCount / 2;
	}

	public static String getDataTime(long aTime, int area, int type) {
		return null;
	}

	public static String getInputWaited(int x, int y, int w, int h,
			String title, String text, int type) {
		return null;
	}

	public static boolean hasUserData(Context context) {
		// True only when the stored token, user id and mobile number are all non-null and
		// non-empty; a missing token returns false before the other two are compared.
		String token = SharedPreUtil.getUserToken(context);
		String userid = SharedPreUtil.getUserId(context);
		String mobile = SharedPreUtil.getUserNumber(context);

		if (token == null || "".equals(token)) {
			return false;
		}

		if ((userid == null || "".equals(userid))
				|| (mobile == null || "".equals(mobile))) {
			return false;
		}
		return true;
	}

	/**
	 * Being static synchronized, this locks on the Util class, so it and insertAllMsg are
	 * serialized with each other across threads.
	 */
	public static synchronized ArrayList<ClientMessage> insertAllNotifyMsg(
			Context context, ArrayList<ClientMessage> datas) {
		// The database call and the count broadcast happen only for a non-empty list; null or
		// empty input is returned as is.
		if (datas != null && datas.size() > 0) {
			// 获取没有重复的情况下
			datas = DBHelper.getInstance(context)
					.insertAllNotifyMsg(context, datas);
			Intent intent = new Intent("com.seldenia.worktable.action.count");
			context.sendBroadcast(intent);
		}
		return datas;
	}

	/**
	 * Returns null when no storage location can hold the messages, otherwise the list DBHelper
	 * gives back, so callers must handle both null and an emptied list.
	 */
	public static synchronized ArrayList<ClientMessage> insertAllMsg(
			Context context, ArrayList<ClientMessage> datas,
			boolean fromWcity) {
		//1.同步服务器数据
		if (datas != null && datas.size() > 0) {
			// synMessage returns only the messages not already stored; sizing and inserting run on
			// that remainder, which is why the null and empty test is repeated.
			DBHelper dBHelper = DBHelper.getInstance(context);
			// 获取没有重复的内容
			datas = dBHelper.synMessage(context, datas);
			if (datas != null && datas.size() > 0) {
				long msgDataSize = getMsgDataSize(datas);
				// 优先存储到内存卡中
				boolean isSdcard = checkMsdDataDirUsable(context, true,
						msgDataSize);

				// External storage is tried first and internal storage only when it fails. If both
				// fail the messages are dropped: a discard broadcast is sent, carrying the
				// messages only when there are five or fewer, the drop is logged, and null is
				// returned without inserting.
				if (!isSdcard
						&& !checkMsdDataDirUsable(context, false, msgDataSize)) {
					Intent intent = new Intent("com.seldenia.worktable.action.message.discard");
					if (datas.size() <= 5) {
						intent.putExtra("message", datas);
					}
					context.sendBroadcast(intent);
					FileManager.log("存储空间不足已经丢弃" + datas.size() + "");
					return null;
				}

				// isSdcard still holds the external-storage result, so it tells DBHelper where to
				// write: true for external storage, false when only internal storage passed.
				datas = DBHelper.getInstance(context).insertAllMsg(context,
						isSdcard, datas,fromWcity);
			}
		}
		return datas;
	}

	/**
	 * 检测存储空间是否足够存储大小为size消息
	 * 
	 * @param context
	 * @param isSdcard
	 * @param size
	 * @return
	 */
	public static boolean checkThresholdMemory(Context context,
			boolean isSdcard, long size) {
		// 手机内存剩余
		long freeMemory = getMsgFreeMemory(context, isSdcard);
		// 剩余内存
		long surplus = freeMemory - size;
		// MEMORY_THRESHOLD is 20971520, that is 20 × 1024 × 1024, the reserve that must remain
		// after storing; only when the surplus exceeds it does FileManager rule on the
		// message-directory cap. An unmounted card gives free memory -1, so the surplus is
		// negative and the result is false.
		if (surplus > MEMORY_THRESHOLD) {
			return FileManager.checkMsgDataMaxSpace(isSdcard, size);
		}
		return false;
	}

	/**
	 * 获取列表里消息的大小
	 * 
	 * @param datas
	 * @return
	 */
	public static long getMsgDataSize(ArrayList<ClientMessage> datas) {
		// 消息大小
		long msgDataSize = 0l;
		// A null list skips the loop and yields 0; entries with null msgdata add nothing. getBytes
		// uses the platform default charset.
		for (int i = 0; datas != null && i < datas.size(); i++) {
			if (datas.get(i).msgdata != null) {
				msgDataSize += datas.get(i).msgdata.getBytes().length;
			}
		}
		// Integer division truncates to whole kilobytes: 3000 bytes give 2, and anything under
		// 1024 bytes gives 0.
		msgDataSize = msgDataSize / 1024;
		return msgDataSize;
	}

	/**
	 * 获取存储消息的剩余空间，消息可以存储到sd卡或者手机内存（数据库）
	 * 
	 * @param context
	 * @param isSdcard
	 *            ture为内存卡，false为手机内存
	 * @return 内存剩余空间字节B
	 */
	public static long getMsgFreeMemory(Context context, boolean isSdcard) {

		long freeMemory;
		// The external branch returns -1 when no writable card is mounted, so callers must treat
		// -1 as unavailable rather than as a size.
		if (isSdcard) {
			// 获取Sdcard剩余空间
			freeMemory = getSdcardFreeMemory(context);
		} else {
			// 手机数据库剩余空间
			freeMemory = getFreeMemory(context);
		}
		return freeMemory;
	}

	/**
	 * 判断当前目录下是否能放下该消息
	 * 
	 * @param context
	 * @param isSdcard
	 * @param msgDataSize
	 * @return  true：能放下  false：不能放下
	 */
	public static boolean checkMsdDataDirUsable(Context context,
			boolean isSdcard, long msgDataSize) {
		// 手机内存剩余
		long freeMemory;
		// Same selection as getMsgFreeMemory; -1 from the external branch means no writable card
		// and leads straight to false.
		if(isSdcard){
			freeMemory=getSdcardFreeMemory(context);
		}else{
			freeMemory=getFreeMemory(context);
		}
		// -1 表示目录未挂载
		if (freeMemory != -1) {
			// 消息目录大小
			long msgDataFolderSize = FileManager.getMsgDataSize(isSdcard);
			// Above the reserve, the messages fit if the headroom left after keeping
			// MEMORY_THRESHOLD free covers them, or if that headroom plus the current
			// message-folder size does. Example: free = threshold + 100, folder = 50, size = 120
			// gives headroom 100, which is short, but 100 + 50 = 150 ≥ 120, so true.
			if (freeMemory > MEMORY_THRESHOLD) {
				long thresSize = freeMemory - MEMORY_THRESHOLD;
				if (thresSize >= msgDataSize) {
					return true;
				} else if (msgDataFolderSize + thresSize >= msgDataSize) {
					return true;
				} else {
					return false;
				}
			} else if (msgDataFolderSize >= msgDataSize) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}

	}

	/**
	 * Reads availMem, the available memory in bytes as ActivityManager reports it; this never
	 * yields -1, so the internal branch of checkMsdDataDirUsable never takes its unmounted path.
	 */
	public static long getFreeMemory(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(outInfo);
		return outInfo.availMem;
	}

	/**
	 * 检测sdcard存储空间剩余空间
	 * 
	 * @param Context
	 *            context 应用上下文
	 * @return SdCard剩余空间; 单位b
	 */
	public static long getSdcardFreeMemory(Context context) {
		long dir;
		// 获取sdcard的目录
		String sdcardDir = getExternalStoragePath();
		if (sdcardDir != null) {
			// Free space is available blocks times block size; both are held as long before
			// multiplying, so large volumes don't overflow int. Example: 1000000 blocks of 4096
			// bytes give 4096000000 bytes.
			StatFs statFs = new StatFs(sdcardDir);
			long blocSize = statFs.getBlockSize();
			// 可以使用的Block的数量
			long availaBlock = statFs.getAvailableBlocks();
			dir = availaBlock * blocSize;
		} else {
			dir = -1;
		}

		return dir;
	}

	/**
	 * 获取sdcard目录，如果sdcard未挂载或不可写就返回null
	 * 
	 * @return
	 */
	public static String getExternalStoragePath() {
		String state = Environment.getExternalStorageState();
		// A path is returned only when the state is MEDIA_MOUNTED and the directory is writable; a
		// read-only mount also yields null, which getSdcardFreeMemory turns into -1.
		if (Environment.MEDIA_MOUNTED.equals(state)
				&& Environment.getExternalStorageDirectory().canWrite()) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * 清除webview缓存
	 * 
	 * @param context
	 */
	public static void clearWebViewCache(Context context) {
		// /data/data/com.your.package/databases
		context.deleteDatabase("");
		context.deleteDatabase("");

		// /data/data/com.your.package/cache/webviewCache
		FileManager
				.clearCacheFiles("/data/data/com.seldenia.worktable/cache/webviewCache/");
	}

	/***
	 * 是否OMS系统
	 * 
	 */
	public static boolean isOMSSystem() {

		// Loading the class by name is the only test. If it loads, also running its static
		// initializer, the Client fields get the non-Android values and true is returned. On
		// ClassNotFoundException they get the Android values and false is returned. Either way the
		// static Client fields are overwritten, and insertContact later branches on
		// Client.ISANDROID.
		boolean rs = true;
		try {
			// oms 特有的类名，用来区别android
			String classPath = "oms.dcm.DataConnectivityConstants";
			// oms 自己的类
			Class.forName(classPath);
			Client.ISANDROID = false;
			Client.OS = "";
			Client.UA = "";

			Log.e("info", "It should be  Oms system");
		} catch (ClassNotFoundException e) {
			Client.OS = "android";
			Client.UA = "android2.3-480-800-2";
			Log.e("info", "It should be  Android system");
			Client.ISANDROID = true;
			rs = false;
		}

		return rs;
	}

	public static String getTelephoneSubscriberId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(context.TELEPHONY_SERVICE);

		// A null subscriber id becomes an empty string, so callers always receive a non-null
		// value.
		String subscribeId = tm.getSubscriberId();
		if (subscribeId == null) {
			subscribeId = "";
		}

		return subscribeId;
	}

	/**
	 * IMEI 国际移动台标识
	 * 
	 * @param context
	 * @return
	 */
	public static String getTelephoneImei(Context context) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(context.TELEPHONY_SERVICE);
		// Unlike getTelephoneSubscriberId, a null from getDeviceId is passed through unchanged.
		String imei = tm.getDeviceId();
		return imei;
	}

	public static boolean changeScreenMode(int nMode) {
		return false;
	}

	public static int random(int nMin, int nMax) {
		// Reversed bounds are handled by recursing once with the arguments swapped, so both ends
		// stay inclusive.
		if (nMin > nMax)
			return random(nMax, nMin);
		// An unsigned shift right by one gives 0 to 2^31 - 1, which modulo the range size plus
		// nMin lands in nMin..nMax. Example: nMin = 3, nMax = 7 gives a range of 5, remainders 0
		// to 4, results 3 to 7. The two clamps below keep the result inside the bounds.
		int nRet = (m_rand.nextInt() >>> 1) % (nMax + 1 - nMin) + nMin;
		if (nRet < nMin)
			nRet = nMin;
		if (nMax < nRet)
			nRet = nMax;
		return nRet;
	}

	public static String[] dialList() {
		return null;
	}

	public static void setDialIndex(int nIndex) {
	}

	public static String getMD5(String paramOutStr) {
		// On NoSuchAlgorithmException the input is returned unchanged, so a caller can't tell a
		// digest from the original string. The input is encoded with the platform default charset.
		try {

			MessageDigest md = MessageDigest.getInstance("");
			md.update(paramOutStr.getBytes());
			return StringUtil.bytesToHex(md.digest());

		} catch (NoSuchAlgorithmException e) {
			return paramOutStr;
		}
	}

	public static String URLencode(String act) {
		return null;
	}

	public static String URLdecode(String act) {
		return null;
	}

	public static void notifyNewMsg(Context context, ClientMessage cm,
			int number, boolean notifyWork) {
		FileManager.log("<<<发出移动办公未读消息通知--数量：>>>"+ number);
		// Nothing is posted when number is 0 or negative, and any existing notification is left as
		// it is.
		if (number > 0)
		{
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("notify", true);
			// ecid and siappid come from cm; the message-id extra is added only when exactly one
			// message is unread, and a null cm leaves just the notify flag.
			if (cm != null) {
				if (number == 1) {
					intent.putExtra("", cm._id);
				}
				intent.putExtra("ecid", cm.ecid);
				intent.putExtra("siappid", cm.siappid);
			}
			Notification notification = new Notification();
			notification.number = number;
			notification.icon = R.drawable.logo;

			notification.when = System.currentTimeMillis();
			notification.tickerText = context.getString(
					R.string.notify_unread, number);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras on each call, so tapping opens LoginActivity with the latest extras.
			PendingIntent pIntent = PendingIntent.getActivity(context,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, notification.tickerText,
					"", pIntent);

			NotificationManager notifyManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// With notifyWork false the notification is posted silently. When unset, sound and
			// vibration default to on and screen wake to off; defaults is assigned first and then
			// OR-ed, so vibration adds to sound rather than replacing it.
			if (notifyWork) {
				if (SharedPreUtil.getBoolean(context,
						"sound", true)){
					notification.defaults = Notification.DEFAULT_SOUND;
				}
	
				if (SharedPreUtil.getBoolean(context,
						"shake", true)){
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				if (SharedPreUtil.getBoolean(context,
						"flash", false)) {
					PowerManager pm = (PowerManager) context
							.getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock wl = pm
							.newWakeLock(
									PowerManager.SCREEN_DIM_WAKE_LOCK
											| PowerManager.ACQUIRE_CAUSES_WAKEUP,
									"");
					// The timed acquire releases the wake lock by itself after 5000 ms, so no
					// release call is needed.
					wl.acquire(5000); // wake up for 5 sec
				}
				
			}
			// A fixed id, the app_name resource, makes every call replace the previous unread
			// notification instead of adding another.
			notifyManager.notify(R.string.app_name, notification);
		}
	}

	public static void cancleNotify(Context context) {

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, download ones included, not
		// only the unread-message one.
		manager.cancelAll();

	}
	/**
	 * 清空所有角标
	 * @param context
	 */
	public static void cancelTaskNotify(Context context){
		//清空下载通知
		StringBuffer where = new StringBuffer();
		where.append("status")
		.append("")
	    .append("status")
		.append("")
	    .append("status")
		.append("")
	    .append("status")
		.append("=5");		
		// The query returns download tasks matching the status condition built above. Each task's
		// notification is cancelled by its download URL's hash code, so only notifications posted
		// under that same id are cleared.
		ArrayList<LoadTaskBean> delBean=new DownLoadDbHandler(context).getLoadTaskForStatus(where.toString());//获取需要删除任务
		
		NotificationManager mNotifyMgr = (NotificationManager)context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for(int i=0;i<delBean.size();i++)
		mNotifyMgr.cancel(delBean.get(i).getLoadUrl().hashCode());
	}

	public static String filterSpecial(String str) {
		Set<String> keySet = ESCAPE.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			str.replaceAll(key, ESCAPE.get(key));
		}
		return str;
	}

	public static String escapeSpecial(String str) {
		Set<String> keySet = ESCAPE.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			str.replaceAll(key, ESCAPE.get(key));
		}
		return str;
	}

	public static int randomColor() {
		// Math.random() is below 1, so each channel is 0 to 255 inclusive.
		int red = (int) (Math.random() * 256);
		int green = (int) (Math.random() * 256);
		int blue = (int) (Math.random() * 256);
		return Color.rgb(red, green, blue);
	}

	public static byte[] encodeBase64(byte data_byte[], int pos, int leng) {
		return null; // TODO 完成Bas64位编码
	}

	public static byte[] decodeBase64(byte[] data_byte, int offset, int count) {
		return null; // TODO 完成Bas64位解码
	}
	
	public static String toMD5(byte[] original) {
		return null;
	}

	public static byte[] md5(byte[] original) {
		return null;
	}
	
	public static byte[] crypt(byte[] original) {
		byte[] md5 = null;
		// Any exception while digesting is swallowed and null is returned; code(byte[]) depends on
		// that null.
		try {
			MessageDigest messagedigest = MessageDigest.getInstance("");
			messagedigest.update(original);
			md5 = messagedigest.digest();
		} catch (Exception exception) {
		}
		return md5;
	}

	public static String byte2hex(byte[] b) // 二行制转字符串
	{
		String hs = "";
		String stmp = "";
		// Masking with 0xFF reads each byte as 0 to 255, and single-digit results get a leading
		// zero before the whole string is upper-cased. Example: bytes {10, -1} give "0A" and "FF",
		// so "0AFF".
		for (int n = 0; n < b.length; n++) {
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;
		}
		return hs.toUpperCase();
	}

	/**
	 * Lowercase digits for bytesToHex; bytDigits holds the uppercase ones as ASCII bytes for
	 * bytesToByt.
	 */
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static final byte[] bytDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 将前16个字节转换为小写十六进制字符串
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		// Only the first 16 bytes are read, so the input must hold at least 16 bytes or indexing
		// throws; longer digests are cut to 32 hex characters.
		int length = 16;
		for (int i = 0; i < length; ++i) {
			int a = bytes[i];
			// Adding 256 maps a negative byte to 0 to 255; without it a % 16 would be negative and
			// index outside the table. Example: byte -2 becomes 254, giving 254 >>> 4 = 15 ('f')
			// and 254 % 16 = 14 ('e'), so "fe".
			if (a < 0) {
				a += 256;
			}
			sb.append(hexDigits[a >>> 4]);
			sb.append(hexDigits[a % 16]);
		}
		return sb.toString();
	}

	private static byte[] bytesToByt(byte[] bytes) {
		// Same conversion as bytesToHex but into a 32-byte array of uppercase ASCII digits; it
		// also needs at least 16 input bytes.
		byte[] byt = new byte[32];
		int index = 0;
		int length = 16;
		for (int i = 0; i < length; ++i) {
			int a = bytes[i];
			if (a < 0) {
				a += 256;
			}
			byt[index++] = bytDigits[a >>> 4];
			byt[index++] = bytDigits[a % 16];
		}
		return byt;
	}

	public static String code(String original) throws Exception {
		// Delegates with bit 32, which returns the full 32-character lowercase hex string.
		return code(original, 32);
	}

	public static byte[] bytcode(String original) throws Exception {
		try {
			// The algorithm name comes from the MD5.algorithm system property. The raw digest of
			// the UTF-8 bytes is returned, and a missing algorithm is rethrown as a checked
			// Exception keeping the original as its cause.
			MessageDigest md = MessageDigest.getInstance(System.getProperty(
					"MD5.algorithm", ""));

			return md.digest(original.getBytes("utf-8"));
		} catch (NoSuchAlgorithmException ne) {
			ne.printStackTrace();
			throw new Exception("Could not found MD5 algorithm.", ne);
		}
	}

	// bit为16时返回16位，否则返回32位
	public static String code(String original, int bit) throws Exception {
		try {
			MessageDigest md = MessageDigest.getInstance(System.getProperty(
					"MD5.algorithm", ""));

			// With bit == 16 only the middle 16 characters, indices 8 to 23 of the 32, are kept;
			// any other value returns all 32. The digest is computed only in the branch taken.
			return bit == 16 ? bytesToHex(md.digest(original.getBytes("utf-8")))
					.substring(8, 24) : bytesToHex(md.digest(original
					.getBytes("utf-8")));
		} catch (NoSuchAlgorithmException ne) {
			ne.printStackTrace();
			throw new Exception("Could not found MD5 algorithm.", ne);
		}
	}

	public static String code(byte[] original1) {
		String md5 = null;
		try {
			// Uses crypt rather than the system-property algorithm. If crypt returns null,
			// bytesToHex throws, the catch swallows it and null is returned; a digest shorter than
			// 16 bytes ends the same way.
			byte[] original = Util.crypt(original1);
			md5 = Util.bytesToHex(original);

		} catch (Exception exception) {
		}
		return md5;
	}

	public static int valueOf(String string) {
		int temp = 0;
		// 0 comes back for null, empty and unparsable input alike, so callers can't tell "0" from
		// "abc". Integer.valueOf rejects surrounding spaces and values beyond int range, such as
		// "3000000000", which also give 0.
		if (string != null && !string.equals("")) {
			try {
				temp = Integer.valueOf(string).intValue();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

	public static String StringFilter(String str) {

		String regEx = "";
		String mStr = str;

		Pattern p;
		try {
			// If the pattern does not compile, the input is returned unchanged and untrimmed.
			p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			mStr = m.replaceAll("").trim();
			
		} catch (PatternSyntaxException e) {
			e.printStackTrace();

		}
		return mStr;

	}

	public static boolean isSDCard() {
        boolean isSDCard = false;
        try {
            // Checks only that storage is mounted; unlike getExternalStoragePath it does not
            // require write access, so a read-only card still counts. Any exception counts as no
            // card.
            isSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
        }
        return isSDCard;
    }

	public static String getUA(Context context){
		// Joins the platform name, the SDK level string, and the screen width and height in pixels
		// from the application's display metrics.
		DisplayMetrics dmDisplayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();      
		StringBuffer buffer = new StringBuffer("");
		buffer.append("android");    
		buffer.append("-");    
		buffer.append(android.os.Build.VERSION.SDK);    
		buffer.append("-");  
		buffer.append(dmDisplayMetrics.widthPixels);    
		buffer.append("");    
		buffer.append(dmDisplayMetrics.heightPixels);     
		return buffer.toString(); 

	}

	/**
	 * 通信录相关
	 * 
	 * @param aContext
	 * @param contacts  contacts.length=0:do nothing;
	 * contacts.length=1:contacts.name=contacts[0];
	 * contacts.length=2:contacts.phone=contact[1];
	 * contacts.length=3:contacts.email=contact[2];
	 * contacts.length=4:contacts.notes=contact[3];
	 */
	public static void insertContact(Context aContext,String[] contacts) {
		Intent intent;
		// Chooses between ACTION_INSERT and ACTION_INSERT_OR_EDIT by Client.ISANDROID, the flag
		// isOMSSystem sets.
		if (Client.ISANDROID) {
			intent = new Intent(Intent.ACTION_INSERT);
			
			intent.setType("vnd.android.cursor.dir/person");
			intent.setType("vnd.android.cursor.dir/contact");
			intent.setType("vnd.android.cursor.dir/raw_contact");
		} else {
			intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intent.setType("vnd.android.cursor.item/person");
			intent.setType("vnd.android.cursor.item/contact");
			intent.setType("vnd.android.cursor.item/raw_contact");
		}

		// Extras build up by array length: 1 sets the name, 2 adds a mobile-type phone, 3 adds a
		// work-type email, 4 adds notes. Example: a three-element array fills name, phone and
		// email. Elements past the fourth are ignored, and a null array opens the form empty.
		if(contacts!=null){
		  if(contacts.length>=1){
			  intent.putExtra(Insert.NAME, contacts[0]); 
		  }
		  if(contacts.length>=2){
			  intent.putExtra(Insert.PHONE, contacts[1]); 
				
				/*
				 * TYPE_MOBILE：手机 TYPE_HOME：家庭 TYPE_WORK：单位 TYPE_MAIN：主要
				 * TYPE_FAX_WORK：单位传真 TYPE_FAX_HOME：住宅传真 TYPE_PAGER：寻呼机
				 * TYPE_OTHER：其他
				 */
				intent.putExtra(Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		  }
		  if(contacts.length>=3){
			  intent.putExtra(Insert.EMAIL, contacts[2]);
			  intent.putExtra(Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		  }
		  // 备注
		  if(contacts.length>=4){
			  Log.e("info",
						"0>>>>>> save contact NOTES>>>>>" + contacts[3]);
				intent.putExtra(Insert.NOTES, contacts[3]);
		  }
		}
		
		// FLAG_ACTIVITY_NEW_TASK is required when aContext is not an Activity, such as a service
		// or the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		aContext.startActivity(intent);
	}
	public static void callPhone(Context aContext, String number) {

		// A null or empty number shows a toast and returns without starting anything.
		if (number == null || "".equals(number)) {
			Toast.makeText(aContext, "号码不正确，无法拨打电话",Toast.LENGTH_LONG).show();
			return;
		}

		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri
				.parse("" + number));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		aContext.startActivity(intent);
	}

	public static void sendSMSTo(Context aContext, String number,String smsContent) {
		// Any failure while starting the activity, such as no app handling SENDTO, is printed and
		// swallowed.
		try {
			if (smsContent == null) {
				smsContent = "";
			}

			// The toast appears only when both number and text are empty. With text but no number,
			// the composer opens with no recipient so the user can pick one.
			if ("".equals(smsContent) && (number == null || "".equals(number))) {
				Toast.makeText(aContext, "号码不正确，无法发送短信",Toast.LENGTH_LONG).show();
			} else {
				if (number != null && !"".equals(number)) {
					Uri uri = Uri.parse("smsto:" + number);
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", smsContent);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					aContext.startActivity(it);
				} else {
					Uri uri = Uri.parse("smsto:");
					Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					it.putExtra("sms_body", smsContent);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					aContext.startActivity(it);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 标准监控
	 * @param ms
	 */
	public static void monitorReport(MonitorService ms){
		// Runs the ModelTask on a new thread and returns at once; both callbacks ignore the
		// outcome, so the caller never learns whether the report went through.
		Thread thread = new Thread() {
			public void run() {
				ModelTask modelTask = new ModelTask();
				modelTask.setModelTaskEvent(new IModelTaskEvent() {

					@Override
					public void OnModelResult(Object aSender, byte[] aData) {
					}

					@Override
					public void OnModelError(Object aSender) {
						// 监控失败
					}

				});
				modelTask.execute(ms);
			}
		};
		thread.start();
	}
	/**
	 * 标准监控
	 * @param context
	 */
	public static void monitorReport(final Context context,Intent intent,String msgType,int status,String desc){
		// A report is built only when UserInfo approves monitoring for the siappid carried in the
		// intent; otherwise the call does nothing.
		String appid = intent.getStringExtra("siappid");

		if (UserInfo.getInstance().checkMonitor(context, appid)) {
			MonitorService ms = new MonitorService(context,
					"http://203.0.113.10:8087/tuip/portalAgent");
			// Monitor is an inner class, so it is created through the MonitorService instance that
			// will send it.
			MonitorService.Monitor mo = ms.new Monitor();
			mo.setSiappid(appid);
			mo.setMsgType(msgType);
			mo.setEcserpid(intent.getStringExtra("ecserpid"));
			mo.setMsgtitle(intent.getStringExtra("msgtitle"));
			mo.setBaseMsgType(intent.getStringExtra(""));
			mo.setFunctionid(intent.getStringExtra("fuctionid"));
			mo.setUserid(SharedPreUtil.getString(context, "userid"));
			String transid = intent.getStringExtra("msgid");
			// The msgid extra becomes transid only for msgType "1" or "2"; other types leave it
			// unset.
			if ("1".equals(msgType)) {
				mo.setTransid(transid);
			} else if ("2".equals(msgType)) {
				mo.setTransid(transid);
			}
			// Status and description are filled in before the monitor is queued, and sending
			// happens on the thread started by monitorReport(ms).
			initMonitor(mo, status, desc);
			ms.addMonitor(mo);
			Util.monitorReport(ms);
		}
	}
	/**
	 * 设置mo状态信息
	 * @param mo
	 * @param status
	 * @param str 参数
	 * @return
	 */
	public static MonitorService.Monitor initMonitor(MonitorService.Monitor mo,int status,String str){
		// Status is stored as its decimal string. The description is a per-status text, then str
		// or "-" when str is null, then the current formatted time; status 10 with a null str
		// gives the status-10 text, "-", and the time. Unlisted statuses keep their previous
		// description, and the same object is returned.
		mo.setMsgStatus(String.valueOf(status));
		String time = ""+DateUtil.getFormalTime();
		switch(status){
		case 10:
			mo.setDesc("客户端发送请求成功:"+(str==null?"-":str)+time);
			break;
		case 11:
			mo.setDesc(""+(str==null?"-":str)+time);
			break;
		case 50:
			mo.setDesc(""+(str==null?"-":str)+time);
			break;
		case 51:
			mo.setDesc(""+(str==null?"-":str)+time);
			break;
		case 60:
			mo.setDesc("客户端已成功打开通知消息:"+(str==null?"-":str)+time);
			break;
		case 61:
			mo.setDesc(""+(str==null?"-":str)+time);
			break;
		case 70:
			mo.setDesc("客户端获取消息源同步通知消息成功:"+(str==null?"-":str)+time);
			break;
		case 71:
			mo.setDesc(""+(str==null?"-":str)+time);
			break;
		case 81:
			mo.setDesc(""+(str==null?"-":str)+time);
			break;
		default:
			break;
		}
 		return mo;
	}
	
	public static String encrypt(String content) throws Exception { 
		//编码格式base64+DES+hex转换
		String information = Base64.encodeBytes(content.getBytes("UTF-8")); 
		String key = "";
		String iv = ""; 
		// Steps run in a fixed order: the UTF-8 text is Base64-encoded, that string is encrypted
		// with DES in CBC mode with PKCS5 padding, and the ciphertext is written as lowercase hex.
		// Padding makes the ciphertext a multiple of 8 bytes, so the output length is a multiple
		// of 16 characters.
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding"); 
		DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("UTF-8")); 
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES"); 
		SecretKey secretKey = keyFactory.generateSecret(desKeySpec); 
		IvParameterSpec ivParueterSpec = new IvParameterSpec(iv.getBytes("UTF-8")); 
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParueterSpec); 
		byte[] encryeted = cipher.doFinal(information.getBytes("UTF-8")); 
		//hex转换
		StringBuffer hexString = new StringBuffer(); 
        for (int i = 0; i < encryeted.length; i++) {
                String s = Integer.toHexString(0xff & encryeted[i]); 
                if (s.length() < 2) 
                        s = "0" + s; 
                hexString.append(s); 
        } 
        return hexString.toString(); 
	}
	public static String encryptDES(String myinfo,String mykey) throws InvalidKeyException,
    UnsupportedEncodingException, NoSuchAlgorithmException,
    InvalidKeySpecException, NoSuchPaddingException,
    IllegalBlockSizeException, BadPaddingException{
		SecureRandom sr = new SecureRandom();
		// DESKeySpec uses the first 8 bytes of the UTF-8 key and throws InvalidKeyException if
		// there are fewer. "DES" leaves mode and padding to the provider default, so decryptDES
		// must run with the same defaults. Output is two lowercase hex digits per byte.
		DESKeySpec dks = new DESKeySpec(mykey.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
		StringBuffer hexString = new StringBuffer();
		byte[] cipherBytes = cipher.doFinal(myinfo.getBytes("UTF-8"));
		for (int i = 0; i < cipherBytes.length; i++) {
			String stmp=Integer.toHexString(cipherBytes[i] & 0xFF);
			if(stmp.length()<2){
				stmp = "0"+stmp;
			}
			hexString.append(stmp);

		}
		return hexString.toString();
	}
	public static String decryptDES(String myinfo,String mykey) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException{
		byte[] cipherSrcBytes = myinfo.getBytes("UTF-8");
		// Input must be hex pairs as produced by encryptDES: an odd length throws
		// IllegalArgumentException, and a non-hex pair throws NumberFormatException.
		if (cipherSrcBytes.length%2!=0) {
			throw new IllegalArgumentException("密文已经被损坏，无法解密");
		}
		byte[] cipherBytes = new byte[cipherSrcBytes.length/2];
		for (int i = 0; i < cipherSrcBytes.length; i+=2) {
            String item = new String(cipherSrcBytes,i,2);
			// parseInt yields 0 to 255 and the cast wraps the upper half negative. Example: "0aff"
			// gives 10 and 255, stored as 10 and -1. Upper- and lowercase digits are both
			// accepted.
			cipherBytes[i/2] = (byte)Integer.parseInt(item, 16);
		}
		SecureRandom sr = new SecureRandom();
		DESKeySpec dks = new DESKeySpec(mykey.getBytes("UTF-8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey securekey = keyFactory.generateSecret(dks);
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		byte[] srcBytes = cipher.doFinal(cipherBytes);
		return new String(srcBytes,"UTF-8");
	}

	public static String encryptAES(String valueToenc,String mykey ) throws Exception {
		  // Key bytes are used directly with no derivation, encoded with the platform default
		  // charset; AES accepts only 16, 24 or 32 bytes, so other lengths fail at init. "AES"
		  // leaves mode and padding to the provider, and the ciphertext is returned
		  // Base64-encoded.
		  Key key = generateKey(mykey.getBytes());
		  Cipher c = Cipher.getInstance("AES");
		  c.init(Cipher.ENCRYPT_MODE, key);
		  byte[] encVal = c.doFinal(valueToenc.getBytes("utf-8"));
		  String encryptedValue = Base64.encodeBytes(encVal);
		  return encryptedValue;
		}

		public static String decryptAES(String encryptedValue,String mykey ) throws Exception {
		  // Reverses encryptAES: Base64-decodes the text, decrypts with the same raw key, and
		  // reads the result as UTF-8.
		  Key key = generateKey(mykey.getBytes());
		  Cipher c = Cipher.getInstance("AES");
		  c.init(Cipher.DECRYPT_MODE, key);
		  byte[] decordedValue = Base64.decode(encryptedValue);
		  byte[] decValue = c.doFinal(decordedValue);
		  String decryptedValue = new String(decValue,"utf-8");
		  return decryptedValue;
		}

		private static Key generateKey(byte[] encryodeingkey) throws Exception {
		  // Wraps the raw bytes as an AES key without checking their length.
		  Key key = new SecretKeySpec(encryodeingkey,"AES");
		  return key;
		}

	public static boolean checkTopRunStatus(Context context,String packageNmae){
		boolean isPlaying=false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first entry, the task in front, is examined although two are requested. The
		// result is true when its top activity's class name starts with packageNmae, which is a
		// prefix match rather than an exact package comparison.
		List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(2);
		ActivityManager.RunningTaskInfo ar = task.get(0);
		String topName=ar.topActivity.getClassName();
		  if(topName.startsWith(packageNmae))//在最上层
		   isPlaying=true;
		return isPlaying;
	}
}
